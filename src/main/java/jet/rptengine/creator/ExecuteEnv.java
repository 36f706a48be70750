/*
 * Holds the per-run state that report creators share, and routes their requests to the
 * JReportEngine and its JCommunicator: page-panel nesting, group-tree fetches, page-level formula
 * evaluation, TOC node building, column-level security lookups and suppression checks. The formula
 * paths all follow the same steps. They gather formulas from a container queue and/or a section
 * queue, keeping only the first formula per name. They wrap the record in a RecordWithoutBuffer
 * that adds those columns, fill the JavaFormula system variables, and then run the formulas while
 * holding a lock on that JavaFormula. Most methods dereference engine, so setRptEngine must run
 * first, and startANewPageContext needs a panel already pushed.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.datastream.DSContainer;
import jet.datastream.DSSubStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptPagePanel;
import jet.report.JetRptRectangle;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubReport;
import jet.report.JetRptTable;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.RecordWithoutBuffer;
import jet.rptengine.SectionPanelCreator;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SubReportLayoutManager;
import jet.rptengine.util.CLSInfo;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.table.TableCreator;
import jet.util.EngineErrorListener;

/**
 * Instances are created by the no-argument constructor or copied from a parent env. A copy
 * inherits the page mode, demand page, root body creator, report creator, listener and precision
 * settings. It does not inherit the engine, the page-panel stack or the caches.
 */
public class ExecuteEnv {

	public static final int NO_BRANCH = -1;
	public JReportEngine engine;
	/**
	 * Used as a stack: the last element is the top panel read by getTopPagePanel and
	 * startANewPageContext.
	 */
	private ArrayList pagePanels = new ArrayList();
	/**
	 * Shared by reference with envs copied from this one; startANewPageContext resets its page
	 * info.
	 */
	public ReportBodyCreator _rootBodyCreator;
	private ReportCreator reportCreator;
	
	private boolean logicPage = false;	
	/**
	 * Evaluates template properties against a record; used for TOC anchors, suppression, CLS
	 * checks and X/Y positions.
	 */
	RunTimeTools runTimeTools = new RunTimeTools();
	
	/**
	 * Caches CLSInfo per data container. Entries are built lazily by createCLSInfo and dropped one
	 * at a time by removeCLSInfo.
	 */
	Hashtable clsInfoMap = new Hashtable();
	
	//for demand
	private volatile int demandPageNum = 1;
	/**
	 * Copied into child envs by both copy constructors.
	 */
	private boolean onDemand;
	
	//for demand, dhtml
	private boolean dhtmlPipeLine; 
	
	/**
	 * Volatile so a write from another thread is seen by beSotpping. Copies take the value at
	 * construction, so a later setStopFlag on the parent does not reach them.
	 */
	private volatile boolean stopFlag = false;
	//a flag to indicate if the report has to be localized
	private boolean needNLS = false;
	
	static JetRptDataContainer totalFetchedRecords = null;
	static int totalRecords = 0;

	/**
	 * Set only by the two-argument constructor; null in envs built any other way.
	 */
	private JetRptDataContainer currentContainer;
	
	private boolean noRecord = false;
	
	/**
	 * When non-null, it receives noteError for JRScheduleExceptions caught in getGroupQueryId and
	 * fillFormulaSystemVars; when null, those errors are only logged.
	 */
	private EngineErrorListener	rptListener	= null;
	
	/**
	 * Created on the first addSecRemoveChilders call and set back to null by
	 * clearSecRemoveChiders.
	 */
	private List secRemoveChilders = null;
	private boolean highPrecision = true;
	
	/**
	 * Stays -1 until setCurrentQueryID is called.
	 */
	private int currentQueryId = -1;
	
	/**
	 * Builds a child env that inherits the parent's settings and listener and is bound to the
	 * given container. The engine stays null until setRptEngine is called, and the page stack, CLS
	 * cache and completed-container list start empty.
	 */
	public ExecuteEnv(ExecuteEnv env, JetRptDataContainer container) {
		super();
		logicPage = env.logicPage;
		demandPageNum  = env.demandPageNum;
		_rootBodyCreator = env._rootBodyCreator;
		reportCreator = env.reportCreator;
		onDemand = env.onDemand;
		dhtmlPipeLine = env.dhtmlPipeLine;
		this.stopFlag = env.stopFlag;
		this.rptListener = env.rptListener;
		this.highPrecision = env.highPrecision;
		this.currentContainer = container;
	}
	
	/**
	 * Same as the two-argument form, but currentContainer stays null.
	 */
	public ExecuteEnv(ExecuteEnv env) {
		super();
		logicPage = env.logicPage;
		demandPageNum = env.demandPageNum; 
		_rootBodyCreator = env._rootBodyCreator;
		reportCreator = env.reportCreator;
		onDemand = env.onDemand;
		dhtmlPipeLine = env.dhtmlPipeLine;
		this.stopFlag = env.stopFlag;
		this.rptListener = env.rptListener;
		this.highPrecision = env.highPrecision;
	}
	
	/**
	 * Constructor for ExecuteEnv.
	 */
	public ExecuteEnv() {
		super();		
		initFields();
	}    

	private void initFields() { 
	}    

	/**
	 * Cell names whose values are picture paths. The list is null until the first addFormulaName
	 * call and is consumed by addPicNames.
	 */
	private Vector formulaNames = null;
	/**add string formulas for getting picture paths **/
	public void addFormulaName(String name){
		if(null == formulaNames){
			formulaNames = new Vector();
		}
		formulaNames.addElement(name);
	}
	/**add picture paths**/
	public void addPicNames(JRecord rec){
		// With no names registered, nothing is sent to the communicator.
		if(null == formulaNames){
			return;
		}
		
		JCommunicator communicator = (JCommunicator)engine.getCommunicator();	
		String name= null;
		int size = formulaNames.size();
		DbValue vale = null;
		for(int i=0;i<size;++i){
			name = (String)formulaNames.elementAt(i);
			vale = rec.getCell(name);
			// Null cells and cells holding a null value are skipped. For example, with names [a,
			// b] and cell a null, only b's value is registered.
			if(vale==null||vale.isNull())
				continue;
			communicator.addPicName(vale.toString());
		}
		// Clearing the list means a second addPicNames call sends nothing until new names are
		// added.
		formulaNames = null;
	}
	/**add picture paths**/
	public void addPicName(String name){
		((JCommunicator)engine.getCommunicator()).addPicName(name);
		return ;
	}
	
