/*
 * Keeps two registries: the form each report template belongs to, and the DSForm result for each
 * form. DSForm indices come from a counter that starts at -1, so the first form created gets 0 and
 * the next gets 1. doLayout and getTemplate return null, so this creator yields no layout output
 * of its own.
 */
package jet.rptengine.creator;

import java.util.Hashtable;

import jet.datastream.DSForm;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptForm;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

public class FormCreator extends AbstractCreator{
	
	private int formIndexCounter = -1;
	private DSForm currentDSForm = null;
	private Hashtable formToDS = new Hashtable<Object, Object>();
	private Hashtable rptToForm = new Hashtable<Object, Object>();
	
	public Hashtable getRptToForm() {
		return rptToForm;
	}

	public Hashtable getFormToDS() {
		return formToDS;
	}

	public FormCreator () {
		super();
	}
	
	public JRVisiableResult doLayout(boolean bBreak)
			throws UserException, JRScheduleException {
		return null;
	}
	
	public void init(LayoutManager layoutManager) throws JRScheduleException {
	}

	/**
	 * Only the numbering is reset; registered forms keep their entries and indices.
	 */
	public void init() {
		formIndexCounter = -1;
	}

	public JRObjectTemplate getTemplate() {
		return null;
	}
	
	public boolean isContainRpt(JRObjectTemplate report){
		return rptToForm.containsKey(report);
	}
	
	public boolean isContainForm(JetRptForm form){
		return formToDS.containsKey(form);
	}
	
	public void addForm(JetRptForm form, DSForm dsForm){
		formToDS.put(form, dsForm);
	}
	
	public void addRpt(JRObjectTemplate report, JetRptForm form){
		rptToForm.put(report, form);
	}
	
	/**
	 * Returns -1 when the form has no DSForm yet. Callers test isContainRpt first, because an
	 * unmapped report gives a null form and Hashtable.get rejects a null key.
	 */
	public int getDSFormIndex(JRObjectTemplate report){
		JetRptForm form = (JetRptForm)rptToForm.get(report);		
		currentDSForm = (DSForm)formToDS.get(form);
		if(currentDSForm != null){
			return currentDSForm.getIndex();
		}
		
		return -1;
	}
	
	public int getDSFormIndex(JetRptForm form){
		currentDSForm = (DSForm)formToDS.get(form);
		if(currentDSForm != null){
			return currentDSForm.getIndex();
		}
		
		return -1;
	}
	
	public DSForm getNewDSForm(JetRptForm form){
		return createDSForm(form);
	}
	
	/**
	 * A form given a second DSForm replaces its earlier mapping.
	 */
	private DSForm createDSForm(JetRptForm form){
		DSForm dsForm = new DSForm(++formIndexCounter);
		formToDS.put(form, dsForm);
		
		return dsForm;
	}
}
