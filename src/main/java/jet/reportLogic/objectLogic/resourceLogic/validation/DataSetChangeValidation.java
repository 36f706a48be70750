/*
 * Decides whether report objects still fit a data set by running fixed lists of validators through
 * BasicValidationService. Each overload builds a context holding the object and the data set,
 * fills a Vector with validators in a set order, and calls Validate. The report-object and
 * display-field overloads reduce the outcome to a boolean, where a ValidationException means no
 * match. The chart overloads ignore the exception and return the per-part verdicts that the
 * validators leave in the ChartValidationContext. Callers therefore get category, series and
 * show-value results even when the chart as a whole fails.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation;

import chart.ChartDefinition;

import com.mirevo.validation.ValidationException;
import com.mirevo.validation.impl.BasicValidationService;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptObject;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.ChartValidationContext;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V0;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V1;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V12a;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V12b;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V2;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V3;
import jet.reportLogic.objectLogic.resourceLogic.validation.chart.V4_5;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.CommonDataMatchValidator;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.DBFieldInBandedObjectValidator;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.DBFieldInCrossTableValidator;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.DBFieldInTable;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.JetRptObjectDataMatchValidationContext;
import jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo.DisplayFieldInfoCommonDataMatchValidator;
import jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo.DisplayFieldInfoDataMatchValidationContext;
import jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo.DisplayFieldInfoInBandedObjectValidator;
import jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo.DisplayFieldInfoInTableValidator;
import jet.reportset.JetRptDataSet;

public class DataSetChangeValidation
{
    /**
     * Returns true only if Validate completes without throwing, with the four validators checking
     * a JetRptObjectDataMatchValidationContext built from obj and dataSet.
     */
    public boolean isDataMatch(JetRptObject obj, JetRptDataSet dataSet)
    {
        Vector validators = new Vector(10);

        validators.add(new CommonDataMatchValidator());
        validators.add(new DBFieldInBandedObjectValidator());
        validators.add(new DBFieldInTable());
        validators.add(new DBFieldInCrossTableValidator());

        BasicValidationService service = new BasicValidationService(new JetRptObjectDataMatchValidationContext(obj, dataSet), validators);
        try
        {
            service.Validate();
            return true;
        }
        catch(ValidationException e)
        {
            // Any ValidationException becomes false, so the caller learns that some check failed
            // but not which one.
            return false;
        }
    }

    /**
     * Chart variant that takes its category, series and value names from the platform's own chart
     * definition. The returned Hashtable is keyed by ChartValidationContext.CHART_CATEGORY,
     * CHART_SERIES and CHART_SHOWVALUE.
     */
    public Hashtable isDataMatch(JetRptChartPlatform platform, JetRptDataSet dataSet)
    {
        // A fresh context per call keeps the effective flags of separate checks apart, since
        // validators write their verdicts into it.
        ChartValidationContext context = new ChartValidationContext(platform, dataSet);
        Vector validators = new Vector(10);
        validators.add(new V0());
        validators.add(new V1());
        validators.add(new V2());
        validators.add(new V3());
        validators.add(new V4_5());
        validators.add(new V12a());
        validators.add(new V12b());

        BasicValidationService service = new BasicValidationService(context, validators);
        try
        {
            service.Validate();
        }
        catch(ValidationException e)
        {
        }

        // A thrown ValidationException is dropped because the answer is read from the context.
        // Flags cleared before the throw stay cleared, so the result still shows which parts were
        // rejected.
        return context.getCheckResult();
    }

    /**
     * Same pattern as the report-object overload, but with the display-field context and three
     * display-field validators. Returns true only if Validate does not throw.
     */
    public boolean isDataMatch(DisplayFieldInfo fld, JetRptDataSet dataSet)
    {
        Vector validators = new Vector(10);
        validators.add(new DisplayFieldInfoCommonDataMatchValidator());
        validators.add(new DisplayFieldInfoInBandedObjectValidator());
        validators.add(new DisplayFieldInfoInTableValidator());

        BasicValidationService service = new BasicValidationService(new DisplayFieldInfoDataMatchValidationContext(fld, dataSet), validators);
        try
        {
            service.Validate();
            return true;
        }
        catch(ValidationException e)
        {
            return false;
        }
    }

    /**
     * Like the platform-only chart overload, but the names come from the given ChartDefinition.
     * The context built here also clears show-value entities whose mapping fields are not valid
     * for the data set's query.
     */
    public Hashtable isDataMatch(JetRptChartPlatform pt, ChartDefinition cd, JetRptDataSet dataSet)
    {
        ChartValidationContext context = new ChartValidationContext(pt, cd, dataSet);
        Vector validators = new Vector(10);
        validators.add(new V0());
        validators.add(new V1());
        validators.add(new V2());
        validators.add(new V3());
        validators.add(new V4_5());
        validators.add(new V12a());
        validators.add(new V12b());

        BasicValidationService service = new BasicValidationService(context, validators);
        try
        {
            service.Validate();
        }
        catch(ValidationException e)
        {
        }

        return context.getCheckResult();
    }

    /**
     * Identical to the previous overload except that V3 is built with isContinuousChart. The other
     * validators, their order and the shape of the result are the same.
     */
    public Hashtable isDataMatch(JetRptChartPlatform pt, ChartDefinition cd, JetRptDataSet dataSet, boolean isContinuousChart)
    {
        ChartValidationContext context = new ChartValidationContext(pt, cd, dataSet);
        Vector validators = new Vector(10);
        validators.add(new V0());
        validators.add(new V1());
        validators.add(new V2());
        validators.add(new V3(isContinuousChart));
        validators.add(new V4_5());
        validators.add(new V12a());
        validators.add(new V12b());

        BasicValidationService service = new BasicValidationService(context, validators);
        try
        {
            service.Validate();
        }
        catch(ValidationException e)
        {
        }

        return context.getCheckResult();
    }
}
