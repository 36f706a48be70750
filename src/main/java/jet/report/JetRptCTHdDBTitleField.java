/*
 * A crosstab header text field that reports a fixed prefix and starts its editable form with empty
 * text.
 */
package jet.report;

public class JetRptCTHdDBTitleField extends JetRptCTHdTextField
{
	public String getInstancePrefix() {
		return "CTDBTitleField";
	}

	public void setEditable() {
		super.setEditable();
		text.set("");
	}

	public void afterInit() {
		super.afterInit();
	}

	public String getPrefix() {
        return "CTDBTitleField";
    }
}
