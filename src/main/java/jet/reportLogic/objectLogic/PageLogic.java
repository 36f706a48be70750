package jet.reportLogic.objectLogic;

import jet.controls.JetObject;
import jet.report.JetRptPagePanel;

/**
 * The logic of page panels.
 */
public interface PageLogic {

	/**
	 * The page panel that holds obj (obj itself when it is one), or null.
	 */
	public JetRptPagePanel getPage(JetObject obj);
}