	/**
	 * Starts true and is set to false for good once loadParamValues sees a null name list. From
	 * then on, getParameterKey requests keys without registering a group.
	 */
	boolean addParameterGroup = true;
	/**
	 * Accumulates across calls and is never reset here, so a group registered later also carries
	 * the names loaded for earlier containers.
	 */
	private Properties paramValues = null;
	/**get a parameter key for each parameter group **/
	public int getParameterKey(JetRptDataContainer container){
		// The flag passed to getParameterKey is the one just updated by loadParamValues, so a
		// container with no parameters switches off group registration for this and every later
		// call.
		loadParamValues(container);
		int key =((JCommunicator)engine.getCommunicator()).getParameterKey(addParameterGroup);
		if(addParameterGroup) {
			((JCommunicator)engine.getCommunicator()).addParameterGroup(key, paramValues);
		}
		return key;			
	}
	/**will not create parameterKey if the whole parameter array is null**/
	private void loadParamValues(JetRptDataContainer container){		
		String[] paramNames = engine.getParamNameList(container);
		String name = null;
		String value = null;
		if(paramNames!=null){
			for(int i =0;i<paramNames.length;++i){
				name = paramNames[i];
				// The value is stored as its toString form.
				value = engine.getParameter(name).getValue().toString();
				if( null == paramValues){
					paramValues = new Properties();
				}							
				// The first value seen for a name wins; a later container cannot overwrite it.
				if(!paramValues.containsKey(name)){
					paramValues.setProperty(name, value);
				}
			}				
		} else {
			addParameterGroup = false;	
		}
	}
	
	/**
	 * Returns the currentDataContainer.
	 * @return JetRptDataContainer
	 */
	public JetRptDataContainer getCurrentDataContainer() {
		return currentContainer;
	}

	public void pushPagePanel(JetRptPagePanel pageBody)
		throws
			UserException,
			DSException,
			JRStopEngineException,
			JRScheduleException {
		pagePanels.add(pageBody);
	}
	
	
	public void popPagePanel()throws UserException {
		// Popping an empty stack throws a UserException that carries the current size (0).
		if (pagePanels.size() < 1)
			throw new UserException(300004, new Object[] {new Integer(pagePanels.size())}, null);
		pagePanels.remove(pagePanels.size()-1);
	}
	
	public int getPageContextSize() {
		return pagePanels.size();
	}
	
	/**
	 * 
	 * provide a new page area, reset the current page area.
	 */
	public void startANewPageContext() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		// Requires at least one pushed panel; with an empty stack, get(-1) throws
		// IndexOutOfBoundsException. The current page takes the panel's unit bounds as its page
		// area and the client bounds as its printable area before the root creator re-reads the
		// page info.
		JetRptPagePanel pnp = (JetRptPagePanel)pagePanels.get(pagePanels.size()-1);
		
