/*
 * Rejects each category, series or show value whose name is not among the data set's resource
 * names, comparing after trimming and upper-casing both sides. Example: a category " amount"
 * matches a resource named "AMOUNT". Each rejected part is marked ineffective with this validator
 * recorded as the cause.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

import java.util.Vector;

import jet.reportLogic.objectLogic.ObjectLogicFactory;

public class V0 extends ChartValidator
{
	protected ValidationError check(ValidationContext validationContext)
	{
        ChartValidationContext pc = (ChartValidationContext)validationContext;

        Vector fieldNames = ObjectLogicFactory.getDataSetLogic().getResourceNames(pc.getJetRptDataSet(), 0);
        for(int i = 0; i < fieldNames.size(); i++)
        {
            fieldNames.set(i, ((String)fieldNames.get(i)).trim().toUpperCase());
        }

        if(pc.hasCategory && pc.categoryEffective)
        {
            if(!fieldNames.contains(pc.category.trim().toUpperCase()))
            {
                pc.categoryEffective = false;
                pc.categoryValidator = this;
            }
        }

        if(pc.hasSeries && pc.seriesEffective)
        {
            if(!fieldNames.contains(pc.series.trim().toUpperCase()))
            {
                pc.seriesEffective = false;
                pc.seriesValidator = this;
            }
        }

        // Show values are tested whatever their current flag, so a miss here overwrites any
        // validator already recorded for that index.
        for(int i = 0; i < pc.showValuesCount; i++)
        {
            if(!fieldNames.contains(pc.showValues[i].trim().toUpperCase()))
            {
                pc.showValuesEffective[i] = false;
                pc.showValuesValidator[i] = this;
            }
        }

		return new ChartValidationError();
	}
}
