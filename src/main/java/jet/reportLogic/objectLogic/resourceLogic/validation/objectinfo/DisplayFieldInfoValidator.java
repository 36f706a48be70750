/*
 * Template for the display-field validators. check takes the field from a
 * DisplayFieldInfoDataMatchValidationContext, asks the subclass for the names to test, and looks
 * each one up through the context's cached resource names. Subclasses build their lists from
 * placedIn and summaryNames. Missing names come back as a DataMatchError, which
 * handleValidationError turns into a ValidationException.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo;

import com.mirevo.validation.NoError;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.Validator;

import java.util.Vector;

import jet.controls.JetObject;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.DataMatchError;

/**
 * Checks names of a display field against the data set; a name the data set doesn't offer stops
 * the validation.
 */
abstract class DisplayFieldInfoValidator extends Validator
{

	/** The names of field this validator checks (none when it doesn't apply). */
	protected abstract Vector namesToCheck(DisplayFieldInfo field);

	protected ValidationError check(ValidationContext validationContext)
	{
		DisplayFieldInfoDataMatchValidationContext context = (DisplayFieldInfoDataMatchValidationContext)validationContext;
		DisplayFieldInfo field = context.getDisplayFieldInfo();
		Vector missing = new Vector();
		// A context without a field yields no names, and so NoError.
		Vector names = field == null ? new Vector() : namesToCheck(field);
		for(int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			// Null and blank entries are skipped, so an empty summary name never counts as
			// missing.
			if(name != null && name.trim().length() > 0 && !context.isResourceName(name))
				missing.add(name);
		}
		// The cast lets both branches of the conditional share the ValidationError type.
		return missing.size() == 0 ? (ValidationError)NoError.getInstance() : new DataMatchError(missing);
	}

	protected void handleValidationError(ValidationError error) throws ValidationException
	{
		throw new ValidationException(error.getErrorMessgage());
	}

	/** Whether the field is to be placed inside an object of that class. */
	protected static boolean placedIn(DisplayFieldInfo field, String className)
	{
		Object parent = field.getParent();
		// A parent that is not a JetObject, null included, is never inside anything.
		if(!(parent instanceof JetObject))
			return false;
		try
		{
			// The class is looked up by name at run time; if it cannot be loaded, the field counts
			// as not placed.
			Class c = Class.forName(className);
			// The parent itself counts, as does any ancestor of that class found by the component
			// logic.
			return c.isInstance(parent)
				|| ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass((JetObject)parent, c) != null;
		}
		catch(ClassNotFoundException e)
		{
			return false;
		}
	}

	/** The names a summary field depends on. */
	protected static Vector summaryNames(DisplayFieldInfo field)
	{
		Vector v = new Vector();
		// A non-summary field gives an empty list. A summary gives two entries, sum-on first and
		// break second, and check skips either one if it is null or blank.
		if(field.isSummary())
		{
			v.add(field.getSumOnFieldName());
			v.add(field.getBreakFieldName());
		}
		return v;
	}
}
