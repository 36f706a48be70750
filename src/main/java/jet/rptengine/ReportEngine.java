/*
 * Exposes the group an engine is currently laying out.
 */
package jet.rptengine;

import jet.dataengine.api.Group;

/**
 * A report engine as the other engines of one run see it: the group it is laying out now.
 */
public interface ReportEngine
{
	Group getCurrentGroup();
}
