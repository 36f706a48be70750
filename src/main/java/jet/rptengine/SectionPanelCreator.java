/*
 * Builds the result object of one report section for one record. It first decides whether the
 * section is suppressed, then sorts the section template's children into objects created directly
 * and objects handed to a flow layout manager. The direct results are created at once and the flow
 * layout is run, and the section is sized from its children's bounds. Both result lists are then
 * merged into the section result in template order. The six-argument init is the entry point and
 * drives init(LayoutManager) and doLayout. When the parent flow manager reports an update area,
 * loading waits for a later doLayout call.
 */
package jet.rptengine;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptObject;
import jet.report.JetRptRectangle;
import jet.report.JetRptSection;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.FlowContainerCreator;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.JSectionObjectFLM;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SectionABSCompManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.Propertiable;

public class SectionPanelCreator extends FlowContainerCreator {
	private JetRptSection section = null;
	private int objectType;
	private JDSSection sectionResult = null;
	/**
	 * When true and the parent is a JSectionObjectFLM, init registers the section result as that
	 * manager's current section and passes on its invisibility.
	 */
	private boolean registerWithFLM;
	private JReportEngine reportEngine = null;
	private DSContainable parentResult = null;
	private LayoutManager parentLM = null;
	private JSectionObjectFLM sectionFLM = null;
	/**
	 * Created lazily by init(LayoutManager) only when there are flow children, then reused for
	 * later records; while it is null, doLayout is skipped in init.
	 */
	private BasicFlowLayoutManager flowLM;
	
	/**
	 * Starts as UNKNOWN and changes only through setControlByPage.
	 */
	private short controlByPage = UNKNOWN;
																			
	public final static short UNKNOWN = -1;

	public final static short NOT_CONTROLBYPAGE = 0;

	public final static short CONTROLBYPAGE = 1;

	
	
	public SectionPanelCreator() {

	}

	public SectionPanelCreator(JRObjectTemplate temp, ExecuteEnv env) {
        this.env = env;
        this.template = (JetRptRectangle)temp;
        this.section = (JetRptSection) temp;
	}
	
	/**
	 * Does not take an environment, so setEnv must be called before any init, because every init
	 * path reads env.
	 */
	public SectionPanelCreator(JRObjectTemplate temp) {
        env = env;
        this.template = (JetRptRectangle)temp;
        this.section = (JetRptSection) temp;
	}
	
	public void setEnv(ExecuteEnv creator) {
		this.env = creator;
	}
	
	public BasicFlowLayoutManager getCurFLM() {
		return flowLM;
	}
	
	/** 从列表中移除在当前记录下被忽隐的对象 */
	public void removeSuppressedFObj(ArrayList children) {
		// Only the flow children whose suppression depends on the record are checked; the list is
		// changed in place, so callers pass a copy.
		ExecuteEnv creator = env;
		int count = maySuppressedChildren.size();
		for(int i = 0; i < count; i++) {
			JRObjectTemplate obj = (JRObjectTemplate)maySuppressedChildren.get(i);
			if(creator.isSuppressed(obj, (JRecord)currentRecord)) {
				children.remove(obj);
			}
		}
	}
	
	private ArrayList directChildren = new ArrayList();// 直接创建结果的子对象
	
	private ArrayList flowChildren = new ArrayList();// 交由流式布局管理器处理的子对象

	/**
	 * Flow children flagged bFSuppressed, whose suppression must be checked again for each record.
	 */
	private ArrayList maySuppressedChildren = new ArrayList();
	
	/**
	 * childrenClassified caches the split of the template's children so it is done once, until a
	 * suppressed section resets it.
	 */
	boolean childrenClassified = false, sectionSuppressed = false;
	/**
	 * 判断整个域（组）是否被忽隐
	 */
	public boolean sectionIsSuppressed() {
		int i = 0;
		// The section's own suppression rule wins; the suppress-if-no-record rule is consulted
		// only when that rule passes and the environment has no records.
		boolean bFSuppress = env.isSuppressed(template, (JRecord)currentRecord);
		/**
		 * 判断制定域（组）中是否含有记录
		 */
		if(!bFSuppress && env.isNoRecord()) {
			bFSuppress = env.isSuppressIfNoRecord(template, (JRecord)currentRecord);
		}
		return bFSuppress;
	}
	
