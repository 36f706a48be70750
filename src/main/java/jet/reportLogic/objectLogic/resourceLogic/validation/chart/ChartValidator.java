/*
 * Base class for the chart checks, whose handleValidationError lets the chart fail only when
 * nothing usable is left. Category and series each count as unusable when absent or rejected. When
 * both are unusable and no show value is still effective, it throws ChartValidationException; one
 * effective value is enough to return normally.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.validation.ValidationError;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.Validator;

public abstract class ChartValidator extends Validator
{
    protected void handleValidationError(ValidationError validationError) throws ValidationException
	{
        ChartValidationContext context = (ChartValidationContext)validationError.getContext();

        boolean categoryInvalid = (context.hasCategory && !context.categoryEffective) || (!context.hasCategory);
        boolean seriesInvalid = (context.hasSeries && !context.seriesEffective) || (!context.hasSeries);
        if(categoryInvalid && seriesInvalid)//category 与 series 都无效
        {
            for(int i = 0; i < context.showValuesCount; i++)//category与series如果都无效，判断showValue是否有一个有效
            {
                if(context.showValuesEffective[i])
                    return;//有一个有效则都可以
            }

            //category与series都无效，且showValue都无效
            throw new ChartValidationException();
        }
	}
}
