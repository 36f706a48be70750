package jet.dataengine.groupengine;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.listener.JGroupListener;
import jet.dataengine.listener.JQueryListener;
import jet.dataengine.listener.QueryEvent;
import jet.dataengine.util.DSLog;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.DbBufferDataRefImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.ParallelDbBuffer;
import jet.dataengine8.dbbuffer.TupleAdapterRecord;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;
import jet.log.JRLoggingUtil;
import jet.util.CPUToken;
import jet.util.IntKeyHashtable;
import jet.util.tokenChecker;

import timer.Clocker;

/**
 * This class is 
 * 1.Grouping class 
 * 2.Save the current group layer 
 */
public class DataBuffer implements Runnable, tokenChecker, JCancelListener {
	public static final boolean bMultiThread = true;
	GroupImpl root;
	FormulaQueue formulaQueue = null;
	Vector[] groupFormulas = null;
	/** This will refresh a vector of each layer over the formula */
	Vector[] refreshQueues = null;
	boolean groupingEnabled = true;
	JavaFormula formula;
	JRecord[] recordBuffer;
	JRecord[] tempRecords;
	JRecord[] probeRecords;
	int[] bufferPositions;
	boolean ready = true;
	GroupModel groupModel;
	int[] recordIndexes;
	int[] siblingIndexes;
	// true when no record reaches the group buffer
	boolean noRecord = false;
	private Thread worker;
	private long maxRecords = -1;
	boolean breaking = false;
	private boolean cancelled = false;
	boolean singleThread;
	// debug info
	int modelId;
	long initTime;
	long startTime;
	static CPUToken cpuToken;
	private boolean noToken = true;
	/**
	 * Above 0 means the CPU token is held, 0 means waiting for it, and -1 means neither.
	 */
	private int tokenState = -1;
	private long tokenStartTime = 0;
	private String ndc;
	private static DSLog log = DSLog.getDSLog(DataBuffer.class.getName());

	JDbBufferData sourceData;
	JDbBufferData groupData;
	JDbBufferCursor groupCursor;
	JDbBufferCursor sourceCursor;
	JDbBufferCursor recordCursor;
	static GroupEnd groupEnd = new GroupEnd();
	//for datarecord instead dbbuffer recode
	JDbBufferCursor inputCursor;
	boolean debug;
	boolean directRead;
	CubeInfo cubeInfo;
	boolean valueChange; // flag for grouping option "Any value changes"
	JParallelDbBuffer parallelBuffer;
	ParallelRecordModel parallelModel;
	boolean parallelReady;		// parallel ready 
	private boolean dumpPending = false;
	private JQueryListener queryListener = null;
	boolean gtReuse;
	boolean disposed = false;		// data buffer disposed  
	// ---- to fetch records in a parallel thread 
	private volatile boolean failed;		// flag for fetching or aggregating thread failed 
	private DSException fetchError;		// the exception thrown by fetching 
	private DSException cancelError;		// until a record error is thrown, the client know the cancelling 
	boolean fastPass = false;
	/**
	 * Positions of totalCount and filteredCount in the array returned by getSpecFldCount.
	 */
	public final static int TR_IDX = 0;
	public final static int TFR_IDX = 1;
	// ---- for count filtered record 
	private boolean needCountTotal = false;
	private int totalCount = 0;
	private int filteredCount = 0;
	private JGroupListener[] groupListeners = null;
	private boolean fetched = false;
	private DetailTupleFilter[] filters = null;		// max records after filter 
	private JGroupQuery query = null;
	int availSubgroups ;
	Clocker timer = new Clocker();		// test grouping and total performance 
	// position of the current source record
	int position = 0;
	/**
	 * Constructor of DataBuffer.
	 * 
	 * @param cursor
	 *            The cursor of input datarecorder
	 * @param debug
	 *            The debug flag.
	 * @param query
	 *            The group query object.
	 * @param formula
	 *            The service for computing.
	 * @param sourceData
	 *            Input buffer data instance.
	 */
	public DataBuffer(JDbBufferCursor cursor, boolean debug, JGroupQuery query,
			JavaFormula formula, JDbBufferData sourceData) {
		this.formula = formula;
		this.sourceData = sourceData;
		inputCursor = cursor;
		this.debug = debug;
		directRead = true;
		cubeInfo = new CubeInfo();
		init(query, true);
	}

	/**
	 * constructor of DataBuffer
	 * 
	 * @param query
	 *            group query
	 * @param formula
	 *            user computing service
	 * @param sourceData
	 *            input buffer data
	 * @param data
	 *            relation meta data for the filter after max records
	 */
	public DataBuffer(JGroupQuery query, JavaFormula formula,
			JDbBufferData sourceData, JRelationMetaData data) throws DSException {
		this.sourceData = sourceData;
		this.query = query;
		IExpression expr = query.getAfterMaxRecordFilter();
		if (data != null && expr != null) {
			filters = new DetailTupleFilter[1];
			filters[0] = TupleFilterFactory.getFilter(expr, data,
					query.getParameterValues());
		}
	}

