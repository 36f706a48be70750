/*
 * Lists a report in the catalog: its name and description come from the base entry, and the
 * report's file is kept in File.
 */
package jet.universe;

import jet.controls.JetString;

/** A report listed in the catalog: its file and description. */
public class JetUReportDoc extends JetUResourceEntity {

	public JetString file;

	public JetUReportDoc() {
		super();
	}

	void init() {
		super.init();
		file = new JetString(this, "File");
	}

	public String getFile() {
		return file.get();
	}

	public String getInstancePrefix() {
		return "ReportDoc";
	}
}
