/*
 * Converts an old report panel tree into a report set that holds one data set, one report and a
 * section object with the converted content. upgrade builds the report set, the data set and the
 * report from the panel's properties. It then walks the panel's children with copyChildren, which
 * maps each old object to a new type through upgradeObject and places it under its new parent with
 * attach, according to both types. The old data source's filter and sort containers are converted
 * after that walk, followed by view and TOC setup. Several helpers reset the moved properties on
 * the old panel, so the input object is modified.
 */
package jet.upgrade;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.naming.EnumerationConstant;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptChartPlatform;
import jet.report.JetRptCompDetailPanel;
import jet.report.JetRptCompFooterPanel;
import jet.report.JetRptCompGroupFooterPanel;
import jet.report.JetRptCompGroupHeaderPanel;
import jet.report.JetRptCompHeaderPanel;
import jet.report.JetRptControl;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDataSource;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFilterContainer;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHDSDataSource;
import jet.report.JetRptObject;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPicture;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptQueryFloat;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportFooterPanel;
import jet.report.JetRptReportHeaderPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionColumnInfo;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptTOC;
import jet.report.JetRptTable;
import jet.report.JetRptTextBox;
import jet.report.JetRptTextObject;
import jet.report.JetRptView;
import jet.report.filter.JetFilterExpression;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.TabularLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

/**
 * Convert report structure to version 8 build 840.<br>
 */
class UpgradeRptToV8Impl implements UpgradeRpt {
	/**
	 * Delegate upgraders, one per family of old objects; upgradeObject chooses among them by the
	 * old object's type.
	 */
	UpgradeRpt chartUpgrader=new UpgradeChartToV8Impls();
	UpgradeRpt textObjUpgrader=new UpgradeTextObjToV8Impl();
	UpgradeRpt dataObjUpgrader=new UpgradeDataObjToV8Impl();
	UpgradeRpt subReportUpgrader=new UpgradeSubRptToV8Impl();
	UpgradeRpt fieldUpgrader=new UpgradeRptFieldToV8Impl();
	UpgradeRpt webCtrlUpgrader=new UpgradeRptWebCtrlToV8Impl();

	/**
	 * Used by findFilterExpression, whose result is cast to JetFilterExpression.
	 */
	UpgradeFilterToV8Impl filterUpgrader=new UpgradeFilterToV8Impl();

	/**
	 * Logic helpers from ObjectLogicFactory that create report sets, reports and data sets and add
	 * components and section parts.
	 */
	private ReportSetLogic reportSetLogic=ObjectLogicFactory.getReportSetLogic();
	private ReportLogic reportLogic=ObjectLogicFactory.getReportLogic();
	private BasicComponentLogic componentLogic=ObjectLogicFactory.getBasicComponentLogic();
	private SectionObjectLogic sectionObjectLogic=ObjectLogicFactory.getSectionObjectLogic();
	TabularLogic tabularLogic=ObjectLogicFactory.getTabularLogic();

	/**
	 * Set only inside upgrade and reset to null before it returns. While copyChildren runs, it
	 * receives the data sets of nested data containers, so one instance handles one upgrade at a
	 * time.
	 */
	private JetRptReportSet currentReportSet=null;

