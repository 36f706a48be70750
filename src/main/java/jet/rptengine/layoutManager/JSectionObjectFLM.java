/*
 * Lays out the sections of a section-based report or subreport onto pages and feeds the results
 * into a JDSSubReport. The engine first calls beforePageBreaking to set up page geometry, then
 * pushes each section through addReportHeader, afterAddReportHeader and addSectionToStreamOut,
 * with the security, group and footer hooks around them, and closes with finishPageBreaking. Each
 * section goes through addDSSectionToStream, which decides whether it fits, splits, tiles,
 * underlays, waits for a kept-together group or needs a new page. A page break writes page
 * footers, column tables and geometry objects before asking the result to break the page. Sections
 * that did not fit wait in unFinishedSec until resume replays them. All of this shares the y
 * cursor fields (curYPos, maxYPos, oriMaxYPos, pageHeight), the bBlankPage flag, the underlay
 * tables and the pending group-marker tables grps and cnGrps.
 */
package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.groupengine.GroupModel;
import jet.datastream.DSColumn;
import jet.datastream.DSContainer;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSGroup;
import jet.datastream.DSMap;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSSubStream;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptColumn;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionColumnInfo;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSection;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.Containable;
import jet.util.Propertiable;

public class JSectionObjectFLM extends LayoutManager {
	/**
	 * Values of layoutStatus. HASSPACE lets layout continue. pageBreak sets NOSPACE, after which
	 * addDSSectionToStream only queues sections into unFinishedSec. HASUPDATEAREA is set when a
	 * break is needed while existUpdateArea is on. resume puts it back to HASSPACE.
	 */
	public static final short HASSPACE = 0;
	public static final short NOSPACE = 1;
	public static final short HASUPDATEAREA = 2;
	/**
	 * Same character that addGroup writes literally between a parent TOC anchor and a child group
	 * value when it builds nested anchor references.
	 */
	final char anchorSeparator = '\020';
	public JetRptSectionObject report;
	protected JCommunicator communicator;
	protected JSubReportEngine rptEngine;
	/**
	 * Maps a section template to the Vector of formulas evaluated with it. It is filled by
	 * initFormulas from the formula queue, and while it is null both calculate methods return
	 * without doing anything.
	 */
	protected Hashtable sectionQ;
	protected JDSSubReport curJRObjectResult;
	protected LayoutManager parentFLM = null;
	/**
	 * Page counter local to this layout. beforePageBreaking resets it to 0 and addHeadersToStream
	 * increments it before each page's headers, so the first page is 1.
	 */
	protected transient int realPageNum;
	protected transient boolean bAddingReportHeader;
	protected transient boolean bFinishReportHeader = false;
	protected transient boolean bAddingPageFH = false;
	/**
	 * True until something that takes space is placed on the current page. It controls blank-page
	 * removal, on-new-page breaks, security breaks, keep-together starts and group header
	 * repetition.
	 */
	protected transient boolean bBlankPage;
	protected transient int pageNumRepeatGH = 0;
	/**
	 * record is the current data row given by the engine. calculatingRecord is a separate record
	 * per cursor, kept in cursorCalcRecords, that formulas run against, so calculate can move it
	 * to the previous row without moving record.
	 */
	protected transient JRecord record;
	protected transient JRecord calculatingRecord;
	protected transient DSSection lastSectionInPage = null;
	protected transient Vector pageHeaders;
	protected transient Vector pageFooters;
	/**
	 * Geometry objects not yet open on any page, and objects whose shape started on an earlier
	 * page and still continues. addGeoObjects moves entries between the two lists.
	 */
	protected transient ArrayList geoObjsNoUse = null;
	protected transient ArrayList geoObjsInUse = null;
	/**
	 * All y values are relative to the layout area. maxYPos is the lowest y content may reach:
	 * pageHeight minus the statically visible page footers. For example, pageHeight 1000 with
	 * visible footers of 50 and 30 gives 920. oriMaxYPos keeps that baseline while maxYPos is
	 * temporarily raised.
	 */
	protected transient int curYPos;
	protected transient int maxXPos;
	protected transient int maxYPos;
	protected transient int oriMaxYPos;
	protected transient int pageHeight;
	protected transient int curXPos = 0;
	/**
	 * Y where the current tiling run began, or -1 when no tiling run is open. finishTilingDetail
	 * resets it to -1.
	 */
	protected transient int startYPos;
	protected transient int maxWidth;
	protected transient int maxHeight;
	protected transient int prevXPos = -1;
	protected transient int prevYPos = -1;
	protected transient int lastX = -1;
	protected transient boolean isTilingHorizontal;
	/**
	 * Tiling section that last had to move to a new column or page. If the same section still
	 * cannot be placed on a blank page, addDSSectionToStream throws UserException 300027.
	 */
	protected transient DSSection breakSection;
	protected transient Vector tilingSections;
	/**
	 * underlaySections are sections drawn underneath later content. curPageUnderlaySections maps
	 * each of them to its bottom y on the current page. crossPageUnderlaySections are split
	 * underlays that continue onto the next page and are re-placed by afterPageBreak.
	 */
	protected transient Vector underlaySections;
	protected transient Vector crossPageUnderlaySections;
	protected transient Hashtable curPageUnderlaySections;
	protected transient JetRptGroupPanel togetherGroup = null;
	/**
	 * Sections and DSGroup markers held back while a keep-together group is open.
	 * finishTogether_normal writes them out, and pauseTogether sends them to a new page.
	 */
	protected transient Vector togetherSections = new Vector();
	protected transient boolean isKeepingTogether = false;
	protected boolean bReportFooterAdded = false;
	protected boolean breakTogether;
	protected boolean forceBreak;
	protected boolean forceTogether;
	protected int togetherY;
	protected boolean invalidSecurity;
	protected boolean headerfooter;
	protected JetRptGroupPanel securityGroup;
	protected JetRptGroupPanel curGroup;
	/**
	 * Remembers, for each group header panel, the copy last shown, so
	 * repeatGroupHeadersOnBlankPage can print it again at the top of a new page.
	 */
	protected GroupHeader groupHeader = new GroupHeader();
	protected JetRptSection currentSec = null;
	/**
	 * Maps a page number to the first report-footer template on that page whose bNToBottom flag is
	 * set. finishPageBreaking then moves that footer to the bottom of the page.
	 */
	protected Hashtable bottomReportFooter = new Hashtable();
	/**
	 * pageNumForSplit is -1 while the current page is still open. Once page footers have been
	 * written early (fill-whole-page, control object), it holds that page number and
	 * pageYPosForSplit holds the footer y that beforePageBreak returned.
	 */
	protected int pageNumForSplit = -1;
	protected int pageYPosForSplit = -1;
	JetRptSectionColumnInfo columnInfo;
	protected boolean isFinished = false;
	protected boolean hasSuppressInLastPage = false;
	public TOCNode rootNode;
	public int lastLevel;
	/**
	 * grps holds group start markers, keyed by group panel, waiting to be written in front of the
	 * next real section. nodes holds the matching TOC nodes, used by position while grps is
	 * enumerated. cnGrps keeps flag-0 copies of the groups still open, which are written again at
	 * the top of every new page.
	 */
	protected Hashtable grps = new Hashtable();
	protected Vector nodes = new Vector();
	protected Hashtable cnGrps = new Hashtable();
	Hashtable RFToBottom = new Hashtable();
	protected boolean isPageHeaderFooter;
	protected boolean bHorizontal;
	protected boolean existUpdateArea = false;
	/**
	 * Ordered queue of JDSSection and DSGroup objects that could not be placed. resume replays it.
	 */
	protected ArrayList unFinishedSec = new ArrayList();
	/**
	 * Maps a group-by name to the AreaInfo entries of map areas in header sections. They wait
	 * until updateAreaPage can fill in the page numbers of the following group.
	 */
	Hashtable areaInfoByGroup = new Hashtable();
	LayoutManager outerLayoutManager;
	/**
	 * Values of bEmpty. Only HASBUFFER enables system variables, late calculation and area
	 * tracking. initFormulas switches to FORMULA_WITHOUT_BUFFER when a section queue exists but no
	 * data buffer does.
	 */
	public static final int NO_BUFFER_AND_FORMULA = 0;
	public static final int FORMULA_WITHOUT_BUFFER = 1;
	public static final int HASBUFFER = 2;
	protected short layoutStatus = HASSPACE;
	protected boolean isFillPageForSplit = false;
	/**
	 * Offset added to every y written to the stream. pageBreak sets it from the value returned by
	 * curJRObjectResult.breakPage.
	 */
	protected transient int subReportHeightBeforeThePage = 0;
	/**
	 * Lowest bottom y reached by underlaid page headers on the current page. finishPageBreaking
	 * passes the larger of this and the underlay sections' bottom to finish.
	 */
	protected int heightForPageHeaderUnderlay = 0;
	protected boolean bSortByServer = false;
	protected int bEmpty = HASBUFFER;
	protected boolean isParentSubReport = false;
	protected boolean bEmbed = true;
	protected boolean bNoTocNode = true;
	protected String groupImgName = "group.gif";
	/**
	 * Set by pauseTogether and passed as fromPause while resume replays the queue, so a replayed
	 * group header does not reopen keep-together. It is cleared once the queue is empty.
	 */
	protected boolean bFromPauseTogether = false;
	/**
	 * TOC nodes of groups whose start marker went into togetherSections. addDSGroupToDataStream
	 * positions each node when its marker is finally written.
	 */
	private Hashtable groupTocNodes = new Hashtable();

	public JSectionObjectFLM() {
		this.spaceManager = new SectionObjSpaceManager();
	}

	/**
	 * Binds the layout to the result it fills and passes the orientation to both the result and
	 * the group header store. beforePageBreaking must still run before any section is added.
	 */
	public JSectionObjectFLM(LayoutManager LayoutManager, JDSSubReport JDSSubReport, boolean isPageHeaderFooter, boolean bHorizontal) {
		this.outerLayoutManager = LayoutManager;
		this.curJRObjectResult = JDSSubReport;
		this.isPageHeaderFooter = isPageHeaderFooter;
		this.bHorizontal = bHorizontal;
		this.curJRObjectResult.setbHorizontal(this.bHorizontal);
		this.spaceManager = new SectionObjSpaceManager();

		this.groupHeader.setHorizontal(bHorizontal);
	}

	public boolean isHorizontal() {
		return this.bHorizontal;
	}

	public void setEmbed(boolean bEmbed) {
		this.bEmbed = bEmbed;
	}

	public void setExistUpdateArea(boolean existUpdateArea) {
		this.existUpdateArea = existUpdateArea;
	}

	public boolean isEmbeded() {
		return this.bEmbed;
	}

	public boolean isExistUpdateArea() {
		return this.existUpdateArea;
	}

	public void setCurJRObjRes(JDSSubReport curJRObjectResult) {
		this.curJRObjectResult = curJRObjectResult;
	}

	public int getCurrentPageNumber() {
		return this.realPageNum;
	}

	/**
	 * Cache of the current record per record model. It is created only by setBrachToRM, so while
	 * no branch map is set, setRecord caches nothing.
	 */
	Hashtable recordByModel = null;

	/**
	 * Stores the record under the communicator's original record model when one is mapped, and
	 * under its own model otherwise. This lets getRecordForBranch find it from the model stored in
	 * brachToRM.
	 */
	public void setRecord(JRecord record) {
		if (this.recordByModel != null) {
			JRecordModel originalRM = this.communicator.getOriginalRM(record.getRecordModel());
			JRecordModel model = originalRM == null ? record.getRecordModel() : originalRM;
			this.recordByModel.put(model, record);
		}
		this.record = record;
		this.currentRecord = this.record;
	}

	/**
	 * Stack of header and footer Vectors. Headers are pushed before footers, so setControlObj pops
	 * footers first.
	 */
	Stack savedPageParts = new Stack();

