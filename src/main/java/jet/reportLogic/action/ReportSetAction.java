/*
 * Builds a report set as an action: prepareToCreate stores a display name, description, universe
 * and template name, and doAtomicAction with type 1 runs create, which gets a new set for the
 * universe from ReportSetLogicImpl and applies the three strings. The new set is returned by
 * doAtomicAction and getCreation, and export appends the class name, set and operands to
 * exportInfo.
 */
package jet.reportLogic.action;

import java.util.Vector;

import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.ReportSetLogicImpl;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

public class ReportSetAction extends AtomicAction implements Creatable {

	private ReportSetLogic reportSetLogic;
	private JetRptReportSet reportSet;

	private String dispName;
	private String description;
	private JetUUniverse universe;
	private String tplName;

	public ReportSetAction()
	{
		super(-1);
	}

	private void initLogic(int type) {
		this.actionType = type;
	}


	/**
	 * The universe argument is cast to JetUUniverse here, so a different type throws
	 * ClassCastException at prepare time rather than during create.
	 */
	public void prepareToCreate(String dispName, String desc,
								Object universe, String tplName) {
		this.initLogic(1);
		
		this.reportSetLogic = new ReportSetLogicImpl();

		this.dispName = dispName;
		this.description = desc;
		this.universe = (JetUUniverse)universe;
		this.tplName = tplName;
	}


	protected Object doAtomicAction() {

		switch (actionType) {
			case 1:
				this.create();
				break;
		}
		return reportSet;
    }


	protected void export() {
		Vector exportVector = new Vector();

		exportVector.add(this.getClass().getName());

		exportVector.add(this.reportSet);
		exportVector.add(this.dispName);
		exportVector.add(this.description);
		exportVector.add(this.universe);
		exportVector.add(this.tplName);

		exportInfo.add(exportVector);
	}


	/**
	 * Only valid after prepareToCreate, which is the only place reportSetLogic is assigned.
	 */
	public void create() {
		this.reportSet = this.reportSetLogic.createReportSet(universe);

		this.reportSet.setDispName(dispName);
		this.reportSet.setDescription(description);
		this.reportSet.setTplName(tplName);
	}

	public Object getCreation() {
		return this.reportSet;
	}

}
