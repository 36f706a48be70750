/*
 * Keeps one lazily made instance of each report logic in a private static field. Each field is
 * handed out by a synchronized getter that creates the instance on its first call and returns that
 * same instance afterwards. All getters lock the same class object, so two threads asking at once
 * cannot make two instances. A constructor may call another getter, as ModeRendererLogicImpl does
 * with getBasicComponentLogic; the lock is reentrant, so that nested call from the same thread
 * goes through.
 */
package jet.reportLogic.objectLogic;

/**
 * Hands out the logic objects of the report model. Each logic is stateless, so one instance of each
 * serves the whole program; it is made on first use (the implementations are package private and
 * some of them fetch other logics in their constructors, so they are not made eagerly).
 */
public final class ObjectLogicFactory
{

    /**
     * Private, since the class holds only static state and is never instantiated.
     */
    private ObjectLogicFactory()
    {
    }

    /**
     * Each of these fields stays null until its getter first runs, and is read and written only
     * inside that synchronized getter.
     */
    private static BasicComponentLogic basicComponentLogic;

    private static SimpleComponentLogic simpleComponentLogic;

    private static DataContainerLogic dataContainerLogic;

    private static DataSetLogic dataSetLogic;

    private static ReportSetLogic reportSetLogic;

    private static ReportLogic reportLogic;

    private static ViewLogic viewLogic;

    private static SectionObjectLogic sectionObjectLogic;

    private static TableLogic tableLogic;

    private static CrosstabLogic crosstabLogic;

    private static ChartComponentLogic chartComponentLogic;

    private static ParagraphLogic paragraphLogic;

    private static TabularLogic tabularLogic;

    private static SubReportLogic subReportLogic;

    private static PageLogic pageLogic;

    private static OLEObjectLogic oleObjectLogic;

    private static ModeRendererLogic modeRendererLogic;

    private static FormLogic formLogic;

    private static MultiValueContainerLogic multiValueContainerLogic;

    private static ResourceLogic resourceLogic;

    private static NavigatorLogic navigatorLogic;

    private static EventActionLogic eventActionLogic;

    /**
     * The other getters repeat this pattern, each with its own field and implementation class.
     */
    public static synchronized BasicComponentLogic getBasicComponentLogic()
    {
        // The null check and the assignment sit under one lock, so a second caller waits and then
        // sees the stored instance instead of building another.
        if(basicComponentLogic == null)
            basicComponentLogic = new BasicComponentLogicImpl();
        // No field is ever cleared or replaced once set, so every later call returns the instance
        // made first.
        return basicComponentLogic;
    }

    public static synchronized SimpleComponentLogic getSimpleComponentLogic()
    {
        if(simpleComponentLogic == null)
            simpleComponentLogic = new SimpleComponentLogicImpl();
        return simpleComponentLogic;
    }

    public static synchronized DataContainerLogic getDataContainerLogic()
    {
        if(dataContainerLogic == null)
            dataContainerLogic = new DataContainerLogicImpl();
        return dataContainerLogic;
    }

    public static synchronized DataSetLogic getDataSetLogic()
    {
        if(dataSetLogic == null)
            dataSetLogic = new DataSetLogicImpl();
        return dataSetLogic;
    }

    public static synchronized ReportSetLogic getReportSetLogic()
    {
        if(reportSetLogic == null)
            reportSetLogic = new ReportSetLogicImpl();
        return reportSetLogic;
    }

    public static synchronized ReportLogic getReportLogic()
    {
        if(reportLogic == null)
            reportLogic = new ReportLogicImpl();
        return reportLogic;
    }

    public static synchronized ViewLogic getViewLogic()
    {
        if(viewLogic == null)
            viewLogic = new ViewLogicImpl();
        return viewLogic;
    }

    public static synchronized SectionObjectLogic getSectionObjectLogic()
    {
        if(sectionObjectLogic == null)
            sectionObjectLogic = new SectionObjectLogicImpl();
        return sectionObjectLogic;
    }

    public static synchronized TableLogic getTableLogic()
    {
        if(tableLogic == null)
            tableLogic = new TableLogicImpl();
        return tableLogic;
    }

    public static synchronized CrosstabLogic getCrosstabLogic()
    {
        if(crosstabLogic == null)
            crosstabLogic = new CrosstabLogicImpl();
        return crosstabLogic;
    }

    public static synchronized ChartComponentLogic getChartComponentLogic()
    {
        if(chartComponentLogic == null)
            chartComponentLogic = new ChartComponentLogicImpl();
        return chartComponentLogic;
    }

    public static synchronized ParagraphLogic getParagraphLogic()
    {
        if(paragraphLogic == null)
            paragraphLogic = new ParagraphLogicImpl();
        return paragraphLogic;
    }

    public static synchronized TabularLogic getTabularLogic()
    {
        if(tabularLogic == null)
            tabularLogic = new TabularLogicImpl();
        return tabularLogic;
    }

    public static synchronized SubReportLogic getSubReportLogic()
    {
        if(subReportLogic == null)
            subReportLogic = new SubReportLogicImpl();
        return subReportLogic;
    }

    public static synchronized PageLogic getPageLogic()
    {
        if(pageLogic == null)
            pageLogic = new PageLogicImpl();
        return pageLogic;
    }

    public static synchronized OLEObjectLogic getOleObjectLogic()
    {
        if(oleObjectLogic == null)
            oleObjectLogic = new OLEObjectLogicImpl();
        return oleObjectLogic;
    }

    public static synchronized ModeRendererLogic getModeRendererLogic()
    {
        // Building ModeRendererLogicImpl first builds or fetches the BasicComponentLogic, because
        // its constructor asks for it.
        if(modeRendererLogic == null)
            modeRendererLogic = new ModeRendererLogicImpl();
        return modeRendererLogic;
    }

    public static synchronized FormLogic getFormLogic()
    {
        if(formLogic == null)
            formLogic = new FormLogicImpl();
        return formLogic;
    }

    public static synchronized MultiValueContainerLogic getMultiValueContainerLogic()
    {
        if(multiValueContainerLogic == null)
            multiValueContainerLogic = new MultiValueContainerLogicImpl();
        return multiValueContainerLogic;
    }

    public static synchronized ResourceLogic getResourceLogic()
    {
        if(resourceLogic == null)
            resourceLogic = new ResourceLogicImpl();
        return resourceLogic;
    }

    public static synchronized NavigatorLogic getNavigatorLogic()
    {
        if(navigatorLogic == null)
            navigatorLogic = new NavigatorLogicImpl();
        return navigatorLogic;
    }

    public static synchronized EventActionLogic getEventActionLogic()
    {
        if(eventActionLogic == null)
            eventActionLogic = new EventActionLogicImpl();
        return eventActionLogic;
    }
}
