/*
 * Prepares a report for a run by walking its tree of data containers. For each container that
 * queries data on its own, it builds a ContainerInfo and keeps it in the ReportViewCenter. The
 * ContainerInfo holds the mapping names to fetch, dynamic-summary names, the sections that host
 * formulas, sub-report links, cube dimensions and column-level security flags. preinitEngine calls
 * prepareMappingFlds, which clears the shared tables and calls parseContainer on the report body;
 * parseContainer registers a node, then runs collectContainerInfo to gather names and
 * initDataContainer to apply security and parse them. Nested containers that cannot share their
 * parent's data are stacked during the walk and parsed afterwards with the current container as
 * parent. Nearly every lookup goes through the report set engine reached from the view center, so
 * setReportViewCenter must come first.
 */
package jet.rptengine;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.acl.NotOwnerException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.JResource;
import jet.acl.ACLException;
import jet.acl.JetAcl;
import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.bean.EngSInfo;
import jet.connect.DbValue;
import jet.controls.ColumnableMapping;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetVector;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.RecordLocation;
import jet.exception.EngingPreinitException;
import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.InvalidParameterException;
import jet.exception.ParseFormulaFailedException;
import jet.exception.UserException;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.ie.CLSInfo;
import jet.jetc.ReadFailureException;
import jet.log.JRLoggingUtil;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptArea;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptColumn;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptParamLink;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSystemField;
import jet.report.JetRptSystemVariable;
import jet.report.JetRptTextBox;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.report.dhtmlView.JetRptBLNameNode;
import jet.report.dhtmlView.JetRptCategoryNode;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableHeader;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JSecurityEntryException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.MDimensionDesc;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SortInfo;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.udos.JHyperLinkTmpl;
import jet.universe.JetUDBField;
import jet.universe.JetUDatabase;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.dsdriver.UDSDriverManager;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.InvalidEntityException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SecurityEntryException;
import jet.universe.exception.SubLinkError;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.RLSTools;
import jet.util.StringTools;
import jet.util.TreeIterater;

import timer.Clocker;

/**
 * The instanceof tests for JSubReportEngine change caching and report-filter handling.
 * findFilterMappingNames casts this object to JReportEngine whenever a data-inheriting container
 * has a parent, so a plain instance reaching that path fails with ClassCastException.
 */
public class JEngineInitializer implements EngineInitializer, RecordLocation {

    /**
     * Joins a mapping name to the upper-cased instance name of the section or group owner that a
     * dynamic summary belongs to, for example "AMT" and "GROUP1" give "AMT@_@GROUP1".
     * filterMappingNames and resolveMappingName cut a name at the first occurrence, but only when
     * it is not at position 0. The field is public and not final, so any reassignment changes
     * every name built afterwards.
     */
    public static String RuntimeColName_DELIMITER = "@_@";
    /**
     * Copied from the report's bNCompressIfNoRecord at the start of preinitEngine, before the
     * containers are parsed.
     */
    public boolean bCompressNoRecord;
    /**
     * Copied from the report's sNNoRecordTip at the same point as bCompressNoRecord.
     */
    public String norRecordTip;

    /**report object.*/
	protected JetRptReport rptReport;
	protected JDataEngine dataEngine;
	protected ReportViewCenter rptViewCenter;
    /**
     * Each JetRptSubReport met by collectContainerInfo is appended here. prepareMappingFlds clears
     * it, and getRptSubReports returns this same Vector, so callers see later changes.
     */
    protected Vector vecSubReports = new Vector();

    protected String rptPath;

    /**
     * Source of databases, resource entities, BL nodes and Java formulas for every lookup made
     * during parsing.
     */
    protected JetUUniverse universe;
    /**
     * Set from the report body's ContainerInfo in parseContainer; other containers keep their own
     * query name in their ContainerInfo.
     */
    protected String uQueryName;
    /**
     * Set together with uQueryName, and only when the report body is parsed.
     */
    protected String dataSourceName;
    /**
     * Written by initDriver.
     */
    protected String driverUrl = null;
    ///// filter about.
    protected String whereName = null;
    /**
     * Written by setWherePortionString; setWherePortionName writes whereName above.
     */
    protected String whereString = null;

    /**
     * setUserName writes the user name here, while getUserName reads it from the report set engine
     * instead.
     */
    private JetRptSystemVariable systemVariable = new JetRptSystemVariable();
    /**
     * Data source names whose Java formulas parseContainer has loaded in the current pass, so each
     * source is loaded at most once. prepareMappingFlds clears it both before and after the walk.
     */
    private Vector loadedDataSources = new Vector();

    /**
     * Stored by setConnection(Connection) and returned as-is by getConnection.
     */
    private Connection connection = null;
    /**
     * Written by setUserResultSet.
     */
    private ResultSet userResultSet = null;
    private EngSInfo engSInfo = null;
    /**
     * Flag kept by setFetchSupportInfo and read back by getFetchSupportInfo.
     */
    private boolean fetchSupportInfo = false;

    /**
     * Returned by getExternalQueryRunner; setExternalQueryRunner leaves it unchanged.
     */
    protected JRExternalQueryRunner jreqRunner = null;

    /** sub report relative. */
    protected Vector subLink = null;

    /**
     * After preinit this is a shallow clone of the parameter buffer, so it shares the ParamDesc
     * objects with the buffer. initParamsWithDesc and initParamsWithValues replace it with the
     * caller's table whenever that table is non-null.
     */
    protected Hashtable paramDescs = null;

    protected JavaFormula javaFormula = null;

    /** connection info */
    protected String strURL = null;
    protected String strUID = null;
    protected String strPSWD = null;
    protected String strJdbcDriver = null;

    /** single thread. */
    public boolean singleThread;
    /**
     * Maps each parameter used by a sub-report's row-level security policy to that sub-report's
     * source name. When a parameter occurs in several policies, the first source recorded wins.
     * prepareMappingFlds clears it.
     */
    public Hashtable paramInSubSec = new Hashtable();

	/** identify the JEngineInitializer. */
    public int id;
    /**
     * Set in the no-argument constructor, and only when trace level 5 is enabled.
     */
    protected long start;
    protected long startRun;
    /**
     * Written by setStart.
     */
    protected long estart;
    /**
     * Static, so every initializer shares one value; setSecurityData writes it through an instance
     * but changes it for all of them. It is passed to PermissionManager and
     * JRecordSecurityContainer.
     */
    static SecurityData securityData;
	/**
	 * When non-null, permission checks are made through this context instead of the user name and
	 * securityData.
	 */
	public  SecurityContext  secCxt = null;
    /**
     * Separator between the outer diagnostic-context prefix and this instance's hash code, as set
     * in the constructor.
     */
    public static final String IDSeperator = "*";
    /**
     * DHTML mode turns off fast pass in isFFP. It also enables cube detection for crosstabs and
     * the collection of browser sorts and filters.
     */
    public boolean isDHTML;

    /**
     * Volatile so that a stop request from another thread is seen. It is checked in preinitEngine,
     * parseContainer, prepareMappingFlds and initDataContainer, and each check throws JRStopEngineException.
     */
    protected volatile boolean isStopping = false;

    /**
     * Readable from any thread because the field is volatile; each check site throws
     * JRStopEngineException when this is true.
     */
    public boolean isStopping() {
        return isStopping;
    }

    public void setDHTML( boolean isDHTML ) {
        this.isDHTML = isDHTML;
    }
    public boolean isDHTML() {
        return this.isDHTML;
    }
    /**
     * Necessary but not sufficient for fast pass; isFFP also needs report flags and a
     * multi-threaded, non-DHTML run.
     */
    boolean allowFFP = false;

    public void setAllowFFP( boolean allowFFP ) {
        this.allowFFP = allowFFP;
    }

    /**
     * For example, allowFFP true with columned and fastPass set still gives false when
     * singleThread is true or DHTML is on. rptReport must be non-null.
     */
    public boolean isFFP() {
        return allowFFP && rptReport.columned.get() &&
            rptReport.fastPass.get() && !singleThread && !isDHTML();
    }

    /**
     * Cached from isDbBufferFast at the start of preinitEngine. While it is true, canBeShared
     * returns false for every container.
     */
    private boolean dbBufferFast = false;

    /**
     * Written by setServerInfo; getServerInfo returns the report set engine's value instead of
     * this field.
     */
    ServerInfo serverInfo;

    /**
     * True only when fast pass applies and the report's noTempFile flag is set.
     */
    public boolean isDbBufferFast() {
        return isFFP() && rptReport.noTempFile.get();
    }

    /**
     * Like the two methods below, this one needs a view center that leads to a report set engine;
     * getRptSetEngine returns null otherwise.
     */
    public boolean isPipe() {
        return this.getRptSetEngine().isPipe();
    }

    public boolean isDhtmlOnDemand() {
        return this.getRptSetEngine().isOnDemandReport();
    }
    public boolean isDhtmlPipeLine(){
    	return this.getRptSetEngine().isDhtmlPipeline();
    }

    /**
     * Decides whether a container's data may be kept for reuse. A data-inheriting container
     * qualifies outright. A container with its own data qualifies only when caching is on and its
     * data set has no parameters. Every answer is false while dbBufferFast is set.
     */
    protected boolean canBeShared( JetRptDataContainer dc ) {
        boolean cache = true;
        boolean isIndependent = true;
        // Caching defaults to true. Tables, crosstabs, section objects and charts replace the
        // default with their own cache flag.
        if( !dc.dataInherit.get() ) {
            // Use cache by default.
            if( dc instanceof JetRptNewTable )
                cache = ( ( JetRptNewTable )dc ).cache.get();
            else if( dc instanceof JetRptCTCrossTab )
                cache = ( ( JetRptCTCrossTab )dc ).cache.get();
            else if( dc instanceof JetRptSectionObject )
                cache = ( ( JetRptSectionObject )dc ).cache.get();
            else if( dc instanceof JetRptChartPlatform )
                cache = ( ( JetRptChartPlatform )dc ).cache.get();
            // A sub-report engine that caches forces caching on for every container, whatever the
            // container's own flag says.
            if( this instanceof JSubReportEngine )
                cache = cache || ( ( JSubReportEngine )this ).isCache();
            JetRptDataSet ds = ( JetRptDataSet )ReportTools.getDataSet( dc );
            if( ds != null ) {
                // With a data set, any parameter makes the container dependent. For example, one
                // parameter makes the table size 1, so isIndependent becomes false and the
                // container is not shared. A null table leaves it independent.
                Hashtable param =
                    ObjectLogicFactory.getDataSetLogic().getParametersInDataset( ds, true );
                if( param != null )
                    isIndependent = param.size() > 0 ? false: true;
            }
        }
        // && binds tighter than ||, so this reads !dbBufferFast && (inherit || (cache &&
        // independent)).
        return !dbBufferFast && ( dc.dataInherit.get() || cache && isIndependent );
    }

	/**
	 * JEngineInitializer constructor.
	 */
	protected JEngineInitializer() {
		// Timing start is recorded only when level-5 tracing is on, so start stays 0 otherwise.
		if( JRLog.isTrace( 5 ) )
			start = System.currentTimeMillis();
        // Tags the logging diagnostic context with this instance's identity so log lines from
        // different initializers can be told apart.
        String ID = JRLoggingUtil.getNDC();
        // A missing context is treated as an empty prefix.
        if( ID == null )
            ID = "";
        // Keeps only the text before the first "*", so an inherited tag like "A*B" becomes "A".
        // Creating initializers one after another therefore never grows the tag.
        int pos = ID.indexOf( IDSeperator );
        ID = pos == -1 ? ID : ID.substring( 0, pos );

        // Builds "prefix*hash", for example "A*12345", or "*12345" when there was no context.
        String id = this.hashCode() + "";
        id = ID + IDSeperator + id;
        JRLoggingUtil.setNDC( id );
    }

    /**
     * Creates an initializer for the given universe and report.
     */
	public JEngineInitializer(JetUUniverse universe, JetRptReport rptObj) {
        // Chains to the protected constructor first so the diagnostic tag is set before any
        // fields.
        this();
        this.universe = universe;
        rptReport = rptObj;
    }

    /**
     * Creates an initializer for the given universe and report.
     */
    public JEngineInitializer(JetUUniverse universe, JetRptReport rptObj,
                              boolean singleThread) {
        // singleThread feeds isFFP; fast pass is refused in single-threaded runs.
        this(universe, rptObj);
        this.singleThread = singleThread;
    }

    /**
     * Must be called before nearly every other method, since the report, report set and engine
     * lookups all start from this object.
     */
    public void  setReportViewCenter(ReportViewCenter reportViewCenter){
    	this.rptViewCenter = reportViewCenter;
    }

    public ReportViewCenter getReportViewCenter(){
    	return rptViewCenter;
    }

    /**
     * Each step of the chain returns null when the link before it is missing, so a null view
     * center gives null all the way to getRptSetEngine.
     */
    public ReportCenter getReportCenter(){
    	ReportViewCenter rvc = getReportViewCenter();
    	if(rvc != null){
    		return rvc.getRptCenter();
    	}
    	return null;
    }

    public ReportSetCenter getReportSetCenter(){
    	ReportCenter rc = getReportCenter();
    	if(rc != null){
    		return rc.getRptSetCenter();
    	}
    	return null;
    }

    /**
     * End of the view center → report center → report set center → engine chain used by most
     * getters here.
     */
    public JRptSetEngine getRptSetEngine(){
    	ReportSetCenter rsc = getReportSetCenter();
    	if(rsc != null){
    		return rsc.getRptSetEngine();
    	}
    	return null;
    }

    public void setSingleThread( boolean b ) {
        this.singleThread = b;
    }

    /**
     * Sorting chosen at run time for a report object, keyed by its instance name. The result is
     * null when there is no view center, no table of such sorts, or no entry for the name.
     */
    protected SortInfo getSortInfoByOther(String reportObjName){
    	SortInfo sortInfo = null;
    	if(rptViewCenter != null){
    		Hashtable sortInfoByOtherHash = rptViewCenter.getSortInfoByOther();
    		if(sortInfoByOtherHash != null){
    			sortInfo = (SortInfo)sortInfoByOtherHash.get(reportObjName);
    		}
     	}
    	return sortInfo;
    }

    /**
     * This and the next two methods answer for the report body.
     */
    public boolean getDoCLS( ) {
        return getDoCLS( rptReport.getRptBody() );
    }
    public boolean getIsDenyAll( ) {
        return getIsDenyAll( rptReport.getRptBody() );
    }
    public Vector getDeniedFlds( ) {
        return getDeniedFlds(rptReport.getRptBody() );
    }

    /**
     * Only engines of RSD type read column security from RSD info. The main engine uses instance
     * key 0, while a sub report set engine uses its own RSD key. The lookup is made in the main
     * engine's RSD info by the data set's name. The result is null when the engine is not RSD or
     * the container has no data set.
     */
    private CLSInfo getClsInfo( JetRptDataContainer called ){
        JRptSetEngine engine = this.getRptSetEngine();
        if( !engine.isRsd() )
            return null;
        DataSet dataSet = ReportTools.getDataSet( called );
        if( dataSet == null )
            return null;

        CLSInfo ret = null;
        int instanceKey = 0;
        if( engine instanceof JSubRptSetEngine ){
            instanceKey = ((JSubRptSetEngine)engine).getRSDKey();
        }
        ret = engine.getMainRptSetEngine().getRSDInfo().getCLSInfo( instanceKey, dataSet.getName() );
        return ret;
    }

    /**
     * For RSD engines the answer comes from CLSInfo, and a missing entry means false. Otherwise it
     * reads the doCLS flag that initDataContainer stored in the ContainerInfo of the nearest query
     * container.
     */
    public boolean getDoCLS( JetRptDataContainer called ){
        if( this.getRptSetEngine().isRsd() ){
            CLSInfo cls = getClsInfo(called);
            if( cls == null ){
                return false;
            }
            return cls.isDoCls();
        }

        boolean doCLS = false;
        try {
            // Throws when neither the container nor any ancestor has its own ContainerInfo. That
            // case is logged below and reported as false.
            JetRptDataContainer dc = checkDataContainer( called );
            String key = dc.getInstName();
            ContainerInfo ci = rptViewCenter.getContainerInfo( key );
            if( ci != null )
                doCLS = ci.doCLS;
        } catch ( JRScheduleException re ) {
            if( JRLog.isError( 2 ) )
                JRLog.error( 2, re );
        }
        return doCLS;
    }

    /**
     * Same lookup as getDoCLS, but reads the deny-all flag; an unresolved container also yields
     * false.
     */
    public boolean getIsDenyAll( JetRptDataContainer called ) {
        if( this.getRptSetEngine().isRsd() ){
            CLSInfo cls = getClsInfo(called);
            if( cls == null ){
                return false;
            }
            return cls.isDenyAll();
        }

        boolean isDenyAll = false;
        try {
            JetRptDataContainer dc = checkDataContainer( called );
            String key = dc.getInstName();
            ContainerInfo ci = rptViewCenter.getContainerInfo( key );
            if( ci != null )
                isDenyAll = ci.isDenyAll;
        } catch ( JRScheduleException re ) {
            if( JRLog.isError( 2 ) )
                JRLog.error( 2, re );
        }
        return isDenyAll;
    }

    /**
     * For RSD engines a new Vector is built from CLSInfo's array on each call. Otherwise the
     * ContainerInfo's own Vector is returned, so changes made by the caller show up in it.
     */
    public Vector getDeniedFlds(JetRptDataContainer called ) {
        if( this.getRptSetEngine().isRsd() ){
            CLSInfo cls = getClsInfo(called);
            if( cls == null ){
                return null;
            }
            String[] deniedFld = cls.getDeniedFld();
            if( deniedFld == null ){
                return null;
            }

            // Arrays.asList wraps the array and the Vector copies it, so the result can be changed
            // freely.
            Vector result = new Vector(Arrays.asList(deniedFld));
            return result;
        }

        // Stays null when the container cannot be resolved or its ContainerInfo has no denied
        // fields.
        Vector dflds = null;
        try {
            JetRptDataContainer dc = checkDataContainer( called );
            String key = dc.getInstName();
            ContainerInfo ci = rptViewCenter.getContainerInfo( key );
            if( ci != null )
                dflds = ci.deniedFlds;
        } catch ( JRScheduleException re ) {
            if( JRLog.isError( 2 ) )
                JRLog.error( 2, re );
        }
        return dflds;
    }

    /**
     * Returns the live Vector that is cleared at the start of each prepareMappingFlds.
     */
    public Vector getRptSubReports() {
        return vecSubReports;
    }

    public void setServerInfo( ServerInfo info ) {
        this.serverInfo = info;
    }

    /**
     * Reads from the report set engine, not from the field written by setServerInfo.
     */
    public ServerInfo getServerInfo() {
        return this.getRptSetEngine().getServerInfo();
    }

	/**
	 * Writes the static field, so the value applies to every initializer.
	 */
	public void setSecurityData(SecurityData security) {
		this.securityData = security;
	}

	public void setSecurityContext(SecurityContext sc) {
		this.secCxt = sc;
	}
    /**
     * Written by setBurst.
     */
    boolean burst = false;
    public void setBurst( boolean b ){
        this.burst = b;
    }

