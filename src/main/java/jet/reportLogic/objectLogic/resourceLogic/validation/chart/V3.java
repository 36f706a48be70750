/*
 * Checks one rule on a chart's category. When the chart is continuous and the category is still in
 * use, a column type that is neither numeric nor time takes the category out and records this
 * validator as the one that did it.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.api.datatypes.Types;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

/**
 * A continuous chart spreads its category along a scale, so a category that is a catalog
 * resource must have a numeric or time type there. Other charts are not checked.
 */
public class V3 extends ChartValidator
{

	private boolean isContinuousChart;

	public V3()
	{
		// The no-argument form builds a validator that never rejects anything, because check tests
		// isContinuousChart first.
		this(false);
	}

	public V3(boolean isContinuousChart)
	{
		this.isContinuousChart = isContinuousChart;
	}

	protected ValidationError check(ValidationContext validationContext)
	{
		ChartValidationContext pc = (ChartValidationContext)validationContext;

		// A category already rejected by an earlier validator is left alone, and a missing entity
		// or column description means there is nothing to test.
		if(isContinuousChart && pc.hasCategory && pc.categoryEffective && pc.categoryEntity != null
			&& pc.categoryEntity.getColDesc() != null)
		{
			// The column's SQL type is mapped to a Types code before both tests.
			int type = Types.sqlTypeToType(pc.categoryEntity.getColDesc().getSqlType());
			if(!Types.isNumeric(type) && !Types.isTimeType(type))
			{
				pc.categoryEffective = false;
				pc.categoryValidator = this;
			}
		}

		// An error object is returned even when nothing changed; the outcome travels in the
		// context flags.
		return new ChartValidationError();
	}
}
