/*
 * CTCrossTab sizes its trees, node arrays and header depths from the lengths of the two level
 * arrays.
 */
package jet.crosstab;

/**
 * The shape of a crosstab: the header levels of its columns (x) and rows (y), its aggregates
 * and the names of the totals on each axis.
 */
public interface CTCrossTabDef
{
	CTHdrDef[] getColDefs();

	CTHdrDef[] getRowDefs();

	CTAggDef[] getAggDefs();

	Object getXTotalDesc();

	Object getYTotalDesc();
}