    /**
     * Same as preinitEngine(false): the containers are parsed in client mode.
     */
    public boolean preinitEngine( ) throws EngingPreinitException {
        return preinitEngine( false );
    }
	/**
	 * Only pre-initializes the engine.
	 */
	public boolean preinitEngine(boolean isFilterInvoked) throws EngingPreinitException{
        long tst = 0;
        // Start time and names are captured only at trace level 4; rptName and rsName fall back to
        // "" without a view center.
        if( JRLog.isTrace(4) )
        {
            tst = System.currentTimeMillis();
            String engineName = this.name();
            String rptName = (getReportCenter()  == null) ? "" : getReportCenter().getRptName();
        	String rsName  = (getReportSetCenter() == null) ? "" : getReportSetCenter().getRptSetName();

        	JRLog.trace(4, engineName +" [CatalogName] = "+  ";" + " [RptSetName] = "+rsName +"; [ReportName] = "+rptName);
        }
       
        boolean bSucc = false;
        // Times the whole preparation, including the nested container parsing, and reports it
        // after the try block.
        Clocker clocker = new Clocker();
        clocker.reset();
        try {
            // Checks for a stop before any state is reset, so a stopped engine keeps its previous
            // container data.
            if (isStopping()) {
            	if (JRLog.isTrace(5))
                    JRLog.trace(5, this.name() + " STOP In JEngineInitializer.preinitEngine().");
                throw new JRStopEngineException(225026,
                                                new String[] {"engine is stopped when preinitEngine."}, null);
            }

        	// dbBufferFast must be set before prepareMappingFlds, because canBeShared reads it during
        	// traversal.
        	bCompressNoRecord = rptReport.bNCompressIfNoRecord;
        	norRecordTip      = rptReport.sNNoRecordTip;
        	// isDbBufferFast needs rptReport to be non-null; a null report fails here and surfaces
        	// as EngingPreinitException.
        	dbBufferFast = isDbBufferFast();
        	// Rebuilds every ContainerInfo in the view center from the report body downwards.
        	prepareMappingFlds(isFilterInvoked);
            // Only reached when parsing finishes, so the method either returns true or throws.
            bSucc = true;
        } catch (Throwable e) {
            // Every failure, including a stop and runtime errors, is logged and wrapped in
            // EngingPreinitException. Callers must inspect the cause to tell a stop from a real
            // error.
            if (JRLog.isError(1))
                JRLog.error(1, e);
            throw new EngingPreinitException(e);
        }
        // Not reached when an exception is thrown, so failed runs leave no timing output.
        clocker.output("Prepare Initializing Engine");
         if( JRLog.isTrace(4) )
        {
            long ted = System.currentTimeMillis();
            String engineName = this.name();
            JRLog.trace(4, 5225002, new Object[] { engineName, new Long(ted - tst).toString() });
        }
        return bSucc;
    }

	/**
	 * Copies the current parameters as the parameter descriptors.
	 */
	protected void  initParamWherePreinit() {
        // Hashtable.clone is shallow: the new table is separate, but its ParamDesc values are the
        // same objects as in the buffer.
        paramDescs = (Hashtable)getParameters().clone();
    }

    public Hashtable getParamDescs() {
        return paramDescs;
    }

    /**
     * @return Hashtable
     */
    public Hashtable getParameters() {
        // Returns the report set engine's live buffer. The init methods below update its ParamDesc
        // objects in place rather than replacing entries.
        return getRptSetEngine().getParamsBuffer();
    }

    /**
     * Every parameter in the buffer must receive a value. Each buffered name found in paramList
     * with a non-null string is set using the locale; if any name is left over,
     * InvalidParameterException is thrown. For example, buffer {A, B} with list {A="1"} sets A and
     * then throws for B, and A stays updated.
     */
    public void initParamsWithString(Hashtable paramList, Locale locale)
        throws InvalidParameterException {
        // An empty buffer needs no values, so nothing is checked and paramList is ignored.
        Hashtable params = getParameters();
        ///////// check parameters.
        if( !params.isEmpty() ) {          ////// have parameter(s).
            // copy params to lose params. if paramList's value is not null, remove corresponding entry from loseParams.
            Hashtable loseParams = (Hashtable)params.clone();
            // A null paramList leaves every parameter unmatched, which throws below whenever the
            // buffer is non-empty.
            if( paramList != null ) {
                Enumeration keys = loseParams.keys();
                while( keys.hasMoreElements() ) {
                    Object key = keys.nextElement();
                    // Keys are matched exactly as stored in the buffer; unlike getParameter, no
                    // upper-casing is done here. The value must be a String or the cast fails.
                    String value = (String)paramList.get(key);
                    if( value != null ) {
                        loseParams.remove(key);
                        ParamDesc paramDesc = (ParamDesc)params.get(key);
                        paramDesc.setValue(value, locale);
                    }
                }
            }
            // Parameters set before the throw keep their new values.
            if( loseParams.size() != 0 ) // i.e. lose required parameter(s).
                throw new InvalidParameterException(JResource.getMessage("ENG_LOSEPARAM"));
        }
    }
    /**
     * Same contract as the overload above, but each matched parameter gets the encoding before its
     * value, so setValue can use it when converting.
     */
    public void initParamsWithString(Hashtable paramList, Locale locale, String UTFEncoding) throws InvalidParameterException{
    	Hashtable params = getParameters();
        ///////// check parameters.
        if( !params.isEmpty() ) {          ////// have parameter(s).
            // copy params to lose params. if paramList's value is not null, remove corresponding entry from loseParams.
            Hashtable loseParams = (Hashtable)params.clone();
            if( paramList != null ) {
                Enumeration keys = loseParams.keys();
                while( keys.hasMoreElements() ) {
                    Object key = keys.nextElement();
                    String value = (String)paramList.get(key);
                    if( value != null ) {
                        loseParams.remove(key);
                        ParamDesc paramDesc = (ParamDesc)params.get(key);
                        // The encoding must come first; setting it after setValue would not affect
                        // the value already converted.
                        paramDesc.setEncoding(UTFEncoding);
                        paramDesc.setValue(value, locale);
                    }
                }
            }
            if( loseParams.size() != 0 ) // i.e. lose required parameter(s).
                throw new InvalidParameterException(JResource.getMessage("ENG_LOSEPARAM"));
        }
    }

    /**
     @param pdList ParamDesc list.
    */
    public void initParamsWithDesc(Hashtable pdList,Locale locale)
        throws InvalidParameterException {
        // Same all-or-throw contract as initParamsWithString, except that values are taken from
        // the .value field of the supplied ParamDesc objects.
        Hashtable params = getParameters();

        if( !params.isEmpty() ) {          ////// have parameter(s).
            // copy params to lose params. if paramList's value is not null, remove corresponding entry from loseParams.
            Hashtable loseParams = (Hashtable)params.clone();
            if( pdList != null ) {
                Enumeration keys = loseParams.keys();
                while( keys.hasMoreElements() ) {
                    Object key = keys.nextElement();
                    ParamDesc paramDesc = (ParamDesc)pdList.get(key);
                    if( paramDesc != null ) {
                        loseParams.remove(key);
                        ParamDesc fromParam = (ParamDesc)params.get(key);
                        // Only the value is copied; the buffer keeps its own ParamDesc objects.
                        fromParam.setValue(paramDesc.value, locale);
                    }
                }
                // The caller's table becomes paramDescs even when the call then throws for missing
                // parameters.
                this.paramDescs = pdList;
            }
            if( loseParams.size() != 0 ) // i.e. lose required parameter(s).
                throw new InvalidParameterException(JResource.getMessage("ENG_LOSEPARAM"));
        }
    }

