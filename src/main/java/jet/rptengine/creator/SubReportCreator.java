/*
 * Lays out an embedded sub report as one or more result parts inside the parent report's flow.
 * init(LayoutManager) resolves and starts a sub report engine, copies the main engine's settings
 * and links onto it, and then calls setupCache, which builds a child environment, a record and the
 * pending object list. Each doLayout call pulls pending templates, runs their creators and page
 * start, end and break handling, and returns one JDSSubReport part. The part is rebuilt by
 * fillSubBody and stamped by updatePageInfo. When the sub report spans pages, the unfinished
 * result is kept in the layout manager's currentComp and picked up again by the next call.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.DSSubBody;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.jetc.ReadFailureException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.SynRecord;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SubReportLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.table.TableCreator;
import jet.util.IntVector;

public class SubReportCreator extends ReportBodyCreator 
{
	/**
	 * Parent layout manager passed to init; it supplies the parent record, the engine and this sub
	 * report's position in the parent.
	 */
	private LayoutManager layoutMgr;
	private JReportEngine mainEngine;
	/**
	 * Record derived from the parent row in init; it is handed to the sub layout manager after
	 * setupCache has replaced record with the sub report's own cursor.
	 */
	private JRecord subRecord;
	private JCommunicator jCommunicator;
	private boolean hasListener = false;
	private JetRptSubReport rptSubReport;
	private JetRptReportPanel reportPanel = null;
	private JDSSubReport currentSub;
	private int subIdx;
	private JSubReportEngine subEngine;
	boolean invisible = false;
	private JetRptReportBody reportBody = null;
	private SubReportLayoutManager subLayoutMgr;
	private JetRptReport subReport;
	private Group groupTree;
	private ExecuteEnv subEnv;
	private boolean showHeaderFooter;
	/**
	 * Stays true while suppress-empty is on and no laid-out child has produced content; with
	 * isSimpleReport it decides whether an empty part is dropped.
	 */
	private boolean allClear = true;
	/**
	 * Set by init when the sub engine cannot be prepared; from then on init and doLayout do
	 * nothing, and doLayout returns null with stateCode 0.
	 */
	private boolean failed = false;
	/**
	 * Set when the layout manager rejects a non-container result, so a forced break adds that
	 * result's height to the saved y.
	 */
	private boolean columnAdded = false;
	
	/**
	 * Running sum of the heights of emitted parts; each part's start location is the sum before
	 * it.
	 */
	private int currentOffset=0;
	private int pageCount=0;
	/**
	 * Indexes registered with the communicator for parts whose total page count is not known yet;
	 * shared with the sub layout manager through setVDsCount.
	 */
	private IntVector registIndexes =null;
	/**
	 * Section and table templates whose last layout returned no result; shared with the sub layout
	 * manager through setVDataContainer.
	 */
	private Vector tocNodes=null;
	public SubReportCreator(JetRptSubReport rptSubReport, ExecuteEnv env)
	{
		this.rptSubReport = rptSubReport;
		this.env = env;
		subLayoutMgr = new SubReportLayoutManager();
		layoutManager = subLayoutMgr;
	}
	
	/**
	 * Produces the next part of the sub report, or null when it is suppressed, failed, or must
	 * wait for the caller. On return, stateCode 0 means the sub report is finished and the per-run
	 * state has been reset. stateCode 3 means more parts follow.
	 */
	public JRVisiableResult doLayout(boolean force) throws UserException, JRScheduleException, DSException, JRStopEngineException
	{
		if(failed){
			stateCode = 0;
			return null;
		}
		if (rptSubReport.bNSuppressed) {
			stateCode = 0;
			return null;
		}
		columnAdded = false;
		currentSub = createSubResult();
		layoutManager.currentResult = this.currentSub;
		// A previous part ended at a page end or break. Absolutely placed objects still pending
		// are flushed first, and while they stay unfinished each call yields only another part.
		if(_lastPageEndNotFinished){
			layoutManager.breaking(false);
			if(!layoutManager.absManager.isFinished()){
				stateCode = 3;
				fillSubBody((JDSSubReport)layoutManager.currentResult);
				updatePageInfo(layoutManager.currentResult);
				return layoutManager.currentResult;
			}else{
				_lastPageEndNotFinished = false;
				if(unProcessedChildren.size()>0){
					fillSubBody((JDSSubReport)layoutManager.currentResult);
					updatePageInfo(layoutManager.currentResult);
					return layoutManager.currentResult;
				}
			}
		}
		try{
			// Child creators left over from an earlier part run first; if they still need a break,
			// no new templates are taken this time.
			boolean needBreak = ((BasicFlowLayoutManager)layoutManager).processChildCreator();
			if(needBreak){
				stateCode = 3;
				layoutManager.breaking(force);
			}
			else
			{
				while(this.unProcessedChildren.size()>0){
					// When the engine is stopped the children are told so, and the loop still goes
					// on to drain the list.
					if(isStopped())
					{
						informeChildrenStop();
					}
					JetRptObject obj = (JetRptObject)this.unProcessedChildren.get(0);
					// A page start is left at the head of the list until its context is set up, so
					// a call that returns early at 147 retries the same page start next time.
					if(!(obj instanceof JetRptPageStart))
						this.unProcessedChildren.remove(0);
					if(obj instanceof JetRptPageStart)//----------deal with Page start object
					{		
						this.startANewPageContext(obj);
						// If the page headers do not fit, an unforced call returns null so the
						// caller can retry on fresh space; a forced call cannot retry and throws.
						if (!((SubReportLayoutManager)layoutManager).isLayoutPageHF()) {
							if(!force)
							{
								stateCode = 3;
								return null;
							}
							else
							{
								throw new UserException(300007);
							}
						}
						unProcessedChildren.remove(0);
						continue;
					}
					else if(obj instanceof JetRptPageBreaker)//-------------deal with Break Page object
					{
						// A page break closes the current part at once, and the flag makes the
						// next call flush pending absolute objects before it resumes the list.
						layoutManager.breaking(false);
						fillSubBody((JDSSubReport)layoutManager.currentResult);
						updatePageInfo(layoutManager.currentResult);
						_lastPageEndNotFinished = true;
						return layoutManager.currentResult;
					}
					else if(obj instanceof JetRptPageEnd)//------------deal with Page end Object
					{
						this.endAPageContext(obj,force);
						// After a page end the part is emitted only if absolute objects or list
						// entries remain; otherwise control falls through to the break below and
						// on to the finish test.
						if(!this.layoutManager.absManager.isFinished()||(this.unProcessedChildren.size() > 0) )
						{
							if(force)
							{
								this.layoutManager.currentComp = this.layoutManager.currentResult;
								return null;
							}
							fillSubBody((JDSSubReport)layoutManager.currentResult);
							updatePageInfo(layoutManager.currentResult);
							return layoutManager.currentResult;
						}
					}
					else if(obj instanceof JRObjectTemplate)
					{
						int[] pos = null;
						JRVisiableResult myResult = null;				
						AbstractCreator creator = CreatorFactory.getCreator((JRObjectTemplate)obj,subEnv);
						creator.init(layoutManager);
						if(creator instanceof ContainerCreator)
						{
							// A null position means the container does not fit in the remaining
							// space, so the break handler takes over with the current empty state.
							pos = ((BasicFlowLayoutManager)layoutManager).getContainerPosition((JRObjectTemplate)obj);
							if(pos == null)
							{
								subLayoutMgr.setSonsEmpty(allClear);
								BreakStateProcessor.dealWithBreakedCode(null,creator,layoutManager);
							}
							else
							{
								creator.layoutManager.setAvailableSpace(pos[0],pos[1],pos[2],pos[3]);
								try{
									myResult = creator.doLayout(force);
									// With suppress-empty on, a section or table creator counts as
									// content only when its environment has records; any other
									// container creator always counts.
									if(suppressEmpty&&allClear)
									{
										if(creator instanceof JDSSectionObjectCreator||creator instanceof TableCreator)
										{
											if(!creator.env.isNoRecord())
												allClear = false;
										}
										else
											allClear = false;
									}
									// Section or table templates with no result are remembered and
									// taken off again once they produce one, so the shared list
									// reflects only those still without output.
									if(creator instanceof JDSSectionObjectCreator||creator instanceof TableCreator)
									{
										if(myResult == null)
											this.tocNodes.addElement(obj);
										else
											this.tocNodes.removeElement(obj);
									}
									
								}catch(UserException e)					
								{
									env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
									if(JRLog.isError(1))
										JRLog.error(1,e);
									if(layoutManager.isCreatorHasBeenContained(creator)) {
										layoutManager.removeChildCreator(creator);
									}
								}
								// The break handler decides from the result and the creator's
								// state whether the loop goes on to the next template or stops to
								// close the part.
								boolean breakLoop = BreakStateProcessor.dealWithStateCode(myResult,creator,layoutManager,force);
								if(!breakLoop)continue;
							}
						}
						else
						{
							try{
								myResult = creator.doLayout(force);
								if(suppressEmpty&&allClear)
								{
									// Among non-container creators only a chart clears allClear.
									if(creator instanceof ChartCreator)
										allClear = false;
								}
							}
							catch(UserException e)
							{
								env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
								if(JRLog.isError(1))
									JRLog.error(1,e);
								if(layoutManager.isCreatorHasBeenContained(creator))
									layoutManager.removeChildCreator(creator);
							}
							// A result the layout manager refuses ends the part; its height is
							// kept so a forced break can add it to the saved flow position, e.g.
							// 40 plus flow 120 gives 160.
							if(layoutManager.add(myResult))
							{
								continue;
							}
							else
							{
								subLayoutMgr.setOldY(myResult.getHeight());
								columnAdded = true;
								break;
							}
						}
					}else continue;
					break;
				}
				// The sub report is finished only when all three sources of work are empty: list
				// entries, absolute objects and leftover child creators.
				if((unProcessedChildren.size()<=0) && (layoutManager.absManager.isFinished())&&layoutManager.getChildCreatorCount()<=0)
				{
					if(JRLog.isTrace(6))
							JRLog.trace(6,6300016);
					this.stateCode = 0;
					layoutManager.finish();
				}
				else
				{
					stateCode = 3;
					layoutManager.breaking(force);
				}
			}
		}catch(JRScheduleException e)
		{
			stateCode = 0;
			if(env.getRptListener()!=null)
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			if(JRLog.isError(2))
				JRLog.error(2,e);
		}
		catch(UserException e)
		{
			stateCode = 0;
			if(env.getRptListener()!=null)
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			if(JRLog.isError(2))
				JRLog.error(2,e);
		}
		// On a forced break the result is parked in currentComp and null is returned, so
		// createSubResult reuses it with the saved y on the next call.
		if(force&&stateCode==3)
		{
			layoutManager.currentComp = currentSub;
			if(columnAdded)
			{
				subLayoutMgr.setOldY(this.layoutManager.spaceManager.getFlowPosition()+subLayoutMgr.getOldY());
			}
			else
			{
				subLayoutMgr.setOldY(this.layoutManager.spaceManager.getFlowPosition());
			}
			currentSub = null;
		}
		if(currentSub != null)
		{
			env.setTOCNodeInfo(layoutManager, currentSub, layoutMgr.getCurrentRecord());
			env.dealWithFormulaCTOC(layoutManager.currentNode, currentSub,layoutMgr.getCurrentRecord());
			// An empty part under suppress-empty is dropped only when isSimpleReport finds no
			// child of the kinds it checks for.
			if(suppressEmpty&&allClear&&subLayoutMgr.isSonsEmpty())
			{
				if(isSimpleReport(currentSub))
					currentSub = null;
			}
		}
		else if(layoutManager.currentNode!=null&&stateCode == 3)	{
			layoutManager.currentNode.setPage(layoutManager.currentNode.getPage()+1);
		}
		// On finish the part takes the height of the laid-out content's extent, and the per-run
		// state is cleared so the next parent row starts clean.
		if(stateCode == 0){
			if(currentSub!=null)
				currentSub.setHeight(subLayoutMgr.spaceManager.getMaxBox()[1]);
			allClear = true;
			subLayoutMgr.setSonsEmpty(allClear);
			currentRecord = null;
			groupTree = null;
			record = null;
			subRecord = null;
			subEnv = null;
			fNames = null;
		}
		// a part that goes on later fills its space to the bottom
		else if(currentSub!=null)
			currentSub.setHeight(subLayoutMgr.spaceManager.getContainerHeight());
		fillSubBody(currentSub);
		updatePageInfo(currentSub);
		return currentSub;
	}
	
	/**
	 * Rebuilds a part so that its type 514 and 517 children stay directly under the part and all
	 * other children go into a new DSSubBody placed between them. The body also carries a copy of
	 * every column value of the current record.
	 */
	private void fillSubBody(JDSSubReport currentSub){
		if(currentSub==null) return;
		DSSubBody subBody = new DSSubBody();
		JRecord record = layoutManager.getCurrentRecord();
		int oCount = record.columnCount();
		Hashtable values = new Hashtable();
		DbValue dbValue = null;
		String colName = null;
		for(int i=0; i<oCount; i++){
			dbValue = record.getCell(i);
			colName = dbValue.getColDesc().getColName();
			// Column values are keyed by column name, so a later column with the same name
			// replaces an earlier one, and a null name uses the key "null".
			if(colName==null) colName = "null";
			values.put(colName, dbValue.clone());
		}
		subBody.setAllCompLevelValues(values);
		subBody.setX(0);
		subBody.setY(0);
		subBody.setWidth(currentSub.getWidth());
		subBody.setHeight(currentSub.getHeight());
		subBody.setTemplate(reportBody);
		subBody.setTemplateIndex((short)reportBody.getTemplateIndex());
		
		Vector headers = new Vector();
		Vector footers = new Vector();
		Vector children = currentSub.getChildren();
		int headerHeight = 0;
		int footerHeight = 0;
		if(children!=null&&children.size()>0){
			JRVisiableResult vr = null;
			for(int i=0; i<children.size(); i++){
				vr = (JRVisiableResult)children.get(i);
				// Only visible type 514 and 517 results add to the heights. Invisible ones are
				// still moved, but they take no space from the body.
				if(vr.getObjectType()==514){
					headers.add(vr);
					if(!env.isInvisible((JRObjectTemplate)vr.getTemplate(), null))
						headerHeight += vr.getHeight();
					continue;
				}
				if(vr.getObjectType()==517){
					footers.add(vr);
					if(!env.isInvisible((JRObjectTemplate)vr.getTemplate(), null))
						footerHeight += vr.getHeight();
					continue;
				}
				subBody.add(vr);
			}
		}
		// Example: visible 514 heights of 30, visible 517 heights of 20 and a part height of 400
		// give a body at y 30 with height 350, and each body child's y is shifted up by 30.
		subBody.setY(headerHeight);
		// move header and footer from DSSubReport to DSSubBody
		currentSub.getChildren().clear();
		for(int i=0; i<headers.size(); i++){
			currentSub.add((JRObjectResult)headers.get(i));
		}
		currentSub.add(subBody);
		//adjust the children offset
		children = subBody.getChildren();
		JRVisiableResult vr = null;
		for(int i=0; i<children.size(); i++){
			vr = (JRVisiableResult)children.get(i);
			vr.setY(vr.getY()-headerHeight);
		}
		
		for(int i=0; i<footers.size(); i++){
			currentSub.add((JRObjectResult)footers.get(i));
		}
		subBody.setHeight(subBody.getHeight()-headerHeight-footerHeight);
	}
	
	/**
	 * Prepares the sub engine for one parent row. It does nothing after an earlier failure, and if
	 * the sub report is suppressed for this row it leaves currentSub null and sets up no engine.
	 */
	public void init(LayoutManager layoutMgr) throws JRScheduleException, JRStopEngineException 
	{
		if(failed)return;
		this.registIndexes =  new IntVector();	
		this.tocNodes = new Vector();
		this.pageCount=0;
		this.layoutMgr = layoutMgr;
		mainEngine = this.layoutMgr.getEngine();
		currentOffset=0;
		suppressEmpty = rptSubReport.bNSuppressEmpty;
		subLayoutMgr.setSuppressEmpty(suppressEmpty);
		subLayoutMgr.setVDsCount(this.registIndexes);
		subLayoutMgr.setVDataContainer(tocNodes);
		if(suppressEmpty)
		{
			subLayoutMgr.setSonsEmpty(allClear);
		}
		if(JRLog.isTrace(5))
			JRLog.trace(5,5300022,rptSubReport);
		JRecord parentRecord = this.layoutMgr.getCurrentRecord();
		// Only a real parent row is wrapped for the sub engine; for a null or fake parent row,
		// record keeps its earlier value.
		if(parentRecord != null && !(parentRecord instanceof FakeRecord)){
			record = new SynRecord(mainEngine,parentRecord);
			
		}
		this.subRecord = record;
		
		jCommunicator = mainEngine.communicator;
		currentSub = (JDSSubReport)mainEngine.getRecycler().recycleADSObject(rptSubReport.getObjectType());
		currentSub.setTemplate(rptSubReport);
		layoutManager.currentResult = currentSub;
		
		hasListener = rptSubReport.bFEmbedded ? rptSubReport.getEmbedded(
				layoutManager.currentResult, record) : rptSubReport.bNEmbedded;
		showHeaderFooter = env.getReportCreator().getReport().bNShowSubHeaderFooter;
		showHeaderFooter = showHeaderFooter || hasListener;
		((SubReportLayoutManager) layoutManager).setShowHeaderFooter(showHeaderFooter);

		if(!rptSubReport.getSuppressed(layoutManager.currentResult, record)) {
			try{
				// Order matters here: createReportPanel sets subEngine and the runtime instance
				// name, and the index lookup below needs that name to find the engine the
				// communicator registered.
				reportPanel = createReportPanel();
				subReport = subEngine.getReportEngine().getReport();
				subIdx = jCommunicator.subIndex(rptSubReport.runTimeInstName.get());       
				subEngine  = (JSubReportEngine)jCommunicator.getReportEngine(subIdx);
				subEngine.setMainEngine(mainEngine);
				// With caching on, this may replace currentSub with a stored clone from an earlier
				// run.
				loadCachedSubReport();
				// set the locale to the sub engine if available
				Locale locale =mainEngine.getLocale();
				if(locale!=null){
					subEngine.setLocale(locale);
				}
				// pass the fetch support info to the sub engine
				subEngine.setFetchSupportInfo(mainEngine.getFetchSupportInfo());
				// set the system's modified date
				subEngine.getSystemVariable().setModifiedDate(mainEngine.getSystemVariable().getModifiedDate());
				// set user name and security context
				subEngine.setUserName(mainEngine.getSystemVariable().getUserName());
				subEngine.setSecurityContext(mainEngine.secCxt);
				subEngine.isDHTML=mainEngine.isDHTML;
				// Links are built from record, which at this point is still the wrapped parent
				// row.
				setupSubEngine();
				subEngine.setRptSubReport(rptSubReport);
				subEngine.addListener(env.getRptListener());
				subEngine.start();
				// Runs after start so that the group tree and record are built by the running sub
				// engine.
				setupCache();
			}catch(JRSubReportMissedException e){
				String subName = rptSubReport.reportSet.get().toString();
				
				// Each missing sub report name is reported to the listener only once per
				// communicator, while the log still gets every occurrence.
				if(!jCommunicator.getErrSubReport().contains(subName)){
					jCommunicator.getErrSubReport().add(subName);
					if(env.getRptListener()!=null)
						env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
				}
				if(JRLog.isError(2))
					JRLog.error(2, 2300001, e);
				failed = true;
				return;
			}catch(Exception e){
				if(JRLog.isError(2))
					JRLog.error(2, 2300001, e);
				failed = true;
				return;
			}
		}else {
			currentSub = null;
		}
		// The first result is cloned and stored under the template's hash code so that
		// loadCachedSubReport can reuse it later.
		if (rptSubReport.cache.get() && currentSub != null) {
			JDSSubReport temp = (JDSSubReport) currentSub.clone();
			subEngine.setDSSubRpt(rptSubReport.hashCode(), temp);
		}
		env.createTOCNode(this.layoutMgr, layoutManager, rptSubReport);
	}

	/**
	 * Turns the template's link containers and parameter links into engine link containers. It
	 * also copies the caching, rerun and record limit settings onto the sub engine.
	 */
	private void setupSubEngine(){
		ArrayList subLinkContainers = new ArrayList();
		List linkContainers = rptSubReport.getSubLinkContainers();
		int linkSize = linkContainers.size();
		List paraLinks = rptSubReport.getParameterLinks();
		JetRptSubLinkContainer rptLinkContainer = null;
		JSubLinkContainer subLinkContainer = null;
		// With parameter links but no link containers, a single container is built from a null
		// link template; with neither, the engine gets null instead of an empty list.
		if(linkSize == 0 && paraLinks.size()>0) {
			// parameter links only: use one sub link container without a link container template
			subLinkContainer = new JSubLinkContainer();
			subLinkContainer.initialSubLinks(this.mainEngine,rptLinkContainer,paraLinks,record);
			subLinkContainers.add(subLinkContainer);
		} else {
			for(int index=0;index<linkSize;index++){
				rptLinkContainer = (JetRptSubLinkContainer)linkContainers.get(index);
				subLinkContainer = new JSubLinkContainer();
				subLinkContainer.initialSubLinks(this.mainEngine,
						rptLinkContainer,paraLinks,record);
				subLinkContainers.add(subLinkContainer);
			}
		}
		
		if(subLinkContainers.size()!=0){
			subEngine.setSubLinkContainers(subLinkContainers);
		} else {
			subEngine.setSubLinkContainers(null);
		}
		// Caching is on when the template asks for it or when the main engine is saving for a
		// rerun or running one.
		subEngine.setCache(rptSubReport.cache.get() || mainEngine.isReRunSave() || mainEngine.isReRun());
		subEngine.setReRun(mainEngine.isReRun());
		int[] recMax = new int[2];
		recMax[0] = rptSubReport.recordsPerPage.get();
		recMax[1] = rptSubReport.maxPageNumber.get();
		subEngine.setRecMax(recMax);
		
	}
	
	/**
	 * Marks the result as cached and reuses a stored clone only if the template has no link child
	 * other than a return value.
	 */
	private void loadCachedSubReport()
	{
		if (rptSubReport.cache.get()) {
			currentSub.setCache();
			Vector v = rptSubReport.getChildren();
			int len = v.size();
			for (int i = 0; i < len; i++) {
				Object obj = v.elementAt(i);
				if ((obj instanceof JetRptSubLink)&&(!(obj instanceof JetRptSubReturnValue))){
					invisible = true;
					break;
				}
			}
			int hCode = rptSubReport.hashCode();
			if ((!invisible) && (subEngine.getDSSubRpt(hCode) != null)) {
				currentSub = (JDSSubReport) subEngine.getDSSubRpt(hCode).clone();
				currentSub.setStartPage(jCommunicator.getPageNum());
			}
			return;
		}	
	}

	private void prepareOutput(DSSubReport out)
	{
		
		
	}
	
	/**
	 * Obtains the sub engine from the top-level report engine when the main engine is itself a sub
	 * engine, and names this run by joining the runtime report alias and the instance name with
	 * "__", e.g. "Main" and "Sub1" give "Main__Sub1".
	 */
	private JetRptReportPanel createReportPanel()throws ReadFailureException, JRSubReportMissedException
	{
		JReportEngine engine;
		if(mainEngine instanceof JSubReportEngine){
			engine = ((JSubReportEngine)mainEngine).getReportEngine();
		} else {
			engine = mainEngine;
		}
		subEngine = engine.getSubReportEngine(rptSubReport);
		subEngine.setCommunicator(jCommunicator);
		subEngine.setMainEngine(mainEngine);
		JetRptReport report = subEngine.getReport();
		String currentName =  JetRptReport.getReport(rptSubReport).getRuntimeReportAlias()+"__"+rptSubReport.getInstName();
		rptSubReport.runTimeInstName.set(currentName);	
		if(JRLog.isTrace(6)){
				JRLog.trace(6, 6300020, new Object [] {rptSubReport,currentName});
		}
		
		// The panel is registered with the communicator only when the sub engine has a report;
		// otherwise the earlier panel value is returned.
		if(report != null) {
			reportPanel = report;
			jCommunicator.initSubReport(subEngine, reportPanel,currentName);
		}
		subLayoutMgr.setMainEngine(mainEngine);
		subLayoutMgr.setSubEngine(subEngine);
		subIdx = subEngine.communicator.getSubIdx(rptSubReport);
		subLayoutMgr.setSubIdx(subIdx);
		return reportPanel;
	}
	
	protected void startANewPageContext(JetRptObject obj) throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		JetRptPageStart ps = (JetRptPageStart)obj;
		JetRptPagePanel pagePanel = ps.getPagePanel();
		this.layoutManager.setCuurentPagePanel(pagePanel);
		initABSManager();
		initialSubPage();
	}
	/**
	 * Collects the absolute objects of one page context. The scan starts at the saved template
	 * position and stops after the first page end or page break. The saved position then moves
	 * just past the stopping object, or past the end if none was found.
	 */
	public void initABSManager() {
		layoutManager.absManager.init();
		JetRptObject tmpObj;
		int i = 0;
		for(i=getTemplatePos();i<this.template.getChildren().size();i++){
			tmpObj = (JetRptObject)this.template.getChildren().get(i);
			if (tmpObj instanceof JRObjectTemplate) {
				JRObjectTemplate temp = (JRObjectTemplate) tmpObj;
				// Skips objects that are suppressed, suppressed with no record (checked against
				// the sub environment), or denied by CLS.
				if (subEnv.isSuppressed(temp, record) || (subEnv.isSuppressIfNoRecord(temp,record)&&subEnv.isNoRecord())
						||subEnv.isDenyByCLS(template,temp)) 
				{
					continue;
				}
				// A type 262178 object is treated as a Paragraph, and its absolutely placed
				// descendants are queued too.
				if(temp.getObjectType() == 262178 ){
					ArrayList al = layoutManager.absManager.getABSPosterity((
							Paragraph)temp);
					layoutManager.absManager.add(al);	
				}
				if(FlowPropertyProcessor.isAbsolute(temp)){
					if(!layoutManager.absManager.getUnProcessedABSComps().contains(temp))
						layoutManager.absManager.add(temp);
				}
			}
			if (tmpObj instanceof JetRptPageEnd)
				break;	
			if (tmpObj instanceof JetRptPageBreaker)
				break;
		}
		
		this.env.removeCLSInfo(this.template);
		setTemplatePos(i + 1);

	}
	
	/**
	 * Both branches leave stateCode 3; the flag is set only when absolute objects remain, so the
	 * next doLayout flushes them first.
	 */
	protected void endAPageContext(JetRptObject obj,boolean force) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		this.layoutManager.breaking(force);
		if(!this.layoutManager.absManager.isFinished())
		{
			_lastPageEndNotFinished = true;
			stateCode = 3;
		}
		else 
		{
			stateCode = 3;
		}
	}
	
	public JRObjectTemplate getTemplate()
	{
		return rptSubReport;
	}

	/**
	 * Prepares space for a new sub report page. If the page panel's headers and footers are shown,
	 * the height of each visible, unsuppressed footer is reserved (e.g. container height 700 with
	 * footers 40 and 20 leaves 640) and the headers are laid out at the sub report's position in
	 * the parent. Without a page panel, the space becomes the top panel's unit page size at the
	 * origin.
	 */
	public void initialSubPage() throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		if(layoutManager.currentPagePanel!=null){
			if(showHeaderFooter){
				Vector headers = layoutManager.currentPagePanel.getHeaders();
				Vector footers = layoutManager.currentPagePanel.getFooters();
				int[] sPos = this.layoutMgr.getContainerPosition(rptSubReport);
				int mWidth = layoutManager.spaceManager.getContainerWidth();
				int mHeight = layoutManager.spaceManager.getContainerHeight();
				JetRptFooterPanel footer;
				for (int i = 0; i < footers.size(); i++) {
					footer = (JetRptFooterPanel) footers.elementAt(i);
					if (!footer.bNInvisible&&!footer.bNSuppressed)
						mHeight -= footer.iNHeight;
				}
				// sub report should not follow the page panel's height
				layoutManager.spaceManager.rollbackSpace(mWidth, mHeight);
				int[] sSize = ((SubReportLayoutManager)this.layoutManager)
						.layoutPageHeaders(headers,sPos[0], sPos[1], mWidth, mHeight);
				// temporarily use width&height to record current size in
				// SubReportLayoutManager
				layoutManager.currentResult.setWidth(sSize[2]);
				layoutManager.currentResult.setHeight(sSize[3]);
			}
		}
		else{
			JetRptPagePanel topPanel = env.getTopPagePanel();
			int height = topPanel.getUnitPageHeight();
			int width = topPanel.getUnitPageWidth();
			layoutManager.spaceManager.init(0,0,width,height);
			layoutManager.currentResult.setWidth(width);				
			layoutManager.currentResult.setHeight(height);				
		}
	}

	/**
	 * Resumes the result parked by a forced break and restores its saved space, clearing
	 * currentComp so it is reused only once; otherwise it starts a new result at the current space
	 * origin.
	 */
	private JDSSubReport createSubResult()
	{
		if(this.layoutManager.currentComp==null)
		{
			currentSub = new JDSSubReport();
			currentSub.setX(layoutManager.spaceManager.getX());
			currentSub.setY(layoutManager.spaceManager.getY());
			currentSub.setEngineKeyWord(subEngine.getEngineKeyWord());

		}
		else
		{
			currentSub = (JDSSubReport)layoutManager.currentComp;
			subLayoutMgr.applyOldSpace();
			layoutManager.currentComp = null;
		}
		currentSub.setTemplate(rptSubReport);
		layoutManager.currentResult = currentSub;
		currentSub.setSubIdx(subIdx);
		currentSub.setTemplateIndex((short)this.getTemplate().getTemplateIndex());
		prepareOutput(currentSub);
		return currentSub;
	}
	
	/**
	 * Builds the child environment and finds the first report body of the panel, which becomes the
	 * template. It then gets a record from the group tree, or a fake cursor when there is none,
	 * and fills the pending list. init() must run after template, subEnv and record are set,
	 * because it reads all three.
	 */
	private void setupCache() throws JRStopEngineException 
	{
		subEnv = new ExecuteEnv(env);
		subEnv.setReportCreator(env.getReportCreator());
		subEnv.setRptEngine(subEngine);
		subEnv.setRootCreator(this);
		subEnv.setNeedNLS(env.isNeedNLS());
		boolean noRecord = true;
		for(int i=0;i<reportPanel.getChildren().size();i++){
			if(reportPanel.getChildren().get(i) instanceof JetRptReportBody){
				reportBody = (JetRptReportBody)reportPanel.getChildren().get(i);	
				break;
			}
		}
		template = reportBody;
		
		try{
			boolean fromCache = rptSubReport.cache.get();
			groupTree = subEnv.getGroupTree(reportBody, fromCache, null,layoutMgr);
		}catch(JRScheduleException e){
			if(JRLog.isError(2))
				JRLog.error(2, e);
			if(env.getRptListener()!=null)
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
		}
		subLayoutMgr.set_groupTree(groupTree);
		// noRecord stays true when no group tree could be built, so objects suppressed when there
		// are no records are skipped.
		if (groupTree != null) {
			try {
				noRecord = groupTree.isNoRecord();  
				boolean paraSQL = groupTree.getGroupModel().isAllSortByServer();
				jCommunicator.setDbBuffer(groupTree.getDbBuffer(), paraSQL,groupTree.getParaDbBuffer());
				jCommunicator.addSubRoot(subIdx, groupTree);  
				if(groupTree.getDbBuffer()!=null){
					// The record comes from the plain buffer if present, otherwise from the
					// current branch of the parallel buffer, and is then positioned on the first
					// available row.
					record = groupTree.getDbBuffer().createRecord();
				}
				else{
					JParallelDbBuffer dbbuf = groupTree.getParaDbBuffer();
					record = dbbuf.createRecord(dbbuf.getCurrentBranceIndex());
				}
				groupTree.peekFirstAvailRecord(record);
				record.refresh(false);
				if (env.engine.isDHTML()) {
					try{
						recordID = subEnv.getGroupQueryId(template)+"_"+record.getPosition();
					}catch(JRScheduleException e){
						if(JRLog.isError(2))
							JRLog.error(2, e);
					}
				}
			} catch (DSException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
			}
		} else {
			FakeRecordModel fakeModel = new FakeRecordModel();
			FakeDbBufferCursor fCursor = new FakeDbBufferCursor(fakeModel);
			try{
				record = fCursor.createRecord();
			}catch(DSException e){
				if(JRLog.isError(2))
					JRLog.error(2, e);
			}
			if(JRLog.isTrace(6)){
				JRLog.trace(6,6300021,record);
			}
			subEngine.communicator.initDataStream(fakeModel, fCursor);
		}
		this.layoutManager.setCurrentRecord(record);
		subEnv.setNoRecord(noRecord);
		try{
			subEnv.calculatePLFormula(subLayoutMgr, reportBody);
		}catch(JRScheduleException e){
			if(JRLog.isError(2))
				JRLog.error(2, e);
			if(env.getRptListener()!=null)
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
		}
		subEnv.initialFormulaValueStorage(this, null);
		this.createSubResult();
		this.init();
		subLayoutMgr.setRptSubReport(rptSubReport);
		((SubReportLayoutManager)this.layoutManager).init(reportBody,subEnv);
		subLayoutMgr.setRecord(this.subRecord);
	}
	
	/**
	 * Creates a fresh absolute-object manager and splits the template's children: absolute objects
	 * go to the manager and all others to the pending list. Forms are skipped, and suppressed
	 * objects are skipped according to the sub environment.
	 */
	public void init()
	{
		this.layoutManager.absManager = new ABSCompManager();
		this.layoutManager.absManager.setLayoutManager((BasicFlowLayoutManager)layoutManager);
		this.layoutManager.absManager.init();	
 
		for(int i=0;i<this.template.getChildren().size();i++)
		{
			JetRptObject temp = (JetRptObject)this.template.getChildren().get(i);
			if(temp instanceof JRObjectTemplate&&!(temp instanceof JetRptForm)) {
				
				JRObjectTemplate systemTag = (JRObjectTemplate)temp;
				if(subEnv.isSuppressed(systemTag, record)||(subEnv.isSuppressIfNoRecord(systemTag,record)&&subEnv.isNoRecord())
						) {
					continue;
				}
				if(FlowPropertyProcessor.isAbsolute(systemTag)){
					this.layoutManager.absManager.add(systemTag);
				}
				else{
					this.unProcessedChildren.add(systemTag);
				}
				if(systemTag.getObjectType() == 262178 ){
					ArrayList al = this.layoutManager.absManager.getABSPosterity((
							Paragraph)systemTag);
					this.layoutManager.absManager.add(al);	
				}
			}
			else if (!(temp instanceof JetRptForm)){
				this.unProcessedChildren.add(temp);	
			}
		}
	}
	
	/**
	 * Returns false if a direct child has type 71, is a type 34 container with children, or is a
	 * container holding a type 71, 34 or 45 result at any depth; a null part counts as simple.
	 */
	private boolean isSimpleReport(JDSSubReport sub){
		Vector children = null;
		DSContainer container = null;
		JRObjectResult tmp = null;
		if(sub!=null){
			children = sub.getChildren();
			for(int i=0; i<children.size(); i++) {
				tmp =  (JRObjectResult)children.get(i);
				if(tmp.getObjectType()==71){
						return false;
				}
				if((tmp.getObjectType()==34)){
					container = (DSContainer)tmp;
					if(container.getChildren()!= null && container.getChildren().size() > 0){
						return false;
					}
				}
				if(children.get(i) instanceof DSContainer){
					if(containsBlockingChild((DSContainer)children.get(i)))
						return false;
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * Checks the container's children at any depth; returns true if a blocking child is found.
	 */
	private boolean containsBlockingChild(DSContainer container){
		JRObjectResult tmp = null;
		Vector curChildren = container.getChildren();
		for(int i=0; i<curChildren.size(); i++){
			tmp =  (JRObjectResult)curChildren.get(i);
			if(tmp.getObjectType()==71
				||(tmp.getObjectType()==34)
				||(tmp.getObjectType()==45)
				)
				return true;
			else if(tmp instanceof DSContainer){
				if(containsBlockingChild((DSContainer)curChildren.get(i)))
					return true;
			}
		}
		return false;
	}
	
	public void removeSubReportChild()
	{
		currentSub = null;
		layoutManager.currentResult = null;
	}
	public void clear() {  
		currentSub = null;
		layoutManager.currentResult = null;
	}
	/**
	 * Updates the start location and page numbers of the given sub report result.
	 */
	private void updatePageInfo(DSContainer container) {
		if (container != null) {
			DSSubReport temp = (DSSubReport) container;
			temp.setStartLocation(currentOffset);
			currentOffset += container.getHeight();
			pageCount++;
			temp.setPageNumber(pageCount);
			if (stateCode == 0) {
				temp.setTotalPageNumber(pageCount);
			} else {
				int registIndex = this.env.engine.communicator.registIndex();
				temp.setTotalPageNumber(-registIndex);
				registIndexes.addElement(registIndex);
			}
			((SubReportLayoutManager) layoutManager).setTotalPageNum(pageCount);

		}

	}

	public ExecuteEnv getSubEnv() {
		return this.subEnv;
	}
}