	/**
	 * Returns null for anything but a JetRptReportPanel; otherwise returns the new report set,
	 * built as report set, data set, report, section object, then converted content.
	 */
	public JetRptObject upgrade(JetRptObject oldObj) {
		JetRptReportSet reportSet=null;
		if(!(oldObj instanceof JetRptReportPanel))
			return null;

		JetRptReportPanel oldPanel=(JetRptReportPanel)oldObj;

		reportSet=createReportSet(oldPanel);
		// Stamps version 8.2.0, build 840 on the new report set.
		reportSet.major.set(8);
		reportSet.minor.set(2);
		reportSet.dot3.set(0);
		reportSet.BuildNumber.set(840);

		// createDataSet chooses an HDS or a query data set by oldPanel.isHDS(); afterNewTree runs
		// once the data set is attached to the report set.
		JetRptDataSet dataSet=(JetRptDataSet)createDataSet(oldPanel);
		reportSetLogic.addDataSet(reportSet,dataSet);
		JetObject.afterNewTree(dataSet);

		JetRptReport report=createReport(oldPanel);
		report.setEditable();
		reportSetLogic.addReport(reportSet,report);

		JetRptReportBody body=report.getRptBody();

		// createSectionObject sets dataInherit true, but it is overridden to false here once the
		// object is in the body, so the section object uses the converted data set directly.
		JetRptSectionObject sObj=createSectionObject(oldPanel);
		componentLogic.add(body,sObj);
		sObj.dataInherit.set(false);
		sObj.dataSet.setObject(dataSet);

		sObj.setInstName("convert_sectionObject");
		// Must be set before copyChildren, which adds nested data sets to it.
		currentReportSet=reportSet;
		synchronized (currentReportSet) {
			// The report's columned flag is saved, switched off while content, view and TOC are
			// built, and restored afterwards.
			boolean columned = report.columned.get();
			report.columned.set(false);
			//recursively copy children of old panel to new section object
			copyChildren(oldPanel, sObj);

			//convert filter expression
			applyFilterExpression(sObj, oldPanel.getDataSource());
			//copy sort container to the section object
			copySortContainer(sObj, oldPanel.getDataSource());
			
			ensureView(report);
			JetRptTOC toc=report.getTOC();
			// A TOC is created and added only if the report has none; copyTocProperties then fills
			// it in either case.
			if(toc==null){
				toc=new JetRptTOC();
				toc.setEditable();
				componentLogic.add(report,toc);
			}
			copyTocProperties(toc,oldPanel);	
			report.columned.set(columned);
		}
		// The field is cleared so the instance holds no reference to the result after returning.
		JetRptReportSet ret=currentReportSet;
		currentReportSet=null;
		return ret;
	}

	/**
	 * copy the last sort container of oldSource to so
	 * @param so
	 * @param oldSource
	 */
	private void copySortContainer(JetRptSectionObject so, JetRptDataSource oldSource) {
		// Scans from the end, so the last sort container wins: for children [filter, sortA,
		// sortB], i starts at 2 and sortB is picked.
		Vector children=oldSource.getChildren();
		JetRptSortContainer oldC=null;
		for(int i=children.size();i-->0;){
			Object obj=children.elementAt(i);
			if(obj instanceof JetRptSortContainer){
				oldC=(JetRptSortContainer)obj;
				break;
			}
		}
		if(oldC!=null){
			// The container is duplicated via copyObject and attached to the section object before
			// its own children are converted, so attach can resolve references against the new
			// tree.
			JetRptSortContainer newC=(JetRptSortContainer)copyObject(oldC);
			attach(so,newC);			
			copyChildren(oldC,newC);
		}
	}

	/**
	 * copy filter expression from oldSource to so
	 * @param so
	 * @param oldSource
	 */
	private void applyFilterExpression(JetRptSectionObject so, JetRptDataSource oldSource) {
		// Only the last filter container is converted; with none, the section object gets no
		// filter.
		JetFilterExpression exp=findFilterExpression(oldSource);
		if(exp!=null){
			SectionObjectLogic logic=ObjectLogicFactory.getSectionObjectLogic();
			// The expression is applied only if the factory's section object logic also implements
			// JetFilterExpLogic; otherwise the converted expression is not used.
			if(logic instanceof JetFilterExpLogic){
				((JetFilterExpLogic)logic).setBrowserJetFilterExpression(so,exp,4098);
			}
		}
	}