	public void init(LayoutManager lm) {
		sectionSuppressed = sectionIsSuppressed();
		// All child lists are emptied and the classified flag is cleared, so the next record that
		// shows the section classifies the children again. flowLM is kept.
		if(sectionSuppressed) {
			this.directChildren = new ArrayList();
			this.flowChildren = new ArrayList();
			this.maySuppressedChildren = new ArrayList();
			childrenClassified = false;
			return;
		}
		if(!childrenClassified) {
			int count;
			JetRptObject temChild;
			JRObjectTemplate obj;
			count = template.getChildren().size();
			for(int i = 0; i < count; i++) {
				temChild = (JetRptObject)template.getChildren().get(i);
				if (temChild instanceof JRObjectTemplate) {
					obj = (JRObjectTemplate) temChild;
					int objectType = obj.getObjectType();
					// Children hidden for lack of records are left out of every list, and because
					// the result is cached this holds until reclassification.
					if(env.isNoRecord() && env.isSuppressIfNoRecord(obj, (JRecord)currentRecord)) {
						continue;
					}
					// 这些类型的对象交由流式布局管理器处理
					if(objectType == 0x2e || objectType == 0x40023
							||objectType == 0x2d 
							||objectType == 0x21 ||objectType == 0x22
							||objectType == 0x40025){
						// A child with neither flag always flows, and one with only bNSuppressed
						// is dropped for good. One with bFSuppressed flows but is also tracked so
						// it can be removed per record.
						if(!obj.bFSuppressed) {
							if(!obj.bNSuppressed) {
								flowChildren.add(obj);
							}
						} else {
							maySuppressedChildren.add(obj);
							flowChildren.add(obj);
						}
					} else {
						// Every other object type becomes a direct child, created in init through
						// JRObjectResultCreater.
						directChildren.add(obj);
					}
				}
			}
			childrenClassified = true;
		}
		if(flowChildren.size() > 0) {
			// A copy is needed because removeSuppressedFObj removes from it, while flowChildren
			// must stay complete for later records.
			ArrayList temp = (ArrayList)flowChildren.clone();
			// The first time, this builds the flow manager with a recycled container of the
			// section's object type and a SectionABSCompManager. Later calls only refresh the
			// record, the node and the manager state.
			if(flowLM == null) {
				flowLM = new BasicFlowLayoutManager();
				flowLM.setEnv(env);
				flowLM.setCurrentRecord((JRecord)(currentRecord));
				flowLM.currentNode = lm.getCurrentNode(this.template);
				flowLM.init(section, env);
				flowLM.currentResult = (DSContainer)env.engine.getRecycler().recycleADSObject(section.getObjectType());
				flowLM.currentResult.setTemplate(section);
				layoutManager = flowLM;
				layoutManager.absManager = new SectionABSCompManager();
				layoutManager.absManager.setLayoutManager(flowLM);
				removeSuppressedFObj(temp);
				layoutManager.absManager.init();
				layoutManager.absManager.setUnprocessedChildren(temp);
			} else {
				flowLM.setCurrentRecord((JRecord)(currentRecord));
				flowLM.currentNode = lm.getCurrentNode(this.template);
				flowLM.init(section, env);
				removeSuppressedFObj(temp);
				layoutManager.absManager.init();
				layoutManager.absManager.setUnprocessedChildren(temp);
			}
		}
	}
	
