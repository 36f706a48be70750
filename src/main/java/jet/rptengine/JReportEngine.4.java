package jet.rptengine;

import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.datastream.DSTemplatible;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.pub.MappingFieldContainer;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.HashVector;
import jet.util.IntKeyHashtable;
import jet.util.tokenChecker;

/**
 * Report engine that prepares data containers and their formula queues, and locates the group
 * matching the parent engine's current group.
 */
public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker
{
	private IntKeyHashtable engineTable = new IntKeyHashtable();
	protected Vector listeners;
	Hashtable groupQueryTable;
	private boolean containerChecked = false;
	
	Vector dataVector;
	
	Hashtable mappingTable;
	Vector containerVector;
	int fieldCount;
	JetRptReportPanel reportPanel;
	
	public int getNewSeriaNo()
	{
		return getReportSetCenter().getSerialNo();
	}

    public void initRun() 
    {
		synchronized (lock) 
		{
			// An engine that can no longer be used makes initRun a silent no-op.
			if (!canUsed) 
			{
				return; 
			}
			long start_time = 0;
			if (JRLog.isTrace(4)) {
				start_time = System.currentTimeMillis();
			}
			
			// acquire the CPU token before preparing the containers
			if(!tokenCheckDisabled){
				long elapsed = System.currentTimeMillis()-tokenStartTime;
				cpuToken.checkToken(this,elapsed,true);
				tokenState=1;
				tokenStartTime = System.currentTimeMillis();
			}

			try { 
				initContainers();
				activateContainer(rptReport.getRptBody().getInstName(),true);
			 
				if(!tokenCheckDisabled){
					long elapsed = System.currentTimeMillis()-tokenStartTime;
					cpuToken.checkToken(this,elapsed,false);
					tokenState=-1;
				}
            } catch (JRScheduleException ex) {
				if (JRLog.isError(1))
				{
					JRLog.error(1, ex);
				}
				// Each listener is told of the failure; the exception is not rethrown.
				if (listeners != null)
				{
					int n = listeners.size();
					for (int i = 0; i < n; i++)
					{
						((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(), ex, 1, "Failed to call initRun!");
					}
				}
			}
			if (JRLog.isTrace(4)) 
			{
				long end_time = System.currentTimeMillis();
				String name = name();
				Long diff = new Long(end_time - start_time);
				JRLog.trace(4, 5225005, new Object[] { name, diff.toString() });
			}
			// Set even when preparation failed and was reported to listeners.
			bInitRun = true;
		}
    }
	
	protected boolean bInitRun = false;
	public void prepareRawDataQueryInfo(JetRptDataContainer container)
			throws JRScheduleException {
		String instname = container.getInstName();

		if (rptViewCenter.containDataContainer(instname)) {
			ContainerInfo conInfo = rptViewCenter.getContainerInfo(instname);
			if (conInfo != null) {
				conInfo.container = container;
			}

			activateContainer(container.getInstName(), true);
		}
	}

	// prepares the container and, when recursion is set, its direct descendants
	private void activateContainer(String containerinstName,boolean recursion) throws JRScheduleException{
		if(containerinstName==null){
			return ;
		}
		
		if (rptViewCenter.containDataContainer(containerinstName)){
			ContainerInfo conInfo = rptViewCenter.getContainerInfo(containerinstName);
		
			if (conInfo != null) {
				prepareContainerInfo(conInfo);
			}
		}
		if(recursion){
			// Descendants are activated with recursion off, so only direct descendants are
			// prepared, not deeper levels.
			String[] direDescendant = rptViewCenter.getDescendant(containerinstName);
			for(int i=0;i<direDescendant.length;i++){
				activateContainer(direDescendant[i],false);
			}	
		}
	}
	
	private void prepareContainerInfo(ContainerInfo conInfo) throws JRScheduleException {
		
		JetRptDataContainer con = conInfo.container;
		
		Hashtable fields = null;
		HashVector frmls = null;
		Hashtable parms = null;
		FormulaQueue fq = null;
		conInfo.bFirstRun = true;
		Exception ex = null;

		JRLog.indent("PrepareRawDataQueryInfo");
		// Parsing runs only when the container has mapping fields and a parse engine. Otherwise
		// only bFirstRun is reset.
		if ((conInfo.mappingFlds.size() > 0 || conInfo.addMappingFlds.size() > 0) && conInfo.parseEngine != null) {
			Hashtable fl_params = getParameters();
			try {
				conInfo.parseEngine.prepareStart(fl_params);
			} catch (ParameterNotResolved e) {
				ex = e;
			} catch (CannotFindFrmlRefFld e) {
				ex = e;
			} catch (FormulaHasGrammarError e) {
				ex = e;
			} catch (CannotFindEntity e) {
				ex = e;
			} finally
			{
				// Only the four caught parse failures are wrapped, as 225015 naming the container.
				// Any other exception passes through unchanged.
				if (ex != null) {
					throw new JRScheduleException(225015, new Object[] { con.getInstName() }, ex);
				}
			}
			// Parameters collected by the parse engine are merged under upper-case keys. Entries
			// already in the table win.
			Hashtable para = conInfo.parseEngine.getParamsBuff();
			Enumeration e = para.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (!fl_params.containsKey(key.toUpperCase())) {
					fl_params.put(key.toUpperCase(), para.get(key));
				}
			}

			// Created once per instance name and registered, so later preparations reuse the same
			// mapping container.
			MappingFieldContainer mapCon = rptViewCenter
					.getMappingFieldContainer(con.getInstName());
			if (mapCon == null) {
				mapCon = new MappingFieldContainer();
				rptViewCenter.setMappingFieldContainer(con.getInstName(),
						mapCon);
			}

			fields = conInfo.parseEngine.getHtDbFields();
			String fldName = null;
			Enumeration fieldKeys = fields.keys();
			while (fieldKeys.hasMoreElements()) {
				fldName = (String) fieldKeys.nextElement();
				mapCon.addDbField(fldName.toUpperCase());
			}

			fq = buildFormulaQueue(conInfo, conInfo.parseEngine.getFormulaContainer());
			mapCon.setFormulaQueue(fq);
			if (conInfo.parseEngine.getFormulaContainer() != null) {
				frmls = conInfo.parseEngine.getFormulaContainer().getFormulas();
			}
			parms = conInfo.parseEngine.paramsBuff;
		}
		if (JRLog.isTrace(5)) {
			long start_time = System.currentTimeMillis();
			String name = name();
			Hashtable hashFrmls = null;
			if (frmls != null) {
				hashFrmls = new Hashtable();
				for (int i = 0; i < frmls.size(); i++) {
					Object key = frmls.elementAt(i);
					hashFrmls.put(key, frmls.get(key));
				}
			}

			JRLog.trace(5, 5225017, new Object[] { name, con.getInstName() });
			JRLog.trace(5, "\t\thtDbFields = " + fields);
			JRLog.trace(5, "\t\tparamsBuff = " + parms);
			JRLog.trace(5, "\t\tfrmlsBuff = " + hashFrmls);
			if (fq != null) {
				ContainerInfo.printFormulaQueue(fq);
			}
		}
		JRLog.deIndent("PrepareRawDataQueryInfo");
	}
	
	private FormulaQueue buildFormulaQueue(ContainerInfo conInfo,RptFormulaContainer formulaContainer) throws JRScheduleException{
		
		// Stays null when there is no formula container or it holds no formulas.
		FormulaQueue fq = null;
		Vector vecRef = new Vector();
		vecRef.addElement("REPORT");
		HashVector frmls = null;
		Hashtable branchToGroupIdx = new Hashtable();
		if(formulaContainer !=null){
	 		frmls = formulaContainer.getFormulas();
		}
		if (frmls != null) {
			Hashtable fldToBranch = conInfo.getFldToBranch();
			if (fldToBranch != null) {
				formulaContainer.setFldToBranch(fldToBranch);
			}
			if (branchToGroupIdx.size() > 0) {
				formulaContainer.setBranchToGroupIdx(branchToGroupIdx);
			}
			Hashtable fmlWithoutSec = conInfo.getFmlWithoutSec();
			if (fmlWithoutSec != null) {
				formulaContainer.setFmlWithoutSec(fmlWithoutSec);
			}
			try {
	 			// The queue is read only after this check succeeds. A UserException is rethrown as
	 			// 225021 naming the container.
	 			formulaContainer.checkDAG1(null,conInfo.getFormulaToSection(), vecRef, getParameters());	
            } catch (UserException ex) {
                throw new JRScheduleException (225021,new String[] {conInfo.getContainer().getInstName()},ex);
            }
			fq = formulaContainer.getFormulaQueue();
		}
		return fq;
	}
	
	// delegates to getGroup
	public synchronized Group fetch(JetRptDataContainer container,
			boolean useGroupTree, JSubLinkContainer conJSubLink,
			boolean setGroupIntoCommunicatorForDHTMl, boolean sameToBuffer)
			throws JRScheduleException, JRStopEngineException {
		return getGroup(container, useGroupTree, conJSubLink, setGroupIntoCommunicatorForDHTMl, sameToBuffer);
	}
	
	public synchronized Group getGroup(JetRptDataContainer container,boolean useGroupTree, JSubLinkContainer conJSubLink,
			boolean setGroupIntoCommunicatorForDHTMl, boolean sameToBuffer) throws JRScheduleException, JRStopEngineException {
		
		long start_time = System.currentTimeMillis();
		Group group = null;
		// With filter info, groups are matched by value instead of by group number.
		boolean onlyUseTag=hasFilterInfo(container)||hasFilterInfoForAction(container);
		group = obtainGroupTree(container, conJSubLink,useGroupTree, onlyUseTag);
		// An unavailable group still hands its buffers to the communicator, but the caller gets
		// null.
		if (!group.isAvail()) 
		{
			sameToBuffer = group.getGroupModel().isSameToBuffer();
			communicator.setDbBuffer(group.getDbBuffer(), sameToBuffer, group.getParaDbBuffer(), container, 0);
			return null;
		}
		if (onlyUseTag) 
		{
			group = findGroupByValues(container, group);
		} else
		{
			group = findGroupByNumbers(container, group);
		}
		if (group != null && setGroupIntoCommunicatorForDHTMl) 
		{
			sameToBuffer = group.getGroupModel().isSameToBuffer();
			communicator.setDbBuffer(group.getDbBuffer(), sameToBuffer, group.getParaDbBuffer(), container, 0);
		}
		long end_time = System.currentTimeMillis();
		JRLog.trace(4, 4300007, new Object[] { container,	new Long(end_time - start_time) });
		return group;
    }
	
	// reuses the cached result when the parent query is unchanged, else builds the group tree
	private Group obtainGroupTree(JetRptDataContainer container,JSubLinkContainer conJSubLink,boolean useGroupTree,boolean onlyUseTag) throws JRStopEngineException, JRScheduleException{
		Group group = null;
		int currPQId = getParentQueryId(container);
		int currQId = -1;
		try {
			currQId = getQueryId(container);
		} catch (JRScheduleException e) {
		}
		// Cached results are reused only outside DHTML, for inheriting containers without filter
		// tags, and with a known query id.
		if (!isDHTML()&&container.dataInherit.get()&&!onlyUseTag&&currQId!=-1){
			ContainerInfo ci = rptViewCenter.getContainerInfo(container.getInstName());
			if (ci != null) {
				// Reuse requires the same valid parent query id as when the result was built. A
				// DSException is logged and the tree is rebuilt.
				if (ci.isCache() && ci.getCurrPQId() == currPQId&&currPQId!=-1) {
					try {
						group = dataEngine.getResult(currQId);
					} catch (DSException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, e);
						}
					}
				} else if (ci.isCache()) {
					// A cached result built for a different parent query is freed before it is
					// rebuilt.
					freeGroupResource(container, currQId);
				}
			}
		}

		if (group==null){
			group = getGroupTree(container, conJSubLink, useGroupTree);
			// Records the parent query id for the next comparison. Container info must exist for
			// this instance.
			rptViewCenter.getContainerInfo(container.getInstName()).setCurrPQId(currPQId);
		}
		return group;
	}
	
	// query id of the nearest inheriting parent data container, or -1
	private int getParentQueryId(JetRptDataContainer container)throws JRStopEngineException{
		int lastQId=-1;
		JetRptDataContainer parent = null;
		JetObject jetObj= (JetObject)container.getParent();
		// The loop condition tests the starting container, not the ancestor, so a container that
		// does not inherit data returns -1 at once. Otherwise the walk stops at the first ancestor
		// data container that has a query id or does not itself inherit. A failed id lookup counts
		// as -1.
		while (container.dataInherit.get()&&jetObj != null) {
			if (jetObj instanceof JetRptDataContainer) {
				parent = (JetRptDataContainer) jetObj;
				try {
					lastQId = getQueryId(parent);
				} catch (JRScheduleException e) {
				}
				if (lastQId != -1 || !parent.dataInherit.get()) {
					break;
				}
			}
			jetObj = (JetObject) jetObj.getParent();
		}
		return lastQId;
	}
	
	private Group findGroupByValues(JetRptDataContainer container, Group g) throws JRStopEngineException{
		FormulaQueue fq = getFormulaQueue(container);
		// In DHTML on-demand mode without pipelining, or when a formula references a summary, the
		// whole group must be complete first. A stop request seen after the wait aborts with
		// JRStopEngineException.
		if( (isDhtmlOnDemand()&&! isDhtmlPipeLine()) || (fq!=null&&fq.hasSummaryReferncedFml())){
			g.waitWholeReady();
			if (isStopping()) {
				throw new JRStopEngineException();
			}
		}
		if (!container.dataInherit.get()) {
			return g;
		}
		Group res = g;
		int pidx = -1;
		JetObject parent = (JetObject)container.getParent();
		boolean flagBreak=false;
		// The inner loop climbs to the nearest section or table, noting any non-inheriting data
		// container on the way. If that section or table has no sub-engine index, the walk goes on
		// above it and repeats.
		while (pidx == -1) {
			while (true) {
				if ((parent == null) || 
					(parent instanceof JetRptSectionObject) || 
					(parent instanceof JetRptNewTable)) {
					break;
				}else if(parent!=null&&parent instanceof JetRptDataContainer){
					if(!((JetRptDataContainer)parent).dataInherit.get()){
						flagBreak=true;
					}
				}
				parent = (JetObject)parent.getParent();
			}
			if(flagBreak||parent==null){
				break;
			}
			pidx = communicator.getSubIdx((DSTemplatible)parent);
			if (pidx == -1){
				parent = (JetObject)parent.getParent();
			}
		}
		
		if (pidx != -1) {
			ReportEngine re = communicator.getReportEngine(pidx);
			Group tempG = re.getCurrentGroup();
			ArrayList groupList = new ArrayList();
			while (tempG != null) {
				groupList.add(tempG);
				tempG = tempG.getParent();
			}
			// The topmost group in the chain is left out. For a chain leaf→mid→root, size is 2 and
			// the arrays are filled outermost first: values[0] is mid's value and values[1] is
			// leaf's.
			int size = groupList.size() - 1;
			// When the parent engine's current group is the root alone, or there is none, there is
			// nothing to match, so the whole group is returned.
			if (size < 1) {
				return g;
			}
			int[] branchIndexes = new int[size];
			DbValue[] values = new DbValue[size];
			for (int i = size - 1; i >= 0; i--) {
				tempG = (Group) groupList.get(i);
				values[size - 1 - i] = tempG.getGroupValue();
				GroupModel gm = tempG.getGroupModel();
				if (gm instanceof ParaGroupModel) {
					branchIndexes[size - 1 - i] = ((ParaGroupModel) gm).getBranchIdx();
				} else {
					branchIndexes[size - 1 - i] = -1;
				}
			}
			try {
				g.waitWholeReady();
				if (isStopping()) {
					throw new JRStopEngineException();
				}
                return GroupTool.findGroupByGroupValues(branchIndexes, values, g);
            } catch (DSException e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
                // Lookup failure yields null, not the unfiltered group.
                return null;
			}
		} else {
			return res;
		}
	}

	private Group findGroupByNumbers(JetRptDataContainer container,Group g) throws JRStopEngineException{
		FormulaQueue fq = getFormulaQueue(container);
		if( (isDhtmlOnDemand()&&! isDhtmlPipeLine()) || (fq!=null&&fq.hasSummaryReferncedFml())){
			g.waitWholeReady();
			if (isStopping()) {
				throw new JRStopEngineException();
			}
		}
		Group res = g;
		int pidx = -1;
		if (container.dataInherit.get()) {
			boolean flagBreak=false;
			JetObject parent = (JetObject) container.getParent();
			while (pidx == -1) {
				while (true) {
					if ((parent == null)|| (parent instanceof JetRptSectionObject)|| (parent instanceof JetRptNewTable)) {
						break;
					}else if(parent!=null&&parent instanceof JetRptDataContainer){
						if(!((JetRptDataContainer)parent).dataInherit.get()){
							flagBreak=true;
						}
					}
					parent = (JetObject) parent.getParent();
				}
				if(flagBreak||parent==null){
					break;
				}
				pidx = communicator.getSubIdx((DSTemplatible)parent);
				if(pidx==-1){
					parent = (JetObject) parent.getParent();
				}
			}
			if (pidx != -1) {
				ReportEngine re = communicator.getReportEngine(pidx);
				Group tempG = re.getCurrentGroup();
				ArrayList groupList = new ArrayList();
				while (tempG != null) {
					groupList.add(tempG);
					tempG = tempG.getParent();
				}
				int size = groupList.size() - 1;
				if (size > 0) {
					// row 0: branch indexes, row 1: group numbers
					int[][] objIds = new int[2][size];
					DbValue val = null;
					for (int i = size - 1; i >= 0; i--) {
						tempG = (Group) groupList.get(i);
						objIds[1][size - 1 - i] = tempG.groupNumber();
						GroupModel gm = tempG.getGroupModel();
						if (gm instanceof ParaGroupModel) {
							objIds[0][size - 1 - i] = ((ParaGroupModel) gm).getBranchIdx();
						} else {
							objIds[0][size - 1 - i] = -1;
						}

						// val holds the innermost parent group's value for the check after peek.
						if (i == 0) {
							val = tempG.getGroupValue();
						}
					}
					try {
						g.waitWholeReady();
						if (isStopping()) {
							throw new JRStopEngineException();
						}
						// Lookup by group number comes first. If the found group's value differs
						// from the innermost parent group's value, the slower search by values is
						// used.
						res = g.peek(objIds);
						DbValue curVal = res.getGroupValue();
						if (val != null
								&& (curVal == null || !val.equals(curVal))) {
							res = findGroupByValues(container, g);
						}
					} catch (DSException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, e);
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns the nearest ancestor data container, other than a section, that can run a group
	 * query. This needs the container itself to run one and to inherit data. The search stops at
	 * the first ancestor that does not inherit, and the result is null if none is found.
	 */
	public JetRptDataContainer getGroupRootContainer(
		JetRptDataContainer container) throws JRScheduleException {
		JetRptDataContainer group_con = null;
		container = checkDataContainer(container);
		if (canGetGroupQuery(container)) {
			if (container.dataInherit.get()){
				JetObject parent = (JetObject) container.getParent();
				while (parent != null) {
					if (parent instanceof JetRptDataContainer
							&& !(parent instanceof JetRptSectionObject)) {
						parent = checkDataContainer((JetRptDataContainer) parent);
						if (canGetGroupQuery((JetRptDataContainer) parent)) {
							group_con = (JetRptDataContainer) parent;
							break;
						}
						if (!((JetRptDataContainer) parent).dataInherit.get()) {
							break;
						}
					}
					parent = (JetObject) parent.getParent();
				}
			}
		}
		return group_con;
	}

	protected void prepareJavaFormula(JavaFormula jFormula){
		Hashtable tempParams = null;
		Hashtable jParams = getParameters();
		// Only parameter values are passed, copied into a new table; params stays null when there
		// are none. Every value must be a ParamDesc.
		if (jParams != null && !jParams.isEmpty())
		{
			tempParams = new Hashtable(jParams.size());
			Enumeration paramKeys = jParams.keys();
			Object tempKey = null;
			while (paramKeys.hasMoreElements())
			{
				tempKey = paramKeys.nextElement();
				tempParams.put(tempKey, ((ParamDesc)jParams.get(tempKey)).getValue());
			}
		}
		if (jFormula != null){
			// Falls back to the JVM default language when no locale is set.
			jFormula.LOCAL_LANGUAGE = (locale == null)? Locale.getDefault().getLanguage():locale.getLanguage();
			jFormula.params = tempParams;
			setupJavaFormula(jFormula);
			jFormula.securityContext.set(secCxt);
			String userName = getUserName();
			if(jFormula != null){
				jFormula.REPORT_NAME = getRptSetInstName();
                jFormula.__sys__USERNAME.set(userName);
            }
		}
	}

	
	protected Group currentGroup;
	protected JRecord currentRecord;
	/**
	 * currentRecord must already be set. The result is always true.
	 */
	public boolean peekFirstRecord(Group group)
	{
		group.peekFirstRecord(currentRecord);
		currentRecord.refresh(false);
		datasetRecordIndex = currentRecord.getRecordIndex();
		return true;
	}

	public void setCurrentGroup(Group g)
	{
		currentGroup = g;
	}

	public Group getCurrentGroup()
	{
		return currentGroup;
	}
	
	public void setCurrentRecord(JRecord r)
	{
		currentRecord = r;
		// r must not be null.
		datasetRecordIndex = currentRecord.getRecordIndex();
	}

	public int getRecordLength() throws Exception
	{
		return 0;
	}

	public JRecord getCurrentRecord()
	{
		return currentRecord;
	}
	
	public JCommunicator communicator;
	
	int datasetRecordIndex = 0;
	Locale locale;
	/**
	 * Shared by all engine instances.
	 */
	static CPUToken cpuToken;

	protected final Object lock = new Object();
	protected boolean canUsed = true;

	
	/**
	 * Off by default, so initRun skips token handling unless it is enabled.
	 */
	boolean tokenCheckDisabled = true;
	int tokenState =  -1;
	long tokenStartTime = 0;
	
    public String getSqlStatement()throws JRStopEngineException
    {
    	StringBuffer sb = new StringBuffer("");
    	String buff="";
    	if (dataEngine!=null)
    	{
    		// Each container gives one line, for example "(DataContainer: c1 )" followed by its
    		// SQL. A failure is logged and leaves that SQL empty.
    		JetRptDataContainer dataContainers[]=getAllDataContainerInCenter();
    		for (int i=0;i<dataContainers.length;i++)
    		{
	            String sql = "";
	            try
	            {
	              sql = getSqlStatement(dataContainers[i]);
	            }catch(JRScheduleException ex)
				{
	            	if (JRLog.isError(2))
	            	{
	            		JRLog.error(2, ex);
	            	}
				}
	            buff="(DataContainer: "+dataContainers[i].getInstName()+" )"; 
				sb.append(buff).append(sql).append("\n");            	
            }            
		}                       
        return sb.toString();
    }
    
    public String getSqlStatement(JetRptDataContainer con)throws JRScheduleException, JRStopEngineException
	{
	      String sql = "";
          try
          {
	          // Empty when there is no data engine or the container cannot run a group query. Any
	          // failure is wrapped as 225027.
	          if ((null!=dataEngine)&&(canGetGroupQuery(con)))
	           {
	              int queryId = getQueryId(con);
	              sql = dataEngine.getSqlStatement(queryId);            	
	           }
          }catch (Exception ex)
          {
             throw new JRScheduleException(225027,new String[]{"SQL Statement",con.getInstName()},ex );
          }
		
		
		return sql;
	}	
	
}