	/**
	 * copy the children of oldP to newP
	 * Convert old object if needed
	 * 
	 * @param oldP instance from the original report set
	 * @param newP instance copied from oldP
	 */
	private void copyChildren(JetRptObject oldP, JetRptObject newP){
		// A null child list ends the recursion for this branch.
		Vector children=oldP.getChildren();
		if(children==null) return;
		
		for(int i=0; i<children.size();i++){
			JetRptObject oldC=(JetRptObject)children.elementAt(i);
			JetRptObject newC=null;

			newC=upgradeObject(oldC);
			
			// A null result, as for data sources, drops the child together with its whole subtree.
			if(newC==null) continue;

			// Data containers that do not inherit data carry their own data set, which is
			// registered in the report set under construction.
			if(newC instanceof JetRptDataContainer&&!((JetRptDataContainer)newC).dataInherit.get()){
				JetRptDataSet dSet=(JetRptDataSet)((JetRptDataContainer)newC).dataSet.getObject();
				if(dSet!=null)
					reportSetLogic.addDataSet(currentReportSet,dSet);
			}
			
			// Border and alignment fixups run on each new child before it is attached.
			UpgradeToV8Util.processBorder(newC);
			UpgradeToV8Util.processAlignment(newC);

			// A query component that becomes a cross tab is wrapped in a 1x1 tabular sized to the
			// old height and width. Old properties go to both the cell and the tabular, the
			// tabular border width is set to 0, and the cross tab sits in cell 0. This path casts
			// newP to JetContainable without the check attach makes.
			if((oldC instanceof JetRptQueryComponent)&&(newC instanceof JetRptCTCrossTab)){
				JetRptTabular tab=tabularLogic.createTabular(1,1);
				tabularLogic.setTotalHeight(tab,((JetRptQueryComponent)oldC).height.getUnit());
				tabularLogic.setTotalWidth(tab,((JetRptQueryComponent)oldC).width.getUnit());
				
				UpgradeToV8Util.copyProperties(oldC, tab.getTabularCells()[0]);
				UpgradeToV8Util.copyProperties(oldC, tab);
				tab.borderWidth.set(0);
				UpgradeToV8Util.processBorder(tab.getTabularCells()[0]);
				UpgradeToV8Util.processBorder(tab);
				
				componentLogic.add(tab.getTabularCells()[0],newC);
				componentLogic.add((JetContainable)newP,tab);
			}
			else
				attach(newP, newC);

			// Column info is initialized after it is attached, once convertTable has already added
			// its children.
			if(newC instanceof JetRptSectionColumnInfo){
				initColumnInfo((JetRptSectionColumnInfo)newC);
			}
			// For a wrapped cross tab, children come from the old float's cross tab returned by
			// UpgradeDataObjUtil.getCrosstab, which requires oldC to be a JetRptQueryFloat.
			// Standalone objects are not recursed into.
			if((oldC instanceof JetRptQueryComponent)
					&&(newC instanceof JetRptCTCrossTab)){
				copyChildren(UpgradeDataObjUtil.getCrosstab((JetRptQueryFloat)oldC),newC);
			}
			else if(!isStandalone(newC)){
				copyChildren(oldC, newC);
			}
		}		
	}

	/**
	 * upgrade oldObj
	 * 
	 * @param oldObj object from the original report set
	 * @return new object converted from oldObj
	 *         null if data source
	 */
	private JetRptObject upgradeObject(JetRptObject oldObj){
		// The first matching instanceof test wins, so container and section types are matched
		// before data components. Data sources map to null; their content is carried over by
		// createDataSet and the filter and sort conversion.
		JetRptObject newObj=null;
		if(oldObj instanceof JetRptDataSource)
			return newObj;
		//handle section & other container objects first			
		if(oldObj instanceof JetRptReportHeaderPanel||oldObj instanceof JetRptCompHeaderPanel)
			newObj=convertToSectionHeader(oldObj);
		else if(oldObj instanceof JetRptReportFooterPanel||oldObj instanceof JetRptCompFooterPanel)
			newObj=convertToSectionFooter(oldObj);
		else if(oldObj instanceof JetRptPagePanel)
			newObj=convertPagePanel(oldObj);
		else if(oldObj instanceof JetRptPageHeaderPanel)
			newObj=convertPageHeader(oldObj);
		else if(oldObj instanceof JetRptPageFooterPanel)
			newObj=convertPageFooter(oldObj);
		else if(oldObj instanceof JetRptCompGroupFooterPanel)
			newObj=convertGroupFooter((JetRptCompGroupFooterPanel)oldObj);
		else if(oldObj instanceof JetRptCompGroupHeaderPanel)
			newObj=convertGroupHeader((JetRptCompGroupHeaderPanel)oldObj);
		else if(oldObj instanceof JetRptCompDetailPanel)
			newObj=convertDetailPanel((JetRptCompDetailPanel)oldObj);
		
		//handle data component
		else if(oldObj instanceof JetRptTextObject)
			newObj=textObjUpgrader.upgrade(oldObj);
		else if(oldObj instanceof JetRptTable)
			newObj=convertTable((JetRptTable)oldObj);
		else if(oldObj instanceof JetRptChartPlatform)
			newObj=chartUpgrader.upgrade(oldObj);
		else if(oldObj instanceof JetRptQueryComponent){
			// A cross tab returned by the data object upgrader is duplicated again through
			// copyObject, which applies the top-N, data source and name fixups.
			newObj=dataObjUpgrader.upgrade(oldObj);
			if(newObj instanceof JetRptCTCrossTab)
				newObj=copyObject(newObj);
		}
		else if(oldObj instanceof JetRptSubReport)
			newObj=subReportUpgrader.upgrade(oldObj);
		else if(oldObj instanceof JetRptField)
			newObj=fieldUpgrader.upgrade(oldObj);
		else if(oldObj instanceof JetRptControl)
			newObj=webCtrlUpgrader.upgrade(oldObj);
		//assign default to other objects
		else
			newObj=copyObject(oldObj);
		// Objects that match no test are duplicated through copyObject.
		return newObj;
	}