	public void init(JReportEngine reportEngine, JRecord rec, DSContainable parent, LayoutManager lm, int objectType, boolean registerWithFLM) 
		throws UserException, DSException, JRStopEngineException, JRScheduleException {
		// Resets the flags so the coming doLayout counts as an initial layout and the load
		// decision starts fresh.
		existUpdateArea = false;
		initialLayout = true;
		this.reportEngine = reportEngine;
		this.parentLM = lm;
		this.currentRecord = rec;
		this.parentResult = parent;
		this.objectType = objectType;
		this.registerWithFLM = registerWithFLM;
		boolean bHorizontal = false;
		if(parentLM instanceof JSectionObjectFLM) {
			sectionFLM = (JSectionObjectFLM)parentLM;
			sectionFLM.setSecInvisible(false);
		}
		if(sectionFLM != null) {
			bHorizontal = sectionFLM.isHorizontal();
		}
		boolean needSetAbs = true;
		int wide, high;
		// For a detail panel with bNCache in vertical layout, the recycler may hand back a cached
		// section. When its rec flag is set, needSetAbs becomes false, which skips init(lm) and
		// the pass over direct children, and the flag is cleared.
		if(objectType == 519 && (section instanceof JetRptDetailPanel)) {
			JetRptDetailPanel tempSection = (JetRptDetailPanel)section;
			if(tempSection.bNCache && !bHorizontal) {
				sectionResult = reportEngine.getRecycler().recycleSection(tempSection);
				if(reportEngine.getRecycler().rec) {
					needSetAbs = false;
					reportEngine.getRecycler().rec = false;
				}
			} else {
				sectionResult = new JDSSection();
			}
		} else {
			sectionResult = (JDSSection)reportEngine.getRecycler().recycleADSObject(objectType);
		}
		sectionResult.setRecordIndex(rec.getPosition());
		sectionResult.setParent(parent);
		sectionResult.setCalculated(false);
		sectionResult.clearMaySuppressedObjs();
		sectionResult.setTemplate(section);
		sectionResult.setTemplateIndex((short)section.getTemplateIndex());
		sectionResult.isDHTML = reportEngine.isDHTML;
		sectionResult.setCreator(this);
		// Fresh lists for this record; loadSequese consumes them and they are then set to null.
		directResults = new ArrayList();
		flowResults = new ArrayList();
		if(needSetAbs) init(lm);
		boolean execPL = false;
		// In FORMULA_WITHOUT_BUFFER mode the page-level formulas are computed here. rec is
		// replaced by the layout manager's record so children below use it, and execPL triggers
		// prepareFormulaValue at the end.
		if(lm instanceof JSectionObjectFLM && ((JSectionObjectFLM)lm).getBEmpty() == JSectionObjectFLM.FORMULA_WITHOUT_BUFFER) {
			if(layoutManager == null) {
				this.layoutManager = this.parentLM;
			}
			env.calculatePLFormula(layoutManager, section);
			rec = layoutManager.getCurrentRecord();
			env.initialFormulaValueStorage(this, this.parentLM);
			execPL = true;
		}
		
		if(parent instanceof DSPage) {
			sectionResult.setDataStream(((DSPage)parent).getDataStream());
		} else if(parent instanceof DSSubReport) {
			// The parent manager's curSubDS is used when present. Otherwise the subreport's index
			// picks the data stream, with index 0 used when that index is -1.
			if(sectionFLM == null || sectionFLM.curSubDS == null) {
				int temSubIdx = ((DSSubReport)parent).getSubIdx();
				if(temSubIdx != -1) {
					sectionResult.setDataStream(reportEngine.communicator.getDataStream(temSubIdx));
				} else {
					sectionResult.setDataStream(reportEngine.communicator.getDataStream(0));
				}
			} else {
				sectionResult.setDataStream(sectionFLM.curSubDS);
			}
		}
		
		if(sectionFLM != null && registerWithFLM) {
			sectionFLM.setCurrentDSSection(sectionResult);
			if(section.getInvisible(sectionResult))
				sectionFLM.setSecInvisible(true);
			else
				sectionFLM.setSecInvisible(false);
		}
		if(!sectionSuppressed) {
			// The axes swap with the layout: wide tracks the main extent (width if horizontal,
			// else height). An inner size of -1 falls back to the template. Example: vertical,
			// inner height -1, iNHeight 120 gives wide 120; a child at y 100 with height 40 raises
			// it to 140.
			int w = (bHorizontal ? sectionResult.getInnerWidth() : sectionResult.getInnerHeight());
			int h = (bHorizontal ? sectionResult.getInnerHeight() : sectionResult.getInnerWidth());
			wide = w != -1 ? w : (bHorizontal ? section.iNWidth : section.iNHeight);
			high = h != -1 ? h : (bHorizontal ? section.iNHeight : section.iNWidth);
			
			if(needSetAbs) {
				for(int i = 0; i < directChildren.size(); i++) {
					Object child = directChildren.get(i);
					if(child instanceof JRObjectTemplate) {
						JRObjectTemplate srcObj = (JRObjectTemplate)child;
						// A missing fldToX entry leaves Integer.MIN_VALUE, which still creates the
						// child; only a mapped value of -1 skips it.
						int temp = Integer.MIN_VALUE;
						if(reportEngine.fldToX != null) {
							Integer tempX = (Integer)reportEngine.fldToX.get(new Integer(srcObj.hashCode()));
							if(tempX != null) {
								temp = tempX.intValue();
							}
						}
						JRVisiableResult tarObj = null;
						if(temp != -1) {
							Object made = JRObjectResultCreater.createJRObjectResult(reportEngine, srcObj, rec, 
									sectionResult, parentLM, temp);
							// a shape's result (DSShape) is no child of a section: shapes are placed
							// by the section object's geometry pass
							if(made instanceof JRVisiableResult)
								tarObj = (JRVisiableResult)made;
						}
						if(tarObj != null) {
							// A width recorded for this template's hash in getWidthFldInTable
							// overrides the created width.
							Object tempw = reportEngine.getWidthFldInTable().get(srcObj.hashCode());
							if(tempw != null) {
								tarObj.setWidth(((Integer)tempw).intValue());
							}
							// Always-suppressed children and children excluded from DHTML export
							// are dropped after creation. Record-dependent children are kept but
							// also registered as may-suppressed.
							if(!srcObj.bFSuppressed && !isSuppressedByFormulaForExportType(srcObj)) {
								if(srcObj.bNSuppressed || isSuppressedForExportType(srcObj)) {
									continue;
								}
							} else {
								sectionResult.addMaySuppressedObj(tarObj);
							}
							directResults.add(tarObj);
							Rectangle rect = tarObj.getInnerBounds();
							Rectangle nRect = new Rectangle();
							// Each bound of -1 falls back to the template's own value before the
							// extents are grown.
							nRect.x = rect.x == -1 ? srcObj.iNX : rect.x;
							nRect.y = rect.y == -1 ? srcObj.iNY : rect.y;
							nRect.width = rect.width == -1 ? srcObj.iNWidth : rect.width;
							nRect.height = rect.height == -1 ? srcObj.iNHeight : rect.height;
							wide = Math.max(wide, bHorizontal ? (nRect.x + nRect.width) : (nRect.y + nRect.height));
							high = Math.max(high, bHorizontal ? (nRect.y + nRect.height) : (nRect.x + nRect.width));
						}
					}
				}
			}
			if(bHorizontal) {
				sectionResult.setWidth(wide);
			} else {
				sectionResult.setHeight(wide);
			}
			// A subreport's new page size, when not -1, overrides the cross-axis size.
			if(this.parentResult instanceof JDSSubReport) {
				JDSSubReport subReport = (JDSSubReport)this.parentResult;
				if(subReport.getNewPageSize() != -1) {
					if(bHorizontal) {
						sectionResult.setHeight(subReport.getNewPageSize());
					} else {
						sectionResult.setWidth(subReport.getNewPageSize());
					}
				}
			}
			// On a logical page the cross axis is set to the largest child extent found.
			if(env.isLogicPage()) {
				if(!bHorizontal) {
					sectionResult.setWidth(high);
				} else {
					sectionResult.setHeight(high);
				}
			}
		}
		if(execPL) {
			env.prepareFormulaValue(this, sectionResult, rec);
		}
		if(flowLM != null && !sectionSuppressed) {
			if(sectionFLM != null)
				this.doLayout(sectionFLM.isExistUpdateArea());
			else
				this.doLayout(false);
		}
		// Loads at once when the flow layout has finished (state code 0 or no flow manager) or no
		// update area exists. The lists are set to null afterwards, so loading cannot run twice.
		if(isLayoutComplete() || !existUpdateArea) {//existUpdateArea为false时立即加载结果，否则在doLayout中加载
			loadSequese();
			this.directResults = null;
			this.flowResults = null;
		}
	}
	
