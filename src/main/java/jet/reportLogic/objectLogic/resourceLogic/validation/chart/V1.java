/*
 * Marks category, series and show values ineffective when their resolved entity is a formula of
 * the wrong kind, recording V1 as the cause. Parts already rejected, and parts whose entity is not
 * a JetUFormula, including null entities, are left alone. isAggregatableFormula is the shared
 * test: a formula counts as aggregate only if it parsed and has neither a groupable column
 * description nor a non-empty group-by vector.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.api.datatypes.Types;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

import java.util.Vector;

import jet.connect.DbColDesc;
import jet.universe.JetUFormula;
import jet.universe.JetUSummary;

/**
 * A formula used as category or series must parse and must not pass isAggregatableFormula. A non-summary formula used
 * as a show value must be both numeric and pass that check. Summary show values are skipped here;
 * V2 checks their type.
 */
public class V1 extends ChartValidator
{
	protected ValidationError check(ValidationContext validationContext)
	{
        ChartValidationContext pc = (ChartValidationContext)validationContext;

        if(pc.hasCategory && pc.categoryEffective && (pc.categoryEntity instanceof JetUFormula))//Category
        {
            JetUFormula formula = (JetUFormula)pc.categoryEntity;

            if(pc.categoryEffective && (!formula.isParsedOK() || isAggregatableFormula(formula)))
            {
                pc.categoryEffective = false;
                pc.categoryValidator = this;
            }
        }

        if(pc.hasSeries && pc.seriesEffective && (pc.seriesEntity instanceof JetUFormula))//Series
        {
            JetUFormula formula = (JetUFormula)pc.seriesEntity;

            if(pc.seriesEffective && (!formula.isParsedOK() || isAggregatableFormula(formula)))
            {
                pc.seriesEffective = false;
                pc.seriesValidator = this;
            }
        }

        for(int i = 0; i < pc.showValuesCount; i++)//showValues
        {
            if(pc.showValuesEffective[i] && (pc.showValueEntities[i] instanceof JetUFormula))
            {
                //数值类型校验
                if(!(pc.showValueEntities[i] instanceof JetUSummary))
                {
                    JetUFormula formula = (JetUFormula)pc.showValueEntities[i];
                    
                    // A show-value formula whose mapped type is not numeric is rejected here. The
                    // aggregate test below is then skipped, because the flag is already false and
                    // the same validator would be recorded again.
                    int type = Types.sqlTypeToType(formula.getSqlType());
                    if(!Types.isNumeric(type))
                    {
                        pc.showValuesEffective[i] = false;
                        pc.showValuesValidator[i] = this;
                    }

                    //在数值类型正确情况下判断是否为汇总
                    if(pc.showValuesEffective[i] && !isAggregatableFormula(formula))
                    {
                        pc.showValuesEffective[i] = false;
                        pc.showValuesValidator[i] = this;
                    }
                }
            }
        }

		return new ChartValidationError();
	}

    /**
     * Returns false for an unparsed formula before getColDesc is read. For a show value this means
     * a parse failure is rejected as non-aggregate, while for category and series the separate
     * isParsedOK test rejects it.
     */
    private boolean isAggregatableFormula(JetUFormula formula)
    {
        if(!formula.isParsedOK())
            return false;

        DbColDesc dcd = formula.getColDesc();
        if(dcd != null && dcd.isGroupable())
            return false;//可分组的不是汇总

        // A null or empty group-by vector does not block the aggregate verdict, which is why the
        // method falls through to true.
        Vector v = formula.getGroupByVector();
        if(v != null && v.size() != 0)
            return false;

        //其它情形均为汇总
        return true;
    }
}