	/**
	 * indicate the objects whose children are not copied recursively
	 * @param obj object to be tested
	 * @return true if the object is one of the objects
	 */
	private boolean isStandalone(JetRptObject obj) {
		// The chart test uses jet.report.chart.JetRptChartPlatform, a different class from the
		// imported jet.report.JetRptChartPlatform that upgradeObject tests.
		return (obj instanceof jet.report.chart.JetRptChartPlatform)
			||(obj instanceof JetRptTextBox)
			||(obj instanceof JetRptSectionColumnInfo)
			||(obj instanceof JetRptSubReport)
;
	}
	
	/**
	 * afterInit runs on the column info and then on each direct child, without recursing deeper.
	 */
	private void initColumnInfo(JetRptSectionColumnInfo obj) {
		//initialize the column info and each of its children
		obj.afterInit();
		Vector children=obj.getChildren();
		for(int i=0;i<children.size();i++)
			((JetObject)children.get(i)).afterInit();
	}

	/**
	 * Each converter shares one pattern: create the v8 type, make it editable, copy properties and
	 * keep the old instance name. Children are added later by copyChildren.
	 */
	private JetRptObject convertDetailPanel(JetRptCompDetailPanel oldPanel) {
		JetRptObject newPanel=new JetRptDetailPanel();
		newPanel.setEditable();
		UpgradeToV8Util.copyProperties(oldPanel, newPanel);
		
		newPanel.setInstNameDirectly(oldPanel.getInstName());
		
		return newPanel;
	}

	private JetRptObject convertGroupFooter(JetRptCompGroupFooterPanel oldPanel) {
		JetRptObject newPanel=new JetRptGroupFooterPanel();
		newPanel.setEditable();
		UpgradeToV8Util.copyProperties(oldPanel, newPanel);
		newPanel.setInstNameDirectly(oldPanel.getInstName());
		
		return newPanel;
	}

	private JetRptObject convertGroupHeader(JetRptCompGroupHeaderPanel oldPanel) {
		JetRptObject newPanel=new JetRptGroupHeaderPanel();
		newPanel.setEditable();
		UpgradeToV8Util.copyProperties(oldPanel, newPanel);
		newPanel.setInstNameDirectly(oldPanel.getInstName());

		return newPanel;
	}

	/**
	 * A table becomes a JetRptSectionColumnInfo, and its direct children are duplicated here with
	 * copyObject instead of through upgradeObject, because isStandalone stops copyChildren from
	 * recursing into column info. Unlike the other converters, it does not set the instance name
	 * directly.
	 */
	private JetRptObject convertTable(JetRptTable oldPanel) {
		JetRptObject newPanel=new JetRptSectionColumnInfo();
		newPanel.setEditable();
		UpgradeToV8Util.copyProperties(oldPanel, newPanel);
		Vector children=oldPanel.getChildren();
		for(int i=0;i<children.size();i++)
			componentLogic.add((JetContainable)newPanel, copyObject((JetRptObject)children.elementAt(i)));

		return newPanel;
	}
	
