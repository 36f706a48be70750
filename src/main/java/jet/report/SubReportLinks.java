/*
 * Plain holder with public fields; links starts as an empty vector and both names as null.
 */
package jet.report;

import java.util.Vector;

/**
 * What a link of a report object leads to: the report it opens (rptName) with the conditions
 * that filter it (links, JetRptSubLink objects), or the address it opens (urlValue).
 */
public class SubReportLinks
{
	public String rptName;
	public String urlValue;
	public Vector links = new Vector();
}
