/*
 * A marker exception with no message, so callers can only tell this failure apart by its type.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.validation.ValidationException;

/**
 * Thrown when a chart has no part left that fits the data set: category and series are both
 * unusable and so is every show value.
 */
public class ChartValidationException extends ValidationException
{

	private static final long serialVersionUID = 1L;

	public ChartValidationException()
	{
		super();
	}
}