	/**
	 * attach two object, the cases are:
	 * obj1 
	 *      to panel 
	 *      to section object
	 *      to appropriate group panel
	 *      to other obj
	 *      
	 * @param obj0
	 * @param obj1
	 */
	private void attach(JetRptObject obj0, JetRptObject obj1) {
		// A TOC is redirected to the report panel found from obj0 before any other check.
		if(obj1 instanceof JetRptTOC)
			obj0 = JetRptReportPanel.getReportPanel(obj0);
		
		// A child of a non-containable parent is not added and gets no reference processing.
		if(!(obj0 instanceof JetContainable))
			return;
		
		// Under a group panel, group, detail, header and footer children go through the typed add
		// methods with index -1; anything else is a plain add.
		if(obj0 instanceof JetRptGroupPanel){
			if(obj1 instanceof JetRptGroupPanel)
				sectionObjectLogic.addGroupPanel((JetRptGroupPanel)obj0, (JetRptGroupPanel)obj1, -1);
			else if(obj1 instanceof JetRptDetailPanel)
				sectionObjectLogic.addDetailPanel((JetRptGroupPanel)obj0, (JetRptDetailPanel)obj1, -1);
			else if(obj1 instanceof JetRptGroupHeaderPanel)
				sectionObjectLogic.addGroupHeader((JetRptGroupPanel)obj0, (JetRptGroupHeaderPanel)obj1, -1);
			else if(obj1 instanceof JetRptGroupFooterPanel)
				sectionObjectLogic.addGroupFooter((JetRptGroupPanel)obj0, (JetRptGroupFooterPanel)obj1, -1);
			else
				componentLogic.add((JetContainable)obj0, obj1);
		}
		else if(obj0 instanceof JetRptSectionPagePanel||obj0 instanceof JetRptSectionObject){
			// For a page panel or section object parent, the owning section object receives the
			// section parts. Page headers and footers take the typed path only when the parent is
			// the page panel; otherwise they are added to obj0 directly.
			JetRptSectionObject so=sectionObjectLogic.getSectionObject(obj0);
			if(obj1 instanceof JetRptGroupPanel)
				sectionObjectLogic.addGroupPanel(so, (JetRptGroupPanel)obj1, -1);
			else if(obj1 instanceof JetRptDetailPanel)
				sectionObjectLogic.addDetailPanel(so, (JetRptDetailPanel)obj1, -1);
			else if(obj1 instanceof JetRptSectionHeader)
				sectionObjectLogic.addSectionHeader(so, (JetRptSectionHeader)obj1, -1);
			else if(obj1 instanceof JetRptSectionFooter)
				sectionObjectLogic.addSectionFooter(so, (JetRptSectionFooter)obj1, -1);
			else if(obj1 instanceof JetRptSectionPageHeader&&obj0 instanceof JetRptSectionPagePanel)
				sectionObjectLogic.addSectionPageHeader(so, (JetRptSectionPageHeader)obj1, -1);
			else if(obj1 instanceof JetRptSectionPageFooter&&obj0 instanceof JetRptSectionPagePanel)
				sectionObjectLogic.addSectionPageFooter(so, (JetRptSectionPageFooter)obj1, -1);
			else
				componentLogic.add((JetContainable)obj0, obj1);
		}
		else
			componentLogic.add((JetContainable)obj0, obj1);
		
		//process object references
	    JetObject root=JetObject.getRoot(obj0);
		if(root instanceof JetRootable)
			UpgradeToV8Util.processReference((JetRootable)root, obj1);		
	}

	/**
	 * create a new object copying from oldObj, 
	 * process properties that need upgrading
	 *  
	 * @param oldObj object from the original report set
	 * @return a duplicate of the oldObj
	 */
	private JetRptObject copyObject(JetRptObject oldObj) {
		// processTopN may return a different object, so newObj is reassigned before the later
		// fixups.
		JetRptObject newObj=(JetRptObject)oldObj.dup();
		newObj=UpgradeToV8Util.processTopN(newObj);
		
		UpgradeToV8Util.processDatasourceProperty(newObj);
		// The instance name and the display name both take the old instance name.
		newObj.setInstNameDirectly(oldObj.getInstName());
		

		newObj.displayName.set(oldObj.getInstName());
		// Type-specific fixups: sections get position "static", and group panels other than the
		// report panel get their groupMask copied to anchorDispValue. Pictures get the scaling
		// mode at index 4 of SCALING_MODE_STRNAME.
		if(oldObj instanceof JetRptSection)
			((JetRptSection)newObj).position.set("static");
		else if(oldObj instanceof JetRptGroupPanel&&!(oldObj instanceof JetRptReportPanel))
			newObj.anchorDispValue.setUnitValue(((JetRptGroupPanel)oldObj).groupMask.toUnitString());
		else if(oldObj instanceof JetRptPicture)
			((JetRptPicture)newObj).scalingMode.set(EnumerationConstant.SCALING_MODE_STRNAME[4]);
		return newObj;
	}

