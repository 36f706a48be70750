/*
 * Adds to the inherited comparer one public field naming the report instance whose records the
 * test is run on, set and read directly.
 */
package jet.rptengine.util;

import jet.util.DbValueComparer;

/**
 * A link condition on the records of a linked report: the condition, and the instance name of the
 * report (subreport) whose records it is tested on; null stands for the main report.
 */
public class TargetDbValueComparer extends DbValueComparer
{
	public String targetInstName;
}
