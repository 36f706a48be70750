/*
 * Keeps the unmatched names and uses the Vector's text form, for example "[PRICE, QTY]", as the
 * error message.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import com.mirevo.validation.ValidationError;

import java.util.Vector;

/**
 * The column names that an object uses and the data set doesn't offer.
 */
public class DataMatchError extends ValidationError
{

	private Vector names;

	public DataMatchError(Vector names)
	{
		this.names = names;
		this.errorMessage = names.toString();
	}

	public Vector getUnmatchedNames()
	{
		return names;
	}
}