	/**
	 * constructor of DataBuffer
	 * 
	 * @param paralelBuffer
	 *            parallel buffer
	 * @param query
	 *            parallel group query
	 */
	public DataBuffer(JParallelDbBuffer paralelBuffer, JHDSQuery query) {
		try {
			// 1 . init the query fields 
			formula = query.getJavaFormula();
			formulaQueue = query.getFormulaQueue();
			HDSQueryOption option = query.getOption();
			singleThread = option.isSingleThread();
			maxRecords = option.getMaxRecords();
			ndc = JRLoggingUtil.getNDC();
			if(log.isDebugEnabled()) {
				initTime = System.currentTimeMillis();
				log.debug("Trace info\n" + "single-thread is " + singleThread);
			}
			parallelBuffer = paralelBuffer;
			groupModel = query.getGroupModel();
			modelId = groupModel.modelId;
	    	parallelModel = parallelBuffer.getRecordModel();
			JDbBufferCursor[] cursors = parallelBuffer.getBuffers();
			int n = cursors.length;
	    	bufferPositions = new int[n];
	    	recordBuffer = new JRecord[n];
	    	tempRecords = new JRecord[n];
	    	probeRecords = new JRecord[n];
	    	for(int i = 0; i < n; i++){
	        	bufferPositions[i] = 0;
	        	JDbBufferCursor cursor = cursors[i];
	        	recordBuffer[i] = cursor.createRecord();
	        	tempRecords[i] = cursor.createRecord();
	        	probeRecords[i] = cursor.createRecord();
	    	}
			setLeafIndexes(parallelModel.getGroupables());
			groupModel.setDataBuffer(this);
			GroupModel temp = groupModel;
			Refresh(true);
			needCountTotal = option.getNeedCountTotalRecord();
			groupListeners = option.getGroupListeners();
			// create branch filters 
			filters = createBranchFilters(query);
		} catch (DSException e) {
			// A failure is only logged, which leaves the buffer partly built.
			log.error(4069, e);
		}
	}
	
	/**
	 * create filter for each branch 
	 * 
	 * @param query
	 * @return the filters indexed by branch
	 * @throws DSException
	 */
	private DetailTupleFilter[] createBranchFilters(JHDSQuery query) throws DSException {
		HDSBranchDescription[] branchs = query.getBranchDescriptions();
		ParallelRecordModel model = query.getRecordModel();
		Vector oldBranchNames = model.getBranchNames();
		DetailTupleFilter[] oldFilters = new DetailTupleFilter[oldBranchNames.size()];
		RecordModelInfo[] infos = model.getSubRecordModels();
		// Descriptions are placed by branch index. Every index below the model's branch count
		// needs a description, since each slot is read in the next loop.
		HDSBranchDescription[] sortedBranchs = new HDSBranchDescription[oldBranchNames.size()];
		for(int i=0; i<branchs.length; i++){
			sortedBranchs[branchs[i].getBranchIndex()] = branchs[i];
		}
		for(int i=0; i<oldFilters.length; i++){
			if(sortedBranchs[i].getAfterMaxRecordFilter() == null)
				oldFilters[i] = null;
			else {
				// Cloned so the model's own info keeps the name of its first column. The filter
				// sees that column with an empty name.
				RecordModelInfo info = (RecordModelInfo)infos[i].clone();
				info.getColDesc(0).setColName("");
				oldFilters[i] = TupleFilterFactory.getFilter(sortedBranchs[i].getAfterMaxRecordFilter(), 
						MetaDataTool.convert2RelationMetaData(info), query.getParameterValues());
			}
		}
		// Entries are null for branches without an after-max-record filter.
		return oldFilters;
	}

	/**
	 * Create the data buffer.
	 * 
	 * @param query
	 *            Instance of the group query.
	 * @param b
	 *            True does use raw records, false otherwise.
	 */
	private void init(JGroupQuery query, boolean b) {
		try {
			// 1 . init the query fields 
			formula = query.getJavaFormula();
			GroupQueryOption option = query.getOption();
			valueChange = option.isValueChange();
			singleThread = option.isSingleThread();
			maxRecords = option.getMaxRecords();
			ndc = JRLoggingUtil.getNDC();
			if(log.isDebugEnabled()) {
				initTime = System.currentTimeMillis();
				log.debug("Trace info\n" + "single-thread is " + singleThread);
			}
			formulaQueue = query.getFormulaQueue();
			
			// 2. Merge the special group and the special group formula 
			SpecFormula[] sgFormulas = query.getSpecialGroupFormulas();// special group formulas, all kept in the first vector
			if (sgFormulas != null && sgFormulas.length > 0) {
				if (groupFormulas == null) {
					groupFormulas = new Vector[1];
					groupFormulas[0] = new Vector();
				}
				for (int i = 0; i < sgFormulas.length; i++)
					groupFormulas[0].addElement(sgFormulas[i]);
			}
			
			SpecFormulaGroupName[] sgNames = query.getSpecGroupNames();// special group names, all kept in the first vector
			// Names are added only if the formula vector exists, whether it was created above or
			// earlier.
			if (sgNames != null && sgNames.length > 0 && groupFormulas != null)// groupFormulas must already have been created
				for (int i = 0; i < sgNames.length; i++)
					groupFormulas[0].addElement(sgNames[i]);
			
		  // 3. Init the record fields 
	    	groupModel = query.getGroupModel();
	    	modelId = groupModel.modelId;
				RecordModelInfo recordModelInfo = groupModel.getRecordModelInfo();
				makeFormulaColumnsWritable(recordModelInfo.getColDescs());
				
				sourceCursor = sourceData.createCursor();
				// A status of 2 sets noRecord, which is passed to the formula before any grouping.
				noRecord = (sourceCursor.isNoRecord() == 2);
				if (formula != null)
					formula.setNoRecord(noRecord);
				DbBufferDataFactory factory = new DbBufferDataFactory();
				
				// get group buffer data 
				if (!b) {
					if (!noRecord) {
						fastPass = option.isFastPass() && groupModel.isAllSortByServer();
						if (fastPass)
							groupData = factory.createDbBufferData(recordModelInfo, option, fastPass);
						else {
							recordCursor = sourceData.createCursor();
							groupData = factory.createDbBufferDataRef(recordCursor, recordModelInfo, option);
						}
					} else {
						// if the record table is empty 
						groupData = factory.createDbBufferDataEmpty(
								sourceCursor.createRecord(), recordModelInfo);
					}
				} else
					groupData = factory.createDbBufferDataRef(sourceCursor,
							recordModelInfo, option.getRecordsPerPage(), option.getMaxPageNumber());
				
				groupCursor = groupData.createCursor();
		  	groupModel.setDataBuffer(this);
			bufferPositions = new int[1];
	    	recordBuffer = new JRecord[1];
	    	tempRecords = new JRecord[1];
	    	bufferPositions[0] = 0;
	    	recordBuffer[0] = groupCursor.createRecord();
	    	tempRecords[0] = groupCursor.createRecord();
	    	probeRecords = new JRecord[1];
	    	probeRecords[0] = groupCursor.createRecord();
	    	
			setLeafIndexes(recordModelInfo.getGroupables());
			needCountTotal = option.getNeedCountTotalRecord();
			groupListeners = option.getGroupListeners();
		} catch (SQLException e) {
			log.error(4000, e);
		} catch (DSException e) {
			log.error(4001, e);
		}
		// Runs even if building the buffers failed above.
		Refresh(false);
	}

