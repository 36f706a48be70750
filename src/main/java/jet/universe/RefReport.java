/*
 * Names one report file by the catalog folder and a file name, and keeps the report set read from
 * it. loadReport reads the file on its first call and binds the result to the given universe;
 * later calls return the same object.
 */
package jet.universe;

import jet.controls.JetObject;
import jet.jetc.JetCReader;
import jet.jetc.ReadFailureException;
import jet.reportset.JetRptReportSet;

/**
 * A report file in the folder of a catalog, as the cross references know it: its file name, and
 * the report set read from it once asked for.
 */
public class RefReport extends JetObject {

	private final String catPath;
	private final String fileName;
	private JetRptReportSet report;

	public RefReport(String catPath, String fileName) {
		// A null folder becomes empty, so getFullName then gives the file name alone.
		this.catPath = catPath == null ? "" : catPath;
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/** The path of the report file: the catalog's folder and the file name. */
	public String getFullName() {
		return catPath + fileName;
	}

	public JetRptReportSet getReport() {
		return report;
	}

	public void setReport(JetRptReportSet r) {
		report = r;
	}

	/** The report set of the file, read on first call and bound to the catalog. */
	public JetRptReportSet loadReport(JetUUniverse universe) throws RefResourceException {
		// Reading happens once; a report given through setReport is returned as it is and never
		// reread.
		if (report == null) {
			try {
				JetObject o = new JetCReader(getFullName()).read(getFullName());
				// The file may hold any object, so anything but a report set fails with a message
				// naming the file.
				if (!(o instanceof JetRptReportSet)) {
					throw new RefResourceException("not a report: " + getFullName());
				}
				report = (JetRptReportSet) o;
				report.setUniverse(universe);
			} catch (ReadFailureException e) {
				throw new RefResourceException("load report failed: " + getFullName(), e);
			}
		}
		return report;
	}

	public String toString() {
		return fileName;
	}
}
