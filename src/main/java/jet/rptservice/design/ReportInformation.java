/*
 * Plain holder: the report name is fixed at construction, while the display name, status and
 * bursting flag are set afterwards and stay null, 0 and false until then.
 */
package jet.rptservice.design;

/**
 * What the designer lists about one report of a report set file: its instance name, display
 * name, status and whether it is a bursting report.
 */
public class ReportInformation {

	private String rptName;
	private String rptDisplayName;
	/**
	 * Not interpreted here; the int is stored and returned exactly as set.
	 */
	private int status;
	private boolean burstingReport;

	public ReportInformation(String rptName) {
		this.rptName = rptName;
	}

	public String getRptName() {
		return rptName;
	}

	public String getRptDisplayName() {
		return rptDisplayName;
	}

	public void setRptDisplayName(String rptDisplayName) {
		this.rptDisplayName = rptDisplayName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isBurstingReport() {
		return burstingReport;
	}

	public void setBurstingReport(boolean burstingReport) {
		this.burstingReport = burstingReport;
	}
}
