/*
 * Base for drilling builders. The constructor stores the drill type and creates the single root
 * Action to which subclasses append their atomic actions. getAction returns that same root on
 * every call, and the protected helpers locate objects within a report.
 */
package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.reportLogic.action.Action;
import jet.reportset.JetRptReport;

/**
 * the base class of all kinds of builder related to the drilling actions.
 *
 */
public abstract class DrillingActionBuilder implements ActionBuilder {

	
	/**
	 * the top action of the drilling build operation
	 */
	private Action root;
	
	private int drillType;
	
	/**
	 * Fixed builder type returned by getBuilderType, whatever the drill type is.
	 */
	private int builderType = 6;

	protected DrillingActionBuilder(int drillType) {
		this.drillType = drillType;
		this.root = new Action();
	}
	
	public int getBuilderType(){
		return builderType;
	}
	
	public int getDrillType(){
		return drillType;
	}
	
	public Action getAction() {
		return root;
	}
	
	/**
	 * Looks up the object with the same instance name under the report's root. It returns the
	 * given object when report is null or no match exists.
	 */
	protected Object getOriginalObject(Object report, Object obj) {
		if(report == null)
			return obj;
		JetRptObject rObj = (JetRptObject)JetObject.getRoot((JetRptReport)report);
		JetRptObject ro = (JetRptObject)rObj.nameToObject(((JetRptObject)obj).getInstName());
		return ro == null?obj:ro;
	}

	
	/**
	 * Walks parents up to the enclosing JetRptReport. It returns the argument itself if that is
	 * already a report, and null if no report is found.
	 */
	protected Object getReportObject(Object object){
		while(object!=null && !(object instanceof JetRptReport)){
			object = ((JetRptObject)object).getParent();
		}	
		return object;
	}
	
	protected Object getCurrentViewObj(Object report){
		JetRptReport rept = (JetRptReport) report;
		return rept.getCurrentViewObject();
	}
}
