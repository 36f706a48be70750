/*
 * Removes repeated roles from a chart. The series is checked against the category first, then each
 * show value is checked against both. Every part it rejects is marked not effective, and this
 * validator is recorded against it.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

/**
 * Rule 4: the series must be another field than the category, else the series is dropped.
 * Rule 5: a show value must be another field than the category and the series, else it is
 * dropped. Names are compared trimmed and ignoring case.
 */
public class V4_5 extends ChartValidator
{
	protected ValidationError check(ValidationContext validationContext)
	{
		ChartValidationContext pc = (ChartValidationContext)validationContext;

		// The series is only dropped while it is still effective, so a validator that rejected it
		// earlier stays recorded.
		if(pc.hasCategory && pc.hasSeries && pc.seriesEffective && same(pc.category, pc.series))
		{
			pc.seriesEffective = false;
			pc.seriesValidator = this;
		}

		for(int i = 0; i < pc.showValuesCount; i++)
		{
			if(!pc.showValuesEffective[i])
				continue;
			// hasSeries is not cleared when the series is dropped, so a show value equal to the
			// series is dropped even after the series itself was.
			if((pc.hasCategory && same(pc.showValues[i], pc.category))
				|| (pc.hasSeries && same(pc.showValues[i], pc.series)))
			{
				pc.showValuesEffective[i] = false;
				pc.showValuesValidator[i] = this;
			}
		}

		return new ChartValidationError();
	}

	/**
	 * Null never matches, so a missing name is never a duplicate; " Sales" and "sales " do match.
	 */
	private static boolean same(String a, String b)
	{
		return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
	}
}