	public JReportEngine getEngine() {
		return this.env.engine;
	}
	
	public Record getCurrentRecord() {
		return this.currentRecord;
	}
	
	/**
	 * Only acts when a flow manager was created.
	 */
	public void absManagerInit() {
		if(flowLM != null)
			layoutManager.absManager.init();
	}
	
	/**
	 * initialLayout stays true until the first doLayout finishes; existUpdateArea records whether
	 * loading was deferred.
	 */
	boolean initialLayout = true, existUpdateArea = false;
	
	public boolean isExistUpdateArea() {
		return existUpdateArea;
	}
	
	public JRVisiableResult doLayout(boolean isExistUpdateArea) 
		throws UserException, DSException, JRStopEngineException,JRScheduleException {
		// Read before existUpdateArea is overwritten: true only when an earlier call deferred
		// loading and the lists are still alive, so this call collects the flow results and loads
		// them.
		boolean firstDoLayout = existUpdateArea && flowResults != null;
		existUpdateArea = isExistUpdateArea;
		// On the initial layout the parent manager can still mark the section as updateable, which
		// defers loading.
		if(initialLayout && !existUpdateArea && sectionFLM != null) {
			existUpdateArea = sectionFLM.isUpdateable(section);
		}
		if(flowLM != null) {
			if(flowLM.currentResult != null)
				flowLM.currentResult.getChildren().clear();
			// The four values the parent reports for this section bound the flow area, and the
			// first two seed the node's temporary position.
			int[] array = parentLM.getContainerPosition(sectionResult);
			flowLM.setAvailableSpace(array[0], array[1], array[2], array[3]);
			if(flowLM.currentNode != null)
				flowLM.currentNode.setTempXY(array[0], array[1]);
		}
		int childCount, wide;
		int high;
		DSContainer processParam = null;
		try {
			// The update flag passes to the base layout only on the initial layout; scheduling
			// failures are rethrown as UserException.
			processParam = (DSContainer)super.doLayout(initialLayout && existUpdateArea);
		} catch(JRScheduleException jrse) {
			throw new UserException(300015);
		}
		boolean bHorizontal = false;
		if(sectionFLM != null)
			bHorizontal = sectionFLM.isHorizontal();
		int w = (bHorizontal ? sectionResult.getInnerWidth() : sectionResult.getInnerHeight());
		int h = (bHorizontal ? sectionResult.getInnerHeight() : sectionResult.getInnerWidth());
		wide = w != -1 ? w : (bHorizontal ? section.iNWidth : section.iNHeight);
		high = h != -1 ? h : (bHorizontal ? section.iNHeight : section.iNWidth);
		Vector ar = processParam == null ?  null: processParam.getChildren();
		childCount = ar == null ? 0 : ar.size();
		// When this is positive each child is shifted down by it: an end Y of 500 and a child y of
		// 20 give 520.
		int height = sectionResult.getEndYOfLastPage();
		for(int i = 0; i < childCount; i++) {
			JRVisiableResult tarObj = (JRVisiableResult)ar.elementAt(i);
			JRObjectTemplate srcObj = (JRObjectTemplate)tarObj.getTemplate();
			if(tarObj != null) {
				Object tempw = reportEngine.getWidthFldInTable().get(srcObj.hashCode());
				if(tempw != null) {
					tarObj.setWidth(((Integer)tempw).intValue());
				}
				// Results are gathered only on the initial layout or the first deferred one, so
				// repeated layouts add no duplicates.
				if(initialLayout || firstDoLayout) {
					if(!srcObj.bFSuppressed && !isSuppressedByFormulaForExportType(srcObj)) {
						if(srcObj.bNSuppressed || isSuppressedForExportType(srcObj)) {
							continue;
						}
					} else {
						sectionResult.addMaySuppressedObj(tarObj);
					}
					flowResults.add(tarObj);
				}
				if(height > 0) tarObj.setY(height + tarObj.getY());
				Rectangle rect = tarObj.getInnerBounds();
				Rectangle nRect = new Rectangle();
				nRect.x = rect.x == -1 ? srcObj.iNX : rect.x;
				nRect.y = rect.y == -1 ? srcObj.iNY : rect.y;
				nRect.width = rect.width == -1 ? srcObj.iNWidth : rect.width;
				nRect.height = rect.height == -1 ? srcObj.iNHeight : rect.height;
				wide = Math.max(wide, bHorizontal ? (nRect.x + nRect.width) : (nRect.y + nRect.height));
				high = Math.max(high, bHorizontal ? (nRect.y + nRect.height) : (nRect.x + nRect.width));
			}
			if(bHorizontal) {
				sectionResult.setWidth(wide);
			} else {
				sectionResult.setHeight(wide);
			}
			if(env.isLogicPage()) {
				if(!bHorizontal) {
					sectionResult.setWidth(high);
				} else {
					sectionResult.setHeight(high);
				}
			}
		}
		initialLayout = false;
		if(firstDoLayout) {
			loadSequese();
			this.directResults = null;
			this.flowResults = null;
		}
		return sectionResult;
	}
						
