/*
 * Template for the report-object validators. check reads the object from a
 * JetRptObjectDataMatchValidationContext, asks the subclass through accepts whether it applies and
 * through deep how far to look, then asks the context for the unmatched names. Any name found
 * becomes a DataMatchError, which handleValidationError turns into an exception.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import com.mirevo.validation.NoError;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.Validator;

import java.util.Vector;

import jet.report.JetRptObject;

/**
 * Checks the objects of one kind: every column name they use must be offered by the data set.
 * A mismatch stops the validation.
 */
abstract class DataMatchValidator extends Validator
{

	/** Whether this validator checks obj. */
	protected abstract boolean accepts(JetRptObject obj);

	/** Whether the objects inside obj are checked too. */
	protected abstract boolean deep();

	protected ValidationError check(ValidationContext validationContext)
	{
		// Passing any other context kind makes this cast throw ClassCastException.
		JetRptObjectDataMatchValidationContext context = (JetRptObjectDataMatchValidationContext)validationContext;
		JetRptObject obj = context.getJetRptObject();
		// An object of another kind passes, since each subclass answers only for its own kind.
		if(obj == null || !accepts(obj))
			return NoError.getInstance();
		Vector names = context.getUnmatchedColumnNames(obj, deep());
		// An empty result means every name was found in the data set.
		if(names.size() == 0)
			return NoError.getInstance();
		return new DataMatchError(names);
	}

	protected void handleValidationError(ValidationError error) throws ValidationException
	{
		// The exception message is the bracketed list built by DataMatchError, such as "[PRICE]".
		throw new ValidationException(error.getErrorMessgage());
	}
}