	/**
	 * Refresh
	 * 
	 * This is used to test if all the records going to be filtered
	 * out or not,means if there are no records in the last dso output
	 * that goes onto doutputds 
	 * noRecord indicate this case. 
	 * 
	 */
	private void Refresh(boolean reuse) {
		GroupModel model = groupModel;
		int index1 = 0, index2 = 1;
		// flags per branch: no record reaches the branch, detail records can be dumped
		IntKeyHashtable ht = new IntKeyHashtable();
		// Non-parallel models share the branch key -1. After a type 5 model, each following model
		// is counted under that model's branch index until the next type 5 model.
		int branchIdx = -1;
		for(; model != null; model = model.nextToMe()){
			model.initRefresh(reuse);
			if(model.getType() == 5)
				branchIdx = ((ParaGroupModel)model).branchIndex;
			// create the flags of a new branch 
			if(!ht.containsKey(branchIdx)){
				ht.put(branchIdx, new boolean[]{false, false});
			}
			boolean[] brRec = (boolean[])ht.get(branchIdx);
			// Within a branch the flags only ever turn on. The detail flag is set only while the
			// branch has not already been marked as having no records.
			brRec[index1] = (model.groupCount == 0 || model.recordCount == 0) ? true : brRec[index1];
			brRec[index2] = model.detailGroup != null && !brRec[index1] 
			                       ? true : brRec[index2];
			model.endRefresh();
		}
		Vector v = ht.elements();
		boolean noRecord = true;		// does not receive any records
		boolean dumpPending = true;	// detail record can dump
		for(int i=0; i<v.size(); i++){
			boolean[] brRec = (boolean[])v.elementAt(i);
			// Folds the per-branch flags with AND. noRecord stays true only while every branch had
			// a model with no groups or no records, and dumpPending likewise needs every branch to
			// allow dumping. With no models both stay true. Example: branches {true,false} and
			// {false,true} give noRecord false and dumpPending false.
			if(noRecord && brRec[index1]){	// has not to group and filtered records 
				noRecord = true;
			}
			else {		// has records 
				noRecord = false;
			}
			if(dumpPending && brRec[index2]){		// has group state
				dumpPending = true;
			}
			else 
				dumpPending = false;
		}
		// A noRecord already set by init is never cleared here, and dumping is turned off whenever
		// no record arrives.
		this.noRecord = this.noRecord || noRecord;
		this.dumpPending = this.noRecord
				? false
				: dumpPending;
	}
	
	/**
	 * Add children groupable for the current record buffers
	 * 
	 * @param hashtable, fields are leaf models 
	 */
	private void setLeafIndexes(Hashtable hashtable){
		int n = hashtable == null ? 0 : hashtable.size();
		if( n > 0 ){
			// siblingIndexes[j] and recordIndexes[j] describe the same leaf. What matters is this
			// pairing, not the hashtable's enumeration order.
			siblingIndexes = new int[n];
			recordIndexes = new int[n];
			int j = 0;
			Enumeration enum1= hashtable.keys();
			while (enum1.hasMoreElements()){
				String name = (String)enum1.nextElement();
				LeafGroupList list = (LeafGroupList)hashtable.get(name);
				GroupModel leafModel = list.getLeafModel();
				// In parallel mode the sibling index is the buffer's index for the leaf name.
				// Otherwise it is the enumeration position.
				if(parallelBuffer != null && parallelModel.isParallel()){
					siblingIndexes[j] = parallelBuffer.getIndexByName(name);	
				} 
				else {
					siblingIndexes[j] = j;					
				}
				recordIndexes[j++] = leafModel.getGroupIndex();
			}
		}
	}

	/**
	 * Set the query listener to which transfer the exception 
	 * 
	 * @param listener, instance of JQueryListener 
	 */
	public void setQueryListener(JQueryListener listener) {
		queryListener = listener;
	}
	    
	/**
	 * Set whether an old grouping is used to the latest formula computation
	 * 
	 * @param reuse
	 *            <tt>true</tt> indicates reuse the old grouping, else not
	 */
	public void setGTResuse(boolean reuse) {
		gtReuse = reuse;
	}
	
	/**
	 * get refresh queque
	 * 
	 * @return refresh queque
	 */
	Vector[] getRefreshQueues() {
		if(refreshQueues == null)
			refreshQueues = new Vector[1];
		return refreshQueues;
	}

