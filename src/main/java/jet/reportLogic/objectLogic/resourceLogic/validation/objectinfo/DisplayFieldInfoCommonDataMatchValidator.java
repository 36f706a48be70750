/*
 * Supplies at most one name, the field's own, for the data-set check. Other field kinds outside a
 * group give an empty list and so always pass.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo;

import java.util.Vector;

import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectLogic.SimpleComponentLogic;

/**
 * The field itself: a data base, parameter or map field, or the field a group groups by, must
 * name a resource of the data set.
 */
public class DisplayFieldInfoCommonDataMatchValidator extends DisplayFieldInfoValidator
{
	protected Vector namesToCheck(DisplayFieldInfo field)
	{
		Vector v = new Vector();
		int type = field.getFieldType();
		// A field whose parent is a GroupInfo is checked whatever its field type.
		if(type == SimpleComponentLogic.FIELD_SIMPLE_DBFIELD || type == SimpleComponentLogic.FIELD_SIMPLE_PARAMETERFIELD
			|| type == SimpleComponentLogic.FIELD_SIMPLE_MAPDBFIELD || field.getParent() instanceof GroupInfo)
			v.add(field.getFieldName());
		return v;
	}
}
