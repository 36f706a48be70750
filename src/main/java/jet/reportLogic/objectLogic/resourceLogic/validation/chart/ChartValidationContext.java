/*
 * Holds the state that the chart validators read and write while checking a chart against a data
 * set. The constructors resolve the chart's category, series and show-value names into universe
 * resource entities and start every part as effective. Validators then clear effective flags and
 * store themselves as the cause, and later validators skip parts that earlier ones already
 * rejected. getCheckResult turns the final flags into a Hashtable keyed by CHART_CATEGORY,
 * CHART_SERIES and CHART_SHOWVALUE.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.chart;

import chart.ChartDefinition;

import com.mirevo.validation.Validator;

import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.SumrySpecKeyTool;
import jet.report.chart.JetRptChartPlatform;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.JetRptObjectDataMatchValidationContext;
import jet.reportset.JetRptDataSet;
import jet.rptengine.JGroupInitializer;
import jet.universe.JetUResourceEntity;

public class ChartValidationContext extends JetRptObjectDataMatchValidationContext
{
    /**
     * Sets specFuncKey only when the platform's category group exists and has a SpecialFunction.
     * Otherwise it stays null, which V12a and V12b treat as no special-function key on the
     * category.
     */
    private void initSpecFuncKey(JetRptChartPlatform pt)
    {
		GroupInfo gi = pt.getCategoryGropInfo();
        if(gi != null)
        {
            SpecialFunction specFunc = gi.getSpecialFunction();
		
		    if(specFunc != null)
		    {//有区间设置
			    specFuncKey = SumrySpecKeyTool.getSpecKey(JGroupInitializer.buildSpecFormulaInfo(specFunc));
		    }
        }
    }

    public ChartValidationContext(JetRptChartPlatform pt, JetRptDataSet dataSet)
    {
        super(pt, dataSet);
        initSpecFuncKey(pt);
        // getIndexedValueNames must not return null, because its length sizes every per-value
        // array below.
        showValues = pt.getChartDefinition().getIndexedValueNames();
        category = pt.getChartDefinition().getCategory();
        series = pt.getChartDefinition().getSeries();

        // A null or empty name leaves hasCategory false and categoryEntity null. Validators then
        // skip the category, and getCheckResult reports an empty Vector for it.
        if(category != null && !category.equals(""))//有Category
        {
            hasCategory = true;
            categoryEntity = (JetUResourceEntity)dataSet.getResourceByName(category);
        }

        if(series != null && !series.equals(""))//有Series
        {
            hasSeries = true;
            seriesEntity = (JetUResourceEntity)dataSet.getResourceByName(series);
        }

        // The four per-value arrays share index i, so showValues[i], showValuesEffective[i],
        // showValueEntities[i] and showValuesValidator[i] describe the same value.
        // showValuesValidator starts with all elements null.
        showValuesCount = showValues.length;
        showValuesEffective = new boolean[showValuesCount];
        showValueEntities = new JetUResourceEntity[showValuesCount];
        showValuesValidator = new Validator[showValuesCount];
        for(int i = 0; i < showValuesCount; i++)
        {
            showValuesEffective[i] = true;
            showValueEntities[i] = (JetUResourceEntity)dataSet.getResourceByName(showValues[i]);
        }
    }

    /**
     * Same setup as the other constructor, but with names taken from cd. Each show value is also
     * checked for valid mapping fields against the data set's data source and query.
     */
    public ChartValidationContext(JetRptChartPlatform pt, ChartDefinition cd, JetRptDataSet dataSet)
    {
        super(pt, dataSet);
        initSpecFuncKey(pt);
        showValues = cd.getIndexedValueNames();
        category = cd.getCategory();
        series = cd.getSeries();

        if(category != null && !category.equals(""))//有Category
        {
            hasCategory = true;
            categoryEntity = (JetUResourceEntity)dataSet.getResourceByName(category);
        }

        if(series != null && !series.equals(""))//有Series
        {
            hasSeries = true;
            seriesEntity = (JetUResourceEntity)dataSet.getResourceByName(series);
        }

        showValuesCount = showValues.length;
        showValuesEffective = new boolean[showValuesCount];
        showValueEntities = new JetUResourceEntity[showValuesCount];
        showValuesValidator = new Validator[showValuesCount];
        for(int i = 0; i < showValuesCount; i++)
        {
            showValuesEffective[i] = true;
            showValueEntities[i] = (JetUResourceEntity)dataSet.getResourceByName(showValues[i]);
            
            // The mapping check is asked with one name at a time, so a single bad value clears
            // only its own entity.
            Vector resourceNames = new Vector(1);
            resourceNames.add(showValues[i]);
            boolean isMapFlValid = false;
            try
		    {
        		isMapFlValid = dataSet.getCurrentUniverse().checkIfMappingFldsValidToQuery(dataSet.getDataSourceName(),
		    													    dataSet.getQueryName(),
		    													    resourceNames);
		    }
		    catch(Exception e)
		    {
			    // Any exception from the universe lookup counts as invalid, so the entity is
			    // cleared and the constructor does not fail.
			    isMapFlValid = false;
		    }

            //映射字段对查询无效时不使用该资源
            if(!isMapFlValid)
            {
                // Only the entity is nulled and showValuesEffective[i] stays true. Null fails
                // every instanceof test, so V1 and V2 pass over the value, and V12b's
                // classifyEntities skips it.
                showValueEntities[i] = null;
            }
        }
    }

    public boolean getHasCategory()
    {
        return hasCategory;
    }

    public boolean getCategoryEffective()
    {
        return categoryEffective;
    }

    public String getCategory()
    {
        return category;
    }

    public boolean getHasSeries()
    {
        return hasSeries;
    }

    public boolean getSeriesEffective()
    {
        return seriesEffective;
    }

    public String getSeries()
    {
        return series;
    }

    public int getShowValuesCount()
    {
        return showValuesCount;
    }

    public boolean[] getShowValuesEffective()
    {
        return showValuesEffective;
    }

    public String[] getShowValues()
    {
        return showValues;
    }

    /**
     * Each key maps to a Vector of Boolean. Category and series get one element when named and an
     * empty Vector when not, and show values get one element per name, in order. Example: a
     * rejected category, no series and two accepted values give {0:[false], 1:[], 2:[true, true]}.
     */
    public Hashtable getCheckResult()
    {
        Hashtable result = new Hashtable(3);

        if(hasCategory)
        {
            Vector v = new Vector(1);
            v.add(new Boolean(categoryEffective));
            result.put(new Integer(CHART_CATEGORY), v);
        }
        else
            result.put(new Integer(CHART_CATEGORY), new Vector(0));

        if(hasSeries)
        {
            Vector v = new Vector(1);
            v.add(new Boolean(seriesEffective));
            result.put(new Integer(CHART_SERIES), v);
        }
        else
            result.put(new Integer(CHART_SERIES), new Vector(0));

        Vector v = new Vector(showValuesCount);
        for(int i = 0; i < showValuesCount; i++)
        {
            v.add(new Boolean(showValuesEffective[i]));
        }
        result.put(new Integer(CHART_SHOWVALUE), v);

        return result;
    }

    public Validator getCategoryValidator()
    {
        return categoryValidator;
    }

    public Validator getSeriesValidator()
    {
        return seriesValidator;
    }

    public Validator[] getShowValuesValidator()
    {
        return showValuesValidator;
    }

    /**
     * Compared with each summary's getSpecFuncKey by V12a and V12b.
     */
    String specFuncKey = null;//当前category的区间设置，may be null


    String category;
    /**
     * hasCategory records whether a name was given. categoryEffective starts true and is cleared
     * by a validator that rejects the category, which also stores itself in categoryValidator.
     */
    boolean hasCategory = false;
    boolean categoryEffective = true;
    JetUResourceEntity categoryEntity;
    Validator categoryValidator;

    String series;
    /**
     * Same meaning as the category fields, applied to the series.
     */
    boolean hasSeries = false;
    boolean seriesEffective = true;
    JetUResourceEntity seriesEntity;
    Validator seriesValidator;

    /**
     * Equals showValues.length, and every per-value array below has this length.
     */
    int showValuesCount;
    String[] showValues;
    boolean[] showValuesEffective;
    JetUResourceEntity[] showValueEntities;
    Validator[] showValuesValidator;

    /**
     * These are the Hashtable keys that getCheckResult produces.
     */
    public static final int CHART_CATEGORY = 0;
    public static final int CHART_SERIES = 1;
    public static final int CHART_SHOWVALUE = 2;
}
