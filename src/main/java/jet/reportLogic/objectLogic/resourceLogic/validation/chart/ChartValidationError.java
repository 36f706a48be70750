/*
 * Carries no data of its own; the chart validators report through the shared context and return a
 * new instance after every check.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.validation.ValidationError;

/**
 * What a chart validator reports after each check; the parts it rejected are marked in the
 * ChartValidationContext, and ChartValidator.handleValidationError decides from them whether the
 * chart still fits.
 */
public class ChartValidationError extends ValidationError
{

	public ChartValidationError()
	{
	}
}
