/*
 * Handles charts with exactly one show value and leaves other counts unchanged. A summary without
 * a group-by field, or any non-summary value, rejects the series, and a non-summary value must
 * also have a numeric column type. For a grouped, non-dynamic summary, the category must match the
 * group-by field, ignoring case and surrounding spaces. When the category has a special-function
 * key, the summary's key must also match it.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.api.datatypes.Types;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

import jet.universe.JetUSummary;

public class V12a extends ChartValidator
{
    protected ValidationError check(ValidationContext validationContext)
	{
        ChartValidationContext pc = (ChartValidationContext)validationContext;

        //只有一个showValue，且该value为summary情况需特殊处理
        if(pc.showValuesCount == 1)//showValues中只有一个值
        {
            if(pc.showValueEntities[0] instanceof JetUSummary)//该对象为summary
            {
                JetUSummary sy = (JetUSummary)pc.showValueEntities[0];
                // A group-by field of only spaces counts as none, because it is trimmed before the
                // empty test.
                if(sy.getGroupByFld() == null || sy.getGroupByFld().trim().equals(""))//无分组字段
                {
                    //只有一个汇总的值作为值时，Series不可用
                    if(pc.hasSeries && pc.seriesEffective)
                    {
                        pc.seriesEffective = false;
                        pc.seriesValidator = this;
                    }
                }
				else if(!sy.getFormulaInfo().aggdesc.isDynamicSummary())
                {
					// Dynamic summaries skip both category checks below.
					String groupby = sy.getGroupByFld();

					if(pc.hasCategory && pc.categoryEffective && !pc.category.trim().toUpperCase().equals(groupby.trim().toUpperCase()))
					{//Category必须与GroupByFld相同
						pc.categoryEffective = false;
						pc.categoryValidator = this;
					}
					else if(pc.hasCategory && pc.categoryEffective && 
                            pc.specFuncKey != null)//区间设置的Category
					{

						// Reached only when the category matched the group-by field. A key
						// mismatch here rejects the category, never the value.
						String countKey = sy.getSpecFuncKey();
						if(countKey != "" && 
                            !pc.specFuncKey.equals(countKey))
						{//区间设置必须相同
							pc.categoryEffective = false;
							pc.categoryValidator = this;
						}
					}
				}
            }
            else//该对象为field
            {
                //只有一个field的值作为值时，Series不可用
                if(pc.hasSeries && pc.seriesEffective)
                {
                    pc.seriesEffective = false;
                    pc.seriesValidator = this;
                }

                //只有一个field的值作为值时，数据类型必须为数值
                if(pc.showValuesEffective[0] && !Types.isNumeric(Types.sqlTypeToType(pc.showValueEntities[0].getColDesc().getSqlType())))
                {
                    pc.showValuesEffective[0] = false;
                    pc.showValuesValidator[0] = this;
                }
            }
        }

		return new ChartValidationError();
	}
}