	/**
	 * Add the RecordModelInfo record with the DbColDesc array. Cells that
	 * are computed by the record formulas are made writable.
	 * 
	 * @param colDescs
	 *            The specified fields
	 */
	private void makeFormulaColumnsWritable(DbColDesc[] colDescs) {
		// formula record first field always the group index 
		colDescs[0].setReadOnly(false);
		// Record formulas come from by-record queue 1. Only columns named by one of them become
		// writable, and column 0 is skipped because it was already made writable as the group
		// index.
		if (formulaQueue != null && refreshQueues == null) {
			refreshQueues = new Vector[1];
			refreshQueues[0] = formulaQueue.getByRecordQueue(1);
			int queSize = refreshQueues[0] != null ? refreshQueues[0].size() : 0;
			if (queSize > 0) {
				// from index 1 exclude the coded field 
				for (int j = 1; j < colDescs.length; j++) {
					String name = colDescs[j].getColName();
					for (int i = 0; i < queSize; i++) {
						if (name.equals(((JetRptFormula) refreshQueues[0].elementAt(i)).getName())) {
							colDescs[j].setReadOnly(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Groups the input records.
	 */
	public void start(String branchName) throws DSException {
		try {
			// Takes the CPU token for setup. It is handed back below before the records are read.
			if(!noToken) {
				cpuToken.checkToken(this, 0, true);
				tokenState = 1;
				tokenStartTime = System.currentTimeMillis();
			}
			if(log.isDebugEnabled()) {
				startTime = System.currentTimeMillis();
				Timestamp ts = new Timestamp(startTime);
				String del = this.toString();
				log.debug("Trace info\n" + del + "@start at@" + ts 
							+ "@initiate time@" + (startTime - initTime) + "ms");
				log.debug("Trace info\n" + "single-thread is " + singleThread);
			}
			
			// reset the query option 
			if(query != null){
				init(query, false);
			}
			// Create the Group object for the input cursors.
			if(!directRead) {
				if(parallelBuffer != null) {
					// a parallel model creates its groups while reading the branches
					if(!parallelModel.isParallel())
						root = groupModel.createRootGroup(null, null, true);
				}
				else {
					root = groupModel.createGroup(null, null);
				}
			}
			else {
				root = groupModel.createDirectGroup(null, null, false, inputCursor.getRecordModel());
			}
			if(formulaQueue != null) {
				// Each by-record formula goes to the first record model with a cell of its
				// upper-cased name, and its column index is set to that cell. A formula that no
				// model has is left out of every queue.
				if(parallelBuffer != null && parallelModel.isParallel()) {
					JRecordModel[] models = parallelBuffer.getRecordModels();
					int n = models.length;
					refreshQueues = new Vector[n];
					Vector vec = formulaQueue.getByRecordQueue(1);
					int count = vec == null ? 0 : vec.size();
					String cellName = null;
					for(int i = 0; i < count; i++){
						JetRptFormula f = (JetRptFormula)vec.elementAt(i);
						cellName = f.name.get().toUpperCase();
						for(int j = 0; j < n; j++){
							int idx = models[j].indexOfCell(cellName);
							if(idx == -1)
								continue;
							if(refreshQueues[j] == null)
								refreshQueues[j] = new Vector();
							refreshQueues[j].add(f);
							f.getColDesc().setColIndex(idx);
							break;
						}
					}
				}
				else {
					if(refreshQueues== null){
						refreshQueues = new Vector[1];
						refreshQueues[0] = formulaQueue.getByRecordQueue(1);
					}
				}
			}
			else {
				refreshQueues = new Vector[1];
				refreshQueues[0] = null;
				}
			
			if(!noToken) {
				long spendTime = System.currentTimeMillis() - tokenStartTime;
				cpuToken.checkToken(this, spendTime, false);
				tokenState = -1;
				}
			
			// if parallel buffer is null, single read buffer provider is using.
			if(parallelBuffer == null) {
	    			// Constant formula values are copied from source record 1 into recordBuffer[0]
	    			// at position 1. A failure here is logged and grouping still runs.
	    			try{
	    				JRecord record =  sourceCursor.createRecord();
	    				record.setPosition(1);
	    				record.refresh();
	    				if (formulaQueue != null) {
	    					Vector vec = formulaQueue.getConstFmlQueue();
	    					if (vec != null) {
	    						recordBuffer[0].setPosition(1);
	    						for (int i = 0; i < vec.size(); i++) {
	    							JetRptFormula f = (JetRptFormula) vec.elementAt(i);
	    							recordBuffer[0].getCell(f.getName()).setValue(record.getCell(f.getName()));
	    						}
	    					}
	    				}
	    			}
	    			catch(DSException e){
	    				log.error(4077, e);
	    			}
	    			// Runs the grouping on the calling thread. Waiters are woken in the finally
	    			// block below.
	    			this.run();		// computing record
			}
			else {
				// Reads the parallel buffer on the calling thread. A parallel model gets its root
				// from the first branch record.
				this.agg();		//computing record
			}
		} 
		catch(Throwable e) {
			// failed and fetchError are set before the finally block wakes waiters, so getRoot
			// sees the failure instead of waiting on a null root.
			failed = true;
			fetchError = new DSException(4007, e);
		}
		finally{
			synchronized(this) {
				this.notifyAll();
			}
			// The error is thrown only after notifyAll, so no thread waiting on this buffer is
			// left blocked by the failure.
			if(failed) {
		        throw fetchError;
		    }
		}
	}
	
	/**
	 * Return whether the event has been stopped by caller
	 * 
	 * @return True indicate the event has been stopped, false otherwise.
	 */
	public synchronized boolean isStop() {
    	return cancelled;
    }
	    
    /**
     * Stop computing
     */
    public void cancel(CancelEvent e) throws DSException {
		if(e != null) {
			// cancelError is kept only when the event source is a Throwable.
			Object src = e.getSource();
			if(src != null && src instanceof Throwable)
				cancelError = new DSException(4030, (Throwable)src);			
		}
    	synchronized(this) {
    		cancelled = true;
			this.notifyAll();
    	}
    	if(log.isDebugEnabled()) {
			long t = System.currentTimeMillis();
			Timestamp ts = new Timestamp(t);
		    String del = this.toString() + '@';
			log.debug("Trace info\n" + del +"stop at@" + ts
					+ "@spend time@" + (t - startTime) + "ms");
		}
    }
    
    /**
     * runGroupFormulas
     * 
     * @param env
     *            Global environment
     */
    void runGroupFormulas(Record env, int idx1) {
    	// A negative idx1 selects the first formula vector, where init keeps the special group
    	// formulas and names.
    	int idx2 = idx1 < 0 ? 0 : idx1;
    	if (groupFormulas[idx2] != null) {
    		int size = groupFormulas[idx2].size();
    			// Holds the formula's lock so that setting the environment, clearing agg and
    			// executing each formula run without another thread in between.
    			synchronized(formula) {
			for (int i = 0; i < size; i++) {
				// set the new environment
				formula.setEnvironment(env);
				formula.agg = null;
				((JetRptFormula) groupFormulas[idx2].elementAt(i)).exec(formula);
			}
    		}
    	}
    }
    
    /**
     * run
     * 
     * 
	 * Compute and create the Group.
	 */
	public void run() {
		// for test thread pool log context 
		if(ndc != null && !ndc.equals(JRLoggingUtil.getNDC())) 
			JRLoggingUtil.setNDC(ndc);
		if(!noToken) {
			cpuToken.checkToken(this, 0, true);
			tokenState = 1;
			tokenStartTime = System.currentTimeMillis();
		}
		timer.reset();
		availSubgroups = 0;
		int totalRecords = 0 ;// counts the accepted records 

		JDbBufferCursor processCursor = null;
		JRecord record = null;
		try {
	    	JRecord sCursorRecord = null;
	    	RecordConvertor convertor = null;
			if(!directRead){
				record = groupCursor.createRecord();
				processCursor = sourceCursor;
				convertor = new RecordConvertor(sourceData.getRecordModel(), groupData.getRecordModel());
				sCursorRecord = sourceCursor.createRecord();
			}
			else{
				record = inputCursor.createRecord();
				processCursor = inputCursor;
			}
			while(processCursor.next()) {
				if(cancelled)
					throw new DSException(4002);
				
				boolean updated = false;
				if(!directRead) {
					position = processCursor.getPosition();
					sCursorRecord.setPosition(position);
					sCursorRecord.refresh();			
					convertor.Refresh(sCursorRecord, record);
					updated = root.isGrouped((Record)record);
				}
				else {
					record.refresh();
				}
				// Wakes threads blocked in getRoot or waitForRecords once the first record has
				// been accepted. This runs on every pass while exactly one record has been
				// accepted.
				if (!singleThread && availSubgroups == 1) {
					synchronized (this) {
						this.notifyAll();
					}
				}
				if(!directRead && (!updated || noRecord)) {
					if(needCountTotal && !noRecord)
						totalCount++;
					// A maxRecords of -1 means no limit. The limit counts records before the
					// after-max-record filter, so fewer than maxRecords records may be added.
					if(maxRecords == -1 || maxRecords > totalRecords) {
						totalRecords++;
						if(filters == null || filters[0] != null
								&& filters[0].filterTuple(
										new TupleAdapterRecord(sCursorRecord))){
							availSubgroups++;
							// Accepted records get 1-based positions in the order they are
							// accepted, so the first added record has position 1.
							record.setPosition(availSubgroups);
					    	if (groupFormulas != null)
					    		runGroupFormulas(record, -1);
					    	root.addRecord(record, true);
							if(needCountTotal && !noRecord)
								filteredCount++;
						}
					}
				}
				// Reached whenever availSubgroups is a multiple of 50, which includes every pass
				// before the first record is accepted.
				if(!noToken && availSubgroups % 50 == 0) {
					long caclTime = System.currentTimeMillis() - tokenStartTime;
					cpuToken.checkToken(this, caclTime, true);
					tokenState = 1;
					tokenStartTime = System.currentTimeMillis();
				}
				// With needCountTotal the loop keeps reading past maxRecords, so totalCount covers
				// the whole source while filteredCount stops growing at the limit. Example:
				// maxRecords 100 and 250 ungrouped rows give totalCount 250 and at most 100
				// filtered.
				if(maxRecords == -1 || totalRecords < maxRecords || needCountTotal) {
					if(cancelled)
						throw new DSException(4002);			             	
				} 
				else {
					break;
				}
			}
		}
		catch(Throwable e) {
			failed = true;
			fetchError = new DSException(4007, e);
			if(!noToken) {
				long spendTime = System.currentTimeMillis() - tokenStartTime;
				cpuToken.checkToken(this, spendTime, false);
				tokenState = -1;
			}
			if(e instanceof DSException && ((DSException)e).getPartMessKey() == 4002) {
				log.warn(4002, e);
			}
			else {
				log.error(4003, e);				
			}
			timer.output("Grouping");
			if(queryListener != null) {
				QueryEvent evt = null;
				if(worker != null)
					evt = new QueryEvent(worker, e);
				else
					evt = new QueryEvent(this, e);
				queryListener.error(evt);
			}
		}
		finally
		{
			// When nothing was accepted, a single fake record is added so the group tree still has
			// one row. The counters are reset so listeners report zero.
			if (availSubgroups == 0)
			{
				// means there is no match records 
				if(needCountTotal) {
					totalCount = 0;
					filteredCount = 0;
				}
				noRecord = true;
				if (formula != null)
					formula.setNoRecord(true);
				// create a temp recrod from buffer data src, but 
				// without any groupable set 
				if (groupData instanceof DbBufferDataImpl) {
					try {
						((DbBufferDataImpl) groupData).setFakeRecord((DbBufferDataAdapterRelation)sourceData);
						JRecord fakeRecord = ((DbBufferDataImpl) groupData).getFakeRecord();
						record = record != null ? record : groupCursor.createRecord();
						record.setPosition(fakeRecord.getPosition());
						for (int i = 0; i < fakeRecord.columnCount(); i++)
							record.getCell(i).set(fakeRecord.getCell(i));
						groupData.addRecord(record);
						availSubgroups++;
						root.addFakeRecord(fakeRecord);
						if (!singleThread) {
							synchronized (this) {
								this.notifyAll();
							}
						}
					} catch (DSException e) {
						log.error(4003, e);
					}
				} 
				else if (groupData instanceof DbBufferDataRefImpl) {
					try {
						((DbBufferDataRefImpl) groupData).setFakeRecord((DbBufferDataAdapterRelation)sourceData);
						JRecord fakeRecord = ((DbBufferDataRefImpl) groupData).getFakeRecord();
						record = record != null ? record : groupCursor.createRecord();
						record.setPosition(fakeRecord.getPosition());
						for (int i = 0; i < fakeRecord.columnCount(); i++)
							record.getCell(i).set(fakeRecord.getCell(i));
						((DbBufferDataRefImpl) groupData).addRecord(record, -1);
						availSubgroups++;
						root.addFakeRecord(fakeRecord);
						if (!singleThread) {
							synchronized (this) {
								this.notifyAll();
							}
						}
					} catch (DSException e) {
						log.error(4003, e);
					}
				}
			}

			// Set before the listeners are told and before breakTree, so getSpecFldCount can return
			// as soon as fetching ends.
			fetched = true;
			// set the total count and filtered count
			if(needCountTotal)
				for(int i = 0; groupListeners != null && i < groupListeners.length; i++){
					if(groupListeners[i] != null)
						groupListeners[i].endFectchingRecords(totalCount, filteredCount);
				}
			groupData.finish();
			
			// A cancelled run aborts the tree instead of breaking it. Waiters are woken in both
			// cases.
			if(cancelled) {
				log.warn(4002, new DSException(4002));						
				synchronized(this) {
					this.notifyAll();
				}
				root.abort();
			}
			else {
				// Errors from breakTree are logged and passed to the query listener but not rethrown.
				try {
					breakTree();
				}
				catch(Throwable e) {
					if(cancelled) {
						log.warn(4002, new DSException(4002));						
					}
					else {
						log.error(4003, e);					
					}
					if(queryListener != null) {
						QueryEvent evt = null;
						if(worker != null)
							evt = new QueryEvent(worker, e);
						else
							evt = new QueryEvent(this, e);
						queryListener.error(evt);
					}
					synchronized(this) {
						this.notifyAll();
					}
					root.abort();
				}
			}
		}
		if(!noToken)
			cpuToken.release(this);
		if(log.isDebugEnabled()) {
			long time = System.currentTimeMillis();
			Timestamp stamp = new Timestamp(time);		
			String del = this.toString() + '@';
			log.debug("Trace info\n" + del + "end run at@" + stamp
					+ "@elapsed time@" + (time - startTime) + "ms");
		}
	}
	
	/**
	 * group parallel data buffer & add buffer data 
	 */
	private void agg() {
		int totalRecords = 0;
		try {
			while(parallelBuffer.next()) {
				JRecord record = parallelBuffer.getCurrentRecord();
				boolean empty = ((ParallelDbBuffer)parallelBuffer).isEmpty();
				// the record is already taken by the current group
				if(root != null && !empty && root.isGrouped((Record)record))
					continue;
				// A record from an empty parallel buffer is a zero-aggregation row and is not
				// counted.
				if(needCountTotal && !empty)
					totalCount++;		// when 0-agg record, no counting 
				if(maxRecords == -1 || maxRecords > totalRecords) {
					totalRecords++;
					if(parallelModel.isParallel()) {
						int branchIdx = parallelBuffer.getCurrentBranceIndex();
						if(filters[branchIdx] == null 
								|| (filters[branchIdx].filterTuple(new TupleAdapterRecord(record)))) {
							availSubgroups++;
							addRecord(record, parallelBuffer.getReadGroup(), 
									parallelBuffer.getCurrentBranceIndex(), parallelBuffer.getCurrentBranceName());
							if(needCountTotal && !empty)
								filteredCount++;
						}
					}
					else {
						if(filters[0] == null 
								|| (filters[0].filterTuple(new TupleAdapterRecord(record)))) {
							availSubgroups++;
							addRecord(record, parallelBuffer.getReadGroup());
							if(needCountTotal && !empty)
								filteredCount++;
						}
					}
				}
				// Same limit rule as in run: reading continues past maxRecords only when the total
				// count is needed.
				if(maxRecords != -1 && totalRecords >= maxRecords && !needCountTotal)
					break;
			}
		}
		catch(DSException e) {
			failed = true;
			fetchError = e;
			log.error(4004, e);
		}
		finally {
			if (availSubgroups == 0)
			{
				// means there is no match records 
				if(needCountTotal) {
					totalCount = 0;
					filteredCount = 0;
				}
				noRecord = true;
				if (formula != null)
					formula.setNoRecord(true);
				try {
					JRecord fakeRecord = ((ParallelDbBuffer) parallelBuffer).getFakeRecord();
					JRecord record = (((ParallelDbBuffer) parallelBuffer).getBuffers())[0].createRecord();
					record.setPosition(fakeRecord.getPosition());
					for (int i = 0; i < fakeRecord.columnCount(); i++)
						record.getCell(i).set(fakeRecord.getCell(i));
					
					availSubgroups++;

					// The fake record always goes to branch 0.
					int branchIdx = 0;				
					String branchName = parallelBuffer.getBranch(branchIdx);
					if(parallelModel.isParallel())
						addRecord(fakeRecord, parallelBuffer.getReadGroup(), branchIdx, branchName);
					else
						addRecord(fakeRecord, parallelBuffer.getReadGroup());
				} catch (DSException e) {
					log.error(4004, e);
				}
			}
			
			parallelBuffer.finish();
			if(cancelled) {
				log.warn(4002, new DSException(4002));						
				synchronized(this) {
					this.notifyAll();
				}
				root.abort();
			}
			else {
				try {
					breakTree();
				}
				catch(Throwable e) {
					if(cancelled) {
						log.warn(4002, new DSException(4002));						
					}
					else {
						log.error(4003, e);					
					}
					if(queryListener != null) {
						QueryEvent evt = null;
						if(worker != null)
							evt = new QueryEvent(worker, e);
						else
							evt = new QueryEvent(this, e);
						queryListener.error(evt);
					}
					synchronized(this) {
						this.notifyAll();
					}
					root.abort();
				}
			}
			fetched = true;
			// set the total count and filtered count
			if(needCountTotal)
				for(int i = 0; groupListeners != null && i < groupListeners.length; i++){
					if(groupListeners[i] != null)
						groupListeners[i].endFectchingRecords(totalCount, filteredCount);
				}
		}
		if(log.isDebugEnabled()) {
			long time = System.currentTimeMillis();
			Timestamp stamp = new Timestamp(time);		
			String del = this.toString() + '@';
			log.debug("Trace info\n" + del + "end run at@" + stamp
					+ "@elapsed time@" + (time - startTime) + "ms");
		}
	}
	/**
	 * add a tuple record into the buffer 
	 * 
	 * @param record
	 * @param readBranch, the group read from the parallel buffer 
	 * @throws DSException
	 */
	private void addRecord(JRecord record, int readBranch) throws DSException {
		try {
			if(!singleThread && availSubgroups == 1) {
				synchronized (this) {
					this.notifyAll();
				}
			}
			// The group index is the first leaf's group index minus the group read from the
			// parallel buffer.
			root.addIndexedRecord(record, recordIndexes[0] - readBranch);
			if(cancelled)
				throw new DSException(4005);
		}
		catch(Throwable e) {
			// Only the cancellation code is rethrown. Other failures are logged and reported to
			// the query listener without stopping the caller.
			if(e instanceof DSException && ((DSException)e).getPartMessKey() == 4005)
				throw new DSException(4005);
			else
				log.error(4006, e);
			if(queryListener != null) {
				QueryEvent evt = null;
				if(worker != null)
					evt = new QueryEvent(worker, e);
				else
					evt = new QueryEvent(this, e);
				queryListener.error(evt);
			}
		}
	}
	
	/**
	 * add a tuple record into the buffer 
	 * 
	 * @param record
	 * @param readBranch, the group read from the parallel buffer 
	 * @param sIdx, sibling group index 
	 * @param branchName, name of the branch 
	 * @throws DSException
	 */
	private void addRecord(JRecord record, int readBranch, int sIdx, String branchName) throws DSException {
		try {
			if(!singleThread && availSubgroups == 1) {
				synchronized (this) {
					this.notifyAll();
				}
			}
			// If sIdx is not in siblingIndexes, idx stays 0 and the first leaf's group index is
			// used.
			int sz = siblingIndexes.length;
			int idx = 0;
			for(int i = 0; i < sz; i++){
				if( siblingIndexes[i] == sIdx) {
					idx = i;
					break;
				}
			}
			
			GroupImpl node = null;
			// The first branch record creates the root from its own branch model. Waiters in
			// getRoot are woken because root was null until now.
			if(root == null){
				// Assumes groupModel is a ParaGroupModel with a model for branchName, as in
				// parallel mode.
				root = ((ParaGroupModel)groupModel).get(branchName).createRootGroup(null, null, true);
				node = root;
				node.siblingIndex = sIdx;
				if(!singleThread) {
					synchronized(this) {
						this.notifyAll();						
					}
				}
			}
			else {
				// A record goes to the root when it is of the root's branch, has no branch (-1),
				// belongs to a child branch of the root, or there are no sibling branches.
				// Otherwise it goes to a sibling root, which is created and linked to the root on
				// first use.
				if(root.siblingIndex == sIdx) {
					node = root;
				}
				else if(sIdx == -1 || ((ParaGroupModel)root.getGroupModel()).isChildBranch(sIdx) 
						|| ((ParaGroupModel)groupModel).siblingBranches ==null){
					node = root;
				}
				else {
					node = root.getSibling(sIdx);
					if(node == null) {
						node = ((ParaGroupModel)groupModel).get(branchName).createRootGroup(null, null, true);
						node.siblingIndex = sIdx;
						root.addSibling(sIdx, node);
						node.father = root;
					}
				}
			}
			node.addBranchRecord(record, recordIndexes[idx] - readBranch, sIdx, branchName);
			if(cancelled)
				throw new DSException(4007);
		}
		catch(Throwable e) {
			// Only the cancellation code is rethrown. Any other failure is logged and passed to
			// the query listener, and the record is not added.
			if(e instanceof DSException && ((DSException)e).getPartMessKey() == 4007)
				throw new DSException(4007);
			else
				log.error(4008, e);
			if(queryListener != null) {
				QueryEvent evt = null;
				if(worker != null)
					evt = new QueryEvent(worker, e);
				else
					evt = new QueryEvent(this, e);
				queryListener.error(evt);
			}
		}
	}
	
	/** What the record buffer of the groups uses: its swap cache's memory. */
	public DataCacheInfo getDataCacheInfo() {
		return groupCursor == null ? new DataCacheInfo() : groupCursor.getDataCacheInfo();
	}

	/**
	 * Return the root group of this Group object to the caller.
	 * 
	 * @return The root Group object will be returned.
	 */
	public final GroupImpl getRoot() throws DSException, JRStopEngineException {
		if(!singleThread) {
			synchronized (this) {
				// In multi-thread mode this blocks until run or addRecord sets root, or until
				// cancellation. An interrupt is logged and the wait resumes. In single-thread mode
				// start has already run the grouping.
				while (root == null && !cancelled) {
					if(failed){
						throw fetchError;
					}
					try {
						this.wait();
					} catch (InterruptedException e) {
						log.error(4009, e);
					} catch (IllegalArgumentException e) {
						log.error(4010, e);
					} catch (IllegalMonitorStateException e) {
						log.error(4011, e);
					}
		   		 }
			}
    	}
    	// A cancel that carried a Throwable is rethrown as that error, in preference to the plain
    	// stop exception.
    	synchronized(this){
    		if(cancelError != null)
    			throw cancelError;
    		if(cancelled)
    			throw new JRStopEngineException();
    	}
	return root;
	}
	
	void breakTree() {
		if (root != null)
			root.breaking();
		synchronized (this) {
			try {
				// Wakes one thread waiting on this buffer after the tree has been broken.
				this.notify();
			} catch (IllegalMonitorStateException e) {
				log.error(4012, e);
			}
		}
	}
	
	public synchronized void dump(PrintWriter printer) {
			root.dump(printer);
		}
		
	/**
	 * waiting 
	 *
	 */
	public synchronized void waiting() {
		try {
			// After waking, this notifies one more waiter, so a single notify reaches each thread
			// waiting here in turn.
			this.wait();
			this.notify();
	 	}
		catch (InterruptedException e) {
			log.error(4013, e);
		} catch (IllegalArgumentException e) {
			log.error(4014, e);
		} catch (IllegalMonitorStateException e) {
			log.error(4015, e);
		}
	}

	boolean isNoRecord() {
		return noRecord;
	}

	/**
	 * Wait for the DbInputBuffer to finish.
	 * 
	 * 
	 * @return <tt>true</tt> means the DbInputBuffer will be null
	 *         <tt>false</tt> means the DbInputBuffer not be null;
	 */
	boolean waitForRecords() {
		if(!singleThread) {
			synchronized (this) {
				try {
					// Polls every 200 ms while nothing has been accepted, but only for a parallel
					// buffer or a source cursor whose current end is 0. Otherwise it stops at once.
					while (!noRecord && availSubgroups == 0) {
						if(parallelBuffer != null 
								|| sourceCursor.getCurrentEnd() == 0)
							this.wait(200L);
						else
							break;
					}
				} catch (InterruptedException e) {
					log.error(4016, e);
				} catch (IllegalArgumentException e) {
					log.error(4017, e);
				} catch (IllegalMonitorStateException e) {
					log.error(4018, e);
				}				
			}
		}
				
		synchronized (this) {
			try {
				// Waits for the root to break before deciding, since the group counts are not
				// final until then.
				while(dumpPending && !root.isBreak() && !cancelled) {
					this.wait(200L);
				}
			} catch (InterruptedException e) {
				log.error(4016, e);
			} catch (IllegalArgumentException e) {
				log.error(4017, e);
			} catch (IllegalMonitorStateException e) {
				log.error(4018, e);
			}
		}
		
		// When dumping is possible, noRecord is recomputed from the tree. A type 0 root uses its
		// available subgroups and a type 1 leaf root uses its record indexes.
		if(dumpPending) {
			int type = root.getGroupType();
			if(type == 0) {
				noRecord = root.getAvailSubgroups().size() == 0;
			}
			else if(type == 1) {
				noRecord = ((LeafGroup)root).getRecordIndexs().size() == 0;
			}
		}
		return noRecord;
	}
	
	/**
	 * waiting for the data into the buffer and return the special field count
	 * 
	 * @return array of count of special field
	 */
	public int[] getSpecFldCount() {
		// Blocks in 200 ms steps until run or agg has finished fetching, so both counts are final.
		synchronized(this) {
			while(!fetched) {
				try {
					this.wait(200);
				} catch (InterruptedException e) {
					log.error(4009, e);
				} catch (IllegalArgumentException e) {
					log.error(4010, e);
				} catch (IllegalMonitorStateException e) {
					log.error(4011, e);
				}
			}
		}
		int[] counts = new int[2];
		counts[TR_IDX] = totalCount;
		counts[TFR_IDX] = filteredCount;
		
		return counts;
	}
	
	/**
	 * Unlike clear, this also releases the CPU token and drops root.
	 */
	public void clearMem(){
		if (cpuToken != null)
			cpuToken.release(this);
		if (groupData != null) {
			try {
				groupCursor.close();
				groupData.close();
			} catch (DSException e) {
				log.error(4019, e);
			}
		}
		if(sourceData != null) {
			try {
				if(sourceCursor != null)
					sourceCursor.close();
				sourceData.close();							
			}
			catch(DSException e) {
				log.error(4083, e);
			}
		}
		if(parallelBuffer != null) {
			try {
				parallelBuffer.close();
			} catch (DSException e) {
				log.error(4020, e);
			}
		}
		if (recordCursor != null) {
			try {
				recordCursor.close();
			} catch (DSException e) {
				log.error(4021, e);
			}
		}

		root = null;
		formulaQueue = null;
		groupFormulas = null;
		refreshQueues = null;
		groupData = null;
		groupCursor = null;
		sourceCursor = null;
		sourceData = null;
		recordCursor = null;
		formula = null;
		recordBuffer = null;
		tempRecords = null;
		probeRecords = null;
	}
	
	/**
	 * Closes the buffers and releases the references held by this buffer.
	 */
	public void clear() {
		if (groupData != null) {
			try {
				groupCursor.close();
				groupData.close();
			} catch (DSException e) {
				log.error(4021, e);
			}
		}
		if(sourceData != null) {
			try {
				if(sourceCursor != null)
					sourceCursor.close();
				sourceData.close();							
			}
			catch(DSException e) {
				log.error(4082, e);
			}
		}
		if(parallelBuffer != null) {
			try {
				parallelBuffer.close();
			} catch (DSException e) {
				log.error(4021, e);
			}
		}
		if (recordCursor != null) {
			try {
				recordCursor.close();
			} catch (DSException e) {
				log.error(4021, e);
			}
		}

		formulaQueue = null;
		groupFormulas = null;
		refreshQueues = null;
		groupData = null;
		groupCursor = null;
		sourceCursor = null;
		sourceData = null;
		recordCursor = null;
		formula = null;
		recordBuffer = null;
		tempRecords = null;
		probeRecords = null;
		
		// the leaf group list has reference of record, and avoid if the group list has a reference of the root group
		if(root != null && root.leafGroupList != null)
			root.leafGroupList.clear();
		if(root != null) {
			root.clear();
		}
		queryListener = null;
	}
	
	public String toString() {
		return super.toString() + '@' + modelId;
	}
	
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	 
	public void setToken(CPUToken token) {
		// cpuToken is static, so the token set here is used by every DataBuffer, while noToken
		// stays per instance.
		cpuToken = token;
		if(cpuToken != null) {
			noToken = false;
			cpuToken.register(this);
		}
	}

	public void setHasToken(int hasToken) {
		tokenState = hasToken;
	}

	public boolean hasToken() {
		return tokenState > 0;
	}
	
	public boolean inWait() {
		return tokenState == 0;
	}
}