	private JetRptObject convertToSectionHeader(JetRptObject oldHeader) {
		JetRptObject newHeader=new JetRptSectionHeader();
		newHeader.setEditable();
		UpgradeToV8Util.copyProperties(oldHeader,newHeader);
		newHeader.setInstNameDirectly(oldHeader.getInstName());
		return newHeader;
	}

	private JetRptObject convertToSectionFooter(JetRptObject oldFooter) {
		JetRptObject newFooter=new JetRptSectionFooter();
		newFooter.setEditable();
		UpgradeToV8Util.copyProperties(oldFooter,newFooter);
		newFooter.setInstNameDirectly(oldFooter.getInstName());
		return newFooter;
	}
	private JetRptObject convertPagePanel(JetRptObject oldPanel) {
		JetRptObject newPanel=new JetRptSectionPagePanel();
		newPanel.setEditable();
		UpgradeToV8Util.copyProperties(oldPanel, newPanel);
		newPanel.setInstNameDirectly(oldPanel.getInstName());

		return newPanel;
	}

	private JetRptObject convertPageHeader(JetRptObject oldHeader) {
		JetRptObject newHeader=new JetRptSectionPageHeader();
		newHeader.setEditable();
		UpgradeToV8Util.copyProperties(oldHeader, newHeader);
		newHeader.setInstNameDirectly(oldHeader.getInstName());
		return newHeader;
	}

	private JetRptObject convertPageFooter(JetRptObject oldFooter) {
		JetRptObject newFooter=new JetRptSectionPageFooter();
		newFooter.setEditable();
		UpgradeToV8Util.copyProperties(oldFooter, newFooter);
		newFooter.setInstNameDirectly(oldFooter.getInstName());
		return newFooter;
	}
	
	/**
	 * The current view, if any, is renamed to the report name plus "_view"; otherwise a new view
	 * with that name is added. Either way it becomes the current view, so panel "orders" gives
	 * report "orders_report" and view "orders_report_view".
	 */
	private void ensureView(JetRptReport report) {
	    JetRptView view=null;
	    
		JetRptView aView=report.getCurrentViewObject();
	    if(aView!=null){
			aView.setInstNameDirectly(report.getInstName()+"_view");
			view=aView;
		}
		else{
			view=new JetRptView();
			view.setEditable();
			view.setInstNameDirectly(report.getInstName()+"_view");
		    reportLogic.addView(report,view);
		}
		report.getViews().setCurrentViewName(view.getInstName());
	}
		
	private JetRptSectionObject createSectionObject(JetRptReportPanel oldPanel) {
		JetRptSectionObject newSObj=new JetRptSectionObject();
		
		newSObj.setEditable();
		newSObj.dataInherit.set(true);
		
		// The section object starts at position 0 and with data inheritance on; upgrade later
		// switches inheritance off.
		newSObj.position.set(new Integer(0));

		newSObj.noRecordTip.set(oldPanel.noRecordTip.get());
		newSObj.compressIfNoRecord.set(oldPanel.compressIfNoRecord.get());

		newSObj.horizontal.set(oldPanel.horizontal.get());

		newSObj.showSubHeaderFooter.set(oldPanel.showSubHeaderFooter.get());
		newSObj.sortBy.set(oldPanel.sortBy.get());
		
		newSObj.sortOrder.set(oldPanel.sortOrder.get());
		//move top-n settings from the old panel to the section object
		if(oldPanel.needTopN.get()){
			newSObj.selectType.set(new Integer(1));
			
			if(oldPanel.topN.isChangeByOther()){
			    newSObj.selectN.setChangeByObject(oldPanel.topN.getChangeByObject());
			    oldPanel.topN.setChangeByObject(null);
			}
			else{
				newSObj.selectN.set(oldPanel.topN.get());				
			}
			oldPanel.topN.set(-1);
			oldPanel.needTopN.set(false);
		}
//branch      
		newSObj.branch.set(oldPanel.branch.get());
//width between page margins      
		JetRptPagePanel pp=oldPanel.getPage();
		// Width inside the page margins: for page width 612 with left and right margins of 36, w
		// is 612 - 36 - 36 = 540.
		int w=pp.width.get()-pp.rightmargin.get()-pp.leftmargin.get();
		newSObj.width.set(w);		
		// A columned panel puts the section object at row 1, column 1, matching the report body
		// set in createReport.
		if(oldPanel.columned.get()){
			newSObj.rowIndex.set(1);
			newSObj.columnIndex.set(1);
		}
        newSObj.cache.set(false);
		return newSObj;
	}
	