		((JCommunicator)engine.getCommunicator()).getCurPage().setPageArea(pnp.getUnitBounds());
		((JCommunicator)engine.getCommunicator()).getCurPage().setPrintableArea(pnp.getUnitClientBounds());
		_rootBodyCreator.initialPageInfo();		
	}
	
	public void setRptEngine(JReportEngine aEngine) {
		engine = aEngine;
	}
	
	public boolean isVerticalReport() {
		// Returns a constant true, whatever the report layout.
		return true;
	}
	
	public void setRootCreator(ReportBodyCreator aRootCreator) {
		_rootBodyCreator = aRootCreator;
	}
	
	public JetRptPagePanel getTopPagePanel() {
		// Returns null on an empty stack instead of throwing.
		if (pagePanels.size() > 0)
			return (JetRptPagePanel) pagePanels.get(pagePanels.size()-1);
		else
			return null;
	}
    
	/**
	 * get the query Id from the datacontainer
	 */
	public int getGroupQueryId(JetRptDataContainer dataContainer) throws JRScheduleException, JRStopEngineException {
		JRLog.indent("getGroupQueryId");
		int result = 0;
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, 5300004, dataContainer); 
		}
		
		// A sub-report engine resolves query ids through its parent report engine. On failure that
		// branch only logs, while the main-engine branch also notifies the listener.
		if(engine instanceof JSubReportEngine) {
			try {
				result = ((JSubReportEngine)engine).getReportEngine().getQueryId(dataContainer);
			} catch(JRScheduleException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
			}
		} else {
			try {
				result = engine.getQueryId(dataContainer);
			} catch(JRScheduleException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
				if(rptListener != null)
					rptListener.noteError(Thread.currentThread(), e, 0, e.getMessage());
			}
		}
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, 5300005, dataContainer); 
		}
		JRLog.deIndent("getGroupQueryId");
		// Stays 0 when getQueryId throws a JRScheduleException.
		return result;
	}
	/**
	 * put the Record into the recordMap
	 */
	public void addRecordItemInRecMap(String tag,Record rec) {
		((JCommunicator)engine.getCommunicator()).addItemInRecMap(tag, rec);
	}
	
	public Record getRecord(String tag) {
		// The communicator's record map is keyed by tag; the result is cast to Record.
		return (Record)((JCommunicator)engine.getCommunicator()).getRecord(tag);
	}
	
	
    
	/**
	 * Returns the first record of the data container's group tree, or a fake record if there is none.
	 */
	public JRecord getRecord(LayoutManager layoutManager, JetRptDataContainer dataContainer) throws JRScheduleException, JRStopEngineException {
		// A container that inherits data reads its parent's current record from the layout
		// manager, with no fetch.
		if(dataContainer.dataInherit.get()) {
			return layoutManager.getCurrentRecord();
		}
		
		Group tree = null;
		JRecord record = null;
		// Passes no link container and isDetail=false, so a container with its own query is
		// fetched with the full group tree.
		tree = getGroupTree(dataContainer, false, null, layoutManager);
		if(tree!=null){
			JDbBufferCursor cursor = tree.getDbBuffer();
			try {
				record = cursor.createRecord();
			} catch (DSException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
			}
			// Positions the record on the tree's first available row, advances the fetch, then
			// refreshes the record so its cells reflect that row.
			tree.peekFirstAvailRecord(record);//get the first record
			tree.fetchRecord();
			record.refresh(false);
		}
		else{
			// With no group tree, an empty fake model yields a placeholder record, so callers
			// still receive a JRecord.
			FakeRecordModel rs = new FakeRecordModel();
			
			FakeDbBufferCursor cursor = new FakeDbBufferCursor(rs);
			try {
				record = cursor.createRecord();
			} catch (DSException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
			}
			if(JRLog.isTrace(6)) {
				JRLog.trace(6, 6300018, record); 
			}
		}
		return record; 
	}
		
	// To record the dataContainers which have completed formula computing. 
	private Vector completedContainers = new Vector(3);
	/**
	 * Use the RecordWithoutBuffer to realize the function which like dbBuffer.
	 */
	public void calculatePLFormula(LayoutManager layoutManager, JetRptDataContainer dataContainer)
			throws JRStopEngineException, JRScheduleException {	
		if(completedContainers.contains(dataContainer)) {
			return;
		}
		JRLog.indent("calculatePLFormula");
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, 6300005, dataContainer); 
		}
		// The record visible before evaluation; the new RecordWithoutBuffer wraps it so the
		// original cells stay readable.
		JRecord oldRecord = layoutManager.getCurrentRecord();
		FormulaQueue formulaQueue = engine.getFormulaQueue(dataContainer);
		if(formulaQueue == null) {
			if(JRLog.isError(3)){
				JRLog.error(3,3300001,dataContainer);
			}
			JRLog.deIndent("calculatePLFormula");
			// A container without a formula queue is recorded so later calls return at the first
			// check.
			completedContainers.add(dataContainer);
		} else {
			// Holds the container-level queue despite its name; the section queue for this
			// container is merged in afterwards.
			Vector sectionQ = formulaQueue.getContainerQueue();
			Hashtable sectionQueue = formulaQueue.getSectionQueue();			
			// Keyed by formula name, so only the first formula with a given name is queued. For
			// example, a container queue [A, B] and a section queue [B, C] give formulaQ [A, B,
			// C], with B taken from the container queue.
			Hashtable passedFormulas = new Hashtable();
			Vector formulaQ = new Vector();			
			boolean hasTotals = false;
			if(sectionQ != null) {
				int size = sectionQ.size();
				for(int i = 0; i < size; i++) {
					JetRptFormula formula = (JetRptFormula)sectionQ.elementAt(i);
					// Only container-level formulas are checked for
					// TOTALRECORDS/TOTALFETCHEDRECORDS here; section formulas do not set hasTotals
					// in this method.
					if(!hasTotals) {
						if(formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")) {
							hasTotals = true;
						}
					}
					String colName = formula.getName();
					DbColDesc desc = (DbColDesc)passedFormulas.get(colName);
					if(desc == null) {
						formulaQ.addElement(formula);
						desc = formula.getColDesc();
						// Renames the column descriptor the formula returns, so the new record
						// exposes the cell under the formula's name.
						desc.setColName(colName);
						passedFormulas.put(colName, desc);
					} 
				}
			} 
			Vector formulas = null;
			if(sectionQueue != null) {
				formulas = (Vector)sectionQueue.get(dataContainer);
				if(formulas != null) {
					int size = formulas.size();
					for(int i = 0; i < size; i++) {
						JetRptFormula formula = (JetRptFormula)formulas.elementAt(i);
						String colName = formula.getName();
						DbColDesc desc = (DbColDesc)passedFormulas.get(colName);
						if(desc == null) {
							formulaQ.addElement(formula);
							desc = formula.getColDesc();
							desc.setColName(colName);
							passedFormulas.put(colName, desc);
						}
					}
				}
			}
			if(sectionQ != null || formulas != null) {
				// The array follows Hashtable enumeration order, not queue order; cells are looked
				// up by name.
				DbColDesc[] descs = new DbColDesc[passedFormulas.size()];
				int index = 0;
				Enumeration enums = passedFormulas.keys();
				while(enums.hasMoreElements()) {
					descs[index] = (DbColDesc)passedFormulas.get(enums.nextElement()); 
					index++;
				}
				RecordWithoutBuffer newRecord = new RecordWithoutBuffer(oldRecord, descs);
				
				// System variables must be filled before execution because the formulas read them,
				// and the layout manager's group tree becomes the aggregate source.
				fillFormulaSystemVars(dataContainer, layoutManager.getGroupTree(), hasTotals);
				execFormulas(formulaQ, newRecord, dataContainer);
				// Replacing the current record lets later creators read the formula cells through
				// the layout manager.
				layoutManager.setCurrentRecord(newRecord);
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, 6300006, dataContainer); 
				}
			} else {
				completedContainers.add(dataContainer);
				if(JRLog.isError(3)){
					JRLog.error(3,3300001,dataContainer);
				}
			}
			JRLog.deIndent("calculatePLFormula");
		}
	}
	
	public JRecord calculatePLFormulaHF(JetRptDataContainer dc, Group dataGroup, JRecord record, Vector sharedFormula) throws JRStopEngineException, JRScheduleException {
		// prepareFormulaRecord returns a two-element list: the record to evaluate on and a Boolean
		// for hasTotals.
		Vector formulaQ = new Vector();
		ArrayList bd = prepareFormulaRecord(record, sharedFormula, formulaQ);
		JRecord formulaRecord = (JRecord) bd.get(0);
		boolean hasTotals = ((Boolean)bd.get(1)).booleanValue();
		fillFormulaSystemVars(dc, dataGroup, hasTotals);
		// With a null sharedFormula, formulaRecord is null and formulaQ is empty, so nothing runs
		// and null is returned.
		execFormulas(formulaQ, formulaRecord, dc);
		return formulaRecord;
	}
	
	private ArrayList prepareFormulaRecord(JRecord oldRecord, Vector formulas, Vector formulaQ) {
		// Index 0 holds the record to evaluate on and index 1 holds a Boolean telling whether any
		// formula references a total system variable.
		ArrayList ar = new ArrayList();
		JRecord formulaRecord = null;
		Hashtable passedFormulas = new Hashtable();
		boolean hasTotals = false;
		
		if(formulas != null) {
			int size = formulas.size();
			for(int i = 0; i < size; i++) {
				JetRptFormula formula = (JetRptFormula)formulas.elementAt(i);
				// Unlike calculatePLFormula, every formula in the list is checked for total
				// references.
				if(!hasTotals) {
					if(formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")) {
						hasTotals = true;
					}
				}
				String colName = formula.getName();
				DbColDesc desc = (DbColDesc)passedFormulas.get(colName);
				if(desc == null) {
					formulaQ.addElement(formula);
					desc = formula.getColDesc();
					desc.setColName(colName);
					passedFormulas.put(colName, desc);
				} 
			}
			int index = 0;
			DbColDesc[] descs = new DbColDesc[passedFormulas.size()];
			Enumeration enums = passedFormulas.keys();
			while(enums.hasMoreElements()) {
				descs[index] = (DbColDesc)passedFormulas.get(enums.nextElement()); 
				index++;
			}
			// Formula columns the record already has are dropped. A null result means all of them
			// exist, so the old record is reused as is.
			descs = filterMissingDescs(descs, oldRecord);
			if(descs == null)
				formulaRecord = oldRecord;
			else 
				formulaRecord = new RecordWithoutBuffer(oldRecord, descs);
		}
		ar.add(formulaRecord);	
		ar.add(new Boolean(hasTotals));
		return ar;
	}

	private DbColDesc[] filterMissingDescs(DbColDesc[] dbColDescs, JRecord oldRecord) {
		// a null or fake record needs no filtering.
		if (oldRecord == null || oldRecord instanceof FakeRecord) {
			return dbColDescs;
		}
		JRecordModel originalRecordModel = oldRecord.getRecordModel();
		int len = dbColDescs.length;
		Vector missingFormulas = new Vector();
		for(int i = 0; i < len; i++) {
			DbColDesc dcd = dbColDescs[i];
			// A -1 index means the record model has no cell with this formula's name.
			int col = originalRecordModel.indexOfCell(dcd.getColName());
			if(col == -1) {
				missingFormulas.addElement(dcd);
			}
		}
		int len2 = missingFormulas.size();
		// Three outcomes. For descriptors [X, Y, Z], a model with all three returns null, a model
		// with only Y returns [X, Z], and a model with none returns the original array.
		if(len2 == 0) {
			return null;
		}
		if(len == len2) {
			return dbColDescs;
		}
		DbColDesc[] ret = new DbColDesc[len2];
		for(int i = 0; i < len2; i++) {
			ret[i] = (DbColDesc) missingFormulas.elementAt(i);
		}
		return ret;
	}

	/**
	 * Use the RecordWithoutBuffer to realize the function which like dbBuffer.
	 */
	public void calculatePLFormulaM(LayoutManager layoutManager, JetRptDataContainer dataContainer)
			throws JRStopEngineException, JRScheduleException {	
		// Evaluates formulas straight into the layout manager's current record without wrapping
		// it. That record must therefore already contain the formula cells. This variant never
		// adds containers to completedContainers.
		JRLog.indent("calculatePLFormula");
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, 6300005, dataContainer); 
		}
		if(completedContainers.contains(dataContainer)) {
			return;
		}
		FormulaQueue formulaQueue = getFormulaQ(dataContainer);
		if(formulaQueue == null) {
			if(JRLog.isError(3)){
				JRLog.error(3,3300001,dataContainer);
			}
			JRLog.deIndent("calculatePLFormula");
		} else {
			Vector containerQ = formulaQueue.getContainerQueue();
			Hashtable sectionQueue = formulaQueue.getSectionQueue();			
			Hashtable passedFormulas = new Hashtable();
			Vector formulaQ = new Vector();			
			boolean hasTotals = false;
			if(containerQ != null) {
				int size = containerQ.size();
				for(int i = 0; i < size; i++) {
					JetRptFormula formula = (JetRptFormula)containerQ.elementAt(i);
					// hasTotals is tested on every container formula, not only until the first
					// match.
					if(formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")) {
						hasTotals = true;
					}
					String colName = formula.getName();
					DbColDesc desc = (DbColDesc)passedFormulas.get(colName);
					if(desc == null) {
						formulaQ.addElement(formula);
						desc = formula.getColDesc();
						desc.setColName(colName);
						passedFormulas.put(colName, desc);
					} 
				}
			} 
			// The section queue for this container is merged after the container queue, with the
			// same first-name-wins rule.
			Vector sectionQ = null;
			if(sectionQueue != null) {
				sectionQ = (Vector)sectionQueue.get(dataContainer);
				if(sectionQ != null) {
					int size = sectionQ.size();
					for(int i = 0; i < size; i++) {
						JetRptFormula formula = (JetRptFormula)sectionQ.elementAt(i);
						String colName = formula.getName();
						DbColDesc desc = (DbColDesc)passedFormulas.get(colName);
						if(desc == null) {
							formulaQ.addElement(formula);
							desc = formula.getColDesc();
							desc.setColName(colName);
							passedFormulas.put(colName, desc);
						}
					}
				}
			}
			// When neither queue applies, the current record is left untouched.
			if(containerQ == null && sectionQ == null) {
				if(JRLog.isError(3)){
					JRLog.error(3,3300001,dataContainer);
				}
			} else {
				fillFormulaSystemVars(dataContainer, layoutManager.getGroupTree(), hasTotals);
				JRecord newRC = layoutManager.getCurrentRecord();
				execFormulas(formulaQ, newRC, dataContainer);
				layoutManager.setCurrentRecord(newRC);		
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, 6300006, dataContainer); 
				}
			}
			JRLog.deIndent("calculatePLFormula");
		}
				
		
	}
	
	public FormulaQueue getFormulaQ(JetRptDataContainer dataContainer) {
		return engine.getFormulaQueue(dataContainer);
	}

	private final void fillFormulaSystemVars(JetRptDataContainer dataContainer, Group pGroup, boolean hasTotals) throws JRStopEngineException {
		// The JavaFormula is obtained per container, so all formulas of a container share these
		// variables.
		JavaFormula javaFormula = engine.getJavaFormula(dataContainer);
		javaFormula.agg = pGroup;
		javaFormula.__sys__USERNAME.set(engine.getSystemVariable().getUserName());
		javaFormula.setNoRecord(engine.isNoRecord(dataContainer));
		try {
			// Fetch date and time are set only when the engine returns non-null. If getFetchDate
			// throws, fetch time is skipped as well.
			Date date = engine.getFetchDate(dataContainer);
			if(date != null) {
				javaFormula.__sys__FETCHDATE.set(date.getTime());
			}
			date = engine.getFetchTime(dataContainer);
			if(date != null) {
				javaFormula.__sys__FETCHTIME.set(date.getTime());
			}
		} catch(JRScheduleException e) {
			if(JRLog.isError(2))
				JRLog.error(2, e);
			if(rptListener != null)
				rptListener.noteError(Thread.currentThread(), e, 0, e.getMessage());
		}
		// Modified date and time are both set from the same timestamp.
		if(engine.getSystemVariable().getModifiedDate() != null) {
			javaFormula.__sys__MODIFIEDDATE.set(engine.getSystemVariable().getModifiedDate().getTime());
			javaFormula.__sys__MODIFIEDTIME.set(engine.getSystemVariable().getModifiedDate().getTime());
		}
		// Print date comes from the first data stream, which is cast to DSSubStream.
		DSSubStream sub = (DSSubStream)(engine.communicator.getDataStream(0));
		javaFormula.__sys__PRINTDATE.set(sub.getPrintDate().getTime());
		javaFormula.__sys__PRINTTIME.set(sub.getPrintDate().getTime());
		// PAGENUMBER and GLOBALPAGENUMBER both receive the current page number.
		javaFormula.__sys__PAGENUMBER.set(engine.communicator.getCurPage().getPageNum());
		javaFormula.__sys__GLOBALPAGENUMBER.set(engine.communicator.getCurPage().getPageNum());
		// Totals are read from the engine only when a queued formula references them. A
		// JRScheduleException leaves their previous values in place and is logged and reported.
		if(hasTotals) {
			try {
				javaFormula.__sys__TOTALFETCHEDRECORDS.set(engine.getTotalFecthRecords(dataContainer));
				javaFormula.__sys__TOTALRECORDS.set(engine.getTotalRecords(dataContainer));
			} catch(JRScheduleException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
				if(rptListener != null)
					rptListener.noteError(Thread.currentThread(), e, 0, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns false only for a null queue; the return value is not used by the callers shown here.
	 */
	private final boolean execFormulas(Vector formulaQueue, JRecord theRecord, JetRptDataContainer dc) {
		if(formulaQueue != null) {
			JavaFormula formula = engine.getJavaFormula(dc);
			int qSize = formulaQueue.size();
			// Locking the shared JavaFormula keeps another thread from swapping its record
			// environment while this queue runs.
			synchronized(formula) {
				formula.setEnvironment(theRecord);
				// Page-level formulas run as if on the first record.
				formula.__sys__RECORDNUMBER.set(1L);
				for(int i = 0; i < qSize; i++) {
					JetRptFormula jetRptFormula = (JetRptFormula)formulaQueue.elementAt(i);
					// Formulas flagged isNextPrev are skipped here and never executed on this
					// path.
					if(!jetRptFormula.isNextPrev()) {
						jetRptFormula.exec(formula);
					}
				}
			}
		} else {
			return false;
		}	
		return true;
	}
	
	/**
	 * judge the Rpt is a pipe. 
	 * @return boolean
	 */
	public boolean isPipe() {
		return engine.isPipe();
	}
	/**
	 * set whether the report uses logic pages.
	 * @param isLogic
	 */
	public void setIsLogicPage(boolean isLogic) {
		logicPage = isLogic;
	}
	
	public boolean isLogicPage() {
		return logicPage;
	}
	
	public void createTOCNode(LayoutManager currentLayoutManager, LayoutManager childsLayoutManager, JetRptRectangle jetRect) {
		// Returns without a child node when the template does not request a TOC anchor. Otherwise
		// the child node gets the current page number and is attached under the parent manager's
		// node, which must be non-null.
		childsLayoutManager.currentNode = creatorNode(currentLayoutManager, jetRect);
		if(childsLayoutManager.currentNode != null) {
			childsLayoutManager.currentNode.setPage(engine.communicator.getCurPage().getPageNum());
			currentLayoutManager.currentNode.add(childsLayoutManager.currentNode);	
		}
	}
	
	public TOCNode creatorNode(LayoutManager childsManager, JRObjectTemplate obj, TOCNode tNode) {
		// Fills the supplied node instead of creating one. TOCAnchor is evaluated against the
		// manager's current record when another property drives it; it stays false when that
		// record is null, and otherwise comes from the stored JetBoolean.
		boolean createTOCLabel = false;
		if(obj.getPropertyByName("TOCAnchor").isChangeByOther()){
			JRecord rec = childsManager.getCurrentRecord();
			if(rec != null) {
				createTOCLabel  = runTimeTools.getTOCAnchor(obj, rec);
			}
		} else {
			createTOCLabel  = ((JetBoolean)obj.getPropertyByName("TOCAnchor")).get();
		}
		if(createTOCLabel) {
			TOCNode node = tNode;
			
			String anchor = (String)obj.getPropertyByName("Name_").getObject();
			//TOC node is a bookmark
			if(obj.getObjectType() == 262177) {
				node.setAnchor(anchor);
				node.setObjType(obj.getObjectType());
			//TOC node is not a bookmark
			} else {
				// Non-bookmark anchors are built from the parent node's anchor, so without a
				// parent node no node is produced.
				if(childsManager.currentNode == null)
					return null;
				//TOC node is a field
				if(obj.getObjectType() == 45) {
					String value = null;
					node.setObjType(obj.getObjectType());
					anchor = (String)obj.getPropertyByName("Name_").getObject();
					node.setValue(anchor);
					
					//TOC shows the anchor display value
					if(obj.getPropertyByName("AnchorDispValue").isChangeByOther()) {
						value = runTimeTools.getTOCDisplayValue(obj, childsManager.getCurrentRecord());
					} else {
						// An empty stored display value counts as absent.
						if(!((String)obj.getPropertyByName("AnchorDispValue").getObject()).equals("")) {
							value = (String)obj.getPropertyByName("AnchorDispValue").getObject();
						} else {
							value = null;
						}
					}
					// A missing display value, or the literal text "NULL", falls back to the
					// object's name.
					if(value != null && !value.equals("NULL"))	{	
						node.setNodeDisplayValue(value);
					} else {
						node.setNodeDisplayValue(anchor);
					}				
				}
				// The anchor becomes the parent anchor plus the object's name; for example, parent
				// "P" and name "F" give "PF".
				anchor = childsManager.currentNode.getAnchor() + anchor;
				node.setAnchor(anchor);	
			}
			node.setTocAnchor(createTOCLabel);
			return node;
		} else {
			return null;
		}
		
	}
	
	
	/**
	 * Same rules as the three-argument form, but builds and returns a new TOCNode.
	 */
	public TOCNode creatorNode(LayoutManager childsManager, JRObjectTemplate obj) {
		boolean createTOCLabel = false;
		if(obj.getPropertyByName("TOCAnchor").isChangeByOther()){
			JRecord rec = childsManager.getCurrentRecord();
			if(rec != null) {
				createTOCLabel  = runTimeTools.getTOCAnchor(obj, rec);
			}
		} else {
			createTOCLabel  = ((JetBoolean)obj.getPropertyByName("TOCAnchor")).get();
		}
		if(createTOCLabel) {
			TOCNode node = new TOCNode();
			
			String anchor = (String)obj.getPropertyByName("Name_").getObject();
			//TOC node is a bookmark
			if(obj.getObjectType() == 262177) {
				node.setAnchor(anchor);
				node.setObjType(obj.getObjectType());
			//TOC node is not a bookmark
			} else {
				if(childsManager.currentNode == null)
					return null;
				//TOC node is a field
				if(obj.getObjectType() == 45) {
					String value = null;
					node.setObjType(obj.getObjectType());
					anchor = (String)obj.getPropertyByName("Name_").getObject();
					node.setValue(anchor);
					
					//TOC shows the anchor display value
					if(obj.getPropertyByName("AnchorDispValue").isChangeByOther()) {
						value = runTimeTools.getTOCDisplayValue(obj, childsManager.getCurrentRecord());
					} else {
						if(!((String)obj.getPropertyByName("AnchorDispValue").getObject()).equals("")) {
							value = (String)obj.getPropertyByName("AnchorDispValue").getObject();
						} else {
							value = null;
						}
					}
					if(value != null && !value.equals("NULL"))	{	
						node.setNodeDisplayValue(value);
					} else {
						node.setNodeDisplayValue(anchor);
					}				
				}
				anchor = childsManager.currentNode.getAnchor() + anchor;
				node.setAnchor(anchor);	
			}
			node.setTocAnchor(createTOCLabel);
			return node;
		} else {
			return null;
		}
		
	}
	
	public void setTOCNodeInfo(LayoutManager currentLayoutManager, JRVisiableResult jResult, JRecord rec) {
		// Nodes are only updated when the manager has a current TOC node; -1 is passed as the
		// index argument.
		if(currentLayoutManager.currentNode != null) {
			TOCNodeCreator.setTOCNodeProperties(jResult, -1, currentLayoutManager.currentNode, rec);
		}
	}

	public void dealWithFormulaCTOC(TOCNode tocNode, DSContainer container, JRecord rec) {
		if(tocNode != null) {
			TOCNodeCreator.dealWithFormulaCTOC(tocNode, container, rec);
		}
	}
	
	//isDenyByCLS function for column level security
	public boolean isDenyByCLS(JetRptDataContainer container, JRObjectTemplate obj)
	{
		// CLS settings are fetched from the engine once per container and reused until
		// removeCLSInfo drops them.
		CLSInfo clsInfo = (CLSInfo)clsInfoMap.get(container);
		if(clsInfo == null)
			clsInfo = createCLSInfo(container);
		
		// without CLS, or with no denied field list, the field is not denied
		if(clsInfo.isDoCLS())
		{
			// Under deny-all, only objects that map to a field are denied; objects without a
			// mapping field stay visible.
			if(clsInfo.isDenyAll())
			{
				if(runTimeTools.hasMappingFld(obj) == false)
					return false;
				else
					return true;
			}
			// A null denied-field list means nothing is denied.
			if(clsInfo.getDeniedFlds() != null)
				return runTimeTools.isDenyByCLS(obj, clsInfo.getDeniedFlds());
		}
		
		return false;
	}
	
	public void removeCLSInfo(JetRptDataContainer container)
	{
		// The next isDenyByCLS call for this container rebuilds the info from the engine.
		clsInfoMap.remove(container);
	}
	
	//private method, for CLS function.
	private CLSInfo createCLSInfo(JetRptDataContainer container)
	{
		CLSInfo clsInfo = new CLSInfo();
		clsInfo.setDoCLS(engine.getDoCLS(container));
		if(clsInfo.isDoCLS())
		{
			clsInfo.setDenyAll(engine.getIsDenyAll(container));
			// The denied-field list is only requested when access is not denied wholesale.
			if(!clsInfo.isDenyAll())
				clsInfo.setDeniedFlds(engine.getDeniedFlds(container));
		}
		clsInfoMap.put(container, clsInfo);
		return clsInfo;
	}
    
	/**To judge whether an component is suppressed.
	 */
	public boolean isSuppressed(JRObjectTemplate template, JRecord record) {
		boolean isSuppressedOnDHTML = false;		
		
		// The ExportToDHTML property is evaluated against the record and cast to Boolean. A false
		// value suppresses the object only when the engine renders DHTML.
		Boolean exportProp = (Boolean) runTimeTools.getPropertyByName(template, "ExportToDHTML", record).getObject();
		if(!exportProp.booleanValue() && engine.isDHTML())
			isSuppressedOnDHTML = true;
		
		return runTimeTools.isSuppressed(template, record) || isSuppressedOnDHTML;
	}
	
    public ReportCreator getReportCreator() {
        return this.reportCreator;
    }
    

    public void setReportCreator(ReportCreator reportCreator) {
        this.reportCreator = reportCreator;
    }
    public void updateSecurity(AbstractCreator creator) throws UserException {
        // Requires setReportCreator to have been called.
        this.reportCreator.updateSecurity(creator);
    }
    
	public int getGolbalPageNum() {
		return engine.communicator.getCurPageNum();
	}
	
	public void prepareFormulaValue(AbstractCreator creator, JRVisiableResult vr, JRecord record) {
		// Copies each named formula cell from the record into the result's component-level values;
		// creators whose names were never initialized are skipped.
		ArrayList names = creator.getFNames();
		if(names == null)
			return;
		int size = names.size();
		String name = null;
		for(int i = 0; i < size; i++) {
			name = (String)names.get(i);
			vr.addCompLevelValue(name, record.getCell(name));
			
		}
	}
	
	/*
	 * Initializes the formula cell names of a creator, unless they are already set.
	 * The layoutManager may be null.
	*/
	public void initialFormulaValueStorage(AbstractCreator creator, LayoutManager layoutManager){
		
		// Names are computed once per creator; a non-null list means it was already initialized.
		if(creator.getFNames()!= null) return;	
		// Creators other than section objects, tables, section panels and field creators take this
		// branch.
		if(ExecuteEnv.isSimpleDataContainer(creator)) {
			if(layoutManager != null) {
				// Under a single-record manager, names are parsed from the template. Creators
				// other than SimpleComponentCreator also mark their own manager single-record.
				if(layoutManager.isSingleRecored()) {
					creator.setFNames(RunTimeTools.parseComponentProperty(creator.getTemplate(), creator.env));
					if(!(creator instanceof SimpleComponentCreator)) {
						creator.layoutManager.setSingleRecord(true);
					}
				} else if(!(creator.getTemplate() instanceof JetRptDataContainer)) {
				} else if(!((JetRptDataContainer)creator.getTemplate()).dataInherit.get()) {
					creator.setFNames(RunTimeTools.parseComponentProperty(creator.getTemplate(), creator.env));
					if(!(creator instanceof SimpleComponentCreator)) {
						creator.layoutManager.setSingleRecord(true);
					}
				}
			} else {
				// With no layout manager passed in, the creator's own manager becomes
				// single-record. Sub-report managers parse names using the sub-report's env.
				creator.layoutManager.setSingleRecord(true);
				ArrayList names = null;
				if(creator.layoutManager instanceof SubReportLayoutManager) {
					// Assumes a creator whose layout manager is a SubReportLayoutManager is a
					// SubReportCreator, since it casts to reach getSubEnv.
					names = RunTimeTools.parseComponentProperty(creator.getTemplate(), ((SubReportCreator)creator).getSubEnv());  
				} else {
					names = RunTimeTools.parseComponentProperty(creator.getTemplate(), creator.env);
				}	
				creator.setFNames(names);
			}
			
		} else {
			// Section objects, tables, section panels and fields only get names under a
			// single-record manager.
			if (layoutManager!= null && layoutManager.isSingleRecored())  
			{  //single record layout manager .Search for all nodes  unciditionally 
			  creator.layoutManager.setSingleRecord(true);
			  creator.setFNames (RunTimeTools.parseComponentProperty (creator.getTemplate(), creator.env));
			}
		}
	}
	public static boolean isSimpleDataContainer(AbstractCreator creator) {
		// True for every creator except the four listed types.
		return !(creator instanceof JDSSectionObjectCreator || creator instanceof TableCreator 
				|| creator instanceof SectionPanelCreator || creator instanceof JFieldCreator);
	}
	
	public boolean isOnDemand() {
		return onDemand;
	}
	
	public void setOnDemand(boolean value) {
		onDemand = value;
	}

	//for on demand page request
	public synchronized void setDemandPageNum(int onDemandPageNumber) {
		// Synchronized together with the volatile field so readers on other threads see the
		// requested page.
		demandPageNum = onDemandPageNumber;
		if(JRLog.isTrace(6)) {
			JRLog.trace(6,"in method of setDemandPageNum()in ExecuteEnv, _onDemandPageNumber is set as: " + demandPageNum+"; env is:" + this);
		}
	}
	
	//for on demand page request
	public synchronized int getDemandPageNumber() {
		return demandPageNum;
	}

	//used by demand
	public static boolean parentHasEngine(JetRptDataContainer dataContainer){
		boolean result = false;
		// True only when the parent is a section object, sub-report, table or section;
		// getGroupTree then takes the engine's current group.
		JRObjectTemplate p = (JRObjectTemplate)dataContainer.getParent();
		if(p instanceof JetRptSectionObject||p instanceof JetRptSubReport||p instanceof JetRptTable||
				p instanceof JetRptSection){
			result = true;
		}
		return result;
	}

	/**
	 * stop the sub report and link report engines
	 */
	public void stop() {
		// Stops only the sub-report and link-report engines; stopFlag is not changed.
		engine.communicator.stopSubRptEngines();
		engine.communicator.stopLinkRptEngines();
	}
	
	public void setStopFlag(boolean stopflag) {
		this.stopFlag = stopflag;
	}
	
	public boolean beSotpping() {
		return stopFlag;
	}
	
	public Group getGroupTree(JetRptDataContainer dataContainer, boolean isDetail, JSubLinkContainer linkContainer, LayoutManager currentlayoutManager) throws JRScheduleException, JRStopEngineException {
		// Uses this env's engine; the overload below accepts another engine.
		return getGroupTree(this.engine, dataContainer, isDetail, linkContainer, currentlayoutManager);
	}

	public Group getGroupTree(JReportEngine aEngine, JetRptDataContainer dataContainer, boolean isDetail, JSubLinkContainer linkContainer, LayoutManager currentlayoutManager) throws JRScheduleException, JRStopEngineException {
		JRLog.indent("getGrouptree");
		long start = 0;
		long end = 0;
		
		if(JRLog.isTrace(5)){
			JRLog.trace(5, 5300009, dataContainer);
		}
		if(JRLog.isTrace(5)){
			JRLog.trace(5, 5300027, dataContainer);
			start = System.currentTimeMillis();
		}
		
		Group dataGroup = null;
		// Returns null when the engine cannot provide a group query for the container.
		if(aEngine.canGetGroupQuery(dataContainer)) {
			if(aEngine.canGetQueryForSelf(dataContainer)) {
				if(JRLog.isTrace(6)){
					JRLog.trace(6,5300008,dataContainer);
				} 
				// The last argument is true only when no link container is given.
				dataGroup = aEngine.fetch(dataContainer, isDetail, linkContainer, false, linkContainer==null);
				// gtNum counts own-query fetches and parent-engine groups, but not groups borrowed
				// from the layout manager.
				gtNum++;
				addDataIOTime(aEngine.getDataIOTime(dataContainer));
				//Notify the communicator that there are new Groups needed to be closed 
				aEngine.communicator.addGroupTree(dataGroup);			
			} else {
				if(parentHasEngine(dataContainer)){ 
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,5300007,dataContainer);
					}
					dataGroup = aEngine.getCurrentGroup();
					gtNum++;
				} else {
					if(JRLog.isTrace(6)){ 
						JRLog.trace(6,5300006,new Object[]{dataContainer, currentlayoutManager});
					}
					// This branch requires a non-null layout manager.
					dataGroup = currentlayoutManager.getGroupTree();
				}	
			}
		}
		if(JRLog.isTrace(6)){
			end = System.currentTimeMillis();
			JRLog.trace(6, 6300007, new Long(end - start));
		}
		if(JRLog.isTrace(3) && dataGroup == null){ 
			JRLog.trace(3, 3300002, dataContainer);
		} else {
			if(JRLog.isTrace(6)){ 
				JRLog.trace(6, 5300010, dataContainer);
			}
		}
		JRLog.deIndent("getGrouptree");
		return dataGroup;
	}
    
    public void addDataIOTime(long value) {
        // Requires setReportCreator to have been called.
        reportCreator.addDataIOTime(value);
    }
    
    /**
     * Static, so it counts across all envs and runs. It is incremented without synchronization and
     * not reset by code in this class.
     */
    static int gtNum = 0;
    /**
     * get the number of group trees obtained so far
     * @return
     */
    public static int getGTNum() {
    	return gtNum;
    }
    
	/**
	 * Use the original record to create a new RecordWithoutBuffer to realize the function which like dbBuffer.
	 * Returns the new record, or the original one if there are no formulas to calculate.
	 */

	public static JRecord calculatePLFormula(JReportEngine aEngine, JRecord iRecord, JetRptDataContainer dataContainer) throws JRStopEngineException {
		// Unlike the instance method, it uses the container queue alone and falls back to the
		// section queue only when the container queue is null. It does not touch
		// completedContainers or any layout manager.
		JRLog.indent("calculatePLFormula");
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, 6300005, dataContainer); 
		}
		JRecord oldRecord = iRecord;
		FormulaQueue formulaQueue = aEngine.getFormulaQueue(dataContainer);
		if(formulaQueue == null) {
			if(JRLog.isError(3)){
				JRLog.error(3,3300001,dataContainer);
			}
			JRLog.deIndent("calculatePLFormula");
		} else {
			Vector sectionQ = formulaQueue.getContainerQueue();
			if(sectionQ == null) 
			{
				Hashtable sectionQueue = formulaQueue.getSectionQueue();	
				// With neither queue present, the original record comes back unchanged.
				if(sectionQueue == null)
					return oldRecord;
				sectionQ = (Vector)sectionQueue.get(dataContainer);
			}
			Hashtable passedFormulas = new Hashtable();
			Vector formulaQ = new Vector();			
			boolean hasTotals = false;
			int size = 0;
			if(sectionQ != null) {
				size = sectionQ.size();
				for(int i = 0; i < size; i++) {
					JetRptFormula formula = (JetRptFormula)sectionQ.elementAt(i);
					if(formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")) {
						hasTotals = true;
					}
					String colName = formula.getName();
					DbColDesc desc = (DbColDesc)passedFormulas.get(colName);
					if(desc == null) {
						formulaQ.addElement(formula);
						desc = formula.getColDesc();
						desc.setColName(colName);
						passedFormulas.put(colName, desc);
					} 
				}
			} 
						
				if(sectionQ != null) {
					int index = 0;
					DbColDesc[] descs = new DbColDesc[passedFormulas.size()];
					Enumeration enums = passedFormulas.keys();
					while(enums.hasMoreElements()) {
						descs[index] = (DbColDesc)passedFormulas.get(enums.nextElement()); 
						index++;
					}
					// Formula columns are added by name over the original record; the caller
					// receives this wrapper.
					RecordWithoutBuffer newRecord = new RecordWithoutBuffer(oldRecord, descs);
					fillStaticFormulaVars(aEngine, dataContainer, hasTotals);
					execStaticFormulas(aEngine, formulaQ, newRecord, dataContainer);
					if(JRLog.isTrace(6)) {
						JRLog.trace(6, 6300006, dataContainer); 
					}
					JRLog.deIndent("calculatePLFormula");
					return newRecord;
					
				} else {
					if(JRLog.isError(3)){
						JRLog.error(3,3300001,dataContainer);
					}
					JRLog.deIndent("calculatePLFormula");
					return oldRecord;
				}
			
		}
		return oldRecord;
	}
	
	/**
	 * Differs from fillFormulaSystemVars in several ways. It sets no aggregate group and no
	 * GLOBALPAGENUMBER. It reads fetch date and time only when the system variable has a fetch
	 * date. It reports errors to the stream engine's listener.
	 */
	private static final void fillStaticFormulaVars(JReportEngine aEngine, JetRptDataContainer dataContainer, boolean hasTotals)
	throws JRStopEngineException {
		JavaFormula javaFormula = aEngine.getJavaFormula(dataContainer);
		javaFormula.__sys__USERNAME.set(aEngine.getSystemVariable().getUserName());
		javaFormula.setNoRecord(aEngine.isNoRecord(dataContainer));
		if(aEngine.getSystemVariable().getFetchDate()!= null){
			try {
				Date date = aEngine.getFetchDate(dataContainer);
				if(date != null) {
					javaFormula.__sys__FETCHDATE.set(date.getTime());
				}
				date = aEngine.getFetchTime(dataContainer);
				if(date != null) {
					javaFormula.__sys__FETCHTIME.set(date.getTime());
				}
			} catch(JRScheduleException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);	
				if(aEngine.streamEngine.getRptListener() != null)
					aEngine.streamEngine.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			}

		}
		if(aEngine.getSystemVariable().getModifiedDate() != null) {
			javaFormula.__sys__MODIFIEDDATE.set(aEngine.getSystemVariable().getModifiedDate().getTime());
			javaFormula.__sys__MODIFIEDTIME.set(aEngine.getSystemVariable().getModifiedDate().getTime());	
		}
		DSSubStream sub = (DSSubStream)(aEngine.communicator.getDataStream(0));
		javaFormula.__sys__PRINTDATE.set(sub.getPrintDate().getTime());
		javaFormula.__sys__PRINTTIME.set(sub.getPrintDate().getTime());
		javaFormula.__sys__PAGENUMBER.set(aEngine.communicator.getCurPage().getPageNum());
		if(hasTotals) {
			try {
				javaFormula.__sys__TOTALFETCHEDRECORDS.set(aEngine.getTotalFecthRecords(dataContainer));
				javaFormula.__sys__TOTALRECORDS.set(aEngine.getTotalRecords(dataContainer));
			} catch(JRScheduleException e) {
				// A failure to read totals sets both to 0 instead of keeping earlier values.
				javaFormula.__sys__TOTALFETCHEDRECORDS.set(0L);
				javaFormula.__sys__TOTALRECORDS.set(0L);
			}
		}
	}
	
	private static final boolean execStaticFormulas(JReportEngine aEngine, Vector formulaQueue, JRecord theRecord, JetRptDataContainer dc) {
		if(formulaQueue != null) {
			JavaFormula formula = aEngine.getJavaFormula(dc);
			int qSize = formulaQueue.size();
			// Same locking and record-number setup as execFormulas, for callers without an env
			// instance.
			synchronized(formula) {
				formula.setEnvironment(theRecord);
				formula.__sys__RECORDNUMBER.set(1L);
				for(int i = 0; i < qSize; i++) {
					JetRptFormula jetRptFormula = (JetRptFormula)formulaQueue.elementAt(i);
					if(!jetRptFormula.isNextPrev()) {
						jetRptFormula.exec(formula);
					}
				}
			}
		} else {
			return false;
		}	
		return true;
	}
	
	/**
	 * Get whether the current Object is Invisible.
	 * return: true -- is invisible
	 */
	public boolean isInvisible(JRObjectTemplate currentTemplate, JRecord rd) {
		// Delegates to RunTimeTools, which evaluates the template's visibility against the given
		// record.
		return runTimeTools.isInvisible(currentTemplate, rd);
	}
	
    public int getX_Value(JRObjectTemplate template, JRecord record) {
        // Position values are evaluated against the record, so data-driven coordinates can differ
        // per record.
        return this.runTimeTools.getX_Value(template,record);
    }
    public int getY_Value(JRObjectTemplate template, JRecord record) {
        return this.runTimeTools.getY_Value(template,record);
    }
	public void setRptListener(EngineErrorListener listener) {
		this.rptListener = listener;
	}
	
	public EngineErrorListener getRptListener() {
		return rptListener;
	}
	
	/**
	 * After removal, caught schedule errors are only logged.
	 */
	public void removeRptListener() {
		this.rptListener = null;
	}

	public boolean isNoRecord() {
		return noRecord;
	}

	public void setNoRecord(boolean noRecord) {
		this.noRecord = noRecord;
	}
	
	public boolean isSuppressEmpty(JRObjectTemplate obj, JRecord rd) {
		return runTimeTools.isSuppressEmpty(obj, rd);
	}
	
	public boolean isSuppressIfNoRecord(JRObjectTemplate obj, JRecord rd) {
		return runTimeTools.isSuppressIfNoRecord(obj, rd);
	}

	public boolean isNeedNLS() {
		return needNLS;
	}

	public void setNeedNLS(boolean needNLS) {
		this.needNLS = needNLS;
	}

	
	public void addSecRemoveChilders(JRObjectResult jor) {
		// Created on first use so envs that never remove children allocate nothing.
		if(secRemoveChilders == null) {
			secRemoveChilders = new ArrayList();
		}
		secRemoveChilders.add(jor);
	}
	
	public List getSecRemoveChilders() {
		return secRemoveChilders;
	}
	
	public void clearSecRemoveChiders() {
		if(secRemoveChilders != null) {
			// The list is nulled after clearing, so getSecRemoveChilders returns null rather than
			// an empty list.
			secRemoveChilders.clear();
			secRemoveChilders = null;
		}
	}

	public boolean isHighPrecision() {
		return highPrecision;
	}

	public void setHighPrecision(boolean highPrecision) {
		this.highPrecision = highPrecision;
	}
	
	public int getCurrentQueryID() {
		// -1 means no query id has been set.
		return this.currentQueryId;
	}
	
	public void setCurrentQueryID(int qId) {
		this.currentQueryId = qId;
	}

	public void setDhtmlPipeLine(boolean dhtmlPipeLine) {
		this.dhtmlPipeLine = dhtmlPipeLine;
	}

	public boolean isDhtmlPipeLine() {
		return dhtmlPipeLine;
	}
}