	public JRObjectTemplate getTemplate() {
		return section;
	}
	
	public JDSSection getResult() {
		return this.sectionResult;
	}

	private boolean isLayoutComplete() {
		// Not complete while a flow manager exists and the state code is nonzero; finish sets it
		// to 0.
		if(flowLM != null && this.getStateCode() != 0) {
			return false;
		}
		return true;
	}
	
	public void finish() {
		this.stateCode = 0;
	}
	
	/**
	 * Drops the result and layout references; the cached child classification is kept.
	 */
	public void clear() {
		sectionResult = null;
		parentLM = null;
		parentResult = null;
		sectionFLM = null;
		flowLM = null;
		layoutManager = null;
	}
	
	private List directResults = null, flowResults = null;
	
	/** 按模板顺序合并两组结果并加入section */
	public void loadSequese() {
		// Two-pointer merge that expects each list ordered by template index, with ties going to
		// the flow result. Example: direct 1,4 and flow 2,3 give 1,2,3,4. Both lists must be
		// non-null.
		int i = 0, j = 0;
		int size = directResults.size();
		int count = flowResults.size();
		while(i < size && j < count) {
			JRVisiableResult nNode = (JRVisiableResult)directResults.get(i);
			JRVisiableResult rNode = (JRVisiableResult)flowResults.get(j);
			if(nNode.getTemplateIndex() < rNode.getTemplateIndex()) {
				this.sectionResult.add(nNode);
				i++;
			} else {
				this.sectionResult.add(rNode);
				j++;
			}
		}
		for(; i < size; i++) {
			this.sectionResult.add((JRVisiableResult)directResults.get(i));
		}
		for(; j < count; j++) {
			this.sectionResult.add((JRVisiableResult)flowResults.get(j));
		}
	}
	
	protected boolean isSuppressedForExportType(JRObjectTemplate source) {
		// A formula-driven ExportToDHTML returns false here and is handled by
		// isSuppressedByFormulaForExportType; a static false suppresses the child only in DHTML
		// output.
		Propertiable p = source.getPropertyByName("ExportToDHTML");
		boolean isSuppressed = false;
		if(p.isChangeByOther()) return isSuppressed;
		if(!((Boolean)p.getObject()).booleanValue() && this.reportEngine.isDHTML()) {
			isSuppressed = true;
		}
		return isSuppressed;
	}
	
	protected boolean isSuppressedByFormulaForExportType(JRObjectTemplate source) {
		// A formula-driven ExportToDHTML in DHTML output marks the child as may-suppressed, not as
		// dropped.
		Propertiable p = source.getPropertyByName("ExportToDHTML");
		boolean isSuppressed = false;
		if(p.isChangeByOther() && this.reportEngine.isDHTML) isSuppressed = true;
		return isSuppressed;
	}
	
	/**
	 * 页忽隐标志-1,未执行到此句; 0,不控制页忽隐; 1,控制页忽隐
	 */
	public short isControlByPage(){
		return controlByPage;
	}
	public void setControlByPage(short flag){
		controlByPage = flag;
	}
}