	/**
	 * create a new report set copying properties 
	 * @param oldPanel
	 * @return a report set, properties copied from oldPanel
	 */
	private JetRptReportSet createReportSet(JetRptReportPanel oldPanel) {
		JetRptReportSet reportSet=null;
		
		// Bundled panels get a self-contained report set built from the data source's bound
		// universe, the others one built from its universe. Both fall back to the current universe
		// when that is null.
		if(oldPanel.isBundled()){
			JetUUniverse uni=oldPanel.getDataSource().getBindUniverse();
			if(uni==null)
				uni=JetUUniverse.GetCurrentUniverse();
			reportSet=reportSetLogic.createSelfContainReportSet(uni);
		}
		else{
			JetUUniverse uni=oldPanel.getDataSource().getUniverse();
			if(uni==null)
				uni=JetUUniverse.GetCurrentUniverse();
			
			reportSet=reportSetLogic.createReportSet(uni);
		}
		// These properties move to the report set; the old panel's sort parameters are then
		// emptied, importParamValues cleared and paraListAuto set to "true".
		UpgradeToV8Util.setProperty(reportSet, oldPanel.universeName);
		UpgradeToV8Util.setProperty(reportSet, oldPanel.key);
			
		UpgradeToV8Util.setProperty(reportSet, oldPanel.restrict);
		UpgradeToV8Util.setProperty(reportSet, oldPanel.nameToProperty("SortParameter"));
		UpgradeToV8Util.setProperty(reportSet, oldPanel.importParamValues);
		UpgradeToV8Util.setProperty(reportSet, oldPanel.paraListAuto);
		oldPanel.setSortParameters(new Vector(0));
		
		oldPanel.importParamValues.set("");
		oldPanel.paraListAuto.set("true");
		
		// The report set takes the old panel's name; createReport appends "_report" for the
		// report.
		reportSet.setInstName(oldPanel.getInstName());
		return reportSet;
	}

	/**
	 * create a new report copying properties
	 * @param oldPanel
	 * @return a report, properties copied from oldPanel
	 */
	private JetRptReport createReport(JetRptReportPanel oldPanel) {
		// copyProperties copies from the whole old panel, and a columned panel puts the body at
		// row 1, column 1.
		JetRptReport newReport=reportSetLogic.createReport();
		UpgradeToV8Util.copyProperties(oldPanel, newReport);
		newReport.setInstName(oldPanel.getInstName()+"_report");
		if(oldPanel.columned.get()){
			JetRptReportBody body=newReport.getRptBody();
			body.rowIndex.set(1);
			body.columnIndex.set(1);
		}
		//called after copying properties
        newReport.beforeSave();
        return newReport;
	}

