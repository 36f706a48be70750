/*
 * Every call makes a new object. recycleADSObject picks the class by the type code, while
 * recycleSection and setRecycleStatus keep the recycling switches off.
 */
package jet.rptengine;

import jet.datastream.DSContainer;
import jet.datastream.JRObjectResult;
import jet.report.JetRptDetailPanel;

/**
 * Makes the result object for a report object type while the engine lays out: the engine's own
 * section, subreport, cross tab and system field results, and the plain result classes for the
 * other types. Detail sections are made new each time, so rec (a reused section that needs no new
 * layout) stays false and no detail panel is marked recyclable.
 */
public class DSObjectRecycler
{
	public boolean rec = false;

	public JRObjectResult recycleADSObject(int type)
	{
		switch (type)
		{
			case 33: case 37: case 45:
				return new JDSSubReport();
			case 34:
				return new JDSCrossTab();
			case 260:
				return new JDSSystemField();
		}
		// Any type with bit 0x200 set gets a section; every other type is made by
		// DSContainer.createResult.
		if ((type & 0x200) == 0x200 || (type & 0xa00) == 0xa00)
			return new JDSSection();
		return DSContainer.createResult(type);
	}

	public JDSSection recycleSection(JetRptDetailPanel panel)
	{
		// The panel is not read; rec is reset on each call.
		rec = false;
		return new JDSSection();
	}

	public static void setRecycleStatus(JetRptDetailPanel panel)
	{
		panel.setCanBeRecycled(false);
	}
}
