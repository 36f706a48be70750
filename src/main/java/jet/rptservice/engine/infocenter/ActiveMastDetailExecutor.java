/*
 * Extends the inactive executor with a two-step move. search loads a fresh executor from the new
 * master data and looks up the record by its values, keeping that executor only on a hit. seek
 * then takes over its panel, cursor and record lists and moves to the sought position. Between a
 * failed search and a later hit, blockRecord stops hasNext and hasPrev.
 */
package jet.rptservice.engine.infocenter;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.report.JetRptGroupPanel;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.masterdetail.SearchInfo;
import jet.rptservice.design.masterdetail.SeekInfo;

/**
 * The master executor of a detail report while its master report is open. When the master data
 * changes, the current master record is searched for in the new data (search) and the executor
 * moves there (seek); when it is not found, the executor is blocked until a later search finds it.
 */
public class ActiveMastDetailExecutor extends InactiveMastDetailExecutor
{
	/**
	 * Holds the result of the last successful search until seek uses it up; a search that misses
	 * leaves an earlier result in place.
	 */
	private InactiveMastDetailExecutor found;

	public ActiveMastDetailExecutor(int groupTreeIndex, JetRptGroupPanel panel)
	{
		super(groupTreeIndex, panel);
	}

	/** The current master record; a blocked executor keeps the last one. */
	public JRecord current()
	{
		return currentRecord;
	}

	/**
	 * Looks for the searched values in the master records read from the search info's groups.
	 * @return where they are, or null when no master record has them
	 */
	public SeekInfo search(SearchInfo info) throws JRScheduleException
	{
		// Uses this executor's group tree index but the search info's panel, so the new master
		// records may be grouped differently from the old ones.
		InactiveMastDetailExecutor records = new InactiveMastDetailExecutor(groupTreeIndex, info.getPanel());
		records.load(info.getGroups(), info.getCursor());
		int index = records.indexOfValues(info.getValues());
		if (index < 0)
			return null;
		found = records;
		return records.getSeekInfo(index);
	}

	/** Takes the master records of the last search and moves to the given one. */
	public void seek(SeekInfo info) throws JRScheduleException
	{
		if (found == null)
			return;
		panel = found.panel;
		cursor = found.cursor;
		seekInfos = found.seekInfos;
		members = found.members;
		found = null;
		// indexOf compares SeekInfos with equals; if info isn't among them, current becomes -1 and
		// currentRecord null. Either way setCurrent lifts the block.
		setCurrent(seekInfos.indexOf(info));
	}

	/** No next or previous record until the current one is found again. */
	public void blockRecord()
	{
		blocked = true;
	}
}
