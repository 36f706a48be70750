/*
 * Replaces a drilled data container with a new detail table inside one action tree. build creates
 * the table from the detail fields, columns and formulas. It then branches on whether the source
 * sits in a table group, sits in a group panel, or is a crosstab. In each case it queues removal
 * of the enclosing container, copies that container's data inheritance, dataset and x/y onto the
 * table, and queues inserting the table into the same parent at the same child index. A filter
 * given to the constructor is converted there once and queued last, as a filter action on the new
 * table.
 */
package jet.reportLogic.builder;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableGroup;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.action.DataContainerFilterAction;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportLogic.action.PageContorllerAction;
import jet.reportLogic.action.PagePanelAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportset.JetRptReport;

/**
 * Create a table to display the detail data of the selected object. 
 *
 */
public class DrillToDetailActionBuilder extends DrillingActionBuilder {

	/**
	 * Report handed to every queued removal, page-panel addition and insertion.
	 */
	private JetRptReport report;//the report object we operating
	
	/**
	 * Object the drill starts from. build climbs from it to the table or section that is removed,
	 * while a crosstab is removed as itself.
	 */
	private Object source; //the original data container which will be deleted
	
	private String[] detailFields;
	
	private String[] detailColumns;
	
	private String[] detailFormulas;

	/**
	 * the filter expression of data inherit	
	 */
	private JetFilterExpression filterExpression;
	
	/**
	 * Used only by the constructor, to turn the incoming IExpression into the stored filter
	 * expression.
	 */
	private CvIExpression converter = new CvIExpression();
	
	/**
	 * The filter is converted once here, so a conversion failure raises ConditionException from the
	 * constructor rather than from build. A null filter means no filter is applied.
	 */
	public DrillToDetailActionBuilder(Object report, Object source, String[] detailFields, String[] detailColumns, String[] detailFormulas, IExpression filter) throws ConditionException {
		super(11);
		this.report = (JetRptReport)report;
		this.source = source;
		this.detailFields = detailFields;
		this.detailColumns = detailColumns;
		this.detailFormulas = detailFormulas;
		if(filter != null)
			this.filterExpression = converter.cvIExpresstion(filter);
	}

	/**
	 * Every step is appended, in call order, to the root action from getAction. p and i carry the
	 * parent and child index of the removed container to the final insert; they stay null and 0
	 * when the source matches none of the three branches.
	 */
	public Action build() {
		TableLogic logic = ObjectLogicFactory.getTableLogic();
		JetRptNewTable group = null;
		JetRptSectionObject sec = null;
		JetContainable p = null;
		Object p2 = null;
		// The table is built before branching, so each branch can copy the removed container's
		// data binding and position onto it.
		JetRptNewTable t = logic.createTable(detailFields, detailColumns, detailFormulas);
		int i = 0;
		if(source instanceof JetRptTableGroup) {
			OtherObjectAction action = new OtherObjectAction();
			// A table group lies inside a table, so the climb finds the whole table, and the whole
			// table is what gets replaced.
			group = findTable((JetRptObject)source);
			i = group.getIndexInChildren();
			p = group.getParent();			
			action.prepareToRemove(23, report, p, group);
			getAction().addAtomicAction(action);
			// Copying dataInherit and dataSet binds the new table to the same data as the removed
			// one, and x/y put it at the same spot.
			t.dataInherit.set(group.dataInherit.get());
			t.dataSet.setObject(group.dataSet.getObject());
			t.x.set(group.x.get());
			t.y.set(group.y.get());
		}
		else if(source instanceof JetRptGroupPanel) {
			OtherObjectAction action = new OtherObjectAction();
			// Climbs from the group panel to its enclosing section object, which is the unit that
			// is removed.
			sec = findSectionObject((JetRptObject)source);
			i = sec.getIndexInChildren();
			p = sec.getParent();
			action.prepareToRemove(19, report, p, sec);
			getAction().addAtomicAction(action);
			// Directly under the report body, a copy of the section's page panel is added to the
			// report, and the new table is framed by page start and end markers that reference
			// that copy.
			if(p instanceof JetRptReportBody) {
				JetRptSectionPagePanel panel = sec.getPage();
				PagePanelAction temp = new PagePanelAction();				
				// prepareToCreate only yields the panel object, so a second PagePanelAction is
				// needed to queue adding it to the report.
				temp.prepareToCreate(false, false);
				JetRptPagePanel newPanel = (JetRptPagePanel)temp.getCreation();
				JetObject.copyProperties(newPanel, panel);
				temp = new PagePanelAction();
				temp.prepareToAdd(report, newPanel);
				getAction().addAtomicAction(temp);
				JetRptPageStart pst = new JetRptPageStart();
				JetRptPageEnd ped = new JetRptPageEnd();
				pst.pageReference.setObject(newPanel);
				ped.pageReference.setObject(newPanel);
				PageContorllerAction action1 = new PageContorllerAction();			
				// Example with the section at index 3: the page start is queued at 3 and i becomes
				// 4, the page end is queued at 4, and the table is later inserted at 4. When each
				// insert shifts later children, the order becomes start, table, end.
				action1.prepareToInsert(p, pst, i++);
				getAction().addAtomicAction(action1);
				PageContorllerAction action2 = new PageContorllerAction();			
				action2.prepareToInsert(p, ped, i);
				getAction().addAtomicAction(action2);
			}	
			t.dataInherit.set(sec.dataInherit.get());
			t.dataSet.setObject(sec.dataSet.getObject());
			t.x.set(sec.x.get());
			t.y.set(sec.y.get());			
		}
		else if(source instanceof JetRptCTCrossTab) {
			OtherObjectAction action = new OtherObjectAction();		
			// A crosstab is itself the data container, so its own index and parent are used
			// without climbing.
			i = ((JetRptObject)source).getIndexInChildren();
			p = ((JetObject)source).getParent();
			action.prepareToRemove(22, report, p, source);
			getAction().addAtomicAction(action);
			t.dataInherit.set(((JetRptDataContainer)source).dataInherit.get());
			t.dataSet.setObject(((JetRptDataContainer)source).dataSet.getObject());
			t.x.set(((JetRptDataContainer)source).x.get());
			t.y.set(((JetRptDataContainer)source).y.get());	
		}		
		
		OtherObjectAction ot = new OtherObjectAction();
		// Inserts the table where the removed container was, using p and i from the chosen branch.
		ot.prepareToInsert(23, report, p, t, i);		
		getAction().addAtomicAction(ot);
		
		if(filterExpression != null) {
			DataContainerFilterAction a = new DataContainerFilterAction();
			try {
				a.prepareToSet(t, this.filterExpression);
			} catch (ActionException e) {
				// build declares no checked exceptions, so the ActionException is wrapped in
				// ActionBuilderException.
				throw new ActionBuilderException(e);
			}
			getAction().addAtomicAction(a);	
		}	
		
		return getAction();
	}
	
	/**
	 * Climbs parents until a section object is reached; an argument that already is one is
	 * returned unchanged.
	 */
	private JetRptSectionObject findSectionObject(JetRptObject obj) {
		while(!(obj instanceof JetRptSectionObject))
			obj =(JetRptObject) obj.getParent();
		return (JetRptSectionObject)obj;
	}
	
	/**
	 * Same climb as findSectionObject, but it stops at the nearest JetRptNewTable.
	 */
	private JetRptNewTable findTable(JetRptObject obj) {
		while(!(obj instanceof JetRptNewTable))
			obj =(JetRptObject) obj.getParent();
		return (JetRptNewTable)obj;
	}

}