    /**
     * Same contract again, with DbValue objects as input. paramDescs then maps names to DbValue
     * objects rather than ParamDesc.
     */
    public void initParamsWithValues(Hashtable dbList, Locale locale) throws InvalidParameterException {
        Hashtable params = getParameters();

        if (!params.isEmpty()) { //////// have parameter(s).
            // copy params to lose params. if paramList's value is not null, remove corresponding entry from loseParams.
            Hashtable loseParams = (Hashtable) params.clone();
            if (dbList != null) {
                Enumeration keys = loseParams.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    // Each value must be a DbValue or the cast fails.
                    DbValue dv = (DbValue) dbList.get(key);
                    if (dv != null) {
                        loseParams.remove(key);
                        ParamDesc fromParam = (ParamDesc) params.get(key);
                        fromParam.setValue(dv, locale);
                    }
                }
                // Replaced only when dbList is non-null, so a null list leaves the previous
                // paramDescs in place before the throw.
                this.paramDescs = dbList;
            }
            if (loseParams.size() != 0) {
                // i.e. lose required parameter(s).
                throw new InvalidParameterException(JResource.getMessage("ENG_LOSEPARAM"));
            }
        }
    }

    /**
     * ParamDesc-based variant that sets the encoding on each matched buffered parameter before
     * copying the value.
     */
    public void initParamsWithDesc(Hashtable pdList,Locale locale, String UTFEncoding)
        throws InvalidParameterException {
        Hashtable params = getParameters();

        if( !params.isEmpty() ) {          ////// have parameter(s).
            // copy params to lose params. if paramList's value is not null, remove corresponding entry from loseParams.
            Hashtable loseParams = (Hashtable)params.clone();
            if( pdList != null ) {
                Enumeration keys = loseParams.keys();
                while( keys.hasMoreElements() ) {
                    Object key = keys.nextElement();
                    ParamDesc paramDesc = (ParamDesc)pdList.get(key);
                    if( paramDesc != null ) {
                        loseParams.remove(key);
                        ParamDesc fromParam = (ParamDesc)params.get(key);
                        fromParam.setEncoding(UTFEncoding);
                        fromParam.setValue(paramDesc.value, locale);
                    }
                }
                // As in the two-argument form, the caller's table replaces paramDescs before the
                // completeness check.
                this.paramDescs = pdList;
            }
            if( loseParams.size() != 0 ) // i.e. lose required parameter(s).
                throw new InvalidParameterException(JResource.getMessage("ENG_LOSEPARAM"));
        }
    }

    /**
     * Driver choice is made from the scheme of the connection string.
     */
    public Vector getDrivers(String connString) {
        return UDSDriverManager.getDriverStringsByScheme(connString);
    }

    /**
     * Stores the value only; nothing here connects.
     */
    public void initDriver(String driver) {
        driverUrl = driver;
    }

    public Vector getAvlBooleanFields() {
        return getAvlGroupFields(true);
    }

    public Vector getAvlGroupFields() {
        return getAvlGroupFields(false);
    }


    /**
     * Appends candidate group fields from one container's data source and query to ret. With
     * onlyBoolean, only BIT columns whose upper-cased name is in accessNames survive. DB fields
     * and formula query fields are always added, formulas only when they can be summarized, and
     * other entity kinds never. Duplicates across calls are not removed.
     */
    private void collectAvailableFields(boolean onlyBoolean, Vector ret,
                                        String dsName, String qryName,
                                        Vector accessNames) {
        Vector dbFlds = universe.getAvailableResourceEntitys(dsName, qryName);
        int max = dbFlds.size();

        for (int i = 0; i < max; i++) {
            JetUResourceEntity dbFld = (JetUResourceEntity) dbFlds.elementAt(i);
            // accessNames must hold upper-case names, since the entity name is upper-cased before
            // the contains check.
            if (onlyBoolean &&
                (dbFld.getColDesc().getSqlType() != Types.BIT ||
                !accessNames.contains(dbFld.getResourceName().toUpperCase())))
                continue;
            if (dbFld instanceof JetUDBField) {
                ret.addElement(dbFld.getResourceName());
            } else if (dbFld instanceof JetUFmlQueryField) {
                ret.addElement(dbFld.getResourceName());
            }
            else if (dbFld instanceof JetUFormula) {
                JetUFormula fml = (JetUFormula) dbFld;
                if (fml.canSummary())
                    ret.addElement(dbFld.getResourceName());
            }
        }
    }

    /**
     * Gathers candidates from every registered container into one Vector, so a field shared by two
     * containers appears twice. Without a view center the result is empty.
     */
    public Vector getAvlGroupFields(boolean onlyBoolean) {
        Vector ret = new Vector();
        if (rptViewCenter == null)
            return ret;
        String[] all = getAllDataContainerNodes();
        for (int i = 0; i < all.length; i++) {
            // Names without a ContainerInfo are skipped.
            ContainerInfo ci = rptViewCenter.getContainerInfo(all[i]);
            if (ci == null)
                continue;

            collectAvailableFields(onlyBoolean, ret, ci.dataSourceName,
                                   ci.uQueryName, ci.mappingFlds);
        }
        return ret;
    }

    /**
     * Limits the search to one container; a null name means the report body. Without a view
     * center, report or matching ContainerInfo, an empty Vector is returned.
     */
    public Vector getAvlGroupFields(boolean onlyBoolean, String dcName) {
        Vector ret = new Vector();
        if (rptViewCenter == null || rptReport == null)
            return ret;
        ContainerInfo ci = rptViewCenter.getContainerInfo(dcName == null
            ? rptReport.getRptBody().getInstName() : dcName);
        if (ci == null)
            return ret;
        collectAvailableFields(onlyBoolean, ret, ci.dataSourceName,
                               ci.uQueryName, ci.mappingFlds);

        return ret;
    }

    public void setWherePortionName(String where) {
        whereName = where;
    }

    /**
     * Stored for later use; nothing in this class reads it back.
     */
    public void setWherePortionString(String where) {
        whereString = where;
    }

    public void setConnection(String strURL, String strUID, String strPSWD, String strJdbcDriver) {
        ;
    }

    public void setUserResultSet(ResultSet rs) {
        userResultSet = rs;
    }

    public void setFetchSupportInfo(boolean fetchSupportInfo) {
        this.fetchSupportInfo = fetchSupportInfo;
    }

    public boolean getFetchSupportInfo() {
        return fetchSupportInfo;
    }

    public void setConnection(Connection con) {
        connection = con;
    }

    /**
     * @return Connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Checks that the names a container needs exist in its query. Fails when names are required
     * but the container has no data set, and turns query lookup failures into JRScheduleException
     * carrying the container's name.
     */
    private void checkMappingFields(ContainerInfo ci) throws JRScheduleException {
        String ds = ci.dataSourceName;
        String query = ci.uQueryName;

        try {
            // The base names are cleaned first so that dynamic-summary suffixes and parameter link
            // names do not fail validation.
            Vector basedMapping = filterMappingNames(ci.mappingFlds,
                                                     ci.htDynamicSummary,
                                                     ci.pNameInParamLink);

            // A container that needs no names passes without a data set.
            if (basedMapping.size() != 0 || ci.addMappingFlds.size() != 0) {
                JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(
                    ci.container);

                if (dataSet == null) {
                    throw new JRScheduleException(225018,
                                                  new String[] {
                                                  ci.container.
                                                  getInstName(),
                                                  "basedMappingNames: " +
                                                  basedMapping.toString() +
                                                  "; additionalMappingNames: " +
                                                  ci.addMappingFlds.toString()},
                                                  null);
                }

                // The base names and the additional names (filters, row security) are validated
                // separately against the same query.
                checkMappingFieldsValid(ds, query, basedMapping);
                checkMappingFieldsValid(ds, query, ci.addMappingFlds);
            }
        } catch (CannotFindQuery ce) {
            throw new JRScheduleException(225003,
                                          new String[] {ci.container.getInstName()},
                                          ce);
        } catch (InvalidEntityException ee) {
            throw new JRScheduleException(225003,
                                          new String[] {ci.container.getInstName()},
                                          ee);
        }

    }

    /**
     * A null query name skips validation. With a data source name the two-key overload of the
     * universe check is used, otherwise the query-only overload. Invalid names come back as
     * CannotFindQuery or InvalidEntityException.
     */
    private void checkMappingFieldsValid(String ds, String query,
                                         Vector mapping) throws
        CannotFindQuery, InvalidEntityException {

        if (query == null || query.equals("")) {
            if (query == "")
                throw new CannotFindQuery("");
            return;
        }

        // An empty or null list needs no check.
        if (mapping != null && mapping.size() > 0) {
            if (ds != null) {
                universe.checkIfMappingFldsValidToQuery(ds, query, mapping);
            } else {
                universe.checkIfMappingFldsValidToQuery(query, mapping);
            }
        }
    }

    /**
     * made mapping name uniform. filter groupfield name when use dynamic
     * summary in group field.
     *
     * @param mapping Vector
     * @param htDynamicSummary Hashtable
     * @return Vector
     */

    private Vector filterMappingNames(Vector mapping,
                                      Hashtable htDynamicSummary,
                                      Vector pNameInParamLink) {
        // Returns distinct base names. For example, with ["AMT@_@G1", "AMT", "P1"], "AMT@_@G1"
        // present in htDynamicSummary with a formula value and "P1" in pNameInParamLink, the
        // result is ["AMT"]. A dynamic-summary entry whose value is a BLNode is dropped
        // altogether.
        Vector ret = new Vector();

        String mapName;
        for (int i = 0; i < mapping.size(); i++) {
            mapName = (String) mapping.elementAt(i);

            if (htDynamicSummary != null) {
                //use dynamic summary now
                int idx = mapName.indexOf(RuntimeColName_DELIMITER);
                if (idx > 0 && htDynamicSummary.containsKey(mapName)) {
                    Object o = htDynamicSummary.get(mapName);
                    if (o instanceof BLNode) {
                        continue;
                    } else
                        mapName = mapName.substring(0, idx);
                }
            }

            // Parameters that only link to a sub-report are not query columns, so they are left
            // out.
            if (pNameInParamLink != null && pNameInParamLink.contains(mapName)) {
                mapName = null;
            }

            // Keeps the first occurrence, so the output order follows the first appearance of each
            // name.
            if (mapName != null && !ret.contains(mapName))
                ret.addElement(mapName);

        }

        return ret;
    }

    /**
     * Lists the column names the container's objects refer to, so column security can work out
     * which of them are denied. It covers parameter and DB fields, area properties bound to other
     * fields, hyperlink display values, group-by names, chart mapping names and crosstab aggregate
     * fields.
     */
    protected Vector getDeniedFieldNames(JetRptDataContainer dc) {
        Vector ret = new Vector();
        String flds = null;
        // Walks the whole subtree of the container, nested containers included.
        TreeIterater it = new TreeIterater(dc, false);

        JetObject obj;
        while ( (obj = (JetObject) it.next()) != null) {
            // Reset for each object so a name from the previous object is not added again by the
            // shared call at the end of the loop.
            flds = null;
            if (obj instanceof JetRptParameterField) {
                flds = ( (JetRptParameterField) obj).sNParameter;
            } else if (obj instanceof JetRptDBField) {
                flds = ( (JetRptDBField) obj).sNColumnName;
            } else if (obj instanceof JetRptArea) {
                JetRptArea ra = (JetRptArea) obj;
                if (ra.name.isChangeByOther()) {
                    flds = ra.name.getChangeByObjectName();
                    ReportTools.addMappingNames( ret, flds );
                }

                if (ra.boundaryColor.isChangeByOther()) {
                    flds = ra.boundaryColor.getChangeByObjectName();
                    ReportTools.addMappingNames( ret, flds );
                }

                if (ra.fillColor.isChangeByOther()) {
                    flds = ra.fillColor.getChangeByObjectName();
                    ReportTools.addMappingNames( ret, flds );
                }
            } else if (obj instanceof JHyperLinkTmpl) {
                JHyperLinkTmpl hlt = (JHyperLinkTmpl) obj;
                if (hlt.displayValue.isChangeByOther()) {
                    String tmp = hlt.displayValue.getChangeByObjectName();
                    // The display-value name is upper-cased and trimmed, and used only when
                    // something is left.
                    tmp = tmp.toUpperCase().trim();
                    if (tmp.length() > 0) {
                        flds = tmp;
                    }
                }
            }
            else if (obj instanceof JetRptGroupPanel) {
                // Group-by names are upper-cased here, unlike the DB field and parameter names
                // above.
                JetRptGroupPanel gp = (JetRptGroupPanel) obj;
                flds = gp.sNGroupBy.toUpperCase();
            }
            ReportTools.addMappingNames( ret, flds );
        }

        // The walk above does not cover chart mappings or crosstab aggregates, which are added
        // from the container itself.
        flds = null;
        // A chart without mapping names returns the list gathered so far.
        if (dc instanceof JetRptChartPlatform) {
            String[] names = ( (JetRptChartPlatform) dc).getMappingNames();
            if (names == null)
                return ret;

            for (int i = 0; i < names.length; i++)
            	ReportTools.addMappingNames( ret, names[i] );
        } else if (dc instanceof JetRptCTCrossTab) {
            JetRptCTCrossTab ctab = (JetRptCTCrossTab) dc;
            Vector children = ctab.getChildren();
            JetRptCTAggInfo aggInfo;
            for (int i = 0; i < children.size(); i++) {
                JetObject child = (JetObject) children.elementAt(i);
                if (child instanceof JetRptCTAggInfo) {
                    aggInfo = (JetRptCTAggInfo) child;
                    flds = aggInfo.sNRelativeField;
                }
                ReportTools.addMappingNames( ret, flds );
            }
        }
        return ret;
    }

    public void setExternalQueryRunner(JRExternalQueryRunner jreqr) {
        ;
    }

    public JRExternalQueryRunner getExternalQueryRunner() {
        return jreqRunner;
    }

    /**
     * get sql statement.
     * @return String sql statement of report.
     */
    public String getSqlStatement() throws JRStopEngineException {
        return "";
    }

    /**
     * @param sParamName String key: paramter name, case insensitive.
     * @return ParamDesc
     */
    public ParamDesc getParameter(String sParamName) {
        // Lookup is case-insensitive because the name is upper-cased; this relies on the buffer
        // keys being upper case. Null is returned for a null name, a missing buffer or an unknown
        // parameter.
        Hashtable ht = getParameters();
        if (ht == null || sParamName == null)
        {
        	return null;
        }
        ParamDesc pd = (ParamDesc) ht.get(sParamName.toUpperCase());
        return pd;
    }

    public JetRptSystemVariable getSystemVariable() {
        return systemVariable;
    }

    /**
     * Writes the system variable, whereas getUserName asks the report set engine.
     */
    public void setUserName(String strUserName) {
        systemVariable.setUserName(strUserName);
    }

    public String getUserName() {
    	return getRptSetEngine().getUserName();
    }

    public Date getModifiedDate() {
        return this.getRptSetEngine().getModifyDate();
    }

    //////////////////////  sub relative.
    /**
     * subreportname, Vector<paramname>
     * @return Hashtable
     */
    public Hashtable getSubRptParams() {
	// These sub-report getters return the report set engine's live tables. collectContainerInfo
	// adds to them directly, so they collect entries for the whole report set, not just this
	// report.
	return getRptSetEngine().getSubRptParams();
    }

    /**
     * paramname, ...
     * @return Vector
     */
    public Vector getSubRptLinkParams() {
	return getRptSetEngine().getSubRptLinkParams();
    }

    /**
     * @return Vector<paramname>
     */
    public Vector getSubRptReturnValues() {
	// collectContainerInfo appends the upper-cased main column of every JetRptSubReturnValue here
	// without checking for duplicates.
	return getRptSetEngine().getSubRptReturnValues();
    }

    /**
     *
     * @return Hashtable<reportsetName,Hashtable<paramname, Vector<String> propname>>
     */
    public Hashtable getSubRptAvlGrp() {
	return getRptSetEngine().getSubRptAvlGrp();
    }

    /**
     *  subreport-paramname, parentreportdsname-paramname.
     *
     * @return Hashtable
     */
    public Hashtable getParamToSubRpt() {
    	return getRptSetEngine().getParamToSubRpt();
    }

    /**
     * [reportSetName,Vector[paramname,propname,Boolean[]]]
     *
     * @return Hashtable
     */
    public Hashtable getSubRptImpParmVal() {
	return getRptSetEngine().getSubRptImpParmVal();
    }

    /**
     *
     * @return Hashtable<subRptName, JetRptParamAuto>
     */
    private Hashtable getSubRptParamAuto() {
    	// Maps a sub-report set name to the automatic parameter list of the first sub-report that
    	// referenced that set.
    	return getRptSetEngine().getSubRptParmLAuto();
    }

    /**
     * @return Vector<paramname>
     */
    public Vector getGroupParams() {
        return getRptSetEngine().getGroupParams();
    }

	/**
	 * Stored in estart; the constructor's start field is separate.
	 */
	public void setStart(long l) {
		estart = l;
	}

    public void setID(int i) {
        this.id = i;
    }

    /**
     * Appends id so instances with the same default text can be told apart in logs.
     */
    public String toString() {
        return super.toString() + '@' + this.id;
    }

    /**
     * Reads the path from the report set center, not from the field written by setRptPath.
     */
    public String getRptPath() {
    	return getReportSetCenter().getRptSet().getPath();
    }

	public void setRptPath(String rptPath) {
		this.rptPath = rptPath;
	}

    /**
     * A container can fetch its own data only if parseContainer has already registered a node for
     * it. This test is what findQueryContainer climbs on.
     */
    public boolean canGetQueryForSelf( JetRptDataContainer dc ) {
        boolean ret = false;
        ret = rptViewCenter.containDataContainer( dc.getInstName() );
        return ret;
    }

	/**
	 * Only the listed container types may be parsed as separate query containers; any other type
	 * is always folded into its parent. A listed container is separate exactly when
	 * isShareableContainer says it cannot share.
	 */
	private boolean isSeparateContainer(JetRptDataContainer container,
										boolean fromView) {
		boolean ret = false;
        if( container == null )
            return false;

        //judge by data container.
        if( container instanceof JetRptReportBody
            || container instanceof JetRptSectionObject
            || container instanceof JetRptNewTable
            || container instanceof JetRptCTCrossTab
            || container instanceof JetRptChartPlatform
            || container instanceof JetRptMap
			|| container instanceof JetRptMultiValueContainer
			|| container instanceof JetRptParagraph
			|| container instanceof JetRptTabular
			|| container instanceof JetRptTabularCell
			|| container instanceof JetRptTextBox){
            // Report bodies, section objects and new tables never match a branch in
            // isShareableContainer. They are therefore always separate when met as a nested
            // container.
            ret = !isShareableContainer( container, fromView );
        }

        return ret;
    }

	/**
	 * Decides whether a data-inheriting container can be served from its parent's query.
	 * Containers that do not inherit data never share. Paragraphs, tabulars, tabular cells and
	 * text boxes always share. Crosstabs, maps and multi-value containers share only when
	 * cacheable and free of filters, sub links and browse filters. Charts must also be drillable
	 * and not in DHTML on-demand mode.
	 */
	private boolean isShareableContainer(JetRptDataContainer container,
		boolean forServ) {
		boolean ret = false;

		if (container.dataInherit.get()) {
			if(container instanceof JetRptParagraph
			   || container instanceof JetRptTabular
			   || container instanceof JetRptTabularCell
			   || container instanceof JetRptTextBox){
				return true;
			}

			if (container instanceof JetRptCTCrossTab
				|| container instanceof JetRptMap
				|| container instanceof JetRptMultiValueContainer) {
				ret = canBeShared(container) && !hasFilterInfo(container)
					&& !hasActionFilterInfo(container, forServ);
			} else if (container instanceof JetRptChartPlatform) {
				// Collects the parent group panels that match the chart's series and category, for
				// use when the chart is parsed separately.
				Vector dgrps = new Vector();
				// Drill groups are stored per chart when the chart does not share. collectContainerInfo
				// reads them later for the chart's special functions.
				if (!isChartDrillable((JetRptChartPlatform) container, dgrps))
				{
					// Groups are kept even for a non-drillable chart so collectContainerInfo can
					// still take their special functions.
					if (dgrps.size() > 0)
						drillGroupsByPlatform.put(((JetRptChartPlatform) container).getInstName(),
												  dgrps);
					return false;
				}

				ret = canBeShared(container) && !hasFilterInfo(container) &&
					!hasActionFilterInfo(container, forServ) &&
					!isDhtmlOnDemand();
				// A drillable chart that still cannot share keeps its matched groups for the same
				// reason.
				if (!ret && dgrps.size() > 0)
					drillGroupsByPlatform.put(((JetRptChartPlatform) container).getInstName(),
											  dgrps);
			}
		}

		return ret;
	}

    /**
     * Tells whether a chart can be drawn from the groups around it. It puts a "" placeholder and
     * then the chart's series and category into chartFlds and compares them in order with the
     * group-by of each following group panel. Matched panels go into dgrps; on a full match the
     * chart is drillable unless it carries its own grouping or special functions. dgrps is cleared
     * when the match fails.
     */
    private boolean isChartDrillable(JetRptChartPlatform chart, Vector dgrps) {
        boolean ret = false;

        // The chart's parent is expected to be a section, or a table cell inside one.
        JetObject sec = ( JetObject ) chart.getParent();
        boolean detail = chart.isBVData.get();
        ChartDefinition cd = chart.getChartDefinition();

        String series = cd.getSeries();
        String category = cd.getCategory();

        // For business-view data the series and category are BL names, so they are turned into the
        // mapping names that group panels use.
        if (detail) {
            JetRptDataSet ds = ( JetRptDataSet )ReportTools.getDataSet( chart );
            if (ds != null) {
                if (series != null) {
                    BLNode bln = ReportTools.getBLNode(universe,
                    	ds.getDataSourceName(), ds.getQueryName(),
                    	ds.getBlName(), series);
                    if (bln != null) {
                        series = ( (DataElementInfo) bln).getRefMappingName();
                    }
                }
                if (category != null) {
                    BLNode bln = ReportTools.getBLNode(universe,
                        ds.getDataSourceName(), ds.getQueryName(),
                        ds.getBlName(), category);
                    if (bln != null) {
                        category = ( (DataElementInfo) bln).getRefMappingName();
                    }
                }
            }
        }

        boolean match = false;
        Vector chartFlds = new Vector();
        // For example, series "REGION" and category "PRODUCT" give ["", "REGION", "PRODUCT"];
        // category alone gives ["", "PRODUCT"]; neither gives [""]. Index 0 is only a placeholder,
        // so matching starts at index 1.
        if (!cd.isDetail()) {
            if (category != null) {
                chartFlds.addElement("");
                if (series != null) {
                    chartFlds.addElement(series);
                    chartFlds.addElement(category);
                } else {
                    chartFlds.addElement(category);
                }
            } else // category == null
                chartFlds.addElement("");
        } else // cd.isDetail()
        {
            // A detail chart with no category grouping or special function needs no groups and is
            // drillable at once.
            if (!chart.categoryGroupInfo.hasGroupInfo() &&
                chart.getCategorySpecialFunction() == null)
                return true;
        }

        String groupBasedOn = "";
        JetRptGroupPanel grpPn = null;
        int size = chartFlds.size();

        // A chart in a table cell is treated as if it sat in the table's section.
        if (sec instanceof JetRptTableCell)
            sec = ( JetObject ) sec.getParent();

        // Charts outside a section are never drillable.
        if (sec == null || ! (sec instanceof JetRptSection))
            return ret;

        JetObject secCont = ( JetObject ) sec.getParent();
        if (secCont == null)
            return ret;

        // The group-by names are resolved against the data set of the container that holds the
        // chart's section.
        JetRptDataSet ds;
        if (secCont instanceof JetRptSection)
            ds = ( JetRptDataSet )ReportTools.getDataSet(ObjectLogicFactory.getDataContainerLogic().
                getDataContainer( ( JetRptObject ) secCont, true));
        else if (secCont instanceof JetRptDataContainer) {
            ds = ( JetRptDataSet )ReportTools.getDataSet( ( JetRptDataContainer ) secCont );
        } else {
            ds = ( JetRptDataSet )ReportTools.getDataSet(ObjectLogicFactory.getDataContainerLogic().
                getDataContainer( ( JetRptObject ) secCont, true));
        }

        // brkCont1 is the break container that owns the chart's section. For a table, brkCont is
        // its first group, which is compared directly.
        JetRptBreakContainer brkCont = null, brkCont1 = null;
        if (secCont instanceof JetRptBreakContainer)
            brkCont1 = (JetRptBreakContainer) secCont;
        else if (secCont instanceof JetRptSectionObject) { // companied
            brkCont1 = ( (JetRptSectionObject) secCont).getPage();
        } else if (secCont instanceof JetRptNewTable) { // single summary only
            Vector vts = ( (JetRptNewTable) secCont).getGroups();
            if (vts != null && vts.size() > 0)
                brkCont = (JetRptBreakContainer) vts.firstElement();
        }

        String tmp = null;
        if (brkCont1 instanceof JetRptGroupPanel) {
            // Size 2 means category only. A chart in the header of a group grouped by that
            // category is drillable when it adds no grouping of its own.
            if (size == 2) {
                JetRptGroupPanel grpPnl = (JetRptGroupPanel) brkCont1;
                String basedGrpOn =
                    JGroupInitializer.getBasedGroupByInfofromGroupPanel(
                    grpPnl, universe, ds.getDataSourceName(),
                    ds.getQueryName(), ds.getBlName());
                if (basedGrpOn.equalsIgnoreCase( (String) chartFlds.elementAt(1))
                    && !chart.categoryGroupInfo.hasGroupInfo()
                    && chart.getCategorySpecialFunction() == null)
                    return true;
            }
            // A detail chart inside a group panel keeps that panel for its special functions but
            // is not drillable.
            if (cd.isDetail()) {
                dgrps.addElement(brkCont1);
                return false;
            }
        } else {
            // A chart with no category that is outside a group panel is drillable at once.
            if (size == 1
                && ( (String) chartFlds.elementAt(0)).equals(""))
                return true;
        }

        // Matching starts with the break container after the one holding the chart, that is, the
        // next inner group.
        if (brkCont1 != null)
            brkCont = brkCont1.nextBreakContainer();
        match = false;
        if (brkCont == null || ! (brkCont instanceof JetRptGroupPanel))
            return ret;

        // A chart without a category inside a group panel is not drillable once an inner group
        // exists.
        if (size == 1 && ( (String) chartFlds.elementAt(0)).equals(""))
            return false;

        grpPn = (JetRptGroupPanel) brkCont;
        tmp = JGroupInitializer.getBasedGroupByInfofromGroupPanel(grpPn, universe,
            ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
        // Each chart name must match the next group panel in turn. Matching ends successfully at
        // the last name, and fails on a mismatch, a missing next container or a container that is
        // not a group panel.
        for (int i = 1; i < chartFlds.size(); i++) {
            if (tmp.equalsIgnoreCase( (String) chartFlds.elementAt(i))) {
                dgrps.addElement(grpPn);
                if (i == chartFlds.size() - 1) {
                    match = true;
                    break;
                }
                brkCont = grpPn.nextBreakContainer();
                if (brkCont == null)
                    break;

                if (brkCont instanceof JetRptGroupPanel) {
                    grpPn = (JetRptGroupPanel) brkCont;
                    tmp = JGroupInitializer.getBasedGroupByInfofromGroupPanel(
                        grpPn, universe, ds.getDataSourceName(),
                        ds.getQueryName(), ds.getBlName());
                } else
                    break;
            } else {
                match = false;
                break;
            }
        }

        // Even a full match gives false when the chart adds its own grouping or special functions,
        // since the groups alone cannot produce those.
        if (match) {
            if (chart.categoryGroupInfo.hasGroupInfo()
                  || chart.seriesGroupInfo.hasGroupInfo()
                  || chart.getCategorySpecialFunction() != null
                  || chart.getSeriesSpecialFunction() != null)
                return false;
            else {
                return true;
            }
        } else
            dgrps.clear();
        // ret is never changed, so each path that reaches this point returns false.
        return ret;
    }

    /**
     * For each sort field of a chart group it finds the mapping name and adds it to the
     * container's mapping names. The first sort name becomes the group's sort field. BL element
     * types 7 and 4 map to their reference mapping names, and type 5 counts as a summary. A
     * formula with dynamic summary, or such a summary, gets the group key appended, for example
     * "TOTAL" under key "c1_category" becomes "TOTAL@_@C1_CATEGORY".
     */
    private void collectSortFields(GroupStructionInfo grp,
                                   ContainerInfo ci, boolean bv) {

        Vector flds = grp.getGroupInfo().sortBy.get();
        int size = flds.size();
        for (int i = 0; i < size; i++) {
            String fml = flds.elementAt(i).toString().toUpperCase();
            String name = fml;
        	// bv makes the lookup search business-view names.
        	Object obj = getResourceEntity(ci, fml, bv);
        	boolean bSummary = false;
        	JetUResourceEntity entity = null;
        	if(obj instanceof BLNode){
        		BLNode node = (BLNode)obj;
        		int type = node.getElementType();
        		if(type == 7 || type == 4 ){
        			name = ((DataElementInfo)node).getRefMappingName();
        			obj = getResourceEntity(ci, name, false);
        		}else if(type == 5){
        			bSummary = true;
        		}
        	}

        	if(obj instanceof JetUResourceEntity){
        		entity = (JetUResourceEntity)obj;
        	}
            // Formulas without dynamic summary are still recorded under their plain name so their
            // values can be tied to this group.
            if( (entity instanceof JetUFormulaInterface && entity != null) || bSummary) {
                if (ReportTools.isUseDynamicSummary( (JetUFormulaInterface)entity ) || bSummary) {
                    name = name + RuntimeColName_DELIMITER
                           + grp.getKeyName().toUpperCase();
                    name = name.toUpperCase();
                    if (ci.htDynamicSummary == null) {
                        ci.htDynamicSummary = new Hashtable();
                    }
                    ci.htDynamicSummary.put(name, obj);
                }
                // fmlWithoutSec ties a formula name to the chart group that computes it, since
                // chart groups have no report section.
                if (ci.fmlWithoutSec == null)
                    ci.fmlWithoutSec = new Hashtable();
                ci.fmlWithoutSec.put(name, grp);
            }
            ReportTools.addMappingNames(ci.mappingFlds,
                                                   name);

            if (i == 0)
                grp.setSortFld(name);
        }
    }

    /**
     * True when the container filters its rows: by its own filter expression, by a drill
     * expression, or through any JetRptSubLink child. A ConditionException while reading the
     * filter is logged and counted as no filter.
     */
    protected boolean hasFilterInfo(JetRptDataContainer dc) {
        boolean ret = false;

        try {
            if (ReportTools.getDataContainerLogic(dc).
                getIExpression(dc) !=
                null)
                return true;
        } catch (ConditionException ce) {
            if (JRLog.isError(2))
                JRLog.error(2, ce);
        }

        if (ReportTools.getDataContainerLogic(dc).getDrillIExpression(dc) != null)
            return true;

        Vector children = dc.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptSubLink)
                return true;
        }
        return ret;
    }

    /**
     * Only containers that support browse actions are checked. For client parsing the design-time
     * browser expression is read; for server parsing, the filter already recorded in the view
     * center is used.
     */
    protected boolean hasActionFilterInfo(JetRptDataContainer container,
        boolean forServ) {
        boolean ret = false;
        if (ReportTools.supportBrowseAction(container)) {
            if (!forServ) {
                if (ObjectLogicFactory.getDataContainerLogic().
                    getBrowserIExpression(container, 4098) != null)
                    return true;

            } else {
                if (rptViewCenter.
                    getBrowseFilter(container.getInstName()) != null)
                    return true;
            }
        }

        return ret;
    }

    /**
     * Same as findQueryContainer without findSelf, but throws JRScheduleException naming the
     * container when nothing is found.
     */
    protected JetRptDataContainer checkDataContainer( JetRptDataContainer dc )
        throws JRScheduleException {
        JetRptDataContainer found = findQueryContainer( dc, false );
        if( found == null ) {
            throw new JRScheduleException( 225004,
                                           new String[] {
                                           dc.getInstName()},
                                           null );
        }
        return found;
    }

    /**
     * Climbs from dc to the first container with its own node in the view center, so the result is
     * the container whose query serves dc. With findSelf, containers that inherit data are passed
     * over even when registered.
     */
    private JetRptDataContainer findQueryContainer( JetRptDataContainer dc,
        boolean findSelf ) {
        JetRptDataContainer ret = null;
        ret = dc;
        while( ret != null ) {
            if( !canGetQueryForSelf( ret ) ||
                ( findSelf && ret.dataInherit.get() ) )
                ret = ObjectLogicFactory.getDataContainerLogic().
                    getDataContainer( ret, true );
            else
                break;
        }

        // If nothing is found, a container inside a page panel falls back to the data container of
        // the panel's first referenced page start or page end. That result is not checked against
        // the view center.
        if( ret == null ) {
            JetObject page = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass( dc,
                "jet.report.JetRptPagePanel" );
            if( page != null && page instanceof JetRptPagePanel ) {
                Vector vr = page.getRefObjects();
                JetObject obj = null;
                if( vr != null && vr.size() > 0 )
                    obj = ( JetObject ) vr.elementAt( 0 );

                if( obj != null && ( obj instanceof JetRptPageStart
                                     || obj instanceof JetRptPageEnd )
                    ) {
                    ret = ObjectLogicFactory.getDataContainerLogic().getDataContainer( ( JetRptObject ) obj, true );
                }
            }
        }
        return ret;
    }

    /**
     * Re-parses the subtree that serves dc and returns the query container that was rebuilt. When
     * dc has no query container, the report body is parsed with no parent. Otherwise the nearest
     * query container is rebuilt under the query container above it. Parsing is done in server
     * mode.
     */
    public JetRptDataContainer prepareMappingFlds( JetRptDataContainer dc )
        throws JRScheduleException, JRStopEngineException {
        JetRptDataContainer called = dc;
        JetRptDataContainer pDc = findQueryContainer( dc, false );
        JetRptDataContainer pTop = null;
        if( pDc == null ) {
            // Climbs to the report body; if dc is not inside one, the call fails with the
            // container's name.
            while( dc != null && ! (dc instanceof JetRptReportBody ) )
                dc = ObjectLogicFactory.getDataContainerLogic().
                    getDataContainer( dc, true );
            if( dc == null )
                throw new JRScheduleException( 225005,
                                               new String[] {
                                               called.getInstName()},
                                               null );
            pDc = dc;
        } else {
            // Finds the registered query container above pDc, which becomes the parent node when
            // pDc is rebuilt.
            pTop = this.findQueryContainer( ObjectLogicFactory.getDataContainerLogic()
                                            .getDataContainer( pDc, true ),
                                           false );
            // Moves up while the candidate parent has no node. This can only happen through the
            // page-panel fallback of findQueryContainer.
            while( pTop != null &&
                   ! (rptViewCenter.containDataContainer( pTop.getInstName() ))
                ) {
                pDc = pTop;
                pTop = this.findQueryContainer( pTop, false );
            }
        }

        // parseContainer removes the old node for pDc before adding a new one, so calling this
        // again rebuilds the node instead of duplicating it.
        parseContainer( pTop , pDc, true );
        return pDc;
    }

    /**
     * When the report is editable, collectContainerInfo leaves field bindings made by other
     * objects unresolved.
     */
    public boolean isEditable(){
    	return rptReport.isEditable();
    }

    /**
     * Builds the cube description for a cube-able crosstab from its header fields and aggregates.
     * The data set's DimensionNameManager hands out names such as "dim" or "measure" followed by
     * its counter. A dimension equal to one already known keeps its old name, so crosstabs over
     * the same data set share names. The counter only advances for new entries.
     */
    private void collectCubeInfo(JetRptCTCrossTab table, ContainerInfo ci,
                                 JetRptDataSet ds) {
        DimensionNameManager dMgr = getReportViewCenter()
        		                    .getDimensionNameManager( ds.getName() );

        /**
         * Dimensions of header fields with IS_XHEADER set go to the x-header
         * list, the others to the y-header list.
         */
        Vector children = table.getChildren();
        List xHeaders = new ArrayList();
        List yHeaders = new ArrayList();
        List mDims = new ArrayList();
        HashMap blankMeas = new HashMap();
        // Aggregates whose index belongs to a special field are skipped below, so they never
        // become measures.
        collectSpecialFieldIndexes(children, blankMeas);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Object obj = children.elementAt(i);
            if (obj instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField df = (JetRptCTHdDBField) obj;
                int ilevel = df.depth.get();
                String fld = df.sNColumnName;
                String name;

                // A header bound to a business-view column uses the reference mapping name of that
                // BL element instead of its column name.
                JetProperty prop =ReportTools.getBLPropertyUseColumnName(df, "ColumnName");
                JRLog.trace(6, "collectCubeInfo(..)--ReportTools.getBLPropertyUseColumnName(..): hdDBField: "+df+"  return JetProperty: "+ prop);
        		if (prop != null)
                {
                    if ( ReportTools.useProperty(prop))
                    {
                        Object objFld = getResourceEntity(ci, prop.toString(), true);
                		if (objFld instanceof DataElementInfo) {
                			name = ((DataElementInfo) objFld).getRefMappingName();
                			fld = name;
                        }
                	}
                }

                int sortOrder = df.sortOrder.get();
                String dimName = "dim" + dMgr.getCurDimIndex();
                DimensionDesc dimDesc = new DimensionDesc(dimName,
                                                          fld, sortOrder, ilevel);

                String oldName;
                if (dMgr.containsKey(dimDesc))
                    oldName = dMgr.getDimName(dimDesc);
                else
                    oldName = null;
                // Header fields with isXheader set go to the x list, the others to the y list;
                // reused names are wrapped in a new descriptor.
                if (df.isXheader.get()) {
                    if (oldName != null)
                        xHeaders.add(new DimensionDesc(oldName, fld, sortOrder,
                            ilevel));
                    else {
                        xHeaders.add(dimDesc);
                        dMgr.addDimIndex();
                        dMgr.put(dimDesc, dimName);
                    }
                } else {
                    if (oldName != null)
                        yHeaders.add(new DimensionDesc(oldName, fld, sortOrder,
                            ilevel));
                    else {
                        yHeaders.add(dimDesc);
                        dMgr.addDimIndex();
                        dMgr.put(dimDesc, dimName);
                    }
                }
            } else if (obj instanceof JetRptCTAggInfo) {
            	// A crosstab marked as having a blank measure contributes no measures at all.
            	if(ObjectLogicFactory.getCrosstabLogic().isBlankMeasure(table)){
            		continue;
            	}
            	JetRptCTAggInfo aff = (JetRptCTAggInfo) obj;
            	if(blankMeas.containsKey(new Integer(aff.index.intValue()))) continue;
             	String name = "measure" + dMgr.getCurMdimIndex();
            	String fld = aff.getRelativeField();
                String aggrFunc = aff.sNFunction;
                int index = aff.iNIndex;
                // For a BL-bound aggregate, the field comes from the reference mapping name and
                // the function from the measure definition.
                JetProperty basedFld = ReportTools.getBLPropertyUseColumnName(aff, "RelativeField");
        		if ( basedFld != null)
                {
                    if ( ReportTools.useProperty(basedFld))
                    {
                        Object objFld = getResourceEntity(ci, basedFld.toString(), true);
                        if (objFld instanceof DataElementInfo) {
                			fld = ((DataElementInfo) objFld).getRefMappingName();
                		}
                        if (objFld instanceof MeasureInfo) {
                			aggrFunc = ((MeasureInfo) objFld).getAggFunction();
                		}
                    }
                }

                // The function name must be a key of MDimensionDesc.FunTypeMap; a missing key
                // leaves null, and unboxing it fails.
                int fun = ( (Integer) MDimensionDesc.FunTypeMap.get(aggrFunc)).
                    intValue();
                int specFunc = 0;
                String mfield = fld;
                JetUResourceEntity entity = ObjectLogicFactory.
                		getDataSetLogic().getResourceByName(ds, fld);
                // A summary entity is measured on the field it summarizes, not on the summary's
                // own name.
                if (entity instanceof JetUSummary)
                {
                	mfield = ((JetUSummary) entity).getFieldName();
                }

                MDimensionDesc mDimDesc = new MDimensionDesc(name, mfield, fun,
                    specFunc);
                if (dMgr.containsKey(mDimDesc)) {
                    String oldName = dMgr.getDimName(mDimDesc);
                    // An aggregate whose index is below the current list size is inserted at that
                    // position, otherwise it is appended. For example, with two measures already
                    // present, index 0 puts the new one first.
                    if (mDims.size() > index)
                        mDims.add(index, new MDimensionDesc(oldName, mfield, fun, specFunc));
                    else
                        mDims.add(new MDimensionDesc(oldName, mfield, fun, specFunc));
                } else {
                    if (mDims.size() > index)
                        mDims.add(index, mDimDesc);
                    else
                        mDims.add(mDimDesc);
                    dMgr.addMdimIndex();
                    dMgr.put(mDimDesc, name);
                }
            }
        }

        //dhtml blname cube.
        List dList = collectDhtmlCubeDims(ds, dMgr, ci);

        CubeViewInfo cvi = new CubeViewInfo(yHeaders, xHeaders, mDims, dList);
        ci.setCubeViewInfo(cvi);
    }

    /**
     * Adds a dimension for every BL name node flagged for cubes in the data set's DHTML views.
     * Category nodes are searched recursively, so nested nodes count too. Only dimensions new to
     * the manager end up in the returned list.
     */
    private List collectDhtmlCubeDims(JetRptDataSet ds, DimensionNameManager dMgr, ContainerInfo ci ) {
        List ret = new ArrayList();
        Vector dhtml = ds.getDHTMLViews();
        int vSize = dhtml == null? 0: dhtml.size();
        for( int i = 0; i < vSize; i++ ){
            JetRptDHTMLView view = (JetRptDHTMLView)dhtml.get(i);
            Vector children = view.getChildren();
            int size = children == null? 0: children.size();
            for( int j = 0; j < size; j++ ){
                Object cItem = children.get( j );
                if( cItem instanceof JetRptCategoryNode ){
                    this.addCubeDims( ds, ( JetRptCategoryNode )cItem, dMgr, ret, ci );
                }else if( cItem instanceof JetRptBLNameNode ){
                    JetRptBLNameNode node = ( JetRptBLNameNode )cItem;
                    if( node.cubeFlag.get() ){
                        this.addCubeDim( ds, node, dMgr, ret, ci );
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The dimension column is the reference mapping name of the node's BL column, or the
     * summarized field when that name is a summary. Sort order and level are always 0.
     */
    private void addCubeDim( JetRptDataSet ds, JetRptBLNameNode node, DimensionNameManager dMgr, List list, ContainerInfo ci ){
        if( node != null && node.cubeFlag != null && !node.cubeFlag.get() )
            return;        

        String refName = ds.getRefMappingName(node.blColumnName.get());
        JetUResourceEntity ufld = ObjectLogicFactory.getDataSetLogic().getResourceByName(ds, refName);

        String col = refName;
        if (ufld instanceof JetUSummary) {
            col = ((JetUSummary) ufld).getFieldName();
        }

	    String dimension = "dim" + dMgr.getCurDimIndex();
	    DimensionDesc desc = new DimensionDesc(dimension, col, 0, 0);
	    // A known dimension is neither renamed nor added to the list; only new ones advance the
	    // counter and are listed.
	    if( dMgr.containsKey(desc) ) {
		    dMgr.getDimName( desc );
	    } else {
		    dMgr.addDimIndex();
		    dMgr.put(desc, dimension);
		    list.add( new DimensionDesc(dimension, col, 0, 0) );
	    }
    }

    private void addCubeDims( JetRptDataSet ds, JetRptCategoryNode node, DimensionNameManager dMgr, List list, ContainerInfo ci ){
        Vector children = node.getChildren();
        int size = children == null? 0: children.size();
        for( int i = 0; i < size; i++ ){
            Object cItem = children.get( i );
            if( cItem instanceof JetRptCategoryNode ){
                this.addCubeDims( ds, ( JetRptCategoryNode )cItem, dMgr, list, ci );
            }else if( cItem instanceof JetRptBLNameNode ){
                JetRptBLNameNode bnode = ( JetRptBLNameNode )cItem;
                if( bnode.cubeFlag.get() ){
                    this.addCubeDim( ds, bnode, dMgr, list, ci );
                }
            }
        }
    }

    /**
     * Uses the map as a set of special-field indexes; the values are always null.
     */
    private void collectSpecialFieldIndexes( Vector children, HashMap ret ){
        int size = children.size();
        for( int i = 0; i< size; i++ ){
            Object child = children.elementAt( i );
            if( child instanceof JetRptCTAggSpecialField )
            {
            	JetRptCTAggSpecialField temp = ( JetRptCTAggSpecialField ) child;
            	ret.put(new Integer(temp.index.intValue()),null);
            }
        }
    }

    /**
     * Filled by parseContainerNames for the whole engine and cleared at the start of prepareMappingFlds.
     */
    Hashtable fldSummaries = new Hashtable();
    /**
     * Maps each JetRptDBField to its summary details, with keys 0 to 3 as built by toSummaryInfo.
     * The live table is returned.
     */
    public Hashtable getFldSummaryInfo() {
        return fldSummaries;
    }
    /**
     * Maps each chart to a table from axis (0 for y1, 1 for y2) to a Vector of summary details,
     * filled by parseContainerNames.
     */
    Hashtable chartSummaries = new Hashtable();
    public Hashtable getChartSummaryInfo() {
        return chartSummaries;
    }

    /**
     * Chart instance name to the group panels found by isChartDrillable. collectContainerInfo
     * takes the chart's special functions from them.
     */
    private Hashtable drillGroupsByPlatform = new Hashtable();

    /**
     * Walks srcObj's subtree depth-first and records everything dc's query must provide into dc's
     * ContainerInfo. Nested containers that share dc's data are merged into it; separate ones are
     * stacked, their branch skipped, and parsed after the walk with dc as parent. For each object
     * it resolves bound field names, then mapping-name properties, then type-specific data such as
     * sub-reports, charts, groups and security parameters.
     */
    private void collectContainerInfo( JetRptDataContainer upDc, JetRptDataContainer dc, JetObject srcObj,
                 boolean forServer )
        throws JRScheduleException, JRStopEngineException {
        ContainerInfo ci = rptViewCenter.getContainerInfo(
            dc.getInstName() );
        // The root container has no parent info, so code that falls back to parentCi must not run
        // for it.
        ContainerInfo parentCi = upDc == null ? null : rptViewCenter.getContainerInfo( upDc.getInstName() );
        JetRptDataSet ds = ( JetRptDataSet )ReportTools.getDataSet( dc );
        Stack stack = new Stack();

        TreeIterater iter = new TreeIterater( srcObj, false );
        JetObject obj;

        // Local copies of the lazily created lists. The ContainerInfo is updated at the same time
        // as they are created.
        Vector subCols = ci.getSubCols();
        Vector rptSubs = ci.getSubRptInstNames();
        boolean bContainer = false;
        boolean doCube = false;
        try {
            while( ( obj = ( JetObject )iter.next() ) != null ) {
                bContainer = false;
                doCube = false;
	            if( obj instanceof JetRptDataContainer ) {
	            	bContainer = true;
                    if (obj != dc) {
                        // The branch is skipped so the separate container's objects are not
                        // gathered into dc; they are gathered when that container is parsed.
                        if (isSeparateContainer((JetRptDataContainer)obj, forServer)) {
                            stack.push(obj);
                            iter.skipBranch();
                            continue;
                        } else {
                            
                            // Sections are merged but not listed in includingDC.
                            if( !(obj instanceof JetRptSection))
                            {
	                            ci.includingDC.addElement( ((JetRptDataContainer)obj).getInstName() );
                            }
                        }
                    } else {
                        // doCube marks the container being parsed itself, for which a bound field
                        // of data-control type 0 is resolved against the parent's info.
                        doCube = true;
                        ci.includingDC.addElement( ( (JetRptDataContainer) obj).getInstName());
						if (dc instanceof JetRptCTCrossTab) {
							// A crosstab can become a cube only when it has its own data, no
							// filters or browse filter, runs in DHTML mode, has a dimension, and
							// its data set's maxRecords is -1. resolveMappingName may still clear
							// the flag later.
							boolean isCube = !dc.dataInherit.get()
								&& (!hasFilterInfo(dc))
								&& (!hasActionFilterInfo(dc, forServer))
								&& isDHTML
								&& !ObjectLogicFactory.getCrosstabLogic().
								isBlankDimension( (JetRptCTCrossTab) dc)
								&& ds.maxRecords.get() == -1;
							if (isCube)
								ci.setCubeAble(true);
                        }
                    } // end if ( obj != dc ) ...else

                } // end if ( obj instanceof JetRptDataContainer ) ...
    
                // Bindings where a property takes its value from another field are resolved only
                // when the report is not editable.
                if (!isEditable()) {
                    IntKeyHashtable changByF = obj.getChangByF();
                    if (changByF != null) {
                        IntVector keys = changByF.keys();
                        if (keys != null) {
                            String changB;
                            int size = keys.size();
                            Integer indexInChangeBy;
                            String changByFieldName = null;

                            // For DB fields and crosstab aggregates, the index of their main
                            // column property is found so that a binding on that property also
                            // updates the runtime column name.
                            if (obj instanceof JetRptDBField) {
                            	changByFieldName = "ColumnName";
                            	indexInChangeBy = (Integer) ((JetRptDBField) obj).getPrimProp().get(changByFieldName);
                            } else if (obj instanceof JetRptCTAggInfo) {
                            	changByFieldName = "RelativeField";
                            	indexInChangeBy = (Integer) ((JetRptCTAggInfo) obj).getPrimProp().get(changByFieldName);
                            } else {
                            	indexInChangeBy = null;
                            }

                            ContainerInfo ciFilter = ci;
                            for( int i = 0; i < size; i++ ) {
                                int index = keys.elementAt( i );
                                changB = ( String )changByF.get( index );
                                // For the container being parsed, a binding of data-control type 0
                                // is resolved against the parent's info instead of its own.
                                if( bContainer && ReportTools.getDataContainerLogic( (JetRptDataContainer)obj ).getDataControlType((JetRptDataContainer)obj, index) == 0 && doCube)
                                    ciFilter = parentCi;

                                String refMapping = null;
                                if (indexInChangeBy != null && indexInChangeBy.intValue() == index) {
                                	refMapping = changByFieldName;
                                }
                                // Passing the column property's name as referFieldName keeps a
                                // crosstab cube-able when the binding is on its header or
                                // aggregate column.
                                String newName = resolveMappingName( obj, changB.toUpperCase(), ciFilter, false, refMapping);
                                // The binding is rewritten only when the resolved name differs
                                // ignoring case, for example when a dynamic-summary suffix was
                                // added.
                                if( obj instanceof JetRptObject && !newName.equalsIgnoreCase( changB ) )
                                    ( ( JetRptObject )obj ).setChangeBy(
                                    index, newName );
                                if (indexInChangeBy != null && indexInChangeBy.intValue() == index) {
                                    setRuntimeColumnName( obj, newName );
                                }
                            }
                        }
                    }
                }

                // Works on a copy, so removing values through pcs drops them from the copy and
                // leaves the object's own property table unchanged.
                Hashtable props = ( Hashtable )obj.getProperties().clone();
                String name = null;

                // Return values are added, upper-cased, to the report set engine's shared list,
                // once per occurrence.
                if (obj instanceof JetRptSubReturnValue) {
                	this.getSubRptReturnValues().addElement(
                		((JetRptSubReturnValue) obj).sNMainColumn.toUpperCase());
                }

                Collection pcs = props.values();
                JetProperty p;
                for( Enumeration e = props.keys(); e.hasMoreElements(); ) {
                    p = ( JetProperty )props.get( e.nextElement() );
                    // Query components contribute only properties bound to other fields; their
                    // other properties are skipped.
                    if( obj instanceof JetRptQueryComponent
                      && ! p.isChangeByOther() ) {
                        continue;
                    }
                    name = p.getName();
                    // A bound property's runtime value becomes the resolved name; nothing else is
                    // done with it.
                    if (p.isChangeByOther()) {
                    	ContainerInfo ciFilter = ci;
                        if (bContainer
                            && ReportTools.getDataContainerLogic(
                                ( JetRptDataContainer )obj).getDataControlType(
                                ( JetRptDataContainer )obj, name) == 0
                            && doCube)
                            ciFilter = parentCi;
                        setRuntimeColumnName( p ,
       	                			  resolveMappingName( obj,
       	                					  ( ( String )p.getChangeByObject()).toUpperCase(),
       	                					  ciFilter, false, name));
                        continue;
                    }
                    // Only column-type properties carry mapping names. The exception is a page
                    // start's reference, which pulls its page panel into the same container info
                    // through recursion.
                    if (!(p instanceof JetColumnable) && !(p instanceof JetBLColumnable)) {
                        if (p instanceof JetQualifyReference && obj instanceof JetRptPageStart) {
                            JetObject pagePanel = ((JetRptPageStart) obj).getPagePanel();
                            this.collectContainerInfo( upDc, dc, pagePanel, forServer );
                        }
                        continue;
                    }
                    // master link properties are validated against the query first
                    boolean needCheck = false;
                    boolean eval = true;
                    // Master link properties of fields and pictures are checked against the query
                    // before their names are taken.
                    if ((obj instanceof JetRptField || obj instanceof JetRptPicture)
                        && (name.equals("MasterJoin") || name.equals("MasterCols")
                            || name.equals("ParaValueInMaster")))
                        needCheck = true;
    				boolean useBL = false;
                    // A column property with a business-view counterpart is replaced by that
                    // counterpart, which is dropped from the copy.
                    if ( p instanceof JetColumnable) {
						JetProperty blProp = ReportTools.getBLPropertyUseColumnName(obj, p.getName());
						if (blProp != null) {
							useBL = true;
							p = blProp;
                            pcs.remove( p );
                            name = p.getName();
						}
					}
                    else if ( p instanceof JetBLColumnable ) {
						// A BL column property is used only when it is active. Its plain column
						// twin is then dropped from the copy.
						if( ! ReportTools.useProperty( p ) )
							continue;
						useBL = true;
						String colName = ColumnableMapping.getColumnNameByBLColumnName(obj, name);
                       	if (colName != null) {
                       		JetProperty mapping = obj.nameToProperty(colName);
                       		if (mapping != null)
                       		    pcs.remove( mapping );
                       	}
                    }

                    if( !(p instanceof JetColumnName) && !(p instanceof JetBLColumnName) ) {
                        if( p instanceof JetVector ) {
                            Vector propCols = ( ( JetVector )p ).get();
                            // Sort-by names of groups and charts are not resolved here; they are
                            // handled after the group structure is known, in the group panel
                            // branch and collectSortFields.
                            if( obj instanceof JetRptGroupPanel || obj instanceof JetRptChartPlatform ) {
                                String sortBy = "SortBy";
                                if (useBL)
                                	sortBy = ColumnableMapping.getBLColumnNameByColumnName(obj, sortBy);
                                if( p.getName().equals( sortBy )
                                    || p.getName().endsWith( sortBy )) {
                                    eval = false; // sort fld decode after extract
                                }
                            }
                            // Names that fail validation are logged and skipped instead of
                            // stopping the parse. An empty list is skipped as well.
                            if( needCheck ) {
                                Vector checkCols = propCols;
                                if( checkCols != null && checkCols.size() > 0 ) {
                                    try {
                                        checkMappingFieldsValid( ci.dataSourceName, ci.uQueryName, checkCols );
                                    } catch (CannotFindQuery ce) {
                                        eval = false;
                                        if( JRLog.isError( 3 ) )
                                            JRLog.error( 3,
                                                         "Deal with mappingName infomation on DataContainer [" +
                                                         dc.getInstName() +
                                                         "] error !  Objectject: " +
                                                         obj.getInstName() +
                                                         ", prop: " +
                                                         name +
                                                         ce.getMessage() );
                                    } catch (InvalidEntityException ee) {
                                        eval = false;
                                        if( JRLog.isError( 3 ) )
                                            JRLog.error( 3,
                                                         "Deal with mappingName infomation on DataContainer [" +
                                                         dc.getInstName() +
                                                         "] error !  Objectject: " +
                                                         obj.getInstName() +
                                                         ", prop: " +
                                                         name +
                                                         ee.getMessage() );
                                    }
                                } else
                                    eval = false;
                            }
                            if( eval ) {
                                String valueProp = "Value";
                                if (useBL)
                                	valueProp = ColumnableMapping.getBLColumnNameByColumnName(obj, valueProp);
                                for( int i = 0; i < propCols.size(); i++ ) {
                                    String mapping = propCols.elementAt( i ).toString().toUpperCase();
                                    if (mapping == null || mapping.length() == 0)
                                        continue;
                                    // Only the Value property passes the object, so formula
                                    // sections and dynamic summaries are worked out for it. Other
                                    // vectors pass null and only add their names to the mapping
                                    // list.
                                    if( p.getName().equals( valueProp ) ) {
                                        resolveMappingName( obj, mapping, ci, useBL, name );
                                    } else {
                                    	resolveMappingName( null, mapping, ci , useBL, name);
                                    }
                                }
                            }
                            continue;
                        }
                        if (p instanceof JetLink) {
                            // A link to a report resolves the main column of each sub link; other
                            // links resolve their single column when it is non-empty.
                            if(((JetLink)p).linkReport()){
                                SubReportLinks sLink = ((JetLink)p).getLink();
                                if( sLink != null && sLink.links != null ){
                                    for( int i = 0; i<sLink.links.size(); i++){
                                        resolveMappingName( obj,
                                                            ((JetRptSubLink)sLink.links.elementAt(i)).sNMainColumn,
                                                            ci, false, name );
                                    }
                                }
                                continue;
                            }
                            String colName = ((JetLink)p).getColumnName();
                            if( colName.length() > 0 )
                            	resolveMappingName( obj, colName , ci, false, name );
                        }
                        continue;
                    }

                    // An empty column name adds nothing.
                    String oldMapName = p.toString();
                    String mapName = oldMapName;
                    if (oldMapName == null || oldMapName.length() == 0)
                        continue;

                    JetContainable parentt = obj.getParent();
                    boolean isSubLink = false;
                    if( obj instanceof JetRptSubLink ) { // sub report
                        // A sub link directly under a data container is resolved against the
                        // parent container's info, since the main column comes from the parent's
                        // query. Its sub column is recorded for the sub-link filter.
                        if( parentt instanceof JetRptDataContainer && !(parentt instanceof JetRptSubReport)) {

                            compressMappingName( obj, oldMapName, parentCi);

                            eval = false;
                            String mainColumn =
                                ( ( JetRptSubLink )obj ).sNSubColumn;
                            if( subCols == null ) {
                                subCols = new Vector();
                                ci.setSubCols( subCols );
                            }
                            ReportTools.addMappingNames( subCols,
                                                             mainColumn );
                        } else {
							// A parameter link of a sub-report is validated against this
							// container's query below.
							needCheck = true;
                            if( parentt instanceof JetRptSubReport
                                && obj instanceof JetRptParamLink ) {
                                JetRptSubReport subRpt = ( JetRptSubReport )parentt;
                                String rptSetName = subRpt.reportSet.get();
                                JetRptParamLink paramL = ( JetRptParamLink )obj;
                                int subReportIsColumn = paramL.iNIsColumn;

                           		// Only links whose iNIsColumn is positive feed the group-field
                           		// tables. The parameter-to-report entry is skipped when one
                           		// already exists or when iNIsColumn equals 5.
                           		if( subReportIsColumn > 0 ) {
                                    if( getParamToSubRpt().get( oldMapName ) == null
                                    	&& subReportIsColumn != 5){
                                        getParamToSubRpt().put( oldMapName,
                                                               rptSetName );
                                    }

                                    Map htQueryGrp = ObjectLogicFactory.getSubReportLogic().getSubreportGroupFieldMapping( subRpt );
                                    Object oldSub = getSubRptAvlGrp().get( rptSetName );
                                    // A later reference to the same report set merges in only keys
                                    // it does not have yet, so the first mapping of a key wins.
                                    if( oldSub != null ) {
                                        Map old = (Map) oldSub;
                                        Object[] keys = htQueryGrp.keySet().toArray(new Object[0]);
                                        for( int i =0 ; i < keys.length; i++ ) {
                                            if (!old.containsKey(keys[i]))
                                            {
                                            	old.put(keys[i], htQueryGrp.get(keys[i]));
                                            }
                                        }
                                    } else {
                                        // The first reference to a report set stores a copy of its
                                        // group mapping, its automatic parameter list and its
                                        // imported parameter values.
                                        getSubRptAvlGrp().put( rptSetName,
                                                                  new Hashtable(htQueryGrp) );
                                        getSubRptParamAuto().put(rptSetName, subRpt.paramListAuto);
                                        /**
                                         *[reportSetName,Vector[paramname,propname,Boolean[]]]
                                         */
                                        getSubRptImpParmVal().put(rptSetName,
                                                                  subRpt.importParamValues.get());
                                    }
                                }

                                // Main-side columns are listed per report set, one entry per link,
                                // duplicates included.
                                Vector subRptParams = (Vector) getSubRptParams().get(rptSetName);
                                if (subRptParams == null) {
                                    subRptParams = new Vector();
                                    getSubRptParams().put(rptSetName, subRptParams);
                                }
                                subRptParams.addElement( paramL.sNMainColumn );

                                String subCol = paramL.sNSubColumn;
                                if (!getSubRptLinkParams().contains(subCol)) {
                                    getSubRptLinkParams().addElement(subCol);
                                }
                                // The link is a sub link when the value being checked is its sub
                                // column. That allows a parameter of that name to pass validation
                                // below.
                                if (subCol != null && subCol.equalsIgnoreCase(oldMapName))
                                {
                                	isSubLink = true;
                                }
                            }
                        }
                    }

                    // Properties taken from a business view are not checked against the query.
                    if( needCheck && !useBL ) {
                        Vector tempDetail = new Vector();
                        if (oldMapName != null && ! oldMapName.trim().equals(""))
                            tempDetail.addElement(oldMapName);
                        if( tempDetail != null && tempDetail.size() > 0 ) {
                            Exception ex = null;
                            try {
                                checkMappingFieldsValid( ci.dataSourceName, ci.uQueryName,
                                                            tempDetail );
                                // A name that exists in the query but has no data set behind it is
                                // still an error for this container.
                                if (ds == null) {
                                    throw new JRScheduleException( 225018,
                                                                   new String[] {
                                                                   ci.
                                                                   container.
                                                                   getInstName(),
                                                                   "mappingName: " +
                                                                   oldMapName},
                                                                   null);
                                }
                            } catch (CannotFindQuery ce) {
                                ex = ce;
                            } catch (InvalidEntityException ee) {
                            	ex = ee;
                            } catch ( JRScheduleException se ){
                            	ex = se;
                            }
                            if( ex != null ) {
                                // a parameter used in the link condition is accepted
                                JetUResourceEntity entity = null;
                                // A parameter used as a sub-link column is accepted and recorded
                                // in pNameInParamLink. filterMappingNames later removes such names
                                // so they are not validated as columns.
                                if( isSubLink
                                    && (
                                	( entity = universe.getAnyResourceByName( oldMapName ) ) instanceof JetUParameter ) ) {
                                    if (ci.pNameInParamLink == null)
                                        ci.pNameInParamLink = new Vector();
                                    if (!ci.pNameInParamLink.contains(oldMapName))
                                        ci.pNameInParamLink.addElement(oldMapName);
                                } else {
                                    // Any other failure is logged, and the name is left out of the
                                    // mapping names instead of stopping the parse.
                                    eval = false;
                                    if( JRLog.isError( 3 ) )
                                        JRLog.error( 3,
                                                     "Deal with mappingName information on DataContainer [" +
                                                     dc.getInstName() +
                                                     "] error !  Objectject: " +
                                                     obj.getInstName() +
                                                     ", prop: " +
                                                     name +
                                                     ". Info: " +
                                                     ex.getMessage() );
                                }

                            }
                        } else
                            eval = false;
                    }
                 	if( eval ) {
                 		// When eval is false, mapName keeps the raw value, and that raw value
                 		// becomes the runtime column name below.
                 		mapName = resolveMappingName( obj, oldMapName , ci, useBL, name);
                    }
                    // DB fields and crosstab aggregates store the resolved name, which may carry a
                    // dynamic-summary suffix, as the column to read at run time.
                    if( obj instanceof JetRptDBField && (name.equals("ColumnName") || name.equals("BLColumnName") )) {
                        setRuntimeColumnName( obj, mapName );
                    }
                	if( obj instanceof JetRptCTAggInfo && name.equals("RelativeField")) {
                        setRuntimeColumnName( obj, mapName );
                    }
                }

                // all properties are processed, collect object specific information
                if( !forServer && isDHTML() && obj instanceof JetRptSortContainer ) {
                    JetObject parent = ( JetObject )obj.getParent();
                    if( ReportTools.supportBrowseAction( parent ) ) {
                        JetRptSortContainer sortContainer = ( JetRptSortContainer )obj;
                        Vector children = sortContainer.getChildren();
                        int size = children.size();
                        if( size > 0 )
                            rptViewCenter.setBrowsSortContainer( parent.getInstName(), sortContainer );
                        JetUResourceEntity entity = null;
                        for( int i = 0; i < size; i++ ) {
                            String column = ( ( JetRptSort )children.elementAt( i ) ).getColumn();
                            compressMappingName( null, column, ci );
                            Object objFld = getResourceEntity( ci, column );
                            if( objFld instanceof JetUResourceEntity )
                                entity = ( JetUResourceEntity )objFld;
                            if( entity != null && entity instanceof JetUParameter )
                                ci.groupParams.addElement( column );
                        }
                    }
                }
                if( obj instanceof JetRptDBField ) {
                    JetRptDBField dbField = ( JetRptDBField )obj;
                    JetUResourceEntity entity = null;
                    String colName = dbField.sNColumnName;
                    Object objFld = getResourceEntity( ci, colName );
                    if( objFld instanceof JetUResourceEntity )
                        entity = ( JetUResourceEntity )objFld;
                    // Fields in a UTF8 format are listed by upper-cased column name.
                    if( dbField.sNFormat.toUpperCase().startsWith( "UTF8" ) )
                        ci.utf8Flds.addElement( colName.toUpperCase() );
                    boolean recycled = false;
                    // Recycling status of a detail panel is worked out once per panel, guarded by
                    // its refreshed flag. Sub-report engines skip this step.
                    if( dbField.cacheValue.get() && !( this instanceof JSubReportEngine )
                        && obj.getParent() instanceof JetRptDetailPanel ) {
                        JetRptDetailPanel detail = ( JetRptDetailPanel )obj.getParent();
                        if( !detail.isRefreshed() ) {
                            DSObjectRecycler.setRecycleStatus( detail );
                            detail.setRefreshed( true );
                        }
                        recycled = detail.canBeRecycled();
                    }
                    // A cached, unformatted value not recycled: formulas that are global,
                    // sum-based, page-dependent, next/previous or called with no records are not
                    // saved. A parameter here raises UserException.
                    if( !recycled && dbField.cacheValue.get() && !dbField.bFFormat ) {
                        if( entity != null && entity instanceof JetUFormula ) {
                            boolean notSaved = false;
                            try {
                                JetUFormula uFormula = ( JetUFormula )entity;
                                JetRptFormula formula = new JetRptFormula();
                                formula.setDataSource( uFormula.getDatabase() );
                                formula.setName( uFormula.getResourceName() );
                                formula.setExpression( uFormula.getExpression() );
                                formula.setFormulaInfo( uFormula.formulainfo );
                                formula.setColDesc( uFormula.getColDesc() );
                                notSaved = formula.isGlobal() || formula.isSumFormula() || formula.usePageVars()
                                    || formula.isNextPrev() || formula.isNoRecordCalled();
                            } catch( NullPointerException ne ) {
                                if( JRLog.isError( 3 ) )
                                    JRLog.error( 3, "The formula [" + colName
                                                 + "] has syntax errors when processing setBeSave for formula." );
                            }
                            if( notSaved )
                                dbField.setSaved( false );
                        } else if( entity != null && entity instanceof JetUParameter ) {
                            // Caching a parameter in a DB field is rejected; the UserException is
                            // turned into JRScheduleException after the walk.
                            throw new UserException( 225017, new String[] { entity.getResourceName() }, null );
                        }
                    } else if( !( dc instanceof JetRptReportBody ) && !( dc instanceof JetRptParagraph )
                               && !( dc instanceof JetRptTextBox ) && !( dc instanceof JetRptTabular )
                               && !( dc instanceof JetRptTabularCell ) ) {
                        // Fields not cached in containers other than these types are never saved.
                        dbField.setSaved( false );
                    }
                    Hashtable fldSummaryInfo = ci.getFldSummaryInfo();
                    if( fldSummaryInfo == null ) {
                        fldSummaryInfo = new Hashtable();
                        ci.setFldSummaryInfo( fldSummaryInfo );
                    }
                    // Maps the field to its runtime column name. parseContainerNames moves the matching
                    // summaries into fldSummaries and then clears this table.
                    fldSummaryInfo.put( obj, dbField.runtimeColumnName.get() );
                } else if( obj instanceof JetRptParameterField ) {
                    JetUResourceEntity entity = null;
                    // A parameter field bound to a formula is rejected in the same way.
                    Object objFld = getResourceEntity( ci, ( ( JetRptParameterField )obj ).sNParameter );
                    if( objFld instanceof JetUResourceEntity )
                        entity = ( JetUResourceEntity )objFld;
                    if( entity != null && entity instanceof JetUFormula )
                        throw new UserException( 225017, new String[] { entity.getResourceName() }, null );
                } else if( obj instanceof JetRptGroupFilter ) {
                    String exp = ( ( JetRptGroupFilter )obj ).exp2.get();
                    // A leading "@" or ":" is dropped, so "@TOTAL" is looked up as "TOTAL".
                    if( exp.startsWith( "@" ) || exp.startsWith( ":" ) )
                        exp = exp.substring( 1 );
                    JetUResourceEntity entity = null;
                    Object objFld = getResourceEntity( ci, exp );
                    if( objFld instanceof JetUResourceEntity )
                        entity = ( JetUResourceEntity )objFld;
                    if( entity != null )
                        compressMappingName( obj, exp, ci );
                } else if( obj instanceof JetRptGroupPanel ) {
                    JetRptGroupPanel panel = ( JetRptGroupPanel )obj;
                    // A sort chosen at run time adds its sort-by name to the mapping names.
                    SortInfo sortInfo = getSortInfoByOther( panel.getInstName() );
                    if( sortInfo != null && sortInfo.isValid() )
                        compressMappingName( obj, sortInfo.getSortBy(), ci );
                    // Report panels have no group-by; other panels whose group-by is a parameter
                    // record it as a group parameter.
                    if( !( panel instanceof JetRptReportPanel ) ) {
                        JetUResourceEntity entity = null;
                        String groupBy = JGroupInitializer.getBasedGroupByInfofromGroupPanel( panel,
                            universe, ci.dataSourceName, ci.uQueryName, ci.blName );
                        Object objFld = getResourceEntity( ci, groupBy );
                        if( objFld instanceof JetUResourceEntity )
                            entity = ( JetUResourceEntity )objFld;
                        if( entity != null && entity instanceof JetUParameter )
                            ci.groupParams.addElement( groupBy );
                    }
                    JetProperty sortProp = panel.nameToProperty( "SortBy" );
                    Vector sortFlds = ( ( JetVector )sortProp ).get();
                    for( int i = 0; i < sortFlds.size(); i++ ) {
                        String fld = sortFlds.elementAt( i ).toString().toUpperCase();
                        String fldName = fld;
                        JetUResourceEntity entity = null;
                        Object objFld = getResourceEntity( ci, fld );
                        if( objFld instanceof JetUResourceEntity )
                            entity = ( JetUResourceEntity )objFld;
                        if( entity != null && entity instanceof JetUFormulaInterface ) {
                            // A dynamic-summary formula used for sorting is keyed by the panel's
                            // instance name, for example "AMT@_@GROUP1".
                            if( ReportTools.isUseDynamicSummary( ( JetUFormulaInterface )entity ) ) {
                                fldName = ( fldName + RuntimeColName_DELIMITER
                                            + panel.getInstName().toUpperCase() ).toUpperCase();
                                if( ci.htDynamicSummary == null )
                                    ci.htDynamicSummary = new Hashtable();
                                ci.htDynamicSummary.put( fldName, entity );
                            }
                            // The formula is tied to the panel's first header, which therefore
                            // must exist.
                            addFormulaSection( fldName, ( JetRptSection )panel.getHeaders().elementAt( 0 ), ci );
                        }
                        ReportTools.addMappingNames( ci.mappingFlds, fldName );
                    }
                    // Sort fields given as BL names go through the same steps, with the BL element
                    // types translated as in collectSortFields.
                    JetBLColumnable blSortProp = ColumnableMapping.getBLColumnNameByColumnName( panel,
                        ( JetColumnable )sortProp );
                    if( blSortProp != null ) {
                        Vector blSortFlds = ( ( JetVector )blSortProp ).get();
                        for( int i = 0; i < blSortFlds.size(); i++ ) {
                            String fld = blSortFlds.elementAt( i ).toString().toUpperCase();
                            String fldName = fld;
                            JetUResourceEntity entity = null;
                            Object objFld = getResourceEntity( ci, fld, true );
                            boolean bSummary = false;
                            if( objFld instanceof BLNode ) {
                                BLNode node = ( BLNode )objFld;
                                int type = node.getElementType();
                                if( type == 7 || type == 4 ) {
                                    fldName = ( ( DataElementInfo )node ).getRefMappingName();
                                    objFld = getResourceEntity( ci, fldName, false );
                                } else if( type == 5 ) {
                                    bSummary = true;
                                }
                            }
                            if( objFld instanceof JetUResourceEntity )
                                entity = ( JetUResourceEntity )objFld;
                            if( ( entity != null && entity instanceof JetUFormulaInterface ) || bSummary ) {
                                if( ReportTools.isUseDynamicSummary( ( JetUFormulaInterface )entity ) || bSummary ) {
                                    fldName = ( fldName + RuntimeColName_DELIMITER
                                                + panel.getInstName().toUpperCase() ).toUpperCase();
                                    if( ci.htDynamicSummary == null )
                                        ci.htDynamicSummary = new Hashtable();
                                    ci.htDynamicSummary.put( fldName, objFld );
                                }
                                addFormulaSection( fldName, ( JetRptSection )panel.getHeaders().elementAt( 0 ), ci );
                            }
                            ReportTools.addMappingNames( ci.mappingFlds, fldName );
                        }
                    }
                } else if( obj instanceof JetRptSubReport ) {
                    JetRptSubReport subRpt = ( JetRptSubReport )obj;
                    vecSubReports.addElement( subRpt );
                    if( rptSubs == null ) {
                        rptSubs = new Vector();
                        ci.setSubRptInstNames( rptSubs );
                    }
                    rptSubs.addElement( subRpt.getInstName() );
                    String srcName = subRpt.sourceName.get();
                    String qryName = subRpt.queryName.get();
                    String security = subRpt.security.get();
                    String userName = getUserName();
                    JetUDatabase database;
                    // A blank source name means the universe's default database.
                    if( StringTools.nullOrAllSpaces( srcName ) )
                        database = universe.getDatabase();
                    else
                        database = universe.getDatabase( srcName );
                    JetPolicy policy = null;
                    PermissionManager mgr = null;
                    try {
                        // Without a security context a permission manager is built only when a
                        // user name, a security name and a database are all present. With a
                        // context it is always built.
                        if( secCxt == null ) {
                            if( !StringTools.nullOrAllSpaces( userName ) && security != null
                                && security.trim().length() > 0 && database != null )
                                mgr = new PermissionManager( database, userName, security, securityData );
                        } else
                            mgr = new PermissionManager( database, security, secCxt );
                        // Only a valid row-level policy is used. Permission and policy exceptions
                        // are logged and leave the policy null, so the sub-report then adds no
                        // names.
                        if( mgr != null && mgr.isValidRLS() )
                            policy = mgr.getRLSPolicy();
                    } catch( JPermissionLinkException pe ) {
                        if( JRLog.isError( 3 ) )
                            JRLog.error( 3, pe );
                    } catch( JPolicyLinkException pe ) {
                        if( JRLog.isError( 3 ) )
                            JRLog.error( 3, pe );
                    } catch( NotOwnerException ne ) {
                        if( JRLog.isError( 3 ) )
                            JRLog.error( 3, ne );
                    } catch( SecurityEntryException se ) {
                        if( JRLog.isError( 3 ) )
                            JRLog.error( 3, se );
                    }
                    if( policy != null ) {
                        // Parameters in the sub-report's policy become mapping names of this
                        // container, so their values are available to pass down.
                        Vector params = RLSTools.getParamsInPolicy( database, qryName, policy );
                        int size = params.size();
                        for( int i = 0; i < size; i++ ) {
                            String param = ( String )params.elementAt( i );
                            compressMappingName( obj, param, ci );
                            if( !paramInSubSec.containsKey( param ) )
                                paramInSubSec.put( param, srcName );
                        }
                    }
                } else if( obj instanceof JetRptChartPlatform ) {
                    JetRptChartPlatform chart = ( JetRptChartPlatform )obj;
                    // bv makes series, category and value names resolve as business-view names.
                    boolean bv = chart.isBVData.get();
                    ChartDefinition cd = chart.getChartDefinition();
                    String series = cd.getSeries();
                    String category = cd.getCategory();
                    String[] fieldNames = cd.getIndexedFieldNames();
                    int y1Size = cd.getY1Datasets().size();
                    Vector seriesVec = null;
                    if( series != null ) {
                        series = formatMappingName( obj, series.toUpperCase(), ci, bv );
                        seriesVec = new Vector();
                        seriesVec.addElement( series );
                        if( series != null && !series.trim().equals( "" ) ) {
                            JetUResourceEntity entity = null;
                            Object objFld = getResourceEntity( ci, series );
                            if( objFld instanceof JetUResourceEntity )
                                entity = ( JetUResourceEntity )objFld;
                            if( entity != null && entity instanceof JetUParameter )
                                ci.groupParams.addElement( series.toUpperCase() );
                        }
                    }
                    if( seriesVec != null ) {
                        // The runtime vectors are written only when they change; no series or
                        // category clears them.
                        if( !seriesVec.equals( chart.runtimeSeries.get() ) )
                            chart.runtimeSeries.set( seriesVec );
                    } else
                        chart.runtimeSeries.clear();
                    Vector categoryVec = null;
                    if( category != null ) {
                        category = formatMappingName( obj, category.toUpperCase(), ci, bv );
                        categoryVec = new Vector();
                        categoryVec.addElement( category );
                        if( category != null && !category.trim().equals( "" ) ) {
                            JetUResourceEntity entity = null;
                            Object objFld = getResourceEntity( ci, category );
                            if( objFld instanceof JetUResourceEntity )
                                entity = ( JetUResourceEntity )objFld;
                            if( entity != null && entity instanceof JetUParameter )
                                ci.groupParams.addElement( category.toUpperCase() );
                        }
                    }
                    if( categoryVec != null ) {
                        if( !categoryVec.equals( chart.runtimeCategory.get() ) )
                            chart.runtimeCategory.set( categoryVec );
                    } else
                        chart.runtimeCategory.clear();
                    SpecialFunction seriesFunc = null;
                    SpecialFunction categoryFunc = null;
                    // A chart that inherits data and is the container being parsed takes its
                    // special functions from the matched drill groups. With two groups, the first
                    // gives the series and the second the category; with one, it gives the
                    // category.
                    if( chart.dataInherit.get()
                        && ci.container.getInstName().equals( chart.getInstName() ) ) {
                        if( drillGroupsByPlatform != null ) {
                            Vector drillGroups = ( Vector )drillGroupsByPlatform.get( chart.getInstName() );
                            if( drillGroups != null && drillGroups.size() > 0 ) {
                                if( drillGroups.size() > 1 ) {
                                    seriesFunc = ( ( JetRptGroupPanel )drillGroups.elementAt( 0 ) ).getSpecialFunction();
                                    categoryFunc = ( ( JetRptGroupPanel )drillGroups.elementAt( 1 ) ).getSpecialFunction();
                                } else
                                    categoryFunc = ( ( JetRptGroupPanel )drillGroups.elementAt( 0 ) ).getSpecialFunction();
                            }
                        }
                    }
                    // The chart's own special functions override those from drill groups, both
                    // together, even if only one is set.
                    if( chart.getSeriesSpecialFunction() != null
                        || chart.getCategorySpecialFunction() != null ) {
                        categoryFunc = chart.getCategorySpecialFunction();
                        seriesFunc = chart.getSeriesSpecialFunction();
                    }
                    // The group chain is root → series → category for non-detail charts with a
                    // category, or root → category without a series. Detail charts keep the
                    // category group info on the root.
                    GroupStructionInfo rootGrp = new GroupStructionInfo( "", null, null, "", null );
                    if( category != null ) {
                        if( !cd.isDetail() ) {
                            if( series != null ) {
                                GroupStructionInfo seriesGrp = new GroupStructionInfo( series,
                                    chart.seriesGroupInfo, seriesFunc, chart.getInstName() + "_series", rootGrp );
                                collectSortFields( seriesGrp, ci, bv );
                                collectSortFields( new GroupStructionInfo( category, chart.categoryGroupInfo,
                                    categoryFunc, chart.getInstName() + "_category", seriesGrp ), ci, bv );
                            } else {
                                collectSortFields( new GroupStructionInfo( category, chart.categoryGroupInfo,
                                    categoryFunc, chart.getInstName() + "_category", rootGrp ), ci, bv );
                            }
                        } else
                            rootGrp.setGroupInfo( chart.categoryGroupInfo );
                    }
                    // Only the chart's own ContainerInfo keeps the structure; resolveMappingName
                    // walks it to the deepest group.
                    if( ci.container.getInstName().equals( chart.getInstName() ) )
                        ci.setGroupInfo( rootGrp );
                    Vector valueVec = null;
                    Hashtable summaryByAxis = new Hashtable();
                    Vector y1Names = new Vector();
                    Vector y2Names = new Vector();
                    summaryByAxis.put( new Integer( 0 ), y1Names );
                    // Fields past the first y1Size belong to the y2 axis. For example, three
                    // fields with y1Size 2 give axis 0 [f0, f1] and axis 1 [f2].
                    if( fieldNames.length > y1Size )
                        summaryByAxis.put( new Integer( 1 ), y2Names );
                    for( int i = 0; i < fieldNames.length; i++ ) {
                        String fld;
                        // Null field names are kept as null so positions still line up with the
                        // chart's datasets.
                        if( fieldNames[i] != null )
                            fld = formatMappingName( obj, fieldNames[i].toUpperCase(), ci, bv );
                        else
                            fld = null;
                        if( valueVec == null )
                            valueVec = new Vector();
                        valueVec.addElement( fld );
                        if( i <= y1Size - 1 )
                            y1Names.addElement( fld );
                        else
                            y2Names.addElement( fld );
                    }
                    Hashtable chartSummaryInfo = ci.getChartSummaryInfo();
                    if( chartSummaryInfo == null ) {
                        chartSummaryInfo = new Hashtable();
                        ci.setChartSummaryInfo( chartSummaryInfo );
                    }
                    // Lists, by axis, the field names of each chart, which parseContainerNames
                    // turns into summary details.
                    chartSummaryInfo.put( obj, summaryByAxis );
                    if( valueVec != null ) {
                        if( !valueVec.equals( chart.runtimeValue.get() ) )
                            chart.runtimeValue.set( valueVec );
                    } else
                        chart.runtimeValue.clear();
                } else if( !ci.hasSpecFldsForTotal() && obj instanceof JetRptSystemField ) {
                    int fieldType = ( ( JetRptSystemField )obj ).fieldType.intValue();
                    // Once set, the check is skipped for the rest of the walk through
                    // hasSpecFldsForTotal.
                    if( fieldType == 17 || fieldType == 18 )
                        ci.setHasSpecFldsForTotal( true );
                }
                if( obj instanceof JetRptSectionObject || obj instanceof JetRptNewTable ) {
                    Vector sortFlds = ( ( JetVector )obj.nameToProperty( "SortBy" ) ).get();
                    JetRptSection header = null;
                    Vector children = obj.getChildren();
                    // The search stops at the first section header or table header, whichever
                    // comes first.
                    for( int i = 0; i < children.size(); i++ ) {
                        if( children.elementAt( i ) instanceof JetRptSectionHeader ) {
                            header = ( JetRptSectionHeader )children.elementAt( i );
                            break;
                        }
                        if( children.elementAt( i ) instanceof JetRptTableHeader ) {
                            header = ( JetRptTableHeader )children.elementAt( i );
                            break;
                        }
                    }
                    if( sortFlds != null ) {
                        for( int i = 0; i < sortFlds.size(); i++ ) {
                            String fld = sortFlds.elementAt( i ).toString().toUpperCase();
                            JetUResourceEntity entity = null;
                            Object objFld = getResourceEntity( ci, fld );
                            if( objFld instanceof JetUResourceEntity )
                                entity = ( JetUResourceEntity )objFld;
                            if( entity != null && entity instanceof JetUParameter )
                                ci.groupParams.addElement( fld );
                            else if( entity != null && entity instanceof JetUFormulaInterface && header != null )
                                addFormulaSection( fld, header, ci );
                        }
                    }
                }
                // Any parallel panel in the subtree marks the whole container as parallel.
                if( obj instanceof JetRptParallelDetailPanel || obj instanceof JetRptParallelGroupPanel )
                    ci.bParallel = true;
            }
        } catch ( UserException ue ) {
            // UserException from any object ends the walk for this container and is reported with
            // the container's name.
            throw new JRScheduleException( 225006,
                        new String[] { dc.getInstName() },
                        ue );
        }

        // Cube details are collected only after the walk, because resolving names may have cleared
        // the cube-able flag.
        if( dc instanceof JetRptCTCrossTab && ci.isCubeAble() ) {
            collectCubeInfo( ( JetRptCTCrossTab )dc, ci, ds );
        }
        // Filter names are recorded per filter kind so initDataContainer can add them to the names
        // fetched.
        collectMappingNameInFilter( ci, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION );
        collectMappingNameInFilter( ci, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL );
        collectMappingNameInFilter( ci, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK );
        // Browser filters are recorded only for DHTML client parsing. The design-time filter is
        // stored in the view center, where hasActionFilterInfo reads it in server mode.
        if( !forServer && isDHTML() ) {
        	if(ReportTools.supportBrowseAction(dc)) {
                IBooleanExpression ibeFilter = ( IBooleanExpression )
                ObjectLogicFactory.getDataContainerLogic().
                    getBrowserIExpression(dc, 4098);
                if (ibeFilter != null) {
                    this.rptViewCenter.setBrowseFilter(dc.getInstName(),
                        ibeFilter);
                }

            }
            collectMappingNameInFilter(ci, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER);
        }
        collectMappingNameInFilter( ci, RptFilterInfoContainer.TYPE_REPORT_FILTER );

        // Separate containers are parsed only after this container's info is complete, in reverse
        // order of discovery, with this container as parent.
        while( ! stack.empty()) {
            JetRptDataContainer sub = (JetRptDataContainer) stack.pop();
            if( sub != dc ) {
                parseContainer( dc, sub, forServer);
            }
        }
    }

    /**
     * Registers dc under its parent in the view center with a fresh ContainerInfo, gathers its
     * names, then applies security and parses them. Any existing node of the same name is removed
     * first, so a container can be rebuilt. Its sub-report names move from the info to the node.
     */
    private void parseContainer( JetRptDataContainer jetParent,
    		JetRptDataContainer dc, boolean forServer ) throws JRScheduleException, JRStopEngineException {
        long tst = 0;
    	if( JRLog.isTrace(5) ) {
    		tst = System.currentTimeMillis();
    		String engineName = this.name();
    		JRLog.trace(5, 5225004, new Object[] { engineName, dc, jetParent});
    	}

    	// Checked once per container, so a stop takes effect before the next container is started.
    	if( isStopping() ){
    		if( JRLog.isTrace(5) ) {
    			JRLog.trace(5, this.name() + " STOP In JEngineInitializer.parseContainer for dataContainer[" + dc.getInstName() + "].");
    		}
    		throw new JRStopEngineException(225026, new String[] {"engine is stopped when parseContainer for dataContainer["+dc.getInstName()+"]."}, null);
    	}

    	JetRptDataSet jetDs = (JetRptDataSet) ReportTools.getDataSet(dc);
    	if( rptViewCenter.containDataContainer( dc.getInstName() ) ){
    		rptViewCenter.removeDataContainer( dc.getInstName() );
    	}
        DataContainerNode dcn = rptViewCenter.addDataContainerNode(jetParent==null?null:jetParent.getInstName(),
        														dc.getInstName());
        dcn.setDataSet( jetDs );
        ContainerInfo ci = null;
        ci = new ContainerInfo( dc );
        this.rptViewCenter.setContainerInfo( dc.getInstName(), ci );
        // A container without a data set gets type UNKNOWN, so getResourceEntity finds no entities
        // for it.
        if( jetDs != null ) {
            ci.dataSourceName = jetDs.getDataSourceName();
            ci.uQueryName = jetDs.getQueryName();
            ci.blName = jetDs.getBlName();
            if( ci.dataSourceName != null ) {
                // Java formulas are loaded once per data source and pass; a failed load throws
                // JRScheduleException.
                if( !loadedDataSources.contains( ci.dataSourceName) ) {
                    loadJavaFormula( ci.dataSourceName);
                    loadedDataSources.addElement(ci.dataSourceName);
                }
            }

            if (jetDs instanceof JetRptQueryDataSet) {
                ci.setDataSetType(ContainerInfo.DATASET_QUERY);
            } else if (jetDs instanceof JetRptHDSDataSet) {
                ci.setDataSetType(ContainerInfo.DATASET_HDS);
            } else if (jetDs instanceof JetRptOnDemandDataSet) {
                ci.setDataSetType(ContainerInfo.DATASET_ONDEMOND_QUERY);
            } else
                ci.setDataSetType(ContainerInfo.DATASET_UNKNOWN);
        } else {
            ci.setDataSetType(ContainerInfo.DATASET_UNKNOWN);
        }

        ci.parentContainer = jetParent;
        // Only the report body sets the engine-wide source and query names.
        if( dc instanceof JetRptReportBody ) {
            dataSourceName = ci.dataSourceName;
            uQueryName = ci.uQueryName;
        }

        // Names must be collected before initDataContainer, which parses them.
        collectContainerInfo( jetParent, dc, dc, forServer );
        // initDataContainer uses the names gathered above, so the order of these two calls must
        // stay.
        initDataContainer( ci );

        Vector rptSubs = ci.getSubRptInstNames();
        dcn.setSubRptInstNames( rptSubs == null ? null : (String[])rptSubs.toArray( new String[0] ));
        // The names now live on the node, so the info's copy is dropped.
        ci.setSubRptInstNames( null );
    	if( JRLog.isTrace(5) ) {
    		long ted = System.currentTimeMillis();
    		String engineName = this.name();
    		JRLog.trace(5, 5225016, new Object[] { engineName, dc.getInstName(), new Long(ted - tst).toString()});
    		ci.printInfo();
    	}

    }
    /**
     * Full rebuild from the report body: rptReport must be set, and the view center and every
     * table shared across containers are cleared first. The parameter buffer is cloned into
     * paramDescs only after all containers are parsed.
     */
    private void prepareMappingFlds( boolean forServ ) throws JRScheduleException, JRStopEngineException {
    	long tst = 0;
    	if( JRLog.isTrace(5) )
    		tst = System.currentTimeMillis();

    	JetRptDataContainer dc = null;
    	if( rptReport == null ) {
    		// No report means nothing to parse.
    		throw new JRScheduleException( 225014 );
    	}else
    		dc = rptReport.getRptBody();

    	loadedDataSources.clear();

    	rptViewCenter.clear();
    	paramInSubSec.clear();
    	vecSubReports.clear();
    	drillGroupsByPlatform.clear();
    	chartSummaries.clear();
    	fldSummaries.clear();
    	parseContainer( null,  dc, forServ );

    	// Checked again after the whole walk so a stop during the last container is not missed.
    	if( isStopping() ){
    		if( JRLog.isTrace(5) ) {
    			JRLog.trace(5, this.name() + " STOP In JEngineInitializer.prepareMappingFlds.");
    		}
    		throw new JRStopEngineException(225026, new String[] {"engine is stopped when prepareMappingFlds."}, null);
    	}

    	initParamWherePreinit();
    	loadedDataSources.clear();

    	if( JRLog.isTrace(5) ) {
    		long ted = System.currentTimeMillis();
    		String engineName = this.name();
    		JRLog.trace(5, 5225003, new Object[] { engineName, new Long(ted - tst).toString()});
    		String[] nodeNames = this.getAllDataContainerNodes();
    		JRLog.trace(5, 5225015, new Object[] { engineName, ContainerInfo.printArray( nodeNames ) });
    	}
    }

    /**
     * Finishes a container after its names are gathered. It adds names from filters and row-level
     * security to the additional names and validates all names. It then parses them and, when the
     * data set has a valid column ACL, works out deny-all and denied columns. A container needing
     * no names at all returns early, with security flags left unset.
     */
    private void initDataContainer( ContainerInfo ci )
        throws JRScheduleException, JRStopEngineException {
        JetRptDataContainer dc = ci.container;
        if( isStopping() ){
            if( JRLog.isTrace(5) ) {
                JRLog.trace(5, this.name() + " STOP In JEngineInitializer.initDataContainer for dataContainer[" + dc.getInstName() + "].");
            }
            throw new JRStopEngineException(225026, new String[] {"engine is stopped when initDataContainer for dataContainer["+dc.getInstName()+"]."}, null);
        }

        JetRptDataSet ds = ( JetRptDataSet )ReportTools.getDataSet( dc );
        String clsName = this.getUserName();
        Vector rlsNames = null;
        if( ds != null ) {
            try{
                // Builds the row-level security view of the data set for the current user. It is
                // stored on the info whatever it returns, and a parse failure ends the container
                // with JRScheduleException.
                JRecordSecurityContainer c = new JRecordSecurityContainer( universe,
                                                                    ds,
                                                                    clsName,
                                                                    securityData,
                                                                    this.secCxt);
                if (c != null)
                    rlsNames = c.getMappingNamesInRLS();
                    ci.rlsContainer = c;
                }catch(ParseException e){
                    throw new JRScheduleException( 225008,
                                                   new String[] {
                                                   dc.getInstName()},
                                                   e );
                }
        }

        Vector infoInFilter = ci.getAllMappingNamesInFilter();
        // Row-security names are added to the filter names, or used alone when there are none.
        if( ( rlsNames != null && rlsNames.size() > 0 ) ) {
            if( infoInFilter != null ) {
                for( int i = 0; i < rlsNames.size(); i++ ) {
                    ReportTools.addMappingNames( infoInFilter, ( String )rlsNames.elementAt( i ));
                }
            } else
                infoInFilter = rlsNames;
        }
        if( infoInFilter != null && infoInFilter.size() > 0 ) {
            int size = infoInFilter.size();
            for( int i = 0; i < size; i++ ) {
                String info = ( String )infoInFilter.elementAt( i );
                // Names are upper-cased and added once each; blank names are skipped.
                if( info != null && info.trim().length() > 0 &&
                    ! ( ci.addMappingFlds.contains( info.toUpperCase() ))) {
                    ci.addMappingFlds.add( info.toUpperCase() );
                }
            }
        }
        // Validation runs before the early return, so an invalid name fails even when nothing else
        // is needed.
        checkMappingFields( ci );

        if( ci.mappingFlds.size() == 0 && ci.addMappingFlds.size() == 0 )
            return;

        // Names are parsed before column security, which reads the field names the container
        // shows.
        parseContainerNames( ci );
        Exception accessEx = null;
        try {
            JetAcl ac = null;
            if (ds != null) {
            	ac = ds.getAcl();
            }

        	if( ac != null && ac.isValidCLS() ) {
                // With column security on, a missing user name, or a security context without one,
                // denies all columns.
                if( ( StringTools.nullOrAllSpaces( clsName )
                      || ( secCxt != null
                      && StringTools.nullOrAllSpaces( secCxt.getUserName() ) ) ) ) {
                        ci.doCLS = true;
                        ci.isDenyAll = true;
                } else {
                        PermissionManager mgr = null;
                        // Admin users get no permission manager, so their flags keep their
                        // defaults and nothing is denied.
                        if( secCxt == null ) {
                            if( !StringTools.nullOrAllSpaces( clsName ) &&
                                !ac.isAdminUser( clsName ) )
                                mgr = new PermissionManager( ac, clsName, securityData );
                        } else if( !ac.isAdmin( secCxt ) )
                            mgr = new PermissionManager( ac, secCxt );

                        if( mgr != null ) {
                            // Denied columns are fetched only when the user is neither allowed
                            // everything nor denied everything.
                            ci.isDenyAll = mgr.isDenyAllColumns();
                            if( ! (mgr.isAllowAllColumns() || ci.isDenyAll ))
                                ci.deniedFlds = mgr.getDeniedColumns( getDeniedFieldNames( dc ));
                            ci.doCLS = ( ci.deniedFlds.size() > 0
                                      || ci.isDenyAll ) && ! (mgr.isAllowAllColumns());
                        }
                    }
            }

        }catch (ACLException acle) {
            accessEx = acle;
        } catch (JPolicyLinkException e1) {
            accessEx = e1;
        } catch (JSecurityEntryException e2) {
            accessEx = e2;
        } catch (NotOwnerException e3) {
            accessEx = e3;
        } catch (JPermissionLinkException e4) {
            accessEx = e4;
        } finally {
            // A security failure is raised after the finally clause with the container's name.
            if (accessEx != null)
                throw new JRScheduleException( 225007, new String[] { dc.getInstName() }, accessEx );
        }
    }

    /**
     * Hands the container's names to a MappingFldsParseTool, kept on the info as parseEngine. It
     * moves the summary details the tool finds into fldSummaries and chartSummaries. Any formula
     * or name error from the tool ends the container with JRScheduleException naming it.
     */
    private void parseContainerNames( ContainerInfo ci ) throws JRScheduleException {
        JetRptDataContainer dc = ci.container;
        JetRptDataSet ds = ( JetRptDataSet ) ReportTools.getDataSet( dc );
        Hashtable summaryInfo = null;
        Exception excpt = null;
        try {
            MappingFldsParseTool tool = new MappingFldsParseTool( universe,
                                                       ci.dataSourceName,
                                                       ci.uQueryName,
                                                       ci.mappingFlds,
                                                       ci.groupParams,
                                                       ci.addMappingFlds,
                                                       ci.dataSetType );
            // Summaries defined by the user on a chart container are passed to the tool.
            if( dc instanceof JetRptChartPlatform ) {
                Vector vuser = ((JetRptChartPlatform)dc).getUserDefinedSummary();
                if( vuser != null && vuser.size() > 0 )
                    tool.setUsedDefinedFormula( vuser );
            }
            tool.setAllGroupParams(getGroupParams());
            tool.setDynamicSummary( ci.htDynamicSummary  );
            ci.parseEngine = tool;
            // For HDS data sets, formula where-clauses go to the tool, and each field name,
            // upper-cased, is mapped to its branch.
            if (ci.dataSetType == ContainerInfo.DATASET_HDS
                && ds instanceof JetRptHDSDataSet) {
                JetRptHDSDataSet hds = ( JetRptHDSDataSet ) ds;
                Hashtable formulawheres;
                if ( (formulawheres = hds.getFormulaWheres()) != null
                    && formulawheres.size() > 0)
                    ci.parseEngine.setFormulaWhere(
                        formulawheres);

                Hashtable fields = hds.getFields();
                if (fields != null && fields.size() > 0) {
                    ci.fldToBranch = new Hashtable();
                    for (Enumeration fs = fields.keys(); fs.hasMoreElements(); )
                    {
                        String key = ( String ) fs.nextElement();
                        Object val = fields.get(key);
                        ci.fldToBranch.put(key.toUpperCase(), val);
                    }
                }
            }
            ci.parseEngine.initialize();
            MappingFieldContainer mfc = this.rptViewCenter.getMappingFieldContainer(
                dc.getInstName());
            // One MappingFieldContainer per container name is kept in the view center and reused
            // on later parses.
            if (mfc == null) {
                mfc = new MappingFieldContainer();
                this.rptViewCenter.setMappingFieldContainer( dc.getInstName(), mfc);
            }

            if (ci.parseEngine != null)
                mfc.setParamBuff(ci.parseEngine.paramsBuff);
            summaryInfo = ci.parseEngine.getSummaryInfo();
            // A DB field whose runtime column name is a summary gets its details in fldSummaries.
            // Each chart axis keeps only the value names that are summaries. The per-container
            // tables are then cleared.
            if( summaryInfo != null ) {
                String sumNameTmp = null;

                Hashtable hzSum = ci.getFldSummaryInfo();

				if( hzSum != null ){
					Enumeration fields;
					JetRptDBField dbfield;
					for( fields = hzSum.keys(); fields.hasMoreElements(); ){
						dbfield = (JetRptDBField)fields.nextElement();
						sumNameTmp = (String)hzSum.get( dbfield );
						if( summaryInfo.containsKey(sumNameTmp) ){
                            Hashtable summaryInfoData = toSummaryInfo( summaryInfo.get( sumNameTmp ) );
                            fldSummaries.put( dbfield, summaryInfoData );
						}
					}
					hzSum.clear();
					ci.setFldSummaryInfo( null );
				}
				Hashtable chzSummary = ci.getChartSummaryInfo();
				if( chzSummary != null ){
					Hashtable sTmp = null, chartSum = null;
					Vector summNames = null, summValues = null;
					Enumeration platForms, sumNames;
					JetRptChartPlatform chartP;
					Object key;
					Hashtable filtered;
                    for( platForms = chzSummary.keys(); platForms.hasMoreElements(); ) {
						chartP = (JetRptChartPlatform)platForms.nextElement();
						sTmp = (Hashtable)chzSummary.get( chartP );
						filtered = new Hashtable();
						for( sumNames = sTmp.keys(); sumNames.hasMoreElements();){
							key = sumNames.nextElement();
							summNames = (Vector)sTmp.get( key );
							summValues = new Vector();
							for(int i = 0; i < summNames.size(); i ++ ){
								sumNameTmp = (String)summNames.elementAt( i );
								if( summaryInfo.containsKey( sumNameTmp ) ){
									chartSum = toSummaryInfo( summaryInfo.get( sumNameTmp ) );
									summValues.addElement( chartSum );
								}
							}
							summNames.clear();
							// An axis with no summaries is left out, and a chart with none is left
							// out of chartSummaries.
							if( summValues.size() > 0 )
								filtered.put( key, summValues);
						}
						sTmp.clear();

                        if( filtered.size() > 0 ) {
                            chartSummaries.put( chartP, filtered );
                        }
                    }
                    chzSummary.clear();
                    ci.setChartSummaryInfo( null );
                }
				summaryInfo.clear();
				// The tool's summary table is released once copied.
				ci.parseEngine.setSummaryInfo( null );
			}
        } catch( CannotFindEntity cae ) {
            excpt = cae;
        } catch( CannotFindFrmlRefFld ce ) {
            excpt = ce;
        } catch( FormulaHasGrammarError fh ) {
            excpt = fh;
        } catch( CannotUseGlobalVarInFrmlWhere cl ) {
            excpt = cl;
        } catch( FormulaRingException fr ) {
            excpt = fr;
        } catch( ParseFormulaFailedException fe ) {
            excpt = fe;
        } catch( QueryWhereFormulaGrammarError qe ) {
            excpt = qe;
        } catch( FldNotFoundInQuery se ) {
            excpt = se;
        } catch( SubLinkError se ) {
            excpt = se;
        } catch (FormulaSyntaxErrorException e) {
            excpt = e;
        } finally {
            if( excpt != null ) {
                throw new JRScheduleException( 225011,
                                               new String[] { dc.
                                               getInstName() },
                                               excpt );
            }
        }
    }

    /**
     * Flattens a summary into a table with keys 0 field, 1 function, 2 group-by and 3
     * special-function key. A measure fills keys 0 to 2 and leaves key 3 empty. Any other object
     * gives four empty strings.
     */
    private Hashtable toSummaryInfo(Object obj) {
        String fld = "";
        String fun = "";
        String groupBy = "";
        String specialF = "";
        JetUSummary sum = null;
        if( obj instanceof JetUSummary ){
            sum = ( JetUSummary )obj;
            fld = sum.getFieldName();
            fun = sum.getFunction();
            groupBy = sum.getGroupByFld();
            specialF = sum.getSpecFuncKey();
        } else if (obj instanceof MeasureInfo) {
            MeasureInfo mf = (MeasureInfo) obj;
            fld = mf.getRefMappingName();
            fun = mf.getAggFunction();
            groupBy = mf.getAggFunction();
        }
        Hashtable summaryInfo = new Hashtable();
        summaryInfo.put( new Integer( 0 ), fld );
        summaryInfo.put( new Integer( 1 ), fun );
        summaryInfo.put( new Integer( 2 ), groupBy );
        summaryInfo.put( new Integer( 3 ), specialF );

        return summaryInfo;
    }

    /**
     * Gives no names in this class, so report-filter names come only from the parent container.
     */
    protected Vector parseRptFilter(JetRptDataContainer dc) {
        return null;
    }

    /**
     * Records, for one filter kind, the names the container's filter uses, merged with the
     * parent's names when the container inherits data. The filter container is created once per
     * ContainerInfo.
     */
    protected void collectMappingNameInFilter( ContainerInfo ci, int flag ){
        RptFilterInfoContainer filterInfoContainer = ci.getFilterContainer();
        if( filterInfoContainer == null ){
            filterInfoContainer  = new RptFilterInfoContainer();
            ci.setFilterContainer( filterInfoContainer );
        }
        filterInfoContainer.createFilterInfo( flag );
        Vector mappingInfo = findFilterMappingNames( ci, flag );
        String[] names = mappingInfo == null? null: ( String[] )mappingInfo.toArray( new String[0] );
        filterInfoContainer.setMappingNames( flag, names );
    }

	private Vector findFilterMappingNames( ContainerInfo ci, int flag ){
		JetRptDataContainer dc = ci.getContainer();
		Vector ret = null;

		// Report filters are skipped for sub-report engines.
		if( flag == RptFilterInfoContainer.TYPE_REPORT_FILTER && !(this instanceof JSubReportEngine) ) {
			ret = parseRptFilter( dc );
		} else if( flag == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION ){
            List list = ReportTools.getDataContainerLogic( dc ).getUsedMappingNamesInIExpression( dc );
            if( list != null && list.size() > 0 ){
                ret = new Vector();
                ret.addAll(list);
            }
		}else if( flag == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL ){
            List exData = ReportTools.getDataContainerLogic( dc ).getUsedMappingNamesInDrillIExpression( dc );
        	if( exData != null && exData.size() > 0 ){
        		ret = new Vector();
        		ret.addAll( exData );
        	}
        } else if( flag == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK ){
            // Sub-link names are the sub columns gathered in collectContainerInfo.
            ret = ci.getSubCols();
        } else if( flag == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER ){
        	if( ReportTools.supportBrowseAction(dc) ){
	                List exData = ObjectLogicFactory.getDataContainerLogic().getUsedMappingNamesInBrowserIExpression( dc );
	                if( exData != null )
	                    ret = new Vector( exData );
        	}
        }
        String[] names = null;
        // A data-inheriting container also inherits its parent's names of the same kind. For
        // example, own ["A"] and parent ["A", "B"] are merged, assuming Tools.merge drops
        // duplicates.
        if( dc.dataInherit.get() ){
        	JetRptDataContainer pDc = ci.getParentContainer();
        	if( pDc != null ){
        		// This cast requires this object to be a JReportEngine.
        		ContainerInfo pInfo = ( ( JReportEngine )this ).getContainerInfo( pDc.getInstName() );
        		if( pInfo != null )
        			names = pInfo.getMappingNameInFilter( flag );
        	}
        }

        if( ret != null ){
            if( names != null )
            	Tools.merge( ret, Tools.toVector( names ) );
        }else
        	ret = Tools.toVector( names );

        return ret;
    }


    /**
     * Resolves a name for its side effects on ci; no business-view lookup is made.
     */
    private final String compressMappingName( JetObject obj, String fld,
                                              ContainerInfo ci )
        throws UserException {
        return formatMappingName( obj, fld, ci, false );
    }

    private final String formatMappingName( JetObject obj, String fld,
                                              ContainerInfo ci,
                                              boolean blNeeded )
        throws UserException {
        return resolveMappingName( obj, fld, ci, blNeeded, null );
    }


    /**
     * Turns a field name into the name the query must provide and records it in ci.mappingFlds.
     * Formulas and summaries are also tied to the section or chart group that computes them. A
     * dynamic summary gets the owner's name appended, and a crosstab's cube-able flag is cleared
     * unless the name comes from a header column or aggregate field. Blank names come back
     * unchanged.
     */
    private final String resolveMappingName( JetObject obj, String fld,
                                            ContainerInfo ci,
                                            boolean blNeeded, String referFieldName)
      throws UserException {
    if (fld == null || fld.trim().length() <= 0)
        return fld;

    // An earlier suffix is removed first, so resolving "AMT@_@G1" again gives the same result as
    // resolving "AMT".
    int idx = fld.indexOf(RuntimeColName_DELIMITER);
    if (idx > 0)
        fld = fld.substring(0, idx);

    // Without a report object only the plain name is recorded, with no formula section.
    if (obj != null && obj instanceof JetRptObject) {
    	boolean bSummary = false;
        JetUResourceEntity mapField = null;
        Object objFld = getResourceEntity(ci, fld, blNeeded);
        if (objFld instanceof BLNode) {
        	BLNode node = (BLNode)objFld;
        	int type = node.getElementType();
        	// BL element types 7 and 4 are replaced by their reference mapping names.
        	if(type == 7 || type == 4 ){
        		DataElementInfo dEI = (DataElementInfo)node;
    	        fld = dEI.getRefMappingName().toUpperCase();

    	        objFld = getResourceEntity(ci, fld, false);
        	}
            else if (type == 5) {
                // A type-5 BL node on a crosstab aggregate sets the aggregate's runtime field and
                // function from the measure. On any other object it is treated as a summary.
                if (obj instanceof JetRptCTAggInfo) {
                    MeasureInfo mf = (MeasureInfo) node;
                    fld = mf.getRefMappingName().toUpperCase();

                    objFld = getResourceEntity(ci, fld, false);
                    setRuntimeColumnName((JetRptCTAggInfo) obj, fld);

                    String temp = mf.getAggFunction();
                    if (((JetRptCTAggInfo) obj).aggFunc != null &&
                        !((JetRptCTAggInfo) obj).aggFunc.get().equals(temp)) {
                        ( (JetRptCTAggInfo) obj).aggFunc.set(temp);
                    } else {
                        ( (JetRptCTAggInfo) obj).sNFunction = temp;
                    }
                } else {
                    bSummary = true;
                }
            }
        }

    	if( objFld instanceof JetUResourceEntity ){
    		mapField = (JetUResourceEntity)objFld;
    	}

        JetRptSection hdSec = null, ftSec = null;
        // For a section object, record locations 1 and 2 pick the first header or footer of its
        // page.
        if( ci.container instanceof JetRptSectionObject ) {
            JetRptSectionObject secObj = ( JetRptSectionObject )ci.container;
            JetRptPagePanel pageP = secObj.getPage();
            Vector hds = pageP.getHeaders();
            if( hds.size() > 0 )
                hdSec = ( JetRptSection )hds.firstElement();
            Vector fts = pageP.getFooters();
            if( fts.size() > 0 )
                ftSec = ( JetRptSection )fts.firstElement();
        }

    	if( ( mapField instanceof JetUFormula || mapField instanceof JetUFmlQueryField ) || bSummary ) {
    		JetRptSection sec;
            boolean useDynamicSummary = ReportTools.isUseDynamicSummary( ( JetUFormulaInterface )mapField )  || bSummary;
            int recordLocation = -1;
            // Charts always use their enclosing section; other templates may choose header (1) or
            // footer (2).
            if( ( obj instanceof JRObjectTemplate )
                && ! (obj instanceof JetRptChartPlatform ))
                recordLocation = ( ( JRObjectTemplate )obj ).
                    iNRecordLocation;

            switch (recordLocation) {
                case 1:
                    sec = hdSec;
                    break;
                case 2:
                    sec = ftSec;
                    break;
                default:
                    sec = getSectionByObject( obj );
            }

            if( useDynamicSummary ) {
                String strName = "";
                // The suffix is the instance name of the section's parent, or the object's own
                // name when there is no section.
                if( sec != null )
                    strName = ( ( JetObject ) sec.getParent() ).getInstName();
                else
                    strName = obj.getInstName();

                fld = fld + RuntimeColName_DELIMITER + strName; 
                fld = fld.toUpperCase();

                if (ci.htDynamicSummary == null)
                    ci.htDynamicSummary = new Hashtable();
                ci.htDynamicSummary.put( fld, objFld );
            }
            // Everything except summaries shown in a chart is tied to its section, or to the
            // container when there is none.
            if( (!(mapField instanceof JetUSummary) && !bSummary) || !( obj instanceof JetRptChartPlatform ) ) {
                if( sec != null ) {
                	addFormulaSection( fld, sec, ci );
                }
                else {
                    if( ci.fmlWithoutSec == null )
                        ci.fmlWithoutSec = new Hashtable();
                    ci.fmlWithoutSec.put( fld, ci.getContainer());
                }
            } else {
                JetRptChartPlatform chart = ( JetRptChartPlatform )obj;
                ChartDefinition cd = chart.getChartDefinition();
                String series = cd.getSeries();
                String category = cd.getCategory();
                GroupStructionInfo grp = null;
                int chartLevel = 0;
                if( useDynamicSummary ) {
                    // The summary's group-by must be an integer. Negative values are rejected and
                    // values above 2 count as 2, so "3" gives level 2 and "X" throws
                    // UserException.
                    if( mapField instanceof JetUSummary ) {
                        String summaryKey = ( ( JetUSummary )mapField ).getGroupByFld();
                        try {
                            int level = Integer.parseInt( summaryKey );
                            if( level < 0 )
                                throw new UserException( 225029,
                                    new String[] {
                                    fld, "To go up the step of dynamic summary can not be used in chart." },
                                    null );
                            level = Math.abs( level );
                            if( level > 2 )
                                level = 2;
                            chartLevel = level;

                        } catch (NumberFormatException fe) {
                            throw new UserException( 225029,
                                                     new String[] {
                                                     fld, " Group by value error. It is not integer value for dynamic summary." },
                                                     null );
                        }
                    } else {
                        chartLevel = 0;
                    }
                } else {
                    // Without dynamic summary the level is 0 when the chart's level flag is set, 1
                    // for a non-detail chart with only a category, and 2 otherwise.
                    if( chart.level.get() )
                        chartLevel = 0;
                    else if( ( !cd.isDetail() ) && series == null  && category != null )
                        chartLevel = 1;
                    else
                        chartLevel = 2;
                }

                // A chart that does not own the container uses the header of the group level or
                // two levels below its section. Parallel group panels stop that descent.
                if( !ci.container.getInstName().equals( chart.getInstName() ) ) {
                    JetRptBreakContainer breakPage = null;

                    if( chartLevel != 0 && sec != null && ! ( cd.isDetail() ) ) {
                        JetObject secInner = ( JetObject )sec.getParent();
                        if( secInner instanceof JetRptBreakContainer )
                            breakPage = ( JetRptBreakContainer )secInner;
                        else if( secInner instanceof JetRptSectionObject )
                            breakPage = ( ( JetRptSectionObject )secInner ).
                                getPage();
                    }
                    if( breakPage != null && !( breakPage instanceof JetRptParallelGroupPanel ) ) {
                        JetRptBreakContainer container = breakPage.nextBreakContainer();
                        if( chartLevel == 1 ) {
                            if( container != null && !( container instanceof JetRptParallelGroupPanel ) ) {
                                Vector headers = container.getHeaders();
                                if( headers != null && headers.size() > 0 )
                                    sec = ( JetRptSection )headers.elementAt( 0 );
                            }
                        }else{
                            if( container != null && !( container instanceof JetRptParallelGroupPanel ) )
                                container = container.nextBreakContainer();
                            if( container != null && !( container instanceof JetRptParallelGroupPanel ) ) {
                                Vector headers = container.getHeaders();
                                if( headers != null && headers.size() > 0 )
                                    sec = ( JetRptSection )headers.elementAt( 0 );
                            }
                        }
                    }
                    if( sec != null )
                        addFormulaSection( fld, sec, ci );
                } else {

                    // A chart that owns the container ties the summary to the deepest group of its
                    // structure, for example category under series.
                    grp = ci.getGroupInfo();
					if( grp != null ){
	                    for( ;grp != null; ){
	                        if( grp.getChild() == null )
	                            break;
	                        grp = grp.getChild();
	                    }
	                    if( ci.fmlWithoutSec == null )
	                        ci.fmlWithoutSec = new Hashtable();
	                    ci.fmlWithoutSec.put( fld, grp );
                    }
                }
            } // else
        } // ( mapField instanceof JetUFormula )
    }
    // Every resolved name is recorded once, with or without an object.
    if( !ci.mappingFlds.contains( fld ) ) {
        ci.mappingFlds.addElement( fld );
    }
    // Any name not from a crosstab header ColumnName or aggregate RelativeField turns cube mode
    // off, including every call made without referFieldName.
    if( ci.isCubeAble() ) {
        if( referFieldName != null ) {
        	if (!(obj instanceof JetRptCTHdDBField) || !referFieldName.endsWith( "ColumnName")) {
        		if (!(obj instanceof JetRptCTAggInfo) || !referFieldName.endsWith( "RelativeField")) {
        			ci.setCubeAble( false );
        		}
        	}
        } else
            ci.setCubeAble( false );
    }
    return fld;
}

    /**
     * Adds the upper-cased delimiter suffix only for dynamic-summary formulas. For example,
     * ("AMT", such a formula, "grp1") gives "AMT@_@GRP1". Otherwise fld is returned unchanged.
     */
    protected String getRuntimeColumnName( String fld,
        JetUFormulaInterface field,
        String idx){
        String ret = fld;
        if (field != null && ReportTools.isUseDynamicSummary( field ) )
        {
            ret = ret + RuntimeColName_DELIMITER + idx.toUpperCase();
            ret = ret.toUpperCase();
        }
        return ret;
    }

    /**
     * Writes a resolved name to a DB field's runtime column, a bound property, or a crosstab
     * aggregate's field. It does so only when the name differs ignoring case, and other objects
     * are ignored.
     */
    protected synchronized void setRuntimeColumnName( Object objInfo,
        String newName ){
        String flag = "";
        if( objInfo instanceof JetRptDBField) {
            JetRptDBField dbfld = ( JetRptDBField )objInfo;
            if( ! ( dbfld.runtimeColumnName.get().equalsIgnoreCase( newName ) ) )
                dbfld.runtimeColumnName.set( newName );

        } else if(  objInfo instanceof JetProperty ){
            JetProperty p = ( JetProperty )objInfo;
            String chgByObj = ( ( String )p.getChangeByObject() );
            if( ! ( chgByObj.equalsIgnoreCase( newName ) ) )
                p.setChangeByObject(  newName  );
        }else if( objInfo instanceof JetRptCTAggInfo ){
            JetRptCTAggInfo aggInfo = ( JetRptCTAggInfo )objInfo;
            if( ! ( aggInfo.getBasedField().equalsIgnoreCase( newName ) ) )
                aggInfo.setBasedField( newName );
        }
    }

    /**
     * Climbs from obj to the nearest section, break container or column. It stops early at a data
     * container with its own data. A section is returned as is, a break container gives its first
     * header, and anything else gives null.
     */
    protected JetRptSection getSectionByObject( JetObject obj ){
        JetRptSection ret = null;
        boolean isNear = true;
        JetObject parent = obj;
        while( parent != null && ! (parent instanceof JetRptSection ) &&
               ! (parent instanceof JetRptBreakContainer ) &&
               ! (parent instanceof JetRptColumn ) && isNear ){
            parent = ( JetObject )parent.getParent();
            if( parent instanceof JetRptDataContainer && !(parent instanceof JetRptSection ) &&
                !( ( JetRptDataContainer )parent).dataInherit.get())
                isNear = false;
        }
        if( parent != null ){
            if( parent instanceof JetRptSection )
                ret = ( JetRptSection )parent;
            else if( parent instanceof JetRptBreakContainer ){
                JetRptBreakContainer bc = ( JetRptBreakContainer )parent;
                Vector headers = bc.getHeaders();
                if ( headers != null && headers.size() > 0  )
                    ret = (JetRptSection)headers.elementAt( 0 );
            } else if( parent instanceof JetRptColumn ){
                ret = null;
            }
        }
        return ret;
    }
    
    /**
     * Climbs to the first data container that is not a section and returns the query container
     * serving it, or null.
     */
    protected JetRptDataContainer getContainerByObject(JetObject obj ){
        JetRptDataContainer ret = null;
        boolean isNear = true;
        JetObject parent = obj;
        while( parent != null && ( ! (parent instanceof JetRptDataContainer )
        	|| parent instanceof JetRptSection)){
            parent = ( JetObject )parent.getParent();
        }
        if( parent != null ){
            ret = findQueryContainer( (JetRptDataContainer)parent, false );
        }
        return ret;
    }

    /**
     * Stores one section directly and turns the entry into a Vector when a second arrives. For
     * example, A then B for "AMT" gives [A, B]. The same section may be added twice.
     */
    private final void addFormulaSection( String name, JetRptSection sec,
                                          ContainerInfo ci ) {
        Object old = ci.formulaToSection.get( name );
        if( old == null )
            ci.formulaToSection.put( name, sec );
        else{
            Vector vSec = null;
            if( !( old instanceof Vector) ){
                vSec = new Vector();
                ci.formulaToSection.put( name, vSec );
                vSec.addElement( old );
            }else
                vSec = ( Vector )old;

            vSec.addElement( sec );
        }
    }


    /** Looks up the resource entity of a field in the container's data source and query. */
    protected Object getResourceEntity(ContainerInfo ci, String fieldName) {
		return getResourceEntity(ci, fieldName, false);
	}

    /**
     * Containers of unknown data set type never resolve names. bl selects business-view lookup.
     */
    protected Object getResourceEntity(ContainerInfo ci, String fieldName, boolean bl) {
        Object ret = null;
        if( ci.dataSetType != ContainerInfo.DATASET_UNKNOWN )
        	return ReportTools.getResourceEntity(universe, ci.dataSourceName, ci.uQueryName, fieldName, ci.getBLName(), bl);
        return ret;
    }

    protected String[] getAllDataContainerNodes(){
        return this.rptViewCenter.getAllDataContainerNames();
    }

    /**
     * Array positions follow the node names; entries whose node or info is missing stay null.
     */
    protected JetRptDataContainer[] getAllDataContainerInCenter(){
    	String[] dcNodeNames = getAllDataContainerNodes();
    	JetRptDataContainer[] dcs = new JetRptDataContainer[dcNodeNames==null? 0:dcNodeNames.length];
    	for(int i =0;i<dcNodeNames.length; i++){
    		String instName = dcNodeNames[i];
    		if(rptViewCenter.containDataContainer( instName ) ){
    			if(rptViewCenter.getContainerInfo(instName) != null){
    				dcs[i] = rptViewCenter.getContainerInfo(instName).container;
    			}
    		}
    	}
    	return dcs;
    }

    /**
     * Loads the compiled Java formulas of a data source. A failure of any kind, or a null result,
     * becomes JRScheduleException with the cause. parseContainer ignores the returned object and
     * only records the source as loaded.
     */
    protected JavaFormula loadJavaFormula( String dsName )
        throws JRScheduleException {

        long tst = 0;
        if( JRLog.isTrace(5) )
            tst = System.currentTimeMillis();

        JavaFormula ret = null;
        Throwable th = null;
        try {
            ret = universe.loadJavaFormula( dsName );

        } catch( GenerateFormulasCodeException ge){
            th = ge;
        }catch ( ReadFailureException re ) {
            th = re;
        } catch( ClassNotFoundException ce ) {
            th = ce;
        } catch( FileNotFoundException fe ) {
            th = fe;
        } catch( IOException ie ) {
            th = ie;
        } catch( InstantiationException ine ) {
            th = ine;
        } catch( IllegalAccessException ilae ) {
            th = ilae;
        } catch( LoadJavaFormulaException le ) {
            th = le;
        }catch( Throwable t ){
            th = t;
        } finally {
            if( ret == null )
                throw new JRScheduleException( 225010,
                                               new String[] {
                                               dsName },
                                               th );
        }
        if( JRLog.isTrace(5) ) {
            String engineName = this.name();
            long ted = System.currentTimeMillis();
            JRLog.trace(5, engineName + ", rptEngine load JavaFormula for dataSource: " + dsName + ", [ELAPSED]: " + new Long(ted - tst).toString() + " ms." );
        }
        return ret;
    }

    BLNode getBLNodeByName( ContainerInfo ci, String name ){
        return ReportTools.getBLNode(universe, ci.dataSourceName, ci.uQueryName, ci.blName, name);

    }
	
	public JetUUniverse getUniverse()
	{
		return universe;
	}

	/**
	 * Prefix used in trace messages; setNameInfo ignores null.
	 */
	private String nameInfo = "JEngineInitializer: ";
	protected void setNameInfo(String s)
	{
		if (s != null)
			nameInfo = s;
	}
	String name()
	{
		return nameInfo;
	}
}