	private DataSet createDataSet(JetRptReportPanel oldPanel) {
		// isHDS decides the kind of data set; both kinds are named "convert_dataset" and use
		// mapping list type 1.
		if(oldPanel.isHDS())
			return createHdsDataSet(oldPanel);
		else
			return createQueryDataSet(oldPanel);
	}
	private DataSet createHdsDataSet(JetRptReportPanel oldPanel) {
		DataSet dataSet=null;
		JetRptDataSource ds=oldPanel.getDataSource();
		// Built from the panel's universe name and the data source's source and query names.
		JetRptHDSDataSet hdsDataSet=(JetRptHDSDataSet)reportSetLogic.createHDSDataSet(oldPanel.universeName.get(), ds.sourceName.get(), ds.uQueryName.get());
		hdsDataSet.setInstName("convert_dataset");
		hdsDataSet.setMappingListType(1);
		
		// Paging, driver and record limits move to the data set; the old panel then gets -1 limits
		// and a null driver.
		UpgradeToV8Util.setProperty(hdsDataSet, oldPanel.recordsPerPage);
		UpgradeToV8Util.setProperty(hdsDataSet, oldPanel.maxPageNumber);
		UpgradeToV8Util.setProperty(hdsDataSet, oldPanel.dataDriver);
		UpgradeToV8Util.setProperty(hdsDataSet, oldPanel.maxRecords);
		
		UpgradeToV8Util.copyProperties(ds, hdsDataSet);
		
		oldPanel.recordsPerPage.set(-1); 
		oldPanel.maxPageNumber.set(-1);
		oldPanel.dataDriver.setObject(null);
		oldPanel.maxRecords.set(-1);
		
		// JetRptHDSDataSource children only contribute properties; every other child, including
		// any filter or sort container, is deep-duplicated with its name and added.
		Vector children=ds.getChildren();
		for(int i=0;i<children.size();i++){
			JetObject obj=(JetObject)children.get(i);
			if(obj instanceof JetRptHDSDataSource)
				UpgradeToV8Util.copyProperties((JetRptObject)obj, hdsDataSet);
			else
				hdsDataSet.add(obj.deepDupWithName());
		}
		
		dataSet=hdsDataSet;
		return dataSet;
	}
	private JetRptQueryDataSet createQueryDataSet(JetRptReportPanel oldPanel) {
		JetRptQueryDataSet dataSet=null;
		JetRptDataSource oldDS=oldPanel.getDataSource();
		// Same inputs as the HDS path, plus a null fourth argument.
		JetRptQueryDataSet querySet=(JetRptQueryDataSet)reportSetLogic.createQueryDataSet(oldPanel.universeName.get(), oldDS.sourceName.get(), oldDS.uQueryName.get(), null);
		querySet.setInstName("convert_dataset");
		querySet.setMappingListType(1);
		
		UpgradeToV8Util.setProperty(querySet, oldPanel.recordsPerPage);
		UpgradeToV8Util.setProperty(querySet, oldPanel.maxPageNumber);
		UpgradeToV8Util.setProperty(querySet, oldPanel.dataDriver);
		UpgradeToV8Util.setProperty(querySet, oldPanel.maxRecords);
		
		oldPanel.recordsPerPage.set(-1); 
		oldPanel.maxPageNumber.set(-1);
		oldPanel.dataDriver.setObject(null);
		oldPanel.maxRecords.set(-1);
		
		UpgradeToV8Util.copyProperties(oldDS,querySet);
		
		// Filter and sort containers are skipped here because applyFilterExpression and
		// copySortContainer place them on the section object.
		Vector children=oldDS.getChildren();
		for(int i=0;i<children.size();i++){
			JetObject obj=(JetObject)children.get(i);
			if(obj instanceof JetRptFilterContainer||obj instanceof JetRptSortContainer)
				continue;
			querySet.add(obj.deepDupWithName());
		}

		dataSet=querySet;
		return dataSet;
	}

	/**
	 * traverse oldSource to find a filter container,
	 * upgrade the container to filter expression
	 *
	 * @param oldSource
	 * @return filter expression converted from a filter container, null if a filter container is not found  
	 */
	private JetFilterExpression findFilterExpression(JetRptDataSource oldSource) {
		// Same backwards scan as copySortContainer, so the last filter container is the one
		// converted.
		Vector children=oldSource.getChildren();
		JetRptFilterContainer oC=null;
		for(int i=children.size();i-->0;){
			Object obj=children.elementAt(i);
			if(obj instanceof JetRptFilterContainer){
				oC=(JetRptFilterContainer)obj;
				break;
			}
		}
		if(oC!=null){			
			return (JetFilterExpression)filterUpgrader.upgrade(oC);
		}
		else
			return null;
	}

	private void copyTocProperties(JetRptTOC newToc,
			JetRptReportPanel oldPanel) {
		// A null TOC is ignored; otherwise rootLabel and haveUnderline are copied from the old
		// panel.
		if(newToc==null)
			return;
		UpgradeToV8Util.setProperty(newToc,oldPanel.rootLabel);
		UpgradeToV8Util.setProperty(newToc,oldPanel.haveUnderline);
	}


}
