/*
 * Handles charts with more than one show value, with a verdict that depends on how
 * classifyEntities groups the resolved entities. All plain fields reject the series, and all
 * ungrouped summaries reject both category and series. All summaries grouped on one field require
 * a category equal to that field, and matching special-function keys when the category has one.
 * Any mix rejects category, series and every show value.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;

import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;

public class V12b extends ChartValidator
{
    protected ValidationError check(ValidationContext validationContext)
	{
        ChartValidationContext pc = (ChartValidationContext)validationContext;

        //控制对多个值作为值的情况
        if(pc.showValuesCount > 1)//多个值作为值的情况
        {
            // Null entities never decide the class, so values cleared by the context constructor
            // do not force the mixed case. If every entity is null, the result is 1.
            int sumCheck = classifyEntities(pc.showValueEntities);
            
            if(sumCheck == 1)//所有的都不是汇总
            {
                //多个非汇总值时，Series不可用
                if(pc.hasSeries && pc.seriesEffective)
                {
                    pc.seriesEffective = false;
                    pc.seriesValidator = this;
                }
            }
            else if(sumCheck == 2)//所有的都是无分组汇总
            {
                //只要是多个汇总值，Category不可用
                if(pc.hasCategory && pc.categoryEffective)
                {
                    pc.categoryEffective = false;
                    pc.categoryValidator = this;
                }

                //只要是多个汇总值，Series不可用
                if(pc.hasSeries && pc.seriesEffective)
                {
                    pc.seriesEffective = false;
                    pc.seriesValidator = this;
                }
            }
            else if(sumCheck == 3)//所有的都是分组汇总
            {
                // Class 3 implies at least one non-null summary, so this scan from index 0 stops
                // at the first one.
                JetUSummary sy = null;
                int index = 0;
                while((sy = (JetUSummary)pc.showValueEntities[index++]) == null){}

                // Class 3 guarantees that every non-null summary shares this group-by field, so
                // the first one stands for all of them.
                String groupby = sy.getGroupByFld();//此汇总必定有分组字段存在

                // The category is compared with the group-by field exactly, so a difference in
                // case or spacing rejects it. The dynamic-summary test looks only at the first
                // summary.
                if(pc.hasCategory && pc.categoryEffective && 
                    !pc.category.equals(groupby) && 
                    !sy.getFormulaInfo().aggdesc.isDynamicSummary())//多个值的分组汇总，要求Category与分组字段相同
                {
                    pc.categoryEffective = false;
                    pc.categoryValidator = this;
                }
                else if(pc.specFuncKey != null)//区间设置的Category
                {
                    // Reached whenever the first branch did not reject the category, including
                    // when there is no category or it was already rejected. Null entities are
                    // skipped.
                    for(int i = 0; i < pc.showValueEntities.length; i++)//多个值的分组汇总，要求全部的区间设置必须相同
                    {
                        sy = (JetUSummary)pc.showValueEntities[i];
                        if(sy == null)
                            continue;//不对无效资源进行该校验

                        String key = sy.getSpecFuncKey();
                        // Example: a category key K with summary keys K then L rejects the
                        // category and every value at the second summary, then breaks, so later
                        // summaries are not inspected.
                        if(key != "" && 
                            !pc.specFuncKey.equals(key))
                        {
                            //只要是多个值的分组汇总时，在Category有效时则区间设置必须相同
                            if(pc.hasCategory && pc.categoryEffective)
                            {
                                pc.categoryEffective = false;
                                pc.categoryValidator = this;
                            }

                            //此时多个汇总不可同时存在
                            for(int j = 0; j < pc.showValuesCount; j++)
                            {
                                if(pc.showValuesEffective[j])
                                {
                                    pc.showValuesEffective[j] = false;
                                    pc.showValuesValidator[j] = this;
                                }
                            }

                            break;//无需继续
                        }
                    }
                }
            }
            else//多个值作为值的情况中，既有汇总又有非汇总
            {//--不支持，Category不可用、Series不可用、showValues不可用

                //多个值作为值的情况时，Category不可用
                if(pc.hasCategory && pc.categoryEffective)
                {
                    // Reached for class -1, which covers any mix of plain fields with summaries,
                    // ungrouped with grouped summaries, or summaries grouped on different fields.
                    pc.categoryEffective = false;
                    pc.categoryValidator = this;
                }

                //多个值作为值的情况时，Series不可用
                if(pc.hasSeries && pc.seriesEffective)
                {
                    pc.seriesEffective = false;
                    pc.seriesValidator = this;
                }

                //showValues都不可用
                for(int i = 0; i < pc.showValuesCount; i++)
                {
                    if(pc.showValuesEffective[i])
                    {
                        pc.showValuesEffective[i] = false;
                        pc.showValuesValidator[i] = this;
                    }
                }
            }
        }

		return new ChartValidationError();
	}

    // 1: 都不是汇总, 2: 都是无分组汇总, 3: 都是同一分组字段的汇总, -1: 混合
    private int classifyEntities(JetUResourceEntity[] arr)
    {
        // The three flags start true, and each entity clears the ones it rules out; the method
        // returns -1 as soon as two kinds have been seen. Example: [sum by A, null, sum by A]
        // gives 3, [sum by A, sum by B] returns -1 at the second, and [field, ungrouped sum]
        // returns -1 at the sum.
        boolean isEntireField = true;
        boolean isEntireSum_withoutGrp = true;
        boolean isEntireSum_withGrp = true;
        String baseGrp = null;

        JetUResourceEntity entity;
        for(int i = 0; i < arr.length; i++)
        {
            entity = arr[i];
            if(entity == null)//跳过未赋值资源
                continue;


            if(entity instanceof JetUSummary)
            {
                isEntireField = false;

                JetUSummary sy = (JetUSummary)entity;
                String sg = sy.getGroupByFld();
                // The group-by name is not trimmed here, so a blank but non-empty name counts as
                // grouped.
                if(sg == null || sg.equals(""))//无分组字段
                {
                    isEntireSum_withGrp = false;

                    if(!isEntireSum_withoutGrp)
                        return -1;//既有分组又有非分组的情形不支持
                }
                else//有分组字段
                {
                    isEntireSum_withoutGrp = false;

                    if(!isEntireSum_withGrp)
                        return -1;//既有分组又有非分组的情形不支持

                    if(baseGrp == null)//为比较最初的项
                    {
                        baseGrp = sg;
                    }

                    if(!baseGrp.equals(sg))//比较结果不一致，则不支持
                    {
                        return -1;
                    }
                }
            }
            else//非汇总类型判断
            {
                isEntireSum_withGrp = false;
                isEntireSum_withoutGrp = false;

                if(!isEntireField)
                    return -1;//既有汇总又有非汇总的情形不支持
            }
        }

        // With no non-null entity all three flags are still true, and the first test makes the
        // result 1.
        if(isEntireField)
            return 1;
        else if(isEntireSum_withoutGrp)
            return 2;
        else if(isEntireSum_withGrp)
            return 3;
        else
            return -1;
    }
}
