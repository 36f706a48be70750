/*
 * Creates or reformats a subreport as an action that can be undone and redone. prepareToCreate
 * (type 1) and prepareToFormat (type 4) store seven operands in params in a fixed order: set name,
 * report name, view name, description, sub link containers, parameter link containers, return
 * value containers; create and edit read them back by index. Edit appends the subreport returned
 * by formatSubReport at index 7, and undo removes it and reformats from that object's fields. The
 * undoable and redoable flags switch between the two, and only type 4 ever becomes undoable.
 */
package jet.reportLogic.action;

import java.util.LinkedList;
import java.util.List;

import jet.controls.JetContainable;
import jet.report.JetRptObject;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SubReportLogic;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.reportset.JetRptReport;

public class SubReportAction extends AtomicAction
                             implements Creatable,
                                        Editable,
                                        UndoRedoable {
	public static final int EDIT_SUBREPORT_FORMAT = 114;

	private SubReportLogic subReportLogic;
    private ViewLogic viewLogic;
    private JetRptReport parentReport;
	private JetContainable container;
    private JetRptSubReport subReport;

	private boolean redoable;
	private boolean undoable;

    private List params;

	public SubReportAction()
	{
		super(-1);
	}

	/**
	 * Both prepare methods clear the undo and redo flags, so a freshly prepared action cannot be
	 * undone until doAtomicAction has run.
	 */
	private void initLogic(int type) {
		this.actionType = type;

		switch (type) {
			case 1:
				this.subReportLogic = ObjectLogicFactory.getSubReportLogic();
				break;
			case 4:
                this.subReportLogic = ObjectLogicFactory.getSubReportLogic();

				this.viewLogic = ObjectLogicFactory.getViewLogic();
				break;
		}

		this.redoable = false;
		this.undoable = false;
	}


	/**
	 * The add order below must match the indexes create reads: 0 to 3 are strings, 4 to 6 are
	 * lists.
	 */
	public void prepareToCreate(String reportSetName, String reportName, String viewName,
								String description, List subLinkContainers,
                                List parameterLinkContainers, List subReturnValueContainers) {
		this.initLogic(1);

		this.params = new LinkedList();
		this.params.add(reportSetName);
		this.params.add(reportName);
		this.params.add(viewName);
		this.params.add(description);
		this.params.add(subLinkContainers);
		this.params.add(parameterLinkContainers);
		this.params.add(subReturnValueContainers);
    }


    /**
     * Unlike create, formatting needs the parent report and the existing subreport so edit can
     * locate the object to change.
     */
    public void prepareToFormat(JetRptReport parentReport, JetRptSubReport subRpt,
							 String reportSetName, String reportName, String viewName,
							 String description, List subLinkContainers,
							 List paramContainers, List returnValueContainers) {
		this.initLogic(4);

        this.parentReport = parentReport;
		this.subReport = subRpt;

		this.params = new LinkedList();
		this.params.add(reportSetName);
		this.params.add(reportName);
		this.params.add(viewName);
		this.params.add(description);
		this.params.add(subLinkContainers);
		this.params.add(paramContainers);
		this.params.add(returnValueContainers);
	}

    /**
     * Type 1 leaves undoable false, so a create is never undoable; type 4 becomes undoable after
     * edit.
     */
    protected Object doAtomicAction() {
        switch (actionType) {
			case 1:
				this.create();
				break;
			case 4:
				this.edit();
				this.undoable = true;
				break;
		}

        return subReport;
    }


	public void create() {
		this.subReport = this.subReportLogic.createSubReport((String) this.params.get(0),
															 (String) this.params.get(1),
															 (String) this.params.get(2),
															 (String) this.params.get(3),
															 (List) this.params.get(4),
                                                             (List) this.params.get(5),
                                                             (List) this.params.get(6));
	}


	public Object getCreation() {
 		return this.subReport;
 	}


	/**
	 * getOriginalObject decides the target: if it returns an object other than subReport, that
	 * object is formatted and viewLogic.refreshObject then carries the change to subReport;
	 * otherwise subReport is formatted directly.
	 */
	public void edit() {
		Object originalObj = getOriginalObject(this.parentReport, this.subReport);

		if (originalObj != this.subReport) {
			JetRptSubReport originalSubrp = this.subReportLogic.formatSubReport((JetRptSubReport)originalObj,
														   (String) this.params.get(0),
														   (String) this.params.get(1),
														   (String) this.params.get(2),
														   (String) this.params.get(3),
														   (List) this.params.get(4),
                                                           (List) this.params.get(5),
                                                           (List) this.params.get(6));

			// params holds exactly seven entries after prepareToFormat, so this lands at index 7,
			// where undo reads it. Trace: prepare 7, edit 8, undo 7, redo 8.
			this.params.add(originalSubrp);

			this.viewLogic.refreshObject((JetRptObject)originalObj, subReport);
		}
		else {
			JetRptSubReport originalSubrp = this.subReportLogic.formatSubReport(this.subReport,
														   (String) this.params.get(0),
														   (String) this.params.get(1),
														   (String) this.params.get(2),
														   (String) this.params.get(3),
														   (List) this.params.get(4),
                                                           (List) this.params.get(5),
                                                           (List) this.params.get(6));

			this.params.add(originalSubrp);
        }
    }


	/**
	 * Only type 4 is handled; for any other type nothing changes and the container field is
	 * returned.
	 */
	public Object undo() {
		switch (actionType) {
			case 4:
				JetRptSubReport originalSubrp = (JetRptSubReport) this.params.get(7);

				// Removing the entry brings params back to seven, so a later redo's edit appends
				// its new result at index 7 again.
				this.params.remove(7);

				Object originalObj = getOriginalObject(this.parentReport, this.subReport);

				// Follows the same branch as edit, so undo changes the same object and refreshes
				// subReport the same way.
				if (originalObj != this.subReport) {
                    // The set, report and view names are read through get() on the stored
                    // subreport's fields, and the three lists come from its getters.
                    this.subReportLogic.formatSubReport((JetRptSubReport)originalObj,
                            									originalSubrp.reportSet.get(),
																originalSubrp.report.get(),
																originalSubrp.view.get(),
																originalSubrp.getSubLinkContainers(),
																originalSubrp.getParameterLinks(),
																originalSubrp.getSubReturnValueContainers());

					this.viewLogic.refreshObject((JetRptObject)originalObj, subReport);
				}
                else {
                    this.subReportLogic.formatSubReport(this.subReport,
                            									originalSubrp.reportSet.get(),
																originalSubrp.report.get(),
																originalSubrp.view.get(),
																originalSubrp.getSubLinkContainers(),
																originalSubrp.getParameterLinks(),
																originalSubrp.getSubReturnValueContainers());
				}

				this.undoable = false;
				this.redoable = true;

				return this.subReport;
		}

		return this.container;
	}

	/**
	 * Reruns doAtomicAction with the unchanged params, so for type 4 edit runs again and stores a
	 * fresh entry at index 7; for type 1 it would create another subreport.
	 */
	public Object redo() {
		Object redoObj = this.doAtomicAction();

		this.undoable = true;
		this.redoable = false;

		return redoObj;
	}

	/**
	 * No converse action is supplied; undo and redo work in place on this object.
	 */
	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() { return this.undoable; }
	public boolean isRedoable() { return this.redoable; }

}
