/*
 * A plain holder filled by CTLayoutManager. getGridInfo never gives null there, because an
 * uncovered slot gets a fresh CTGridInfo.
 */
package jet.export.rtf;

import jet.datastream.CTGridInfo;
import jet.datastream.DSField;

/**
 * One cell slot of a crosstab laid out as RTF table rows: the grid info that covers it, the
 * field it shows (only in the first slot of its grid info), its size in report units, and how
 * it takes part in a merge (a span above 0 means the grid info spans that many rows or columns;
 * the head is the first slot of the merge).
 */
class CTCell
{
	CTGridInfo _parent;
	DSField _object;
	int _width;
	int _height;
	/**
	 * Like _colSpan, this is 0 when the grid info spans one row or less.
	 */
	int _rowSpan;
	int _colSpan;
	boolean _isMergeHead;
	boolean _isMergeRowHead;

	CTGridInfo getGridInfo()
	{
		return _parent;
	}
}
