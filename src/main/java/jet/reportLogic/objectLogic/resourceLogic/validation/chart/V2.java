/*
 * Rejects a category, series or show value whose entity is a JetUSummary with a non-numeric SQL
 * type, mapped through Types.sqlTypeToType before Types.isNumeric. Parts already ineffective and
 * non-summary entities are skipped. Summaries used as show values are typed here, while
 * non-summary formulas are typed in V1.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.api.datatypes.Types;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

import jet.universe.JetUSummary;

public class V2 extends ChartValidator
{
	protected ValidationError check(ValidationContext validationContext)
	{
        ChartValidationContext pc = (ChartValidationContext)validationContext;

        //汇总的类型必须为数值类型
        if(pc.hasCategory && pc.categoryEffective && (pc.categoryEntity instanceof JetUSummary))//Category
        {
            if(!Types.isNumeric(Types.sqlTypeToType(((JetUSummary)pc.categoryEntity).getSqlType())))
            {
                pc.categoryEffective = false;
                pc.categoryValidator = this;
            }
        }

        if(pc.hasSeries && pc.seriesEffective && (pc.seriesEntity instanceof JetUSummary))//Series
        {
            if(!Types.isNumeric(Types.sqlTypeToType(((JetUSummary)pc.seriesEntity).getSqlType())))
            {
                pc.seriesEffective = false;
                pc.seriesValidator = this;
            }
        }

        for(int i = 0; i < pc.showValuesCount; i++)//showValues
        {
            // Null entities fail the instanceof test, so values whose entities the context
            // constructor cleared stay effective here.
            if(pc.showValuesEffective[i] && (pc.showValueEntities[i] instanceof JetUSummary))
            {
                if(!Types.isNumeric(Types.sqlTypeToType(((JetUSummary)pc.showValueEntities[i]).getSqlType())))
                {
                    pc.showValuesEffective[i] = false;
                    pc.showValuesValidator[i] = this;
                }
            }
        }

		return new ChartValidationError();
	}
}
