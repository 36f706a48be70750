/*
 * Immutable holder whose three strings are set once in the constructor and afterwards only read
 * back; rptId carries the instance name.
 */
package jet.rptservice.design;

/**
 * What the designer shows of a report: its instance name, description and display name.
 */
public class ReportViewInfo {

	private String rptId;
	private String description;
	private String displayName;

	public ReportViewInfo(String rptId, String description, String displayName) {
		this.rptId = rptId;
		this.description = description;
		this.displayName = displayName;
	}

	public String getRptId() {
		return rptId;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return displayName;
	}
}