	/**
	 * Handles a page panel control object. The first call on a non-blank page writes the footers
	 * now and sets curYPos to maxYPos, so the following sections move to the next page. A non-null
	 * obj switches the page width and, when embedded, swaps in its header and footer lists after
	 * saving the old ones. A null obj restores the saved pair. When isPageEnd is true, only the
	 * footer step runs.
	 */
	public void setControlObj(JetRptPagePanel obj, boolean isPageEnd) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (this.bLogicPage) {
			return;
		}
		if ((!this.bBlankPage) && (this.pageNumForSplit < 0)) {
			this.pageYPosForSplit = beforePageBreak(null);
			this.pageNumForSplit = this.realPageNum;
			this.curYPos = this.maxYPos;
		}
		if (!isPageEnd) {
			if (obj == null) {
				// Pops in the reverse order of the pushes below: footers first, then headers.
				if (this.savedPageParts.size() > 0) {
					this.pageFooters = ((Vector) this.savedPageParts.pop());
					this.pageHeaders = ((Vector) this.savedPageParts.pop());
				} else {
					this.pageFooters = null;
					this.pageHeaders = null;
				}
				this.curJRObjectResult.setNewPageSize(-1);
			} else {
				this.curJRObjectResult.setNewPageSize(obj.getUnitPageWidth());
				// In horizontal layout the new page size limits y instead of x.
				if (this.curJRObjectResult.getNewPageSize() != -1) {
					if (isHorizontal()) {
						this.maxYPos = (this.curJRObjectResult.getNewPageSize());
					} else {
						this.maxXPos = (this.curJRObjectResult.getNewPageSize());
					}
				}
				if (this.bEmbed) {
					this.savedPageParts.push(this.pageHeaders);
					this.savedPageParts.push(this.pageFooters);
					this.pageHeaders = (obj.getHeaders());
					this.pageFooters = (obj.getFooters());
				}
			}
		}
	}

	/**
	 * Logical-page mode. Pages have no height limit (pageHeight is Integer.MAX_VALUE), and
	 * setControlObj, the security hooks and the fill-whole-page and on-new-page breaks are
	 * skipped.
	 */
	protected boolean bLogicPage = false;

	/**
	 * Resets all per-run state and must be called before any section is added. It takes the
	 * report, communicator and environment from the engine, computes the page geometry from the
	 * space manager, and lowers maxYPos by the page footers.
	 */
	public void beforePageBreaking(JSubReportEngine rptEngine, boolean bSortByServer, ExecuteEnv env) throws UserException, JRStopEngineException, JRScheduleException {
		this.rptEngine = rptEngine;
		this.env = env;
		this.report = ((JetRptSectionObject) rptEngine.dataContainer);
		this.communicator = rptEngine.communicator;
		this.bSortByServer = bSortByServer;
		this.bLogicPage = env.isLogicPage();

		// The TOC root is whatever node is current when layout starts. Page headers, page footers
		// and report header or footer sections attach to it through getCurrentNode.
		this.rootNode = this.currentNode;
		this.realPageNum = 0;
		this.bBlankPage = true;
		this.bAddingReportHeader = false;
		this.bFinishReportHeader = false;
		this.record = null;
		initSystemVariables();
		this.subReportHeightBeforeThePage = 0;
		JetRptPagePanel page = this.report.getPage();
		if ((page != null) && (this.bEmbed)) {
			this.pageHeaders = page.getHeaders();
			this.pageFooters = page.getFooters();
		}
		this.startYPos = -1;
		this.curXPos = 0;
		this.curYPos = 0;

		// The result starts at the origin the space manager was given in setAvailableSpace.
		this.curJRObjectResult.setX(this.spaceManager.getX());
		this.curJRObjectResult.setY(this.spaceManager.getY());

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 5300052, new Object[] { new Integer(this.spaceManager.getX()), new Integer(this.spaceManager.getY()) });

			JRLog.trace(6, 5300053, new Object[] { new Boolean(this.bLogicPage), new Integer(this.spaceManager.getContainerHeight()), new Integer(this.spaceManager.getContainerWidth()) });
		}

		if (!this.bLogicPage) {
			this.pageHeight = this.spaceManager.getContainerHeight();
			this.maxXPos = this.spaceManager.getContainerWidth();
		} else {
			this.pageHeight = Integer.MAX_VALUE;
			this.maxXPos = this.curJRObjectResult.getWidth();
		}
		this.maxYPos = this.pageHeight;

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 5300055, new Object[] { new Integer(this.maxYPos), new Integer(this.pageHeight) });
		}

		// Only statically visible, unsuppressed footers are reserved here. Formula-driven footers
		// are handled later by getFooterAdjustedHeight, which may give the space back.
		int footerCount = this.pageFooters == null ? 0 : this.pageFooters.size();
		for (int i = 0; i < footerCount; i++) {
			JetRptFooterPanel panel = (JetRptFooterPanel) this.pageFooters.elementAt(i);
			if ((!panel.bNInvisible) && (!panel.bNSuppressed)) {
				this.maxYPos -= panel.iNHeight;
			}
		}
		// Baseline used to detect and undo a temporary raise of maxYPos.
		this.oriMaxYPos = this.maxYPos;

		this.underlaySections = new Vector();
		this.crossPageUnderlaySections = new Vector();
		this.curPageUnderlaySections = new Hashtable();

		// Every geometry object of the report starts as not in use. addGeoObjects moves objects to
		// geoObjsInUse while they span a page break.
		this.geoObjsNoUse = new ArrayList(this.report.getGeometryObjects());
		this.geoObjsInUse = new ArrayList(this.geoObjsNoUse.size());

		this.columnInfo = this.report.getSectionColumnInfo();

		this.breakSection = null;
		this.isTilingHorizontal = false;
		this.tilingSections = new Vector();
	}

	Hashtable cursorCalcRecords = new Hashtable();

	/**
	 * Points sectionQ at the formula queue's section table and selects one calculating record per
	 * data buffer, creating and caching it on first use. If creation fails, the error is logged
	 * and calculatingRecord stays null. A null buffer with a section queue switches bEmpty to
	 * FORMULA_WITHOUT_BUFFER.
	 */
	public void initFormulas(JDbBufferCursor dbBuffer) {
		FormulaQueue formulaQ = this.rptEngine.getFormulaQueue();
		if (formulaQ != null) {
			if (dbBuffer != null) {
				this.sectionQ = formulaQ.getSectionQueue();
				this.calculatingRecord = ((JRecord) this.cursorCalcRecords.get(dbBuffer));
				if (this.calculatingRecord == null) {
					try {
						this.calculatingRecord = dbBuffer.createRecord();
						this.cursorCalcRecords.put(dbBuffer, this.calculatingRecord);
					} catch (DSException ex) {
						if (JRLog.isError(2))
							JRLog.error(2, ex);
					} catch (Exception ex) {
						if (JRLog.isError(2))
							JRLog.error(2, ex);
					}
				}
			} else if (formulaQ.getSectionQueue() != null) {
				this.bEmpty = FORMULA_WITHOUT_BUFFER;
			}
		}
	}

	/**
	 * Seeds the formula system variables for this run, but only when bEmpty is HASBUFFER. A
	 * failure to read the fetch date is logged and reported to the listener, and the fetch date
	 * and time variables then stay unset.
	 */
	protected void initSystemVariables() throws JRStopEngineException, JRScheduleException {
		if (this.bEmpty == HASBUFFER) {
			JavaFormula javaFormula = this.rptEngine.getJavaFormula();
			javaFormula.__sys__USERNAME.set(this.rptEngine.getSystemVariable().getUserName());
			javaFormula.setNoRecord(this.env.isNoRecord());

			Date date = null;
			try {
				date = this.rptEngine.getFetchDate(this.report);
			} catch (JRScheduleException ex) {
				if (JRLog.isError(2))
					JRLog.error(2, ex);
				if (this.env.getRptListener() != null) {
					this.env.getRptListener().noteError(Thread.currentThread(), ex, 0, ex.getMessage());
				}
			}
			if (date != null) {
				javaFormula.__sys__FETCHDATE.set(date.getTime());
				javaFormula.__sys__FETCHTIME.set(date.getTime());
			}

			if (this.rptEngine.getSystemVariable().getModifiedDate() != null) {
				javaFormula.__sys__MODIFIEDDATE.set(this.rptEngine.getSystemVariable().getModifiedDate().getTime());
				javaFormula.__sys__MODIFIEDTIME.set(this.rptEngine.getSystemVariable().getModifiedDate().getTime());
			}

			DSSubStream dSSubStream = (DSSubStream) this.communicator.getDataStream(0);
			javaFormula.__sys__PRINTDATE.set(dSSubStream.getPrintDate().getTime());
			javaFormula.__sys__PRINTTIME.set(dSSubStream.getPrintDate().getTime());
			// Starting value only. addHeadersToStream and calculate overwrite PAGENUMBER with
			// realPageNum on every page.
			javaFormula.__sys__PAGENUMBER.set(1L);
			javaFormula.__sys__GLOBALPAGENUMBER.set(this.communicator.getCurPage().getPageNum());
		}
	}

	public void setParentSubReport(boolean isParentSubReport) {
		this.isParentSubReport = isParentSubReport;
	}

	boolean allowBlankPageRemoval = true;

	/**
	 * Closes the last page. Pending cross-page underlays force one more page break and the method
	 * returns at that point. Otherwise it accounts for the remaining underlays, writes the footers
	 * (flowing or bottom-anchored), breaks the page as final and finishes the result. A blank
	 * trailing page after the first is removed instead.
	 */
	public void finishPageBreaking(boolean isFinalPage) throws UserException, JRStopEngineException, DSException, JRScheduleException {
		int maxUnderlayY = 0;
		if (this.crossPageUnderlaySections.size() > 0) {
			pageBreak(null);
			return;
		}
		Vector underlaySnapshot;
		JDSSection section;
		// Underlays still reserved on this page count as content. Their lowest bottom becomes
		// maxUnderlayY, which is passed to finish.
		if (this.underlaySections.size() > 0) {
			underlaySnapshot = (Vector) this.underlaySections.clone();
			for (int idx = 0; idx < underlaySnapshot.size(); ++idx) {
				section = (JDSSection) underlaySnapshot.elementAt(idx);
				if (!this.curPageUnderlaySections.containsKey(section))
					continue;
				maxUnderlayY = Math.max(maxUnderlayY, ((Integer) this.curPageUnderlaySections.get(section)).intValue());
				this.curPageUnderlaySections.remove(section);
				this.underlaySections.removeElement(section);
				this.bBlankPage = false;
			}
		}
		// From here on, footers that suppress themselves on the last page are skipped by both
		// addPageFootersToStream variants.
		this.isFinished = true;
		if (this.areaInfoByGroup.size() > 0) {
			updateAreaPage();
		}

		// A trailing page with nothing on it is dropped, except for page 1. afterPageBreak
		// disables this after writing a continued cross-page underlay.
		if ((this.bBlankPage) && (this.realPageNum > 1) && allowBlankPageRemoval) {
			this.curJRObjectResult.removeBlankPage();
			this.curJRObjectResult.finish(0);
		} else {
			boolean footerFillsPage = false;
			// A report footer (type 2562) that fills the whole page marks the page as filled,
			// which stops footers from flowing directly after the content.
			if ((this.pageNumForSplit <= 0) && (this.bReportFooterAdded) && (this.lastSectionInPage != null)) {
				JetRptSection template = (JetRptSection) this.lastSectionInPage.getTemplate();
				boolean fillWhole = template.bFFillWholePage ? template.getFillWholePage(this.lastSectionInPage) : template.bNFillWholePage;

				if ((template.getObjectType() == 2562) && (fillWhole)) {
					this.isFillPageForSplit = true;
				}
			}
			try {
				boolean addFooters = true;
				if (this.pageNumForSplit <= 0) {
					// true makes the footers flow directly below the content, and false anchors
					// them to the bottom of the page. Bottom placement is used on the final page,
					// on a filled page, or when a report footer must go to the bottom, unless this
					// layout belongs to a parent subreport.
					addFooters = ((!this.isFillPageForSplit) && (!isFinalPage) && (this.bottomReportFooter.get(new Integer(this.realPageNum)) == null)) || (this.isParentSubReport);

					// When footers were already written for a split, only the y shift caused by
					// suppress-in-last-page footers is applied.
					this.pageYPosForSplit = addFootersToStream(addFooters); }else if (this.hasSuppressInLastPage) {
					this.pageYPosForSplit += this.curJRObjectResult.checkSuppLastPage();
				}

				// A report footer with bNToBottom is moved to the bottom, using the footer y as
				// its limit.
				if ((!addFooters) && (this.bottomReportFooter.get(new Integer(this.realPageNum)) != null))

					this.curJRObjectResult.RFToBottom(this.pageYPosForSplit, (JetRptSection) this.bottomReportFooter.get(new Integer(this.realPageNum)), this.pageHeight);
			} catch (UserException uEx) {
				throw uEx;
			} catch (Exception ex) {
				// Exceptions other than UserException are only logged, so the page is still broken
				// and finished.
				if (JRLog.isError(2)) {
					JRLog.error(2, ex);
				}

			}

			this.curJRObjectResult.breakPage(this.realPageNum, this.pageHeight, true, this.isFillPageForSplit);
			int max = Math.max(this.heightForPageHeaderUnderlay, maxUnderlayY);

			this.curJRObjectResult.finish(max);
		}
		if (this.rootNode != null) {
			// Objects removed during layout are passed to the TOC before it refreshes, so their
			// entries can be dropped.
			this.rootNode.setRemoveDSObjs(this.env.getSecRemoveChilders());
			this.rootNode.update();
		}
		this.env.clearSecRemoveChiders();
		this.areaInfoByGroup.clear();
		this.groupHeader.clear();

		// Clearing this makes preCalSectionControlByPage return false until setControlByPage is
		// called again.
		this.controlByPage = null;
	}

	public void beforeAddReportHeader() throws UserException {
	}

	/**
	 * The first call opens page 1 through addHeadersToStream. Because bAddingReportHeader is
	 * already true, page headers are not added yet; afterAddReportHeader places them under the
	 * report header.
	 */
	public void addReportHeader(JetRptSection section) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (!this.bAddingReportHeader) {
			this.bAddingReportHeader = true;
			addHeadersToStream();
		}
		addSectionToStream(section);
	}

	/**
	 * Returns the record a branch section should be evaluated with. -1 means the main record. Any
	 * other index switches the current data stream and formula cursor to that branch and returns
	 * the cached record for its model. If none is cached, it peeks the branch's first record in
	 * the current group, sets its index to 1 and caches it. Other indexes need setBrachToRM to
	 * have run first.
	 */
	protected JRecord getRecordForBranch(int branchIdx) {
		Object node = null;
		JRecord record;
		if (branchIdx == -1) {
			record = this.record;
		} else {
			JRecordModel recordModel = (JRecordModel) this.brachToRM.get(new Integer(branchIdx));
			setCurDataStream(branchIdx, this.rptEngine);
			initFormulas(this.communicator.getDbBuffer(branchIdx, this.rptEngine));

			record = (JRecord) this.recordByModel.get(recordModel);
			if (record == null) {
				record = this.rptEngine.getCurrentGroup().peekFirstRecord(branchIdx);
				record.setRecordIndex(1);
				this.recordByModel.put(record.getRecordModel(), record);
			}
		}
		return record;
	}

	protected Hashtable brachToRM = null;
	protected Vector pageHV;

	/**
	 * Setting a branch map also starts a fresh record-by-model cache, which turns on caching in
	 * setRecord.
	 */
	public void setBrachToRM(Hashtable brachToRM) {
		this.brachToRM = brachToRM;
		this.recordByModel = new Hashtable();
	}

	/**
	 * Replays the page headers that afterAddReportHeader held back while an update area was
	 * pending. If they still do not fit, curYPos is moved to pageHeight, so the page counts as
	 * full.
	 */
	public void existUpdateAreaAddPageHeader() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if ((this.pageHV != null) && (this.pageHV.size() > 0)) {
			if (this.curYPos <= this.maxYPos) {
				for (int i = 0; i < this.pageHV.size(); ++i) {
					addSectionToDataStream((JDSSection) this.pageHV.elementAt(i));
				}
				this.bAddingReportHeader = false;
			} else {
				this.curYPos = this.pageHeight;
			}this.pageHV = null;
		}
	}

	/**
	 * Builds the page headers that go below the report header. A header is built when it is
	 * formula-driven or not statically suppressed, and when records exist or its no-record
	 * suppression does not apply. Skipped headers are still calculated, so their formulas keep
	 * running totals.
	 */
	public void afterAddReportHeader() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		this.bFinishReportHeader = true;
		Vector sections = new Vector();
		int footerCount = this.pageHeaders == null ? 0 : this.pageHeaders.size();
		for (int i = 0; i < footerCount; ++i) {
			JetRptHeaderPanel panel = (JetRptHeaderPanel) this.pageHeaders.elementAt(i);
			this.bAddingPageFH = true;
			JRecord record = getRecordForBranch(panel.getBranchIdx());
			JDSSection section;
			if (((panel.bFSuppressed) || (!panel.bNSuppressed)) && ((!this.env.isNoRecord()) || ((panel.bFSuppressedIfNoRecords) || (!panel.bNSuppressedIfNoRecords)))) {

				boolean calculated = calculate(panel, record);
				section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, panel, record, this.curJRObjectResult, this);

				if (calculated) {
					section.setCalculated(true);
				}
				if ((!panel.getSuppressed(section)) && ((section.getChildren().size() != 0) || (!panel.getSuppressBlankSection(section))) && (((!this.env.isNoRecord()) || (!panel.getSuppressedIfNoRecords(section)))))

				{
					// Underlaid or invisible headers take no vertical space. Underlaid ones
					// instead raise heightForPageHeaderUnderlay to their bottom.
					section.setY(this.curYPos + this.subReportHeightBeforeThePage);
					if ((!panel.getInvisible(section)) && (!panel.getUnderlay(section))) {
						this.curYPos += section.getHeight();
					}
					if (panel.getUnderlay(section)) {
						this.heightForPageHeaderUnderlay = Math.max(this.heightForPageHeaderUnderlay, this.curYPos + section.getHeight());
					}

					sections.addElement(section);
				}
			} else {
				calculate(panel, record);
			}
		}
		// Headers are written only if the whole set fits. If not, they are deferred into pageHV
		// when an update area exists and footers are not yet written, and otherwise the page is
		// marked full.
		if (this.curYPos <= this.maxYPos) {
			for (int i = 0; i < sections.size(); ++i) {
				addSectionToDataStream((JDSSection) sections.elementAt(i));
			}
			this.bAddingReportHeader = false;
			return;
		}
		if (this.existUpdateArea) {
			this.layoutStatus = HASUPDATEAREA;
			if (this.pageNumForSplit < 0)
				this.pageHV = sections;
		} else {
			this.curYPos = this.pageHeight;
		}
	}

	protected String AUL = null;
	HashMap groupSecurityAuls = new HashMap();
	HashMap cascadeByGroup = new HashMap();
	static String noAulMarker = "@@%%$$$";
	boolean securityHeaderPrinted = false;
	boolean suppressAul = false;

	/**
	 * Returns the access list for the current output: the fixed marker string while suppressAul is
	 * set, the current AUL when it is non-empty, and null otherwise.
	 */
	public String getAUL() {
		if (this.suppressAul) {
			return noAulMarker;
		}
		if ((this.AUL != null) && (!this.AUL.equals(""))) {
			return this.AUL;
		}
		return null;
	}

	/**
	 * Walks up the containers to the nearest security group and returns its stored access list,
	 * but only if that group cascades. The walk stops at the first security ancestor, so a
	 * non-cascading one yields null even if a higher group cascades.
	 */
	private String resolveParentAul(JetRptGroupPanel currentPanel) {
		JetContainable parent = currentPanel.getParent();
		JetRptGroupPanel groupPanel = null;
		String aul = null;
		while (parent != null) {
			if (parent instanceof JetRptGroupPanel) {
				groupPanel = (JetRptGroupPanel) parent;
				if (groupPanel.isSecurity()) {
					Boolean cascade = (Boolean) this.cascadeByGroup.get(groupPanel);
					if ((cascade != null) && (cascade.booleanValue())) {
						aul = (String) this.groupSecurityAuls.get(groupPanel);
					}

					return aul;
				}
			}
			parent = ((JetObject) parent).getParent();
		}
		return aul;
	}

	/**
	 * Tracks the access list while entering or leaving a group. Ignored in logical-page mode.
	 */
	public void security(JetRptGroupPanel curGroup, boolean isEntering) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (this.bLogicPage) {
			return;
		}
		this.curGroup = curGroup;
		if ((curGroup != null) && (curGroup.isSecurity())) {
			// parentAul is the list of the enclosing security group when entering, or this group's
			// own stored list when leaving.
			String parentAul = "";
			if ((this.securityGroup != null) && (isEntering))
				parentAul = (String) this.groupSecurityAuls.get(this.securityGroup);
			else if (!isEntering) {
				parentAul = (String) this.groupSecurityAuls.get(curGroup);
			}
			String aul;
			if ((curGroup.bFGrant) && (isEntering)) {
				String name = curGroup.cFGrant.toUpperCase();

				// The grant list is read from the current record's column named by the grant
				// formula, uppercased to match the column naming. An inherited cascading list is
				// put in front with '|': parent "A" and own "B" give "A|B".
				aul = this.record.getCell(name).toString();
				if (curGroup != null) {
					String inheritedAul = resolveParentAul(curGroup);
					if (inheritedAul != null)
						aul = new StringBuffer().append(inheritedAul).append('|').append(aul).toString();
				}
				this.groupSecurityAuls.put(curGroup, aul);
			} else if (isEntering) {
				aul = curGroup.sNGrant;
				if (curGroup != null) {
					String inheritedAul = resolveParentAul(curGroup);
					if (inheritedAul != null)
						aul = new StringBuffer().append(inheritedAul).append('|').append(aul).toString();
				}
				this.groupSecurityAuls.put(curGroup, aul);
			} else {
				aul = (String) this.groupSecurityAuls.get(curGroup);
			}
			// The cascade flag comes from a DbBit column when formula-driven and from the static
			// flag otherwise. It is stored per group for resolveParentAul and the add-security
			// hooks.
			if ((curGroup.bFCascade) && (isEntering)) {
				String name = curGroup.cFCascade;
				this.cascadeByGroup.put(curGroup, new Boolean(((DbBit) this.record.getCell(name)).get()));
			} else if (isEntering) {
				boolean cascade = curGroup.bNCascade;
				this.cascadeByGroup.put(curGroup, new Boolean(cascade));
			}
			// The outgoing pages keep the outer list. A security break happens when the active
			// security group changes or the list differs.
			this.AUL = parentAul;
			if ((this.securityGroup != curGroup) || (!parentAul.equals(aul))) {
				securityBreak(parentAul);
				this.securityGroup = curGroup;
			}
		} else {
			JetContainable parent;
			// For a non-security group, nothing changes while it is still inside the active
			// security group. Otherwise the nearest security ancestor becomes active, and only
			// when none exists is there a break that clears the list.
			if (this.securityGroup != null) {
				for (parent = curGroup.getParent(); (parent instanceof JetRptGroupPanel); parent = ((JetObject) parent).getParent()) {
					if (parent == this.securityGroup) {
						return;
					}
				}
				for (parent = curGroup.getParent(); (parent instanceof JetRptGroupPanel); parent = ((JetObject) parent).getParent()) {
					JetRptGroupPanel panel = (JetRptGroupPanel) parent;
					if (panel.isSecurity()) {
						this.securityGroup = panel;
						return;
					}
				}

				securityBreak();
				this.securityGroup = null;
				this.AUL = null;
			} else {
				this.AUL = null;
			}
		}
	}

	public void securityBreak() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		securityBreak(null);
	}

	/**
	 * Ends the current security scope with a page break, but only on a non-blank page.
	 * invalidSecurity is set during the break so the add-security hooks do nothing if sections are
	 * placed meanwhile. An open keep-together is paused first, and bBlankPage is checked again
	 * before the page break.
	 */
	public void securityBreak(String aul) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (!this.bBlankPage) {
			this.invalidSecurity = true;
			if (this.isKeepingTogether) {
				finishTogether();
			}
			if (!this.bBlankPage) {
				pageBreak(null, aul);
			}
			this.invalidSecurity = false;
		}
		this.isKeepingTogether = false;
	}

	/**
	 * Places a section as part of the report header. Statically suppressed sections are only
	 * calculated. Sections controlled by page have their formulas computed first, and the record
	 * is refreshed so the created objects see the results. Creation errors are logged.
	 */
	public void addSectionToStream(JetRptSection currentSec) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		this.currentSec = currentSec;

		this.bAddingPageFH = false;

		if (((!currentSec.bFSuppressed) && (currentSec.bNSuppressed)) || ((this.env.isNoRecord()) && (!currentSec.bFSuppressedIfNoRecords) && (currentSec.bNSuppressedIfNoRecords)))

		{
			calculate(currentSec, this.record);
			return;
		}
		JDSSection section = null;
		try {
			boolean calculated = preCalSectionControlByPage(currentSec, this.record);

			if (calculated) {
				this.record.refresh();
			}
			section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, currentSec, this.record, this.curJRObjectResult, this);

			if (calculated) {
				section.setCalculated(true);
			}
		} catch (Exception ex) {
			if (JRLog.isError(2))
				JRLog.error(2, ex);
		}
		addDSSectionToStream(section, false);
		// Temporary sections free their memory once placed, unless they are still needed as
		// cross-page underlays.
		if ((!section.createTemp) || (this.crossPageUnderlaySections.contains(section)))
			return;
		section.clearMem();
	}

	/**
	 * Main entry for body sections. It marks when a report footer (type 2562) arrives, calculates
	 * suppressed sections, and otherwise builds the section, places it and remembers group headers
	 * for repetition.
	 */
	public void addSectionToStreamOut(JetRptSection currentSec) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		this.currentSec = currentSec;
		this.bAddingPageFH = false;
		if (currentSec.getObjectType() == 2562) {
			this.bReportFooterAdded = true;
		}

		if (((!currentSec.bFSuppressed) && (currentSec.bNSuppressed)) || ((this.env.isNoRecord()) && (!currentSec.bFSuppressedIfNoRecords) && (currentSec.bNSuppressedIfNoRecords)))

		{
			calculate(currentSec, this.record);
			// Even a suppressed section ends an open tiling run, clears the group header's repeat
			// copy, closes keep-together when it is the together group's last footer, and drops
			// the security group when a report footer arrives on a blank page.
			if (this.tilingSections.size() > 0) {
				finishTilingDetail();
			}
			if ((currentSec instanceof JetRptGroupHeaderPanel)) {
				this.groupHeader.put((JetRptGroupHeaderPanel) currentSec, null);
			}
			if ((this.isKeepingTogether) && ((currentSec instanceof JetRptGroupFooterPanel))) {
				JetRptGroupPanel containingGroup = (JetRptGroupPanel) currentSec.getParent();
				if ((this.togetherGroup == containingGroup) && (containingGroup.getFooters().lastElement() == currentSec))

				{
					finishTogether_normal();
				}
			}
			if ((this.securityGroup != null) && ((currentSec instanceof JetRptSectionFooter)) && (this.bBlankPage)) {

				this.securityGroup = null;
				this.AUL = null;
			}
			return;
		}

		// Sections controlled by page are calculated before their objects are created, and the
		// record is refreshed so the objects show the computed values.
		boolean calculated = preCalSectionControlByPage(currentSec, this.record);

		if (calculated) {
			this.record.refresh();
		}
		JDSSection section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, currentSec, this.record, this.curJRObjectResult, this);

		if (calculated) {
			section.setCalculated(true);
		}
		addDSSectionToStream(section, false);
		if ((section.createTemp) && (!this.crossPageUnderlaySections.contains(section))) {
			section.clearMem();
		}
		if (!(currentSec instanceof JetRptGroupHeaderPanel))
			return;
		// Same suppression test as addDSSectionToStream, repeated here because only a header that
		// was actually shown should be repeated.
		boolean flag = ((currentSec.bFSuppressed) ? currentSec.getSuppressed(section) : currentSec.bNSuppressed) || (section.isSuppressedForExportType(section));

		boolean suppressBlankSection = currentSec.bFSuppressBlankSection ? currentSec.getSuppressBlankSection(section) : currentSec.bNSuppressBlankSection;

		boolean suppressedIfNoRecords = currentSec.bFSuppressedIfNoRecords ? currentSec.getSuppressedIfNoRecords(section) : currentSec.bNSuppressedIfNoRecords;

		boolean headerSuppressed = (flag) || ((suppressBlankSection) && (section.getChildren().size() == 0)) || ((this.env.isNoRecord()) && (suppressedIfNoRecords));

		// keep a detached copy of shown group headers so they can be repeated on following pages
		if (!headerSuppressed) {
			JDSSection headerCopy = (JDSSection) section.clone();
			headerCopy.setParent(null);
			this.groupHeader.put((JetRptGroupHeaderPanel) currentSec, headerCopy);
		} else {
			this.groupHeader.put((JetRptGroupHeaderPanel) currentSec, null);
		}
	}

	/**
	 * Runs before each section is placed while a security group is active. A section outside any
	 * group ends the security scope. For a non-cascading security group, its first header or first
	 * footer forces a break, so that part starts on its own page. At the first footer of a
	 * security group's parent group, the leaving list is set up.
	 */
	public void beforeAddSecurity(JetRptSection currentSec) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (this.bLogicPage) {
			return;
		}
		if ((this.invalidSecurity) || (this.securityGroup == null)) {
			return;
		}
		// The list is suppressed after the security group's header part has been printed.
		this.suppressAul = this.securityHeaderPrinted;
		JetRptGroupPanel containingGroup = null;
		JetContainable parent = currentSec.getParent();
		if ((parent instanceof JetRptGroupPanel))
			containingGroup = (JetRptGroupPanel) parent;
		else {
			securityBreak();
			this.AUL = null;
		}

		if (containingGroup == this.securityGroup) {
			if (!((Boolean) this.cascadeByGroup.get(this.securityGroup)).booleanValue()) {

				if ((((currentSec instanceof JetRptGroupHeaderPanel)) && (containingGroup.getHeaders().firstElement().equals(currentSec))) || (((currentSec instanceof JetRptGroupFooterPanel)) && (containingGroup.getFooters().firstElement().equals(currentSec))))

				{
					securityBreak();
					if ((currentSec instanceof JetRptGroupFooterPanel))
						this.securityHeaderPrinted = false;
				}
			}
		} else if ((this.securityGroup != null) && (this.securityGroup.getParent() == containingGroup)) {
			if (((currentSec) instanceof JetRptGroupFooterPanel))
				if (containingGroup.getFooters().firstElement().equals(currentSec))
					security(containingGroup, false);
		}
	}

	private boolean groupEndAdded = false;
	public int nested;

	/**
	 * Runs after a section is placed. For the security group's last footer, or its last header
	 * when it does not cascade, a break follows. On a non-blank page, the group end marker is
	 * written first and groupEndAdded makes the engine's next addGroupEnd call a no-op. The
	 * group's list is then restored, and a report footer ends the security scope.
	 */
	public void afterAddSecurity(JetRptSection currentSec) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (this.bLogicPage) {
			return;
		}
		if ((this.invalidSecurity) || (this.securityGroup == null)) {
			return;
		}
		JetRptGroupPanel containingGroup = null;
		JetContainable parent = currentSec.getParent();
		if ((parent instanceof JetRptGroupPanel)) {
			containingGroup = (JetRptGroupPanel) parent;
		}
		if (containingGroup == this.securityGroup) {
			boolean cascade = ((Boolean) this.cascadeByGroup.get(this.securityGroup)).booleanValue();
			boolean lastFooter = ((currentSec instanceof JetRptGroupFooterPanel)) && (containingGroup.getFooters().lastElement().equals(currentSec));

			if (((!cascade) && (currentSec instanceof JetRptGroupHeaderPanel) && (containingGroup.getHeaders().lastElement().equals(currentSec))) || (lastFooter))

			{
				this.headerfooter = true;

				if ((!this.bBlankPage) && (lastFooter)) {
					addGroupEnd(containingGroup, this.rptEngine.getCurrentGroup());
					this.groupEndAdded = true;
				}
				securityBreak();
				if ((currentSec instanceof JetRptGroupHeaderPanel))
					this.securityHeaderPrinted = true;
				this.AUL = (String) this.groupSecurityAuls.get(this.securityGroup);
				if (this.AUL != null)
					this.suppressAul = false;
			}
		} else {
			this.suppressAul = false;
		}
		if (!(currentSec instanceof JetRptSectionFooter) || (this.securityGroup == null))
			return;
		this.securityGroup = null;
	}

	// repeats the saved group headers at the top of a new page
	private void repeatGroupHeadersOnBlankPage(JDSSection currentSec) {
		// Acts only for the first section placed on a new page, and at most once per page through
		// pageNumRepeatGH.
		if (!this.bBlankPage) {
			return;
		}
		JetRptSection panel = (JetRptSection) currentSec.getTemplate();
		// A group footer repeats headers only when its group's bNRepeatWhileGF flag is set. Report
		// header and footer sections never trigger repetition.
		boolean repeatGHWhileGF = true;
		if (((panel instanceof JetRptGroupFooterPanel))
				&& ((!(panel.getParent() instanceof JetRptGroupPanel)) || (!((JetRptGroupPanel) panel.getParent()).bNRepeatWhileGF))) {
			repeatGHWhileGF = false;
		}
		if ((this.bBlankPage) && (this.pageNumRepeatGH != this.realPageNum) && (repeatGHWhileGF) && (!(panel instanceof JetRptSectionHeader)) && (!(panel instanceof JetRptSectionFooter))) {
			this.pageNumRepeatGH = this.realPageNum;
			boolean hasGroupHeader = false;
			JetRptGroupHeaderPanel containingHeader = null;
			// containingHeader is the last header to repeat. For a group header, it is the header
			// just before it in the same group, or the enclosing group's last header. For a group
			// footer, it is its own group's last header.
			if (this.groupHeader.hasHeaders) {
				hasGroupHeader = true;
				int i;
				JetRptGroupPanel parent;
				if ((panel instanceof JetRptGroupHeaderPanel)) {
					parent = (JetRptGroupPanel) panel.getParent();
					i = parent.getHeaders().indexOf(panel);
					if (i > 0)
						containingHeader = (JetRptGroupHeaderPanel) parent.getHeaders().elementAt(i - 1);
					else if ((parent.getParent() instanceof JetRptGroupPanel))
						containingHeader = (JetRptGroupHeaderPanel) ((JetRptGroupPanel) parent.getParent()).getHeaders().lastElement();
				} else if ((panel instanceof JetRptGroupFooterPanel)) {
					containingHeader = (JetRptGroupHeaderPanel) ((JetRptGroupPanel) panel.getParent()).getHeaders().lastElement();
				}
			}

			// Repetition is skipped when no headers are stored, when they would reach maxYPos, or
			// when a group header or footer has no containing header.
			if ((!hasGroupHeader) || (this.curYPos + this.groupHeader.getHeight(containingHeader) >= this.maxYPos) || ((((panel instanceof JetRptGroupHeaderPanel)) || ((panel instanceof JetRptGroupFooterPanel))) && (containingHeader == null))) {
				return;
			}
			this.groupHeader.enabled = false;
			this.groupHeader.startY = this.curYPos;
			// Stored headers are copied again for each page. Underlay copies reserve their bottom
			// instead of moving y. The loop stops once containingHeader has been emitted, so inner
			// headers after it are not repeated.
			for (int idx = 0; idx < this.groupHeader.count; ++idx) {
				JetRptGroupHeaderPanel headerTemplate = this.groupHeader.panels[idx];
				JDSSection headerDS = this.groupHeader.sections[idx];

				if (this.groupHeader.isShown(headerTemplate, headerDS)) {
					JDSSection ghCopy = (JDSSection) headerDS.clone();
					ghCopy.setY(this.curYPos + this.subReportHeightBeforeThePage);
					if (!this.groupHeader.isUnderlay(headerTemplate, ghCopy)) {
						this.curYPos += ghCopy.getHeight();
					} else {
						this.curPageUnderlaySections.put(ghCopy, new Integer(this.curYPos + ghCopy.getHeight()));
						if (!this.underlaySections.contains(ghCopy)) {
							this.underlaySections.addElement(ghCopy);
						}
					}
					addSectionToDataStream(ghCopy);
				}
				if (containingHeader == headerTemplate) {
					break;
				}
			}
			this.groupHeader.enabled = true;
		}
	}

	/**
	 * Places one section, or its next slice, on the current page. It applies pending underlays,
	 * on-new-page, tiling, keep-together and fill-whole-page rules, and splits or defers the
	 * section when it does not fit. fromPause is true when resume replays sections after
	 * pauseTogether, which stops a group header from reopening keep-together.
	 */
	protected void addDSSectionToStream(JDSSection section, boolean fromPause) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		repeatGroupHeadersOnBlankPage(section);

		JetRptSection curSecOfDS = (JetRptSection) section.getTemplate();

		beforeAddSecurity(curSecOfDS);

		// After a page break in this pass, sections only queue up for resume.
		if (this.layoutStatus == NOSPACE) {
			this.unFinishedSec.add(section);

			return;
		}
		boolean isSuppressed = ((curSecOfDS.bFSuppressed) ? curSecOfDS.getSuppressed(section) : curSecOfDS.bNSuppressed) || (section.isSuppressedForExportType(section));

		boolean bSuppressBlankSection = curSecOfDS.bFSuppressBlankSection ? curSecOfDS.getSuppressBlankSection(section) : curSecOfDS.bNSuppressBlankSection;

		boolean bSuppressedIfNoRecords = curSecOfDS.bFSuppressedIfNoRecords ? curSecOfDS.getSuppressedIfNoRecords(section) : curSecOfDS.bNSuppressedIfNoRecords;

		// A section is skipped when suppressed, when it is blank and finished with the
		// suppress-blank option on, or when there are no records and it suppresses itself for that
		// case.
		boolean skipSection = (isSuppressed) || ((bSuppressBlankSection) && (section.getChildren().size() == 0) && (section.isFinished())) || (((this.env.isNoRecord()) && (bSuppressedIfNoRecords)));

		boolean bInvisible = curSecOfDS.bFInvisible ? curSecOfDS.getInvisible(section) : curSecOfDS.bNInvisible;

		int heightRemaining = 0;
		if ((!skipSection) && (!bInvisible)) {
			Vector underlaySnapshot;
			JDSSection underlay;
			// An underlay in the same scope (sibling or ancestor) must be passed before this
			// section. If it has no entry for this page, it is still continuing, so the page
			// breaks and this section waits. Otherwise y jumps below the underlay's bottom.
			if (this.underlaySections.size() > 0) {
				underlaySnapshot = (Vector) this.underlaySections.clone();
				for (int j = 0; j < underlaySnapshot.size(); ++j) {
					underlay = (JDSSection) underlaySnapshot.elementAt(j);

					if ((!underlay.isSibling(section)) && (!underlay.isDescendant(section))) {
						continue;
					}
					if (!this.curPageUnderlaySections.containsKey(underlay)) {
						pageBreak(null);
						this.unFinishedSec.add(section);
						return;
					}
					this.curYPos = Math.max(this.curYPos, ((Integer) this.curPageUnderlaySections.get(underlay)).intValue());

					this.curPageUnderlaySections.remove(underlay);
					this.underlaySections.removeElement(underlay);

					this.bBlankPage = false;
				}
			}

			// On-new-page applies only to a non-blank page and only once per section: hasOnNewPage
			// stops the replay from breaking again.
			boolean bOnNewPage = curSecOfDS.bFOnNewPage ? curSecOfDS.getOnNewPage(section) : curSecOfDS.bNOnNewPage;

			if ((bOnNewPage) && (!(this.bLogicPage)) && (!this.bBlankPage) && (!section.hasOnNewPage)) {
				if (this.isKeepingTogether) {
					pauseTogether();
				} else {
					pageBreak(null);

					section.hasOnNewPage = true;
				}
				this.unFinishedSec.add(section);

				return;
			}
			// The part of the section not placed on earlier pages. For example, height 800 with
			// 500 already placed leaves 300.
			heightRemaining = section.getHeight() - (section.getEndYOfLastPage() != -1 ? section.getEndYOfLastPage() : 0);
		}

		// If maxYPos was raised for hidden footers, it is lowered again when the newly computed
		// footer-adjusted height is smaller and non-zero.
		if ((this.maxYPos > this.oriMaxYPos) && (this.pageNumForSplit <= 0)) {
			int realMaxYPos = getFooterAdjustedHeight();
			if ((realMaxYPos < this.maxYPos) && (realMaxYPos != 0))
				this.maxYPos = realMaxYPos;
		}
		// While the report header is added, page footers are not reserved, so it may use the full
		// page height. With maxYPos 920 and curYPos 700, 220 remain for a body section.
		int availableHeight = (this.bAddingReportHeader ? this.pageHeight : this.maxYPos) - this.curYPos;
		// After footers have been written early, no space remains on this page, so the section is
		// split or deferred.
		if ((this.pageNumForSplit > 0) && (!this.bLogicPage)) {
			availableHeight = 0;
		}
		JetRptSection curSecOfSct = (JetRptSection) section.getTemplate();
		boolean bUnderlay = curSecOfSct.bFUnderlay ? curSecOfSct.getUnderlay(section) : curSecOfSct.bNUnderlay;

		boolean bFillWholePage = curSecOfSct.bFFillWholePage ? curSecOfSct.getFillWholePage(section) : curSecOfSct.bNFillWholePage;

		// Type 519 detail panels with tiling on are collected into a run. The first visible tile
		// records startYPos and whether the run goes across or down.
		boolean tiling = (curSecOfSct.getObjectType() == 519) && (((JetRptDetailPanel) curSecOfSct).bNTileDetailSection);

		if ((!tiling) && (this.tilingSections.size() > 0))
			finishTilingDetail();
		else if ((tiling) && (!skipSection) && (this.startYPos == -1)) {
			this.maxWidth = 0;
			this.maxHeight = 0;
			this.startYPos = this.curYPos;

			this.isTilingHorizontal = curSecOfSct.getTileHorizontal(section);
		}

		// Keep-together starts at the first header of a group with the keep flag, but only on a
		// non-blank page: on a blank page the group already starts at the top.
		if ((!fromPause) && (!this.isKeepingTogether) && (!this.bBlankPage) && ((curSecOfSct instanceof JetRptGroupHeaderPanel))) {
			JetRptGroupPanel group = (JetRptGroupPanel) curSecOfSct.getParent();
			if ((group.bNKeepGroupTogether) && (group.getHeaders().firstElement().equals(curSecOfSct))) {
				this.isKeepingTogether = true;
				this.togetherGroup = group;
				this.togetherY = this.curYPos;
			}
		}
		// Before splitting, space from formula-hidden footers is reclaimed. If the adjusted height
		// is 970 against a maxYPos of 920, 50 more units become available.
		if ((this.oriMaxYPos == this.maxYPos) && ((heightRemaining > availableHeight) || (!section.isFinished())) && (this.pageNumForSplit <= 0)) {

			int realMaxYPos = getFooterAdjustedHeight();
			if (realMaxYPos > this.maxYPos) {
				this.oriMaxYPos = this.maxYPos;
				this.maxYPos = realMaxYPos;
				availableHeight += this.maxYPos - this.oriMaxYPos;
			}
		}
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 5300056, new Object[] { section.getTemplate(), new Integer(availableHeight), new Integer(this.pageHeight), new Integer(this.maxYPos), new Integer(this.curYPos), new Integer(heightRemaining) });
		}

		// Sections laid out page by page prepare their content for this page before the fit test.
		// Tiles and sections waiting on an update area are left out.
		if ((!section.isFinished()) && (!section.isExistUpdateArea()) && (!tiling)) {
			section.layoutForCurrentpage(this.realPageNum);
		}
		if ((heightRemaining <= availableHeight) && (section.isFinished())) {
			if (!skipSection) {
				if (!bInvisible) {
					if (tiling) {
						if (this.isTilingHorizontal) {
							// Across-tiling wraps to a new row when the tile overflows the width.
							// y moves down by the row height plus margins, and the same tile is
							// placed again. For example, maxXPos 600, curXPos 400 and width 250
							// wrap.
							if ((this.curXPos != 0) && (this.curXPos + section.getWidth() > this.maxXPos)) {
								this.curXPos = 0;
								this.curYPos += this.maxHeight + curSecOfDS.topMargin.getUnit() + curSecOfDS.bottomMargin.getUnit();

								this.maxHeight = 0;
								addDSSectionToStream(section, false);
								return;
							}
							this.tilingSections.addElement(section);
							this.curXPos += section.getWidth() + curSecOfDS.leftMargin.getUnit() + curSecOfDS.rightMargin.getUnit();

							this.maxHeight = Math.max(section.getHeight(), this.maxHeight);
						} else {
							// Down-tiling runs out of columns when the next column would overflow
							// the width. The run is then laid out and the page breaks; inside
							// keep-together, the group is paused instead.
							if ((this.curXPos + section.getWidth() > this.maxXPos) && (this.curXPos != 0)) {
								if (this.isKeepingTogether) {
									this.togetherSections.addElement(section);

									pauseTogether();
								} else {
									finishTilingDetail();

									pageBreak(null);

									this.unFinishedSec.add(section);
								}
								return;
							}
							this.tilingSections.addElement(section);
							this.curYPos += section.getHeight() + curSecOfDS.topMargin.getUnit() + curSecOfDS.bottomMargin.getUnit();

							this.maxWidth = Math.max(section.getWidth(), this.maxWidth);
						}
					} else if ((heightRemaining > 0) || (section.hasDSFlowAndAbs())) {
						// A section continued from a previous page is split again to get this
						// page's slice, and heightRemaining becomes that slice's height.
						if (section.getEndYOfLastPage() != -1) {
							int lastSplitEnd = section.getEndYOfLastPage();
							section.split(this.realPageNum, availableHeight, false);

							heightRemaining = section.getEndYOfLastPage() - lastSplitEnd;
						}

						if (heightRemaining > 0) {
							DSSection currentPart = (DSSection) section.getSplittedComponentInPage(this.realPageNum);

							currentPart.setY(this.curYPos + this.subReportHeightBeforeThePage);
							// An underlay keeps y in place so later sections draw over it. Its
							// bottom is reserved for the scope check above.
							if (bUnderlay) {
								this.curPageUnderlaySections.put(section, new Integer(this.curYPos + heightRemaining));
								if (!this.underlaySections.contains(section))
									this.underlaySections.addElement(section);
							} else {
								this.bBlankPage = false;

								// Fill-whole-page moves y to maxYPos, so nothing else fits below
								// it on this page.
								this.curYPos = ((bFillWholePage) && !(this.bLogicPage) ? this.maxYPos : this.curYPos + heightRemaining);
							}
						}
					}
				} else {
					if (tiling) {
						this.tilingSections.addElement(section);
					}
				}
				// While keeping together, sections are held instead of written, so the group can
				// move as a whole.
				if (this.isKeepingTogether) {
					this.togetherSections.addElement(section);
				} else if ((!tiling) && ((heightRemaining > 0) || (bInvisible))) {
					addSectionToDataStream(section);
				}
				if ((this.isKeepingTogether) && ((curSecOfDS instanceof JetRptGroupFooterPanel))) {
					JetRptGroupPanel group = (JetRptGroupPanel) curSecOfDS.getParent();
					if ((this.togetherGroup == group) && (group.getFooters().lastElement() == curSecOfDS))

					{
						finishTogether_normal();
					}
				}
				if ((this.isKeepingTogether) && (bFillWholePage)) {
					pauseTogether();
				}
				// Sections not calculated before creation are calculated now, after placement, so
				// page-dependent values see the page number.
				if ((!section.isCalculated()) && (this.bEmpty == HASBUFFER)) {
					calculate(section, null);
				}

				// A visible fill-whole-page section closes the page content right away. Footers
				// are written now and pageNumForSplit is set, which makes availableHeight 0 for
				// what follows.
				if ((bFillWholePage) && (!this.bBlankPage) && (this.pageNumForSplit < 0) && (!skipSection) && (!bInvisible) && (!(this.bLogicPage))) {

					if (this.bReportFooterAdded) {
						JetRptSection template = (JetRptSection) this.lastSectionInPage.getTemplate();

						boolean sectionFillWholePage = template.bFFillWholePage ? template.getFillWholePage(this.lastSectionInPage) : template.bNFillWholePage;

						if ((template.getObjectType() == 2562) && (sectionFillWholePage)) {
							this.isFillPageForSplit = true;
						}
					}
					this.pageYPosForSplit = beforePageBreak(null);
					this.pageNumForSplit = this.realPageNum;
				}
				afterAddSecurity(curSecOfSct);
			}
		} else {
			// When the section does not fit while keeping together, the whole group moves to a new
			// page. The exception is down-tiling with tiles already in the run, which can still
			// try the next column.
			if (this.isKeepingTogether) {
				this.togetherSections.addElement(section);
				if ((!tiling) || (this.isTilingHorizontal) || (this.tilingSections.size() == 0)) {
					pauseTogether();

					return;
				}
			}
			if (tiling) {
				// A tile that already forced a move and still cannot fit on a blank page cannot
				// fit anywhere.
				if (this.breakSection == section) {
					if (!this.bBlankPage) {
						if (!this.isTilingHorizontal)
							this.maxWidth = Math.max(section.getWidth(), this.maxWidth);
					} else {
						throw new UserException(300027);
					}
				}
				if ((this.isTilingHorizontal) || (this.curXPos + section.getWidth() > this.maxXPos)) {
					if (this.isKeepingTogether) {
						pauseTogether();
					} else {
						this.breakSection = section;
						finishTilingDetail();

						pageBreak(null);

						this.unFinishedSec.add(section);
					}
					return;
				}
				// Down-tiling moves to the next column at startYPos. If the column is still empty
				// (curYPos equals startYPos), the page breaks instead. With maxWidth 200 and side
				// margins of 10 each, curXPos moves by 220.
				this.breakSection = section;
				if (this.curYPos == this.startYPos) {
					pageBreak(null);
					this.unFinishedSec.add(section);
					return;
				}

				this.curXPos += this.maxWidth + curSecOfDS.rightMargin.getUnit() + curSecOfDS.leftMargin.getUnit();

				this.curYPos = this.startYPos;
				this.maxWidth = 0;
				if (this.isKeepingTogether) {
					this.togetherSections.removeElement(section);
				}
				if ((!section.isFinished()) && (section.isExistUpdateArea())) {
					section.resumeDoLayout(false);
				}
				addDSSectionToStream(section, false);
			} else if ((this.bBlankPage) || (section.getEndYOfLastPage() != -1) || (((curSecOfSct.bFCanCrossPage) ? curSecOfSct.getCanCrossPage(section) : curSecOfSct.bNCanCrossPage) && (availableHeight > 0))) {

				// Splitting is tried on a blank page, for a section already split, or for one that
				// may cross pages when space is left. A failed split on a fresh section turns into
				// a plain page break, so the whole section moves.
				boolean splitFailed = false;
				try {
					preCheckBeforePageBreak(section);
					if (this.layoutStatus == HASUPDATEAREA)
						return;
					section.split(this.realPageNum, availableHeight, false);
				} catch (UserException uEx) {
					if ((this.bBlankPage) || (section.getEndYOfLastPage() != -1))
						throw uEx;
					splitFailed = true;
				}
				DSSection currentPart = (DSSection) section.getSplittedComponentInPage(this.realPageNum);

				currentPart.setY(this.curYPos + this.subReportHeightBeforeThePage);
				// A split underlay is written now and tracked as cross-page, so afterPageBreak
				// continues it on the next page.
				if (bUnderlay) {
					addSectionToDataStream(section);
					this.crossPageUnderlaySections.addElement(section);
					if (!this.underlaySections.contains(section)) {
						this.underlaySections.addElement(section);
					}
				} else {
					if (splitFailed) {
						pageBreak(null);
					} else if ((heightRemaining <= availableHeight) && (section.isFinished())) {
						addSectionToDataStream(section);

						this.bBlankPage = false;

						// The y advance is the placed slice's height less 1.
						int offset = currentPart.getHeight() - 1;
						this.curYPos = (bFillWholePage && !this.bLogicPage ? this.maxYPos : this.curYPos + offset);
					} else {
						pageBreak(section);
					}if ((heightRemaining > availableHeight) || (!section.isFinished())) {
						// Whatever was not placed waits in the queue for the next page.
						this.unFinishedSec.add(section);
					}
				}
			} else {
				// A section that may not cross pages moves whole to the next page.
				pageBreak(null);

				this.unFinishedSec.add(section);
			}
		}
	}

	/**
	 * Breaks the page and sends every held section of the together group to the queue, so the
	 * group starts again at the top of the next page. Tiles held for the run are dropped from
	 * tilingSections, since they are replayed from the queue.
	 */
	protected void pauseTogether() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		pageBreak(null);

		Vector keepSecs = (Vector) this.togetherSections.clone();
		this.togetherGroup = null;
		this.isKeepingTogether = false;
		this.togetherSections.removeAllElements();
		this.tilingSections.removeAllElements();
		this.bFromPauseTogether = true;
		this.unFinishedSec.addAll(keepSecs);
	}

	protected void finishTogether() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		pauseTogether();

		this.breakTogether = false;
		this.forceBreak = false;
		this.forceTogether = false;
	}

	/**
	 * The group fit: the held sections are written in order and keep-together ends.
	 */
	protected void finishTogether_normal() throws UserException {
		Vector keepSecs = (Vector) this.togetherSections.clone();
		this.togetherGroup = null;
		this.isKeepingTogether = false;
		this.togetherSections.removeAllElements();
		addHeldSectionsToDataStream(keepSecs);

		this.bBlankPage = false;
	}

	/**
	 * Pending group start markers are written before the held sections. Their TOC nodes get the
	 * current page and position, and open copies go into cnGrps.
	 */
	private void addHeldSectionsToDataStream(Vector keepSecs) throws UserException {
		if (this.grps.size() > 0) {
			boolean bTOCAnchor = (!this.bNoTocNode) && (this.rootNode != null);
			int i = 0;
			for (Enumeration enum1 = this.grps.keys(); enum1.hasMoreElements();) {
				if (bTOCAnchor) {
					((TOCNode) this.nodes.elementAt(i)).setPage(this.env.getGolbalPageNum());
					((TOCNode) this.nodes.elementAt(i)).setXY(this.curXPos, this.curYPos);
				}
				Object key = enum1.nextElement();
				DSGroup groupHeader = (DSGroup) this.grps.get(key);
				this.curJRObjectResult.append(groupHeader);

				DSGroup ghCopy = (DSGroup) groupHeader.clone();
				ghCopy.setFlag(0);
				this.cnGrps.put(key, ghCopy);
				++i;
			}
			this.grps.clear();
			if (bTOCAnchor) {
				this.nodes.removeAllElements();
			}
			setAreaPage();
		}
		int n = keepSecs.size();
		for (int i = 0; i < n; ++i) {
			Object o = keepSecs.elementAt(i);
			if ((keepSecs.elementAt(i) instanceof JDSSection))
				addSectionToDataStream((JDSSection) o);
			else
				addDSGroupToDataStream((DSGroup) o);
		}
	}

	/**
	 * Writes a group marker held during keep-together. A start marker (flag -1) records an open
	 * copy in cnGrps, and an end marker (flag 1) removes it, so only groups still open are written
	 * again on later pages.
	 */
	public void addDSGroupToDataStream(DSGroup ds) {
		TOCNode tocNode = (TOCNode) this.groupTocNodes.get(ds);

		if (tocNode != null) {
			tocNode.setPage(this.realPageNum);
			tocNode.setXY(this.curXPos, this.curYPos);

			this.groupTocNodes.remove(ds);
		}

		if (ds.getFlag() == -1) {
			DSGroup ghCopy = (DSGroup) ds.clone();
			ghCopy.setFlag(0);
			this.cnGrps.put(ds.getTemplate(), ghCopy);
		} else if (ds.getFlag() == 1) {
			this.cnGrps.remove(ds.getTemplate());
		}
		this.curJRObjectResult.append(ds);
	}

	/**
	 * Lays out the tiles collected in this run from startYPos. Across-tiling fills rows and wraps
	 * when the width runs out. Down-tiling fills columns, moving right when maxYPos would be
	 * passed, and ends at the deepest column bottom. Invisible tiles are written without taking
	 * space, and nothing is written while keeping together.
	 */
	protected void finishTilingDetail() {
		this.curXPos = 0;
		this.curYPos = this.startYPos;
		if (this.isTilingHorizontal) {
			this.maxHeight = 0;
			for (int i = 0; i < this.tilingSections.size(); ++i) {
				JDSSection jrosr = (JDSSection) this.tilingSections.elementAt(i);
				JetRptSection section = (JetRptSection) jrosr.getTemplate();

				if (!((JRObjectTemplate) jrosr.getTemplate()).getInvisible(jrosr)) {
					if (this.curXPos + jrosr.getWidth() > this.maxXPos) {
						this.curXPos = 0;
						this.curYPos += this.maxHeight + section.topMargin.getUnit() + section.bottomMargin.getUnit();

						this.maxHeight = 0;
					}
					jrosr.setX(this.curXPos);
					jrosr.setY(this.curYPos + this.subReportHeightBeforeThePage);
					this.curXPos += jrosr.getWidth() + section.leftMargin.getUnit() + section.rightMargin.getUnit();

					this.maxHeight = Math.max(jrosr.getHeight(), this.maxHeight);
				}
				if (!this.isKeepingTogether) {
					addSectionToDataStream(jrosr);
				}
			}
			this.curYPos += this.maxHeight;
		} else {
			int maxY = 0;
			this.maxWidth = 0;
			for (int i = 0; i < this.tilingSections.size(); ++i) {
				JDSSection jrosr = (JDSSection) this.tilingSections.elementAt(i);
				JetRptSection section = (JetRptSection) jrosr.getTemplate();

				if (!((JRObjectTemplate) jrosr.getTemplate()).getInvisible(jrosr)) {
					if (this.curYPos + jrosr.getHeight() > this.maxYPos) {
						this.curXPos += this.maxWidth + section.leftMargin.getUnit() + section.rightMargin.getUnit();

						this.curYPos = this.startYPos;
						this.maxWidth = 0;
					}
					jrosr.setX(this.curXPos);
					jrosr.setY(this.curYPos + this.subReportHeightBeforeThePage);
					this.curYPos += jrosr.getHeight() + section.topMargin.getUnit() + section.bottomMargin.getUnit();

					this.maxWidth = Math.max(jrosr.getWidth(), this.maxWidth);

					maxY = Math.max(maxY, this.curYPos);
				}
				if (!this.isKeepingTogether) {
					addSectionToDataStream(jrosr);
				}
			}
			this.curYPos = maxY;
		}
		this.bBlankPage = false;

		this.curXPos = 0;
		this.startYPos = -1;
		this.tilingSections.removeAllElements();
	}

	/**
	 * If a detail section is still continuing as a cross-page underlay when the detail band ends,
	 * one page break lets it finish before later sections.
	 */
	public void detailEnd() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		for (int i = this.crossPageUnderlaySections.size() - 1; i >= 0; --i) {
			if (!(((JDSSection) this.crossPageUnderlaySections.elementAt(i)).getTemplate() instanceof JetRptDetailPanel))
				continue;
			pageBreak(null);
			break;
		}
	}

	/**
	 * Before a footer, an unfinished cross-page underlay in the same scope forces one page break,
	 * so the footer does not overlap it.
	 */
	public void beforeFooter(JetRptSection currentSec) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		for (int i = this.crossPageUnderlaySections.size() - 1; i >= 0; --i) {
			JetRptSection crossPageSection = (JetRptSection) ((JDSSection) this.crossPageUnderlaySections.elementAt(i)).getTemplate();

			boolean related = (crossPageSection.isSibling(currentSec)) || (crossPageSection.isDescendant(currentSec));

			if (!related)
				continue;
			pageBreak(null);
			break;
		}
	}

	/**
	 * Restarts layout after the container reports new space and replays the queued sections. With
	 * isNewPage false, the geometry resets to an empty page and afterPageBreak adds headers. With
	 * isNewPage true, the current page keeps its content and only grows: container height 1000 to
	 * 1200 raises maxYPos from 920 to 1120, and deferred page headers are replayed.
	 */
	public void resume(boolean isNewPage) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		this.existUpdateArea = false;
		this.layoutStatus = HASSPACE;
		if (!isNewPage) {
			if (!this.bLogicPage) {
				this.pageHeight = this.spaceManager.getContainerHeight();
			} else {
				this.pageHeight = Integer.MAX_VALUE;
			}
			this.maxXPos = this.spaceManager.getContainerWidth();
			this.maxYPos = this.pageHeight;
			int footerCount = this.pageFooters == null ? 0 : this.pageFooters.size();
			for (int i = 0; i < footerCount; ++i) {
				JetRptFooterPanel footer = (JetRptFooterPanel) this.pageFooters.elementAt(i);
				if ((footer.bNInvisible) || (footer.bNSuppressed))
					continue;
				this.maxYPos -= footer.iNHeight;
			}
			this.oriMaxYPos = this.maxYPos;
			this.curXPos = 0;
			this.curYPos = 0;
			this.startYPos = -1;
			this.bBlankPage = true;

			afterPageBreak();
		} else {
			this.maxXPos = this.spaceManager.getContainerWidth();
			this.maxYPos += this.spaceManager.getContainerHeight() - this.pageHeight;

			this.pageHeight = this.spaceManager.getContainerHeight();

			existUpdateAreaAddPageHeader();
		}
		// If footers were already written for this page, queued sections cannot go here, so the
		// page breaks again.
		if ((isNewPage) && (this.pageNumForSplit > 0)) {
			if (this.unFinishedSec.size() > 0) {
				pageBreak(null);

				return;
			}
			this.curYPos = this.maxYPos;
		}

		ArrayList unFinishedSecs = (ArrayList) this.unFinishedSec.clone();
		this.unFinishedSec.clear();

		int len = unFinishedSecs.size();
		int pos = -1;
		for (int i = 0; i < len; ++i) {
			Object obj = unFinishedSecs.get(i);

			if ((obj instanceof DSGroup)) {
				addDSGroupToDataStream((DSGroup) obj);
			} else {
				JDSSection section = (JDSSection) obj;

				// Branch sections switch the current data stream and formula cursor back to their
				// branch before being placed.
				int branch = ((JetRptSection) section.getTemplate()).getBranchIdx();
				if (branch != -1) {
					setCurDataStream(branch, this.rptEngine);
					initFormulas(this.communicator.getDbBuffer(branch, this.rptEngine));
				}
				// An on-new-page section met while growing the current page breaks it and stays in
				// the queue together with the sections after it.
				if ((isNewPage) && (section.hasOnNewPage)) {
					pos = i;

					pageBreak(null);

					break;
				}
				if ((!section.isFinished()) && ((isNewPage) || (section.isExistUpdateArea()))) {
					repeatGroupHeadersOnBlankPage(section);

					section.resumeDoLayout(false);
				}

				addDSSectionToStream(section, this.bFromPauseTogether);
				// addDSSectionToStream already queued the section that hit NOSPACE, so only the
				// sections after it are carried over.
				if (this.layoutStatus == NOSPACE) {
					pos = i + 1;
					break;
				}
			}
		}
		if (pos != -1) {
			for (int i = pos; i < len; ++i)
				this.unFinishedSec.add(unFinishedSecs.get(i));
		}
		unFinishedSecs.clear();

		if (this.unFinishedSec.isEmpty())
			this.bFromPauseTogether = false;
	}

	protected void pageBreak(JDSSection tailSection) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		pageBreak(tailSection, null);
	}

	public void preCheckBeforePageBreak(JDSSection tailSection) {
		if (this.existUpdateArea) {
			this.unFinishedSec.add(tailSection);

			this.layoutStatus = HASUPDATEAREA;
		}
	}

	public int getLayoutStatus() {
		return this.layoutStatus;
	}

	/**
	 * Breaks the page unless the break can be avoided. While an update area exists, the tail is
	 * queued and the status is set to HASUPDATEAREA. When formula-hidden footers would free more
	 * than 7653 units and, after writing the tail, more than 12000 units remain, maxYPos is raised
	 * instead. Otherwise footers are written, the result breaks the page and the TOC is refreshed.
	 */
	protected void pageBreak(JDSSection tailSection, String aul) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if ((this.groupSecurityAuls != null) && (this.securityGroup != null)) {
			this.AUL = ((String) this.groupSecurityAuls.get(this.securityGroup));
		}
		if (this.existUpdateArea) {
			if (tailSection != null) {
				this.unFinishedSec.add(tailSection);
			}
			this.layoutStatus = HASUPDATEAREA;

			return;
		}

		if ((this.pageNumForSplit <= 0) && (this.oriMaxYPos == this.maxYPos)) {
			int realMaxYPos = getFooterAdjustedHeight();
			if (realMaxYPos > this.maxYPos + 7653) {
				int availableHeight = 0;
				if (tailSection != null) {
					addSectionToDataStream(tailSection);
					this.curYPos += tailSection.getHeight();
					availableHeight = (this.bAddingReportHeader ? this.pageHeight : this.maxYPos) - this.curYPos;
				}

				if (availableHeight > 12000) {
					this.oriMaxYPos = this.maxYPos;
					this.maxYPos = realMaxYPos;

					return;
				}
			}
		}
		this.layoutStatus = NOSPACE;

		// maxYPos goes back to the baseline, so the next page starts with the full footer reserve.
		this.maxYPos = this.oriMaxYPos;
		this.forceBreak = false;
		if (this.pageNumForSplit <= 0)
			beforePageBreak(tailSection);
		else {
			this.pageNumForSplit = -1;

			this.isFillPageForSplit = false;
		}

		this.subReportHeightBeforeThePage = this.curJRObjectResult.breakPage(this.realPageNum, this.pageHeight, false, false);

		if (this.rootNode != null) {
			this.rootNode.setRemoveDSObjs(this.env.getSecRemoveChilders());
			this.rootNode.update();
		}
		this.env.clearSecRemoveChiders();

		this.lastSectionInPage = null;
	}

	/**
	 * Writes the tail slice, then page footers, tables and geometry. Underlays reserved on this
	 * page are dropped. Returns the y where the footers begin.
	 */
	protected int beforePageBreak(JDSSection tailSection) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (tailSection != null) {
			addSectionToDataStream(tailSection);
		}
		int footerY = addFootersToStream(false);
		Enumeration enum1 = this.curPageUnderlaySections.keys();
		while (enum1.hasMoreElements()) {
			this.underlaySections.removeElement(enum1.nextElement());
		}
		this.curPageUnderlaySections.clear();
		return footerY;
	}

	protected int prePosition = -1;
	protected int prePageNum = -1;
	protected int prePageHeight = -1;

	// page height left above the page footers actually shown; 0 when no footer depends on formulas
	private int getFooterAdjustedHeight() throws DSException, JRStopEngineException, JRScheduleException {
		// Results are cached per record position and page when there is no branch map, since
		// evaluating footers creates sections.
		int pageHeight = this.pageHeight;
		boolean hasInvisibleFooter = false;
		int footerCount = this.pageFooters == null ? 0 : this.pageFooters.size();
		for (int idx = 0; idx < footerCount; ++idx) {
			JetRptFooterPanel temptFooter = (JetRptFooterPanel) this.pageFooters.elementAt(idx);
			if ((!temptFooter.bFSuppressBlankSection) && (!temptFooter.bFSuppressed) && (!temptFooter.bFInvisible))
				continue;
			hasInvisibleFooter = true;
		}

		if (!hasInvisibleFooter) {
			return 0;
		}
		if ((this.brachToRM == null)
				&& (this.record.getPosition() == this.prePosition)
				&& (this.realPageNum == this.prePageNum))

		{
			return this.prePageHeight;
		}
		// Each footer is built against its branch record. Only footers left visible and not
		// suppressed take space. With pageHeight 1000 and footers of 50 (shown) and 30 (hidden by
		// formula), the result is 950.
		for (int idx = 0; idx < footerCount; ++idx) {
			JetRptFooterPanel footer = (JetRptFooterPanel) this.pageFooters.elementAt(idx);
			JRecord rcd = getRecordForBranch(footer.getBranchIdx());
			if (this.record == null)
				continue;
			try {
				boolean calculated = preCalSectionControlByPage(footer, rcd);
				if (calculated) {
					rcd.refresh();
				}
				JDSSection section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, footer, rcd, this.curJRObjectResult, this, false);

				if (calculated) {
					section.setCalculated(true);
				}
				if (((section.getChildren().size() != 0) || (footer.bFSuppressBlankSection ? !footer.getSuppressBlankSection(section) : ((!footer.bNSuppressBlankSection) && ((footer.bFSuppressed) ? !footer.getSuppressed(section) : !footer.bNSuppressed))))
						&& ((!this.env.isNoRecord()) || (!footer.getSuppressedIfNoRecords(section)))
						&& (footer.bFInvisible ? !footer.getInvisible(section) : !footer.bNInvisible)) {
					pageHeight -= section.getHeight();
				}
			} catch (UserException uEx) {
				// If the footer cannot be built, its static height is reserved unless it is
				// statically hidden or suppressed.
				if ((footer.bNInvisible) || (footer.bNSuppressed))
					continue;
				pageHeight -= footer.iNHeight;
			}
		}

		if (this.brachToRM == null) {
			this.prePosition = this.record.getPosition();
			this.prePageNum = this.realPageNum;
			this.prePageHeight = pageHeight;
		}
		return pageHeight;
	}

	/**
	 * Starts the new page: page number, headers, then continues cross-page underlays. A
	 * report-header underlay restarts at y 0 with the whole page, and others start at curYPos with
	 * the space above maxYPos. Underlays that finish here are reserved and then removed from the
	 * cross-page list.
	 */
	protected void afterPageBreak() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if ((this.bAddingReportHeader) && (this.bFinishReportHeader)) {
			this.bAddingReportHeader = false;
		}
		addHeadersToStream();

		for (int i = 0; i < this.crossPageUnderlaySections.size(); ++i) {
			JDSSection section = (JDSSection) this.crossPageUnderlaySections.elementAt(i);
			boolean bReportHeader = section.getTemplate() instanceof JetRptSectionHeader;

			int size = section.getHeight() - (section.getEndYOfLastPage() != -1 ? section.getEndYOfLastPage() : 0);

			int y = bReportHeader ? 0 : this.curYPos;

			int free = bReportHeader ? this.pageHeight : this.maxYPos - y;

			if ((size <= free) && (section.isFinished())) {
				if (section.getEndYOfLastPage() != -1) {
					section.split(this.realPageNum, free, false);
				}

				if (section.isFinished())
					this.curPageUnderlaySections.put(section, new Integer(y + size));
			} else {
				section.layoutForCurrentpage(this.realPageNum);
				section.split(this.realPageNum, free, false);

				int ySize = ((DSSection) section.getSplittedComponentInPage(this.realPageNum)).getHeight();

				if ((ySize <= free) && (section.isFinished())) {
					this.curPageUnderlaySections.put(section, new Integer(y + ySize));
				}
			}
			((DSSection) section.getSplittedComponentInPage(this.realPageNum)).setY(this.curYPos + this.subReportHeightBeforeThePage);

			// Once a continued underlay is written, the trailing page holds content, so
			// finishPageBreaking may not remove it as blank.
			this.allowBlankPageRemoval = false;

			addSectionToDataStream(section);
		}
		Enumeration enum1 = this.curPageUnderlaySections.keys();
		while (enum1.hasMoreElements()) {
			JDSSection section = (JDSSection) enum1.nextElement();
			this.crossPageUnderlaySections.removeElement(section);
			if (section.createTemp)
				section.clearMem();
		}
	}

	/**
	 * Opens a page: increments realPageNum, updates the page-number system variables, and adds
	 * page headers unless the report header is still being placed.
	 */
	protected void addHeadersToStream() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		++this.realPageNum;

		if (this.bEmpty == HASBUFFER) {
			this.rptEngine.getJavaFormula().__sys__PAGENUMBER.set(this.realPageNum);

			this.rptEngine.getJavaFormula().__sys__GLOBALPAGENUMBER.set(this.communicator.getCurPage().getPageNum());
		}

		if (!this.bAddingReportHeader)
			addPageHeadersToStream();
	}

	/**
	 * Places page headers top-down. It then writes again the open group copies (cnGrps), so groups
	 * continuing from the previous page are marked on this page, and flushes pending group starts.
	 */
	protected void addPageHeadersToStream() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		this.heightForPageHeaderUnderlay = 0;
		int footerCount = this.pageHeaders == null ? 0 : this.pageHeaders.size();
		for (int i = 0; i < footerCount; ++i) {
			JetRptHeaderPanel panel = (JetRptHeaderPanel) this.pageHeaders.elementAt(i);
			this.bAddingPageFH = true;
			JRecord record = getRecordForBranch(panel.getBranchIdx());
			JDSSection section;
			if (((panel.bFSuppressed) || (!panel.bNSuppressed)) && ((!this.env.isNoRecord()) || ((panel.bFSuppressedIfNoRecords) || (!panel.bNSuppressedIfNoRecords)))) {

				boolean calculated = calculate(panel, record);
				section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, panel, record, this.curJRObjectResult, this);

				if (calculated) {
					section.setCalculated(true);
				}
				if (((section.getChildren().size() == 0) && ((panel.bFSuppressBlankSection) ? panel.getSuppressBlankSection(section) : panel.bNSuppressBlankSection)) || (((panel.bFSuppressed) ? panel.getSuppressed(section) : panel.bNSuppressed)) || (((this.env.isNoRecord()) && (panel.getSuppressedIfNoRecords(section)))))

				{
					continue;
				}
				section.setY(this.curYPos + this.subReportHeightBeforeThePage);
				if (((panel.bFInvisible) ? !panel.getInvisible(section) : !panel.bNInvisible) && ((panel.bFUnderlay) ? !panel.getUnderlay(section) : !panel.bNUnderlay))

				{
					this.curYPos += section.getHeight();
				}
				if ((panel.bFUnderlay) ? panel.getUnderlay(section) : panel.bNUnderlay) {
					this.heightForPageHeaderUnderlay = Math.max(this.heightForPageHeaderUnderlay, this.curYPos + section.getHeight());
				}

				addSectionToDataStream(section);
			} else {
				calculate(panel, record);
			}
		}
		if ((this.cnGrps != null) || (this.cnGrps.size() > 0)) {
			for (Enumeration enum1 = this.cnGrps.keys(); enum1.hasMoreElements();) {
				DSGroup group = (DSGroup) this.cnGrps.get(enum1.nextElement());
				this.curJRObjectResult.append(group);
			}
		}
		if (this.grps.size() > 0) {
			Object key = null;
			if ((!this.bNoTocNode) && (this.rootNode != null)) {
				int i = 0;
				for (Enumeration enum1 = this.grps.keys(); enum1.hasMoreElements();) {
					((TOCNode) this.nodes.elementAt(i)).setPage(this.env.getGolbalPageNum());
					((TOCNode) this.nodes.elementAt(i)).setXY(this.curXPos, this.curYPos + this.spaceManager.getY());

					Object key2 = enum1.nextElement();
					DSGroup groupHeader = (DSGroup) this.grps.get(key2);
					this.curJRObjectResult.append(groupHeader);

					DSGroup ghCopy = (DSGroup) groupHeader.clone();
					ghCopy.setFlag(0);
					this.cnGrps.put(key2, ghCopy);

					++i;
				}
				this.grps.clear();
				this.nodes.removeAllElements();
			} else {
				for (Enumeration enum1 = this.grps.keys(); enum1.hasMoreElements();) {
					Object key2 = enum1.nextElement();
					DSGroup groupHeader = (DSGroup) this.grps.get(key2);
					this.curJRObjectResult.append(groupHeader);
					DSGroup ghCopy = (DSGroup) groupHeader.clone();
					ghCopy.setFlag(0);
					this.cnGrps.put(key2, ghCopy);
				}
				this.grps.clear();
			}
			setAreaPage();
		}
		// Headers that reach maxYPos leave no room for content, which is reported as UserException
		// 300007.
		if (this.curYPos >= this.maxYPos)
			throw new UserException(300007);
	}

	/**
	 * Writes page footers, the column table and geometry objects for the page. Footers use the
	 * calculate record of the last section on the page, so their formulas see the last row shown
	 * there, and they are not added while the report header is still being placed. Tables and
	 * geometry are left out only for empty output with no-record compression.
	 */
	protected int addFootersToStream(boolean isAddingFooters) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		int pageHeight = this.pageHeight;
		if (!this.bAddingReportHeader) {
			JRecord inputRecord = null;
			if ((this.lastSectionInPage != null) && (this.bEmpty == HASBUFFER))
				inputRecord = this.lastSectionInPage.getCalculateRecord();
			else {
				inputRecord = this.rptEngine.getCurrentRecord();
			}
			if (isAddingFooters) {
				pageHeight = addPageFootersToStream(inputRecord, true);
			} else {
				pageHeight = addPageFootersToStream(inputRecord);
			}
		}

		if ((!this.env.isNoRecord()) || (!this.rptEngine.bCompressNoRecord)) {
			addTable();

			addGeoObjects();
		}
		return pageHeight;
	}

	/**
	 * Stacks footers upward from pageHeight, starting with the last one. With pageHeight 1000 and
	 * footers [50, 30], the second goes at 970 and the first at 920, and the method returns 920
	 * plus the subreport offset. In logical-page mode they flow down from curYPos instead. If the
	 * footers use up the whole page, UserException 300007 is thrown.
	 */
	protected int addPageFootersToStream(JRecord inputRecord) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		int pageHeight = this.pageHeight;
		for (int i = (this.pageFooters == null ? 0 : this.pageFooters.size()) - 1; i >= 0; --i) {
			JetRptPageFooterPanel pageFooter = (JetRptPageFooterPanel) this.pageFooters.elementAt(i);
			this.bAddingPageFH = true;
			int branch = pageFooter.getBranchIdx();
			JRecord recTemp = inputRecord;
			if (branch != -1) {
				JRecordModel thisModel = (JRecordModel) this.brachToRM.get(new Integer(branch));
				// A footer from another branch switches to that branch's record unless the input
				// record already uses the same model.
				boolean sameRecordModel = (thisModel != null) && (thisModel == inputRecord.getRecordModel());

				if (!sameRecordModel) {
					recTemp = getRecordForBranch(branch);
				}
			}
			JDSSection section;
			if (((pageFooter.bFSuppressed) || (!pageFooter.bNSuppressed)) && ((!this.env.isNoRecord()) || ((pageFooter.bFSuppressedIfNoRecords) || (!pageFooter.bNSuppressedIfNoRecords)))) {

				boolean calculated = calculate(pageFooter, recTemp);
				section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, pageFooter, recTemp, this.curJRObjectResult, this);

				if (calculated) {
					section.setCalculated(true);
				}
				if (((section.getChildren().size() == 0) && ((pageFooter.bFSuppressBlankSection) ? pageFooter.getSuppressBlankSection(section) : pageFooter.bNSuppressBlankSection)) || (((pageFooter.bFSuppressed) ? pageFooter.getSuppressed(section) : pageFooter.bNSuppressed)) || (((this.env.isNoRecord()) && (pageFooter.getSuppressedIfNoRecords(section)))))

				{
					continue;
				}
				if ((pageFooter.bFSuppressInLastPage) ? pageFooter.getSuppressInLastPage(section) : pageFooter.bNSuppressInLastPage) {
					this.hasSuppressInLastPage = true;

					if (this.isFinished) {
						continue;
					}
				}
				if (((pageFooter.bFInvisible) ? !pageFooter.getInvisible(section) : !pageFooter.bNInvisible) && ((pageFooter.bFUnderlay) ? !pageFooter.getUnderlay(section) : !pageFooter.bNUnderlay))

				{
					if (!this.bLogicPage) {
						pageHeight -= section.getHeight();
					}
					if (pageHeight <= 0) {
						throw new UserException(300007);
					}
				}
				if (!this.bLogicPage) {
					section.setY(pageHeight + this.subReportHeightBeforeThePage);
				} else {
					section.setY(this.curYPos + this.subReportHeightBeforeThePage);
					this.curYPos += section.getHeight();
				}

				addSectionToDataStream(section);
			} else {
				calculate(pageFooter, recTemp);
			}
		}
		if (!this.bLogicPage) {
			return pageHeight + this.subReportHeightBeforeThePage;
		}
		return this.curYPos + this.subReportHeightBeforeThePage;
	}

	/**
	 * Flowing variant: footers go directly below the content in their listed order, starting below
	 * any underlaid page header, and the returned value is the y after the last footer. Skipped
	 * footers are still calculated.
	 */
	protected int addPageFootersToStream(JRecord r, boolean isAddingFooters) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (!isAddingFooters) {
			return addPageFootersToStream(r);
		}
		if (this.heightForPageHeaderUnderlay > 0) {
			this.curYPos = Math.max(this.heightForPageHeaderUnderlay, this.curYPos);
		}

		int footerCount = this.pageFooters == null ? 0 : this.pageFooters.size();
		Vector footers = new Vector();
		for (int i = 0; i < footerCount; ++i) {
			JetRptPageFooterPanel pageFooter = (JetRptPageFooterPanel) this.pageFooters.elementAt(i);
			this.bAddingPageFH = true;
			int branch = pageFooter.getBranchIdx();
			JRecord recTemp = r;
			if (branch != -1) {
				JRecordModel thisModel = (JRecordModel) this.brachToRM.get(new Integer(branch));
				boolean sameRecordModel = (thisModel != null) && (thisModel == r.getRecordModel());

				if (!sameRecordModel) {
					recTemp = getRecordForBranch(branch);
				}
			}
			JDSSection section;
			if (((pageFooter.bFSuppressed) || (!pageFooter.bNSuppressed)) && ((!this.env.isNoRecord()) || ((pageFooter.bFSuppressedIfNoRecords) || (!pageFooter.bNSuppressedIfNoRecords)))) {

				boolean calculated = calculate(pageFooter, recTemp);
				section = (JDSSection) JRObjectResultCreater.createJRObjectResult(this.rptEngine, pageFooter, recTemp, this.curJRObjectResult, this);

				if (calculated) {
					section.setCalculated(true);
				}
				if (((section.getChildren().size() == 0) && ((pageFooter.bFSuppressBlankSection) ? pageFooter.getSuppressBlankSection(section) : pageFooter.bNSuppressBlankSection)) || (((pageFooter.bFSuppressed) ? pageFooter.getSuppressed(section) : pageFooter.bNSuppressed)) || (((this.env.isNoRecord()) && (pageFooter.getSuppressedIfNoRecords(section)))))

				{
					continue;
				}
				if ((pageFooter.bFSuppressInLastPage) ? pageFooter.getSuppressInLastPage(section) : pageFooter.bNSuppressInLastPage) {
					this.hasSuppressInLastPage = true;
					if (this.isFinished) {
						continue;
					}
				}
				section.setY(this.curYPos + this.subReportHeightBeforeThePage);
				if (((pageFooter.bFInvisible) ? !pageFooter.getInvisible(section) : !pageFooter.bNInvisible) && ((pageFooter.bFUnderlay) ? !pageFooter.getUnderlay(section) : !pageFooter.bNUnderlay))

				{
					this.curYPos += section.getHeight();
				}
				footers.addElement(section);
			} else {
				calculate(pageFooter, recTemp);
			}
		}
		// Written in reverse order, the same order the bottom-anchored variant writes them in.
		for (int i = footers.size() - 1; i >= 0; --i) {
			addSectionToDataStream((JDSSection) footers.elementAt(i));
		}
		return this.curYPos;
	}

	/**
	 * Builds the column table for the page. When embedded, the table spans from the top-attach
	 * section's y to the bottom-attach section's bottom, clipped at curYPos once the report footer
	 * is placed. Columns sit side by side at their inner width, falling back to the template
	 * width: widths 100 and 150 give x 0 and 100 and a total width of 250. When not embedded, the
	 * table covers every section on the page.
	 */
	protected void addTable() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (this.columnInfo != null) {
			if (this.bEmbed) {
				DSTable jrTable = (DSTable) JRObjectResultCreater.createJRObjectResult(this.rptEngine, this.columnInfo, this.record, this.curJRObjectResult, this);

				JetRptSection topAttach = (JetRptSection) this.columnInfo.oNTopAttach;
				JetRptSection bottomAttach = (JetRptSection) this.columnInfo.oNBottomAttach;

				int tableTopPos = 0;
				int topAttachPos = 0;
				int tableHeight = 0;
				int startY = 0;
				DSSubReport curPage = this.curJRObjectResult.getCurPage();

				Vector children = null;
				if (curPage != null) {
					children = curPage.getChildren();
					startY = curPage.getStartYPos();
				}
				int childCount = children == null ? 0 : children.size();
				for (int i = 0; i < childCount; ++i) {
					Object o = children.elementAt(i);
					if (!(o instanceof DSSection))
						continue;
					DSSection section = (DSSection) o;
					JetRptSection template = (JetRptSection) section.getTemplate();
					if (template == topAttach) {
						jrTable.setTopAttachIndex(i);
						Rectangle bounds = section.getUnitBounds();
						topAttachPos = bounds.x;
						tableTopPos = bounds.y - startY;
					} else if (template == bottomAttach) {
						jrTable.setBottomAttachIndex(i);
						Rectangle bounds = section.getUnitBounds();
						tableHeight = bounds.y + bounds.height - tableTopPos - startY;
						if (this.bReportFooterAdded) {
							tableHeight = Math.min(tableHeight, this.curYPos - tableTopPos);
						}
						break;
					}
				}

				if (tableHeight > 0) {
					Vector columns = jrTable.getChildren();
					int offset = 0;
					for (int i = 0; i < columns.size(); ++i) {
						DSColumn l = (DSColumn) columns.elementAt(i);
						JetRptColumn template = (JetRptColumn) l.getTemplate();
						l.setHeight(tableHeight);
						l.setX(offset);

						int innerWidth = l.getInnerWidth();
						innerWidth = innerWidth == -1 ? template.iNWidth : innerWidth;

						offset += innerWidth;
					}
					if (offset > 0) {
						jrTable.setX(topAttachPos);
						jrTable.setY(tableTopPos);
						jrTable.setHeight(tableHeight);
						jrTable.setWidth(offset);

						this.curJRObjectResult.append(jrTable);
					}
				}
			} else {
				Vector children = null;
				int startY = 0;

				DSSubReport curPage = this.curJRObjectResult.getCurPage();
				if (curPage != null) {
					children = curPage.getChildren();
					startY = curPage.getStartYPos();
				}
				int topAttachIndex = -1;
				int bottomAttachIndex = -1;
				int tableHeight = 0;
				DSSection topSection = null;
				// Scans backward, so the last section becomes the bottom attach and the first
				// becomes the top attach. Only visible sections add their height.
				for (int i = children.size(); --i >= 0;) {
					Object o = children.elementAt(i);
					if (!(o instanceof DSSection))
						continue;
					if (bottomAttachIndex == -1) {
						bottomAttachIndex = i;
						topSection = (DSSection) o;
						topAttachIndex = i;
					} else {
						topSection = (DSSection) o;
						topAttachIndex = i;
					}
					DSSection section = (DSSection) o;
					JetRptSection template = (JetRptSection) section.getTemplate();
					boolean visible = template.bFInvisible ? !template.getInvisible(section) : !template.bNInvisible;
					if (!visible) {
						continue;
					}
					tableHeight += ((DSSection) o).getUnitBounds().height;
				}
				DSTable jrTable = (DSTable) JRObjectResultCreater.createJRObjectResult(this.rptEngine, this.columnInfo, this.record, this.curJRObjectResult, this);

				if (jrTable != null) {
					jrTable.setTopAttachIndex(topAttachIndex);
					jrTable.setBottomAttachIndex(bottomAttachIndex);

					Rectangle bounds = topSection.getUnitBounds();
					int by = bounds.y;
					int ty = bounds.y;
					if (curPage != null)
						by -= startY;
					jrTable.setX(bounds.x);
					jrTable.setY(by);
					jrTable.setHeight(tableHeight);

					Vector columns = jrTable.getChildren();
					int offset = 0;
					for (int i = 0; i < columns.size(); ++i) {
						DSColumn l = (DSColumn) columns.elementAt(i);
						JetRptColumn template = (JetRptColumn) l.getTemplate();
						l.setWidth(template.iNWidth);
						l.setHeight(tableHeight);
						l.setX(offset);
						offset += template.iNWidth;
					}
					if (offset > 0) {
						jrTable.setWidth(offset);
						this.curJRObjectResult.append(jrTable);
					}
				}
			}
		}
	}

	/**
	 * Emits geometry shapes for the page in two passes. Objects still open from earlier pages
	 * produce a shape from the top, and they close here when their bottom-attach section appears
	 * with the attach point inside it. Objects not open look for a top-attach section containing
	 * their top point. If the bottom lies beyond the bottom-attach section, or that section is not
	 * on the page, the shape stays open into the next page.
	 */
	protected void addGeoObjects() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		DSSubReport curPage = this.curJRObjectResult.getCurPage();
		Vector children = null;
		if (curPage != null) {
			children = curPage.getChildren();
		}
		int childCount = children == null ? 0 : children.size();
		this.bAddingPageFH = false;
		ArrayList bottomObjs = new ArrayList(this.geoObjsInUse);
		ArrayList topGeoObjRess = new ArrayList();
		for (int idxBottom = 0; idxBottom < bottomObjs.size(); ++idxBottom) {
			JetRptGeometryObject obj = (JetRptGeometryObject) bottomObjs.get(idxBottom);
			DSShape dSShape = (DSShape) JRObjectResultCreater.createJRObjectResult(this.rptEngine, obj, null, this.curJRObjectResult, this);

			JetRptSection topAttach = (JetRptSection) obj.oNTopAttach;
			JetRptSection bottomAttach = (JetRptSection) obj.oNBottomAttach;
			for (int idxChild = 0; idxChild < childCount; ++idxChild) {
				Object o = children.elementAt(idxChild);
				if (!(o instanceof DSSection))
					continue;
				DSSection section = (DSSection) o;
				if ((section.getTemplate() == topAttach) && ((topAttach instanceof JetRptPageHeaderPanel))) {
					if ((dSShape != null))
						dSShape.setTopAttachIndex(idxChild);
				}
				if (section.getTemplate() != bottomAttach) {
					continue;
				}
				int bottomY = section.getStartYPos();
				int bottomYTo = bottomY + section.getHeight();
				// The bottom point falls inside this page's bottom-attach section, so the object
				// is done and becomes available again.
				if (obj.iNBottomAttachPosY <= bottomYTo) {
					if (dSShape != null) {
						dSShape.setBottomAttachIndex(idxChild);
					}
					this.geoObjsInUse.remove(obj);
					this.geoObjsNoUse.add(obj);
				}
				break;
			}

			topGeoObjRess.add(dSShape);
		}

		ArrayList inBetweenObjs = new ArrayList(this.geoObjsNoUse);
		ArrayList bottomGeoObjRess = new ArrayList();
		for (int idxIB = 0; idxIB < inBetweenObjs.size(); ++idxIB) {
			JetRptGeometryObject objIB = (JetRptGeometryObject) inBetweenObjs.get(idxIB);
			DSShape dSShape = null;

			JetRptSection topAttach = (JetRptSection) objIB.oNTopAttach;
			JetRptSection bottomAttach = (JetRptSection) objIB.oNBottomAttach;
			Object o;
			JetRptSection curTemplate;
			int childTopY;
			int childBottomY;
			int iSStartIndex = -1;
			int iSEndIndex = -1;
			boolean insideIB = false;
			for (int idxChild = 0; idxChild < childCount; ++idxChild) {
				o = children.elementAt(idxChild);
				if (!(o instanceof DSSection))
					continue;
				DSSection section = (DSSection) o;
				curTemplate = (JetRptSection) section.getTemplate();
				childTopY = section.getStartYPos();
				childBottomY = childTopY + section.getHeight();
				// The top point must fall inside the top-attach section's vertical range before
				// the object counts as starting on this page.
				if ((!insideIB) && (curTemplate == topAttach)) {
					int iNTopAttachPosY = objIB.iNTopAttachPosY;
					if ((iNTopAttachPosY >= childTopY) && (iNTopAttachPosY <= childBottomY)) {
						insideIB = true;
						iSStartIndex = idxChild;
					}
				}
				if ((curTemplate == bottomAttach) && (!insideIB)) {
					iSEndIndex = idxChild;
				}
				if ((!insideIB) || (curTemplate != bottomAttach))
					continue;
				insideIB = false;
				// The bottom point lies past the bottom-attach section, so the shape continues.
				// Objects whose top attach is type 514 are not carried over.
				if (objIB.iNBottomAttachPosY > childBottomY) {
					if (topAttach.getObjectType() != 514) {
						dSShape = (DSShape) JRObjectResultCreater.createJRObjectResult(this.rptEngine, objIB, this.record, this.curJRObjectResult, this);

						if (dSShape != null) {
							dSShape.setTopAttachIndex(iSStartIndex);
							dSShape.setBottomAttachIndex(idxChild);
							this.geoObjsInUse.add(objIB);
						}
						this.geoObjsNoUse.remove(objIB);
					}
				} else {
					dSShape = (DSShape) JRObjectResultCreater.createJRObjectResult(this.rptEngine, objIB, this.record, this.curJRObjectResult, this);

					if (dSShape != null) {
						dSShape.setTopAttachIndex(iSStartIndex);
						dSShape.setBottomAttachIndex(idxChild);
					}
				}
				if (dSShape != null) {
					bottomGeoObjRess.add(dSShape);
				}
			}
			// The bottom-attach section never came on this page. A shape is still emitted and kept
			// open, except when both ends attach to the same type 517 or 2564 section, where the
			// last bottom-attach index seen before the top is used.
			if ((!insideIB) || ((topAttach.getObjectType() == 514) && (bottomAttach.getObjectType() != 2562)))
				continue;
			dSShape = (DSShape) JRObjectResultCreater.createJRObjectResult(this.rptEngine, objIB, this.record, this.curJRObjectResult, this);

			dSShape.setTopAttachIndex(iSStartIndex);
			if (((topAttach.getObjectType() == 517) && (bottomAttach.getObjectType() == 517)) || ((topAttach.getObjectType() == 2564) && (bottomAttach.getObjectType() == 2564))) {
				if (iSEndIndex != -1) {
					dSShape.setBottomAttachIndex(iSEndIndex);
				}
			} else {
				this.geoObjsInUse.add(objIB);
				this.geoObjsNoUse.remove(objIB);
			}

			bottomGeoObjRess.add(dSShape);
		}

		loadGeoObjsSequese(topGeoObjRess, bottomGeoObjRess);

		bottomObjs = null;
		inBetweenObjs = null;
	}

	/**
	 * Merges the two shape lists by template index, taking the bottom-list shape on ties, and
	 * skips shapes suppressed for the export type. Top [3,7] and bottom [5] are written as 3, 5,
	 * 7.
	 */
	protected void loadGeoObjsSequese(ArrayList topGeoObjRess, ArrayList bottomGeoObjRess) {
		int itCurPageTop = 0;
		int itCurPageButtom = 0;

		int sizeTop = topGeoObjRess.size();
		int sizeBottom = bottomGeoObjRess.size();
		JRObjectResult jrOR = null;
		Object objTmp = null;
		while ((itCurPageTop < sizeTop) && (itCurPageButtom < sizeBottom)) {
			JRObjectResult jrORTop = (JRObjectResult) topGeoObjRess.get(itCurPageTop);
			JRObjectResult jrORBottom = (JRObjectResult) bottomGeoObjRess.get(itCurPageButtom);

			if (jrORTop.getTemplateIndex() < jrORBottom.getTemplateIndex()) {
				if (!isSuppressedForExportType(jrORTop)) {
					this.curJRObjectResult.append(jrORTop);
				}

				++itCurPageTop; } else {
				if (!isSuppressedForExportType(jrORBottom)) {
					this.curJRObjectResult.append(jrORBottom);
				}

				++itCurPageButtom;
			}
		}
		for (; itCurPageTop < sizeTop; ++itCurPageTop) {
			JRObjectResult jrOR1 = (JRObjectResult) topGeoObjRess.get(itCurPageTop);
			if (!isSuppressedForExportType(jrOR1)) {
				this.curJRObjectResult.append(jrOR1);
			}
		}
		for (; itCurPageButtom < sizeBottom; ++itCurPageButtom) {
			JRObjectResult jrOR1 = (JRObjectResult) bottomGeoObjRess.get(itCurPageButtom);
			if (!isSuppressedForExportType(jrOR1)) {
				this.curJRObjectResult.append(jrOR1);
			}
		}

		objTmp = null;
		jrOR = null;
	}

	/**
	 * A result is suppressed when its ExportToDHTML property is false and the engine is producing
	 * DHTML.
	 */
	public boolean isSuppressedForExportType(JRObjectResult jro) {
		Propertiable p = jro.getPropertyByName("ExportToDHTML");
		boolean isSuppressed = false;
		boolean bExportToDHTML = ((Boolean) p.getObject()).booleanValue();
		if ((!bExportToDHTML) && (env.engine.isDHTML()))
			isSuppressed = true;
		return isSuppressed;
	}

	protected boolean isCurSecInvisible = false;

	public void setSecInvisible(boolean isInvisible) {
		this.isCurSecInvisible = isInvisible;
	}

	/**
	 * Returns no TOC node while the current section is invisible. Page headers and footers and
	 * report header or footer sections attach to the root, and all others attach to the current
	 * group node.
	 */
	public TOCNode getCurrentNode(JRObjectTemplate template) {
		if (this.isCurSecInvisible) {
			return null;
		}
		if ((template instanceof JetRptPageHeaderPanel) || (template instanceof JetRptPageFooterPanel) || (template instanceof JetRptSectionHeader) || (template instanceof JetRptSectionFooter))

		{
			return this.rootNode;
		}
		return this.currentNode;
	}

	/**
	 * Writes a placed section, or its current slice, to the result. Pending group start markers
	 * are written first. The TOC position uses the section's top, which is curYPos less the height
	 * just placed: curYPos 600 after a 200-unit slice gives 400. Page header and footer sections
	 * do not flush group markers.
	 */
	protected void addSectionToDataStream(JDSSection section) {
		this.lastSectionInPage = ((DSSection) section.getSplittedComponentInPage(this.realPageNum, true));

		JetRptSection currentSec = (JetRptSection) section.getTemplate();

		boolean invisible = currentSec.bFInvisible ? currentSec.getInvisible(section) : currentSec.bNInvisible;

		int groupSize = this.grps.size();
		if (!((currentSec instanceof JetRptSectionPageHeader)) && (!(currentSec instanceof JetRptSectionPageFooter))) {

			boolean bTOCAnchor = (!this.bNoTocNode) && (this.rootNode != null);
			if (groupSize > 0) {
				Object key = null;
				Object obj = null;

				int curDSTop = invisible ? this.curYPos : this.curYPos - (section.getHeight() - (section.getEndYOfLastPage() != -1 ? section.getEndYOfLastPage() : 0));

				int i = 0;
				for (Enumeration enum1 = this.grps.keys(); enum1.hasMoreElements();) {
					if (bTOCAnchor) {
						((TOCNode) this.nodes.elementAt(i)).setPage(this.env.getGolbalPageNum());

						((TOCNode) this.nodes.elementAt(i)).setXY(this.curXPos, curDSTop + this.spaceManager.getY());
					}

					Object key2 = enum1.nextElement();
					DSGroup groupHeader = (DSGroup) this.grps.get(key2);
					this.curJRObjectResult.append(groupHeader);

					DSGroup ghCopy = (DSGroup) groupHeader.clone();
					ghCopy.setFlag(0);
					this.cnGrps.put(key2, ghCopy);

					++i;
				}
				if (bTOCAnchor) {
					this.nodes.removeAllElements();
				}
				this.grps.clear();

				setAreaPage();
			}
		}
		this.curJRObjectResult.append(this.lastSectionInPage, this.pageHeight, invisible);
		if ((section.getEndYOfLastPage() != -1) && (section.isFinished()))
			section.clear();
		else if (section.isFinished())
			section.clear();
		// Picture names are registered only once the section is complete.
		if (section.isFinished()) {
			this.env.addPicNames(this.record);
		}
		int objType = currentSec.getObjectType();
		// Map areas inside header sections of type 2561 or 515 are recorded with their page, page
		// child index and map index. updateAreaPage can then fill in the next group's page numbers
		// later.
		if ((this.bEmpty == HASBUFFER) && ((objType == 2561) || (objType == 515))) {
			Vector children = this.lastSectionInPage.getChildren();

			GroupModel groupModel = this.rptEngine.getCurrentGroup().getGroupModel();
			if (groupModel != null) {
				GroupModel nextGroup = groupModel.nextGroupModel();

				if (nextGroup != null) {
					String groupName = nextGroup.getGroupByName();
					int pagePos = this.curJRObjectResult.getCurPage().getChildren().size() - 1;

					for (int idx = 0; idx < children.size(); ++idx) {
						JRObjectResult o = (JRObjectResult) children.elementAt(idx);
						if (!(o instanceof DSMap))
							continue;
						Vector areaInfos = (Vector) this.areaInfoByGroup.get(groupName);
						if (areaInfos == null) {
							areaInfos = new Vector();
							this.areaInfoByGroup.put(groupName, areaInfos);
						}

						areaInfos.addElement(new AreaInfo(this.realPageNum, pagePos, idx, ((DSMap) o).getChildren()));
					}
				}
			}
		}

		// Only the first report footer per page that has bNToBottom is remembered, and only when
		// it ends on this page.
		if ((currentSec.getObjectType() == 2562) && (section.getEndYOfLastPage() == -1) && (((JetRptSectionFooter) currentSec).bNToBottom) && (this.bottomReportFooter.get(new Integer(this.realPageNum)) == null))

		{
			this.bottomReportFooter.put(new Integer(this.realPageNum), currentSec);
		}
	}

	public int lastPage = 0;
	public int lastCalRecord = -1;
	public JetRptSection lastCalSec;

	/**
	 * Calculates a built section's formulas. When no record is given, it uses the section's own
	 * calculate record, then marks the section as calculated and lets it suppress objects.
	 */
	protected void calculate(JDSSection section, JRecord record) throws JRStopEngineException {
		JetRptSection currentSec = (JetRptSection) section.getTemplate();
		if (this.sectionQ == null) {
			return;
		}
		Vector sectionCalSecs = (Vector) this.sectionQ.get(currentSec);
		if (sectionCalSecs == null) {
			return;
		}
		JRecord rcd = record;
		if (rcd == null)
			rcd = section.getCalculateRecord();
		if (calculate(currentSec, rcd)) {
			section.setCalculated(true);

			section.suppressObjs();
		}
	}

	/**
	 * Runs the section's queued formulas against calculatingRecord positioned at the record's
	 * index. Returns true when formulas ran and false when there is no queue for the section or
	 * when the run is skipped as a repeat.
	 */
	public boolean calculate(JetRptSection section, JRecord record) throws JRStopEngineException {
		if (this.sectionQ == null) {
			return false;
		}
		if (!this.totalRecordsInitialized) {
			initTotalRecords(section);
		}
		Vector sectionCalSecs = (Vector) this.sectionQ.get(section);
		if (sectionCalSecs != null) {
			int nSize = sectionCalSecs.size();
			int newRecord = record.getRecordIndex();
			// The same record and section on a later page is not recalculated, so a section split
			// across pages keeps its values. Page headers and footers are exempt. Record 5
			// calculated on page 2 is skipped on page 3.
			if (this.lastCalRecord == newRecord) {
				if ((this.lastPage != this.realPageNum) && (this.lastCalSec == section) && (!(section instanceof JetRptPageFooterPanel)) && (!(section instanceof JetRptPageHeaderPanel)))

				{
					return false;
				}
				this.lastCalSec = section;
			} else {
				this.lastCalRecord = newRecord;
				this.lastPage = this.realPageNum;
				this.lastCalSec = section;
			}

			boolean scrollLogic = false;

			this.calculatingRecord.setRecordIndex(newRecord);
			this.calculatingRecord.refresh(false);

			// The formula engine is shared, so it is locked while its environment and system
			// variables are set for this run.
			synchronized (this.rptEngine.getJavaFormula()) {
				this.rptEngine.getJavaFormula().setEnvironment(this.calculatingRecord);
				this.rptEngine.getJavaFormula().agg = this.rptEngine.getCurrentGroup();

				this.rptEngine.getJavaFormula().__sys__PAGENUMBER.set(this.realPageNum);

				this.rptEngine.getJavaFormula().__sys__GLOBALPAGENUMBER.set(this.communicator.getCurPage().getPageNum());

				if (this.env.isNoRecord())
					this.rptEngine.getJavaFormula().__sys__RECORDNUMBER.set(0L);
				else {
					this.rptEngine.getJavaFormula().__sys__RECORDNUMBER.set(newRecord);
				}
				// Next/previous formulas run first. With client-side sorting, a null result marks
				// scrollLogic for a second pass on the previous row.
				for (int i = 0; i < nSize; ++i) {
					JetRptFormula fml = (JetRptFormula) sectionCalSecs.elementAt(i);
					if (!fml.isNextPrev())
						continue;
					DbColDesc colDesc = fml.getColDesc();
					fml.exec(this.rptEngine.getJavaFormula());

					boolean bNull = this.calculatingRecord.getCell(colDesc).isNull();
					if ((!this.bSortByServer) && (bNull)) {
						scrollLogic = true;
					}
					if (!bNull) {
						this.calculatingRecord.update(colDesc);
					}
					// Page header and footer results are copied into the main record and also kept
					// as header-level or footer-level values. Group headers copy them when more
					// than one cursor exists.
					if ((section instanceof JetRptPageHeaderPanel)) {
						this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

						this.curJRObjectResult.addHLevelValue(fml.name.get(), (DbValue) this.calculatingRecord.getCell(colDesc).clone());
					}

					else if ((section instanceof JetRptPageFooterPanel)) {
						this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

						this.curJRObjectResult.addFLevelValue(fml.name.get(), (DbValue) this.calculatingRecord.getCell(colDesc).clone());
					}

					else if ((this.cursorCalcRecords.size() > 1) && ((section instanceof JetRptGroupHeaderPanel)))

					{
						this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

						this.record.update(colDesc);
					}
				}

				for (int i = 0; i < nSize; ++i) {
					JetRptFormula fml = (JetRptFormula) sectionCalSecs.elementAt(i);
					if (fml.isNextPrev())
						continue;
					DbColDesc colDesc = fml.getColDesc();
					fml.exec(this.rptEngine.getJavaFormula());

					this.calculatingRecord.update(colDesc);
					if ((section instanceof JetRptPageHeaderPanel)) {
						this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

						this.curJRObjectResult.addHLevelValue(fml.name.get(), (DbValue) this.calculatingRecord.getCell(colDesc).clone());
					}

					else if ((section instanceof JetRptPageFooterPanel)) {
						this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

						this.curJRObjectResult.addFLevelValue(fml.name.get(), (DbValue) this.calculatingRecord.getCell(colDesc).clone());
					}

					else if ((this.cursorCalcRecords.size() > 1) && ((section instanceof JetRptGroupHeaderPanel)))

					{
						this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

						this.record.update(colDesc);
					}
				}

				// The second pass reruns only next/previous formulas with the record one row back,
				// and only when that row exists (index above 1).
				if ((scrollLogic) && (newRecord - 1 > 0)) {
					this.calculatingRecord.setRecordIndex(newRecord - 1);
					this.calculatingRecord.refresh(false);
					this.rptEngine.getJavaFormula().setEnvironment(this.calculatingRecord);
					this.rptEngine.getJavaFormula().__sys__RECORDNUMBER.set(newRecord - 1);
					for (int i = 0; i < nSize; ++i) {
						JetRptFormula fml = (JetRptFormula) sectionCalSecs.elementAt(i);
						if (!fml.isNextPrev())
							continue;
						DbColDesc colDesc = fml.getColDesc();
						fml.exec(this.rptEngine.getJavaFormula());

						this.calculatingRecord.update(colDesc);
						if ((section instanceof JetRptPageHeaderPanel)) {
							this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

							this.curJRObjectResult.addHLevelValue(fml.name.get(), (DbValue) this.calculatingRecord.getCell(colDesc).clone());
						}

						else if ((section instanceof JetRptPageFooterPanel)) {
							this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

							this.curJRObjectResult.addFLevelValue(fml.name.get(), (DbValue) this.calculatingRecord.getCell(colDesc).clone());
						}

						else if ((this.cursorCalcRecords.size() > 1) && ((section instanceof JetRptGroupHeaderPanel)))

						{
							this.record.getCell(colDesc).set(this.calculatingRecord.getCell(colDesc));

							this.record.update(colDesc);
						}
					}

				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns [top, available height, 0]. The height runs from curYPos, or the bottom of any
	 * underlay of the current section's scope on this page, to the footer-adjusted maxYPos. With
	 * maxYPos 920 and an underlay bottom at 300, the height is 620. A non-zero adjusted height
	 * also replaces maxYPos.
	 */
	public int[] getAvailableArea(int pageNum) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		int[] rtn = new int[3];
		int avHeightOut = 0;
		int topOut = 0;
		int topIn = this.curYPos;
		if (this.underlaySections.size() > 0) {
			Vector underlaySnapshot = (Vector) this.underlaySections.clone();
			for (int idx = 0; idx < underlaySnapshot.size(); ++idx) {
				JDSSection underlay = (JDSSection) underlaySnapshot.elementAt(idx);
				if ((!((JetRptSection) underlay.getTemplate()).isSibling(this.currentSec)) && (!((JetRptSection) underlay.getTemplate()).isDescendant(this.currentSec)))

				{
					continue;
				}
				if (!this.curPageUnderlaySections.containsKey(underlay)) {
					continue;
				}
				topIn = Math.max(topIn, ((Integer) this.curPageUnderlaySections.get(underlay)).intValue());
			}
		}

		int realMaxYPos = getFooterAdjustedHeight();
		if (realMaxYPos != 0)
			this.maxYPos = realMaxYPos;
		avHeightOut = this.maxYPos - topIn;

		rtn[1] = avHeightOut;

		rtn[0] = topOut;
		rtn[2] = 0;

		return rtn;
	}

	protected DSSection currentCalculatingDSSection = null;

	public void setCurrentDSSection(DSSection current) {
		this.currentCalculatingDSSection = current;
	}

	public boolean isUpdateable(JRObjectTemplate template) {
		Object curSecOfObj1;
		JDSSection underlay;
		// On a blank page, objects are not updateable unless an underlay of the same scope is
		// already reserved on the page or a tiling run is open. Either of those marks the page as
		// non-blank.
		if (this.bBlankPage) {
			curSecOfObj1 = null;
			if ((template instanceof JetRptSection)) {
				if (this.tilingSections.size() <= 0) {
					JetRptSection curSecOfObj = (JetRptSection) template;
					for (int underlayIdx = 0; underlayIdx < this.underlaySections.size(); underlayIdx++) {
						underlay = (JDSSection) this.underlaySections.elementAt(underlayIdx);
						JetRptSection secUnderlay = (JetRptSection) underlay.getTemplate();
						if ((secUnderlay.isSibling(curSecOfObj)) || (secUnderlay.isDescendant(curSecOfObj)))

						{
							if (this.curPageUnderlaySections.containsKey(underlay))
								this.bBlankPage = false;
						}
					}
				} else {
					this.bBlankPage = false;
				}
			}
			if (this.bBlankPage) {
				return false;
			}
		}
		JetRptSection curSecOfObj = (JetRptSection) template;
		boolean canCrossPage = curSecOfObj.bFCanCrossPage ? curSecOfObj.getCanCrossPage(this.currentCalculatingDSSection)
				: curSecOfObj.bNCanCrossPage;

		boolean bOnNewPage = curSecOfObj.bFOnNewPage ? curSecOfObj.getOnNewPage(this.currentCalculatingDSSection) : curSecOfObj.bNOnNewPage;

		boolean keepTogether = false;
		if ((curSecOfObj instanceof JetRptGroupHeaderPanel)) {
			JetRptGroupPanel group = (JetRptGroupPanel) curSecOfObj.getParent();
			if ((group.bNKeepGroupTogether) && (group.getHeaders().firstElement().equals(curSecOfObj)))

			{
				keepTogether = true;
			}
		}
		// Otherwise a section is updateable when it may not cross pages (outside keep-together),
		// must start a new page, is inside keep-together, or opens a keep-together group.
		if (((!canCrossPage) && (!this.isKeepingTogether)) || (bOnNewPage)) {
			return true;
		}

		if ((this.isKeepingTogether) || (keepTogether)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads a formula-driven boolean property from the record column named by the formula,
	 * uppercased. Returns false when the property has no formula, the column is missing, or the
	 * column is not a DbBit. Property names match case-insensitively.
	 */
	public static boolean FormulaPValue(JetRptSection obj, JRecord record, String pName) {
		String strPName = null;
		if (pName.equalsIgnoreCase("Suppressed")) {
			if (obj.bFSuppressed)
				strPName = obj.cFSuppressed.toUpperCase();
		} else if (pName.equalsIgnoreCase("Invisible")) {
			if (obj.bFInvisible)
				strPName = obj.cFInvisible.toUpperCase();
		} else if (pName.equalsIgnoreCase("Underlay")) {
			if (obj.bFUnderlay)
				strPName = obj.cFUnderlay.toUpperCase();
		} else if ((pName.equalsIgnoreCase("SuppressBlankSection")) && (obj.bFSuppressBlankSection)) {
			strPName = obj.cFSuppressBlankSection.toUpperCase();
		}
		if (strPName != null) {
			DbValue cell = record.getCell(strPName);
			if ((cell != null) && ((cell instanceof DbBit))) {
				return ((DbBit) cell).get();
			}
		}
		return false;
	}

	public boolean getAddingPageFH() {
		return this.bAddingPageFH;
	}

	public void setAddingPageFH(boolean _bAddingPageFH) {
		this.bAddingPageFH = _bAddingPageFH;
	}

	public int getPageHeight() {
		return this.pageHeight;
	}

	/**
	 * Writes a group end marker (flag 1). One call is skipped right after afterAddSecurity has
	 * written the marker itself. Inside keep-together the marker is held. Otherwise pending start
	 * markers are flushed before it. The group is removed from cnGrps, area pages are updated, and
	 * the TOC moves up one level for groups below level 0.
	 */
	public void addGroupEnd(JetRptGroupPanel group, Group breakGroup) throws UserException, JRStopEngineException {
		if (this.groupEndAdded) {
			this.groupEndAdded = false;
			return;
		}

		DSGroup ds = JRObjectResultCreater.createJRObjectResult(group, this.curJRObjectResult);

		String anchorValue = breakGroup.getGroupValue().toString();
		String anchorName = breakGroup.getGroupByName();
		ds.setAnchor(anchorValue);
		ds.setFlag(1);
		ds.setName(anchorName);

		ds.setDataStream(this.curSubDS);
		ds.setRecordIndex(this.record.getRecordIndex());

		boolean bTOCAnchor = (this.rootNode != null) && (((JetBoolean) ds.getPropertyByName("TOCAnchor")).get());
		if (this.isKeepingTogether) {
			this.togetherSections.addElement(ds);
		} else {
			if (this.grps.size() > 0) {
				Object key = null;

				int i = 0;
				for (Enumeration enum1 = this.grps.keys(); enum1.hasMoreElements();) {
					if (bTOCAnchor) {
						((TOCNode) this.nodes.elementAt(i)).setPage(this.realPageNum);
					}
					DSGroup groupHeader = (DSGroup) this.grps.get(enum1.nextElement());
					this.curJRObjectResult.append(groupHeader);
					++i;
				}
				this.grps.clear();

				this.nodes.removeAllElements();
				setAreaPage();
			}

			this.curJRObjectResult.append(ds);
		}

		if (this.cnGrps.containsKey(group)) {
			this.cnGrps.remove(group);
		}
		updateAreaPage();

		if (!bTOCAnchor) {
			return;
		}
		int level = breakGroup.getGroupModel().getGroupLevel();

		if (level > 0) {
			if (this.currentNode != null) {
				this.currentNode = ((TOCNode) this.currentNode.getParent());
			}
			--this.lastLevel;
		}
	}

	/**
	 * Fills in page numbers for map areas recorded under the next group model. Entries are grouped
	 * by local page, and each map is found again through its stored page child and map indexes. A
	 * page other than the current one is converted to a global page (start page 10, local page 3
	 * gives 12). Pages no longer in memory are written back through the communicator, and an
	 * IOException becomes UserException 300008.
	 */
	public void updateAreaPage() throws UserException, JRStopEngineException {
		GroupModel groupModel = this.rptEngine.getCurrentGroup().getGroupModel();
		if (groupModel != null) {
			GroupModel nextGroup = groupModel.nextGroupModel();

			if (nextGroup != null) {
				String groupName = nextGroup.getGroupByName();

				Vector areaInfos = (Vector) this.areaInfoByGroup.remove(groupName);
				if (areaInfos != null) {
					Hashtable pageAreaInfos = new Hashtable();
					for (int idx = areaInfos.size(); --idx >= 0;) {
						AreaInfo info = (AreaInfo) areaInfos.elementAt(idx);
						Integer pageNum = new Integer(info.location[0]);
						Vector groupAreaInfo = (Vector) pageAreaInfos.get(pageNum);
						if (groupAreaInfo == null) {
							groupAreaInfo = new Vector();
							pageAreaInfos.put(pageNum, groupAreaInfo);
						}
						groupAreaInfo.addElement(info);
					}
					areaInfos.removeAllElements();

					for (Enumeration enum1 = pageAreaInfos.elements(); enum1.hasMoreElements();) {
						Vector pageGroupMapInfo = (Vector) enum1.nextElement();

						AreaInfo seedInfo = (AreaInfo) pageGroupMapInfo.elementAt(0);

						int pagePos = seedInfo.location[0];
						boolean inMemoryPage = true;
						if (pagePos != this.realPageNum) {
							pagePos += this.curJRObjectResult.getStartPageNum();
							pagePos--;
							inMemoryPage = this.communicator.isInMemory(pagePos);
						}

						DSSubReport pageContainer = pagePos == this.realPageNum ? this.curJRObjectResult.getCurPage()
								: this.curJRObjectResult.getPreviousPart(pagePos);

						seedInfo.update(((DSMap) ((DSSection) pageContainer.getChildren().elementAt(seedInfo.location[1])).getChildren().elementAt(seedInfo.location[2])).getChildren());

						for (int idx = pageGroupMapInfo.size(); --idx > 0;) {
							AreaInfo info = (AreaInfo) pageGroupMapInfo.elementAt(idx);

							info.update(((DSMap) ((DSSection) pageContainer.getChildren().elementAt(info.location[1])).getChildren().elementAt(info.location[2])).getChildren());
						}

						pageGroupMapInfo.removeAllElements();

						if (inMemoryPage)
							continue;
						Containable parent = pageContainer.getParent();
						while (!(parent instanceof DSPage)) {
							parent = ((DSContainer) parent).getParent();
						}
						DSPage page = (DSPage) parent;
						try {
							this.communicator.update(page);
						} catch (IOException ioe) {
							throw new UserException(300008, new Object[] { ioe.getMessage() }, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Stamps every pending area entry of the current group with the current group name and page
	 * number.
	 */
	public void setAreaPage() {
		String currentGroupName = this.rptEngine.getCurrentGroup().getGroupByName();
		Vector areaInfos = (Vector) this.areaInfoByGroup.get(currentGroupName);
		if (areaInfos == null) {
			return;
		}
		for (int idx = 0; idx < areaInfos.size(); ++idx) {
			AreaInfo info = (AreaInfo) areaInfos.elementAt(idx);
			info.setGroupPage(this.rptEngine.getCurrentGroup().getGroupName().toString(), this.realPageNum);
		}
	}

	/**
	 * Creates a group start marker (flag -1) with the group value passed through
	 * RunTimeTools.cover as its anchor. It is held when keep-together applies on a non-blank page,
	 * and otherwise waits in grps until the next section is written. With a TOC root and TOCAnchor
	 * on, it also adds a TOC node at the group's level.
	 */
	public void addGroup(JetRptGroupPanel group, Group addGroup, JRecord groupRecord) throws UserException {
		int level = addGroup.getGroupModel().getGroupLevel();

		DSGroup ds = JRObjectResultCreater.createJRObjectResult(group, this.curJRObjectResult);
		ds.setDataStream(this.curSubDS);
		ds.setRecordIndex(groupRecord.getRecordIndex());

		String anchorValue = RunTimeTools.cover(addGroup.getGroupValue().toString());
		String anchorName = addGroup.getGroupByName();
		String anchorRef = null;
		ds.setFlag(-1);
		ds.setAnchor(anchorValue);
		ds.setName(anchorName);
		ds.setBeginSpecialFInfo(addGroup.getGroupModel().specFuncName);

		// A group that keeps itself together also holds its own start marker, so the marker moves
		// with the group.
		boolean bInTogether = (!this.bBlankPage) && ((this.isKeepingTogether) || (group.bNKeepGroupTogether));

		if (bInTogether)
			this.togetherSections.addElement(ds);
		else {
			this.grps.put(group, ds);
		}

		if (this.rootNode == null) {
			return;
		}

		this.bNoTocNode = true;
		boolean bTOCAnchor = ((JetBoolean) ds.getPropertyByName("TOCAnchor")).get();
		if (level > 0)
			if (bTOCAnchor) {
				TOCNode node = new TOCNode();
				this.bNoTocNode = false;
				// Level 1 adds a child of the root. A deeper level nests under the current node,
				// the same level adds a sibling, and a shallower level climbs up first. References
				// join the parent anchor and the value with the separator: "East" at level 1, then
				// "East"+sep+"NY" at level 2.
				if (level == 1) {
					this.rootNode.add(node);

					this.currentNode = node;

					this.lastLevel = 1;
					anchorRef = anchorValue;
				} else if (level > this.lastLevel) {
					anchorRef = this.currentNode.getAnchor() + '\020' + anchorValue;

					this.currentNode.add(node);

					this.currentNode = node;

					this.lastLevel = level;
				} else if (level == this.lastLevel) {
					this.currentNode.getParent().add(node);

					anchorRef = ((TOCNode) this.currentNode.getParent()).getAnchor() + '\020' + anchorValue;

					this.currentNode = node;
				} else if (level < this.lastLevel) {
					// Climbs one parent per level from lastLevel down to the new level, then uses
					// the current group name as the node value.
					for (int preLevel = this.lastLevel; (preLevel >= level) && (this.currentNode.getParent() != null); --preLevel) {
						this.currentNode = ((TOCNode) this.currentNode.getParent());
					}

					this.currentNode.add(node);

					anchorValue = this.rptEngine.getCurrentGroup().getGroupName().toString();

					anchorRef = this.currentNode.getAnchor() + '\020' + anchorValue;

					this.currentNode = node;

					this.lastLevel = level;
				}
				ds.setFlag(-1);
				node.setAnchor(anchorRef);
				ds.setAnchor(anchorRef);
				node.setValue(anchorValue);
				node.setImg(this.groupImgName);
				node.setName(anchorName);
				node.setObjType(ds.getObjectType());

				String strValue = null;
				// The display value is the AnchorDispValue property, taken from the engine's
				// current record when it depends on other values. An empty or "NULL" value falls
				// back to the anchor value.
				String disValue = (String) ds.getPropertyByName("AnchorDispValue").getObject();
				if (!disValue.equals("")) {
					if (((JetRptGroupPanel) ds.getTemplate()).anchorDispValue.isChangeByOther()) {
						strValue = (String) ds.getPropertyByName("AnchorDispValue", this.env.engine.getCurrentRecord()).getObject();
					} else {
						strValue = (String) ds.getPropertyByName("AnchorDispValue").getObject();
					}
				}
				if ((strValue != null) && (!strValue.equals("NULL"))) {
					node.setNodeDisplayValue(strValue);
				} else
					node.setNodeDisplayValue(anchorValue);
				node.setTocAnchor(((JetBoolean) ds.getPropertyByName("TOCAnchor")).get());
				ds.setName(anchorName);

				// Nodes of held markers are positioned when the marker is written. Others are
				// positioned when grps is flushed.
				if (bInTogether) {
					this.groupTocNodes.put(ds, node);
				} else
					this.nodes.addElement(node);
			}
	}

	public void finish() {
	}

	public void rollback(int startPoint, int endPoint) {
	}

	/**
	 * Sets the layout origin and the container the space manager measures against.
	 * beforePageBreaking and resume read width and height from it.
	 */
	public void setAvailableSpace(int x, int y, int width, int height) {
		setStartPoint(x, y);
		this.spaceManager.init(x, y, width, height);
	}

	public void breaking(boolean preBreakPage) throws UserException {
	}

	public void rollback(JRVisiableResult jrVR) {
	}

	public JReportEngine getEngine() {
		return this.rptEngine;
	}

	public ExecuteEnv getEnv() {
		return this.env;
	}

	public int[] getContainerPosition(JRObjectTemplate template) throws UserException, DSException {
		return null;
	}

	/**
	 * Returns [curXPos, curYPos, maxXPos, available height]. A section with a formula-driven
	 * invisible flag is calculated first when it is controlled by page, so the flag can be
	 * evaluated. Invisible sections and page header or footer sections get Integer.MAX_VALUE,
	 * which does not limit them.
	 */
	public int[] getContainerPosition(JRObjectResult jro) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		JDSSection section = (JDSSection) jro;
		JetRptSection template = (JetRptSection) section.getTemplate();
		int[] rtn = new int[4];
		rtn[0] = this.curXPos;
		rtn[1] = this.curYPos;
		rtn[2] = this.maxXPos;

		boolean invisible = template.bFInvisible;
		if ((invisible) && (!section.isCalculated()) && (this.bEmpty == HASBUFFER) && (section.isControlByPage(this.sectionQ))) {
			calculate(section, section.getCalculateRecord());
		}
		if ((((invisible) ? !template.getInvisible(section) : !template.bNInvisible)) && (!(template instanceof JetRptSectionPageHeader)) && (!(template instanceof JetRptSectionPageFooter)))

		{
			rtn[3] = getAvailableArea(this.realPageNum)[1];
		} else {
			rtn[3] = Integer.MAX_VALUE;
		}
		return rtn;
	}

	public void setEmpty(int bEmpty) {
		this.bEmpty = bEmpty;
	}

	public DSDataStreamable curSubDS = null;

	public void setCurDataStream(int idx, JReportEngine rptEngine) {
		this.curSubDS = this.communicator.getCurDataStreamNoLock(idx, rptEngine);
	}

	public void setCurDataStream(JetRptSectionObject obj) {
		this.curSubDS = this.communicator.getCurDataStreamNoLockTmp(obj);
	}

	public int getBEmpty() {
		return this.bEmpty;
	}

	protected Vector controlByPage;

	public void setControlByPage(Vector controlByPage) {
		this.controlByPage = controlByPage;
	}

	/**
	 * Calculates a section early only when it is in the control-by-page list. Returns whether
	 * formulas ran, so callers know to refresh the record.
	 */
	public boolean preCalSectionControlByPage(JetRptSection secObj, JRecord rcd) throws JRStopEngineException {
		if ((this.controlByPage != null) && (this.controlByPage.contains(secObj))) {
			return calculate(secObj, rcd);
		}
		return false;
	}

	private Hashtable totalRecordsFlags = new Hashtable();
	private boolean totalRecordsInitialized = false;

	public boolean hasInitTR() {
		return this.totalRecordsInitialized;
	}

	/**
	 * Checks once per section, with the result cached, whether any of its formulas use
	 * TOTALRECORDS or TOTALFETCHEDRECORDS. The first section that does loads both counts into the
	 * system variables once. A failure is logged and reported to the listener.
	 */
	private void initTotalRecords(JetRptSection section) throws JRStopEngineException {
		Object sectionTotalRecordFormula = this.totalRecordsFlags.get(section);
		if (sectionTotalRecordFormula == null) {
			sectionTotalRecordFormula = null;
			boolean tRF = false;

			Vector sectionCalSecs = (Vector) this.sectionQ.get(section);
			int nSize = sectionCalSecs == null ? 0 : sectionCalSecs.size();
			for (int i = 0; i < nSize; ++i) {
				JetRptFormula fml = (JetRptFormula) sectionCalSecs.elementAt(i);
				if ((fml.formulainfo.isSysVarReferred("TOTALRECORDS")) || (fml.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")))

				{
					tRF = true;
					break;
				}
			}
			sectionTotalRecordFormula = new Boolean(tRF);
			this.totalRecordsFlags.put(section, sectionTotalRecordFormula);
		}
		if ((((Boolean) sectionTotalRecordFormula).booleanValue()) && (!this.totalRecordsInitialized)) {
			this.totalRecordsInitialized = true;
			JavaFormula jffml = this.rptEngine.getJavaFormula();
			try {
				jffml.__sys__TOTALFETCHEDRECORDS.set(this.rptEngine.getTotalFecthRecords(this.report));

				jffml.__sys__TOTALRECORDS.set(this.rptEngine.getTotalRecords(this.report));
			} catch (JRScheduleException ex) {
				if (JRLog.isError(2))
					JRLog.error(2, ex);
				if (this.env.getRptListener() != null) {
					this.env.getRptListener().noteError(Thread.currentThread(), ex, 0, ex.getMessage());
				}
			}
		}
	}
}
