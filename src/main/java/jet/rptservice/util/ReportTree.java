/*
 * Holds one node of a report tree. The name is fixed at construction, and the key and sub reports
 * are set later; nodes link only downward, with no parent reference.
 */
package jet.rptservice.util;

/**
 * A report and its sub reports, as a tree of names; the key of a node is the key word of the
 * report engine that ran it.
 */
public class ReportTree {

	private String name;
	private String key;
	private ReportTree[] subReports;

	public ReportTree(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** Null when the report has no sub report. */
	public ReportTree[] getSubReports() {
		return subReports;
	}

	public void setSubReports(ReportTree[] subReports) {
		this.subReports = subReports;
	}
}
