/*
 * Declares how a container of several values is created from an int and then edited field by
 * field, on top of DataContainerLogic. Each edit returns the container. Apart from insertion, each
 * edit comes in two forms: one that names the field object and one that names its position.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.report.JetRptField;
import jet.report.JetRptMultiValueContainer;

/**
 * The logic of containers that hold multiple values.
 */
public interface MultiValueContainerLogic extends DataContainerLogic {

	public JetRptMultiValueContainer createMultiValueContainer(int bType);
	/**
	 * The insert overloads add first a style and then an index to the text and lang arguments.
	 */
	public JetRptMultiValueContainer insertAField(JetRptMultiValueContainer mvc, String string, int lang);
	public JetRptMultiValueContainer insertAField(JetRptMultiValueContainer mvc, String string, int lang, int style);
	public JetRptMultiValueContainer insertAField(JetRptMultiValueContainer mvc, String string, int lang, int style, int index);
	public JetRptMultiValueContainer removeAField(JetRptMultiValueContainer mvc, JetRptField jetrFld);
	public JetRptMultiValueContainer removeAField(JetRptMultiValueContainer mvc, int pos);
	public JetRptMultiValueContainer moveField(JetRptMultiValueContainer mvc, JetRptField jetrFld, int newIndex);
	public JetRptMultiValueContainer moveField(JetRptMultiValueContainer mvc, int oldIndex, int newIndex);
	public JetRptMultiValueContainer changeFieldLabel(JetRptMultiValueContainer mvc, JetRptField jetrFld, String newLabel);
	public JetRptMultiValueContainer changeFieldLabel(JetRptMultiValueContainer mvc, int pos, String newLabel);
	public JetRptMultiValueContainer changeFieldValue(JetRptMultiValueContainer mvc, JetRptField jetrFld, String strValue);
	public JetRptMultiValueContainer changeFieldValue(JetRptMultiValueContainer mvc, int pos, String strValue);
	/**
	 * Two ways to lay out the container: from one Vector, returning a Vector, or from separate
	 * Vectors of text, languages and styles, returning the container.
	 */
	public Vector formatMultiValueContainer(JetRptMultiValueContainer mvc, Vector v);
	public void hookOfFieldInMultivalueContainer(JetRptField jetrptfield);
	public JetRptMultiValueContainer formatMultiValueContainer(JetRptMultiValueContainer mvc, Vector textVec, Vector langVec, Vector styleVec);
}
