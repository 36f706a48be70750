/*
 * Gathers what a mailed result file needs. Setting the report or the title rebuilds the two
 * per-report tables, while parameters, user parameters and the NLS manager are only stored. Each
 * table holds at most one entry, keyed by the report, and both are empty while no report is set.
 */
package jet.export.mail;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jet.util.JFieldValueNLSManager;

/**
 * What a mail needs to send a report's result as a result (RST) file: the report and its view,
 * the parameter values the result was run with, and the NLS manager of its field values. It
 * keeps them in the form the result file exporter takes them (report infos and attach infos by
 * report).
 */
class RSTReportInfor
{
	/** The report, and the view (the title) of its result. */
	String reports;
	String reportNames;
	JFieldValueNLSManager nlsManager;
	/** Per report, a Vector of {view name, description, view display name}. */
	Hashtable reportInfos = new Hashtable();
	/** Per report, a Vector of {report display name}. */
	Hashtable reportAttachInfos = new Hashtable();
	Map parameters;
	Map userParameters;

	/**
	 * Both tables are cleared and rebuilt each time, so setting the report and the title in either
	 * order ends the same. A null title is written as empty strings.
	 */
	private void update()
	{
		reportInfos.clear();
		reportAttachInfos.clear();
		if( reports == null )
			return;
		Vector infos = new Vector();
		// Example: report "a.cls" with title "v1" gives reportInfos {a.cls: [{v1, "", v1}]} and
		// reportAttachInfos {a.cls: [{a.cls}]}.
		infos.add( new String[] { reportNames == null ? "" : reportNames, "", reportNames == null ? "" : reportNames } );
		reportInfos.put( reports, infos );
		Vector attach = new Vector();
		attach.add( new String[] { reports } );
		reportAttachInfos.put( reports, attach );
	}

	void setReportName(String name)
	{
		reports = name;
		update();
	}

	/** The view of the report that the result shows. */
	void setTitle(String title)
	{
		reportNames = title;
		update();
	}

	void setParameters(Map parameters)
	{
		this.parameters = parameters;
	}

	void setUserParameters(Map userParameters)
	{
		this.userParameters = userParameters;
	}

	void setNLSManager(JFieldValueNLSManager nlsManager)
	{
		this.nlsManager = nlsManager;
	}
}
