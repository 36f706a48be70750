/*
 * Works in two phases: addRecord once per record, then finish once. The getters give nothing built
 * before finish. Each record is routed down both trees, and every pairing of a node in xNodes with
 * a node in yNodes gets its own cloned aggregations under a getGroupKey key, with a CTGroup kept
 * under the same key. finish moves the final values into the groups, takes the node lists of both
 * trees, and fills the header and body arrays.
 */
package jet.crosstab;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.formula.Aggregation;
import jet.util.DbRecordable;

/**
 * The data of a crosstab: the header trees of its columns (x) and rows (y), built from the
 * records, and one group of aggregate values for every pair of a column node and a row node (a
 * node stands for all the records below it, so the totals are groups too). finish lays the nodes
 * out: the columns and rows in the order of their trees (a total before or after the nodes it
 * totals), the header cells of each level (the value of a node at the first column or row of its
 * span, the total of a node at its own column or row), and the body groups by column and row.
 */
public class CTCrossTab
{
	private CTCrossTabDef def;
	private CTRoot xRoot;
	private CTRoot yRoot;
	private boolean xTotalFirst;
	private boolean yTotalFirst;
	private Aggregation[] aggregations;
	/** Group key to the aggregations of that group while records come in. */
	private Hashtable aggs = new Hashtable();
	private Hashtable groups = new Hashtable();
	private CTNode[] xNodes;
	private CTNode[] yNodes;

	private CTHdrCell[][] xHdr;
	private CTHdrCell[][] yHdr;
	private CTGroup[][] body;
	private DbValue[][][] aggSpecValues;

	/**
	 * xIndex and yIndex give the record columns of the header levels, xSortIndex and ySortIndex
	 * those they are sorted by (-1 for none); aggregations, one per aggregate of the definition,
	 * are copied for every group; aggWidths are the default widths of the aggregate cells.
	 */
	public CTCrossTab(CTCrossTabDef def, boolean xTotalFirst, boolean yTotalFirst, int[] xIndex, int[] xSortIndex,
		int[] yIndex, int[] ySortIndex, Aggregation[] aggregations, int[] aggWidths)
	{
		this.def = def;
		this.xTotalFirst = xTotalFirst;
		this.yTotalFirst = yTotalFirst;
		this.aggregations = aggregations;
		// Both trees share aggWidths as their default cell widths; newRoot builds each tree's
		// binding tables from them.
		xRoot = newRoot(def.getColDefs(), true, xIndex, xSortIndex, aggWidths);
		yRoot = newRoot(def.getRowDefs(), false, yIndex, ySortIndex, aggWidths);
		// One more slot than there are header levels; addRecord reuses these arrays for every
		// record and reads them right after buildTree.
		xNodes = new CTNode[def.getColDefs().length + 1];
		yNodes = new CTNode[def.getRowDefs().length + 1];
	}

	private CTRoot newRoot(CTHdrDef[] defs, boolean isX, int[] index, int[] sortIndex, int[] aggWidths)
	{
		CTRoot root = new CTRoot(def, defs, isX);
		root.setHdrRMIndex(index);
		root.setHdrSortRMIndex(sortIndex);
		// Every level, the root's included (defs.length + 1), gets one entry per aggregate, each
		// with room for one value: no bound record column (-1) and the aggregate's default width.
		// For example, two levels with aggWidths {80, 60} give a 3 x 2 x 1 array.
		int[][][] bindIndex = new int[defs.length + 1][aggWidths.length][1];
		Object[][][] defaults = new Object[defs.length + 1][aggWidths.length][1];
		for (int l = 0; l <= defs.length; l++)
			for (int a = 0; a < aggWidths.length; a++) {
				bindIndex[l][a][0] = -1;
				defaults[l][a][0] = new Integer(aggWidths[a]);
			}
		// Only the column tree also gets its current bind values, the level-0 defaults; the row
		// tree gets just the index and the defaults.
		if (isX) {
			root.setColBindValueRMIndex(bindIndex);
			root.setColDefaultValues(defaults);
			root.setColBindValues(defaults[0]);
		}
		else {
			root.setRowBindValueRMIndex(bindIndex);
			root.setRowDefaultValues(defaults);
		}
		return root;
	}

	/** Adds a record: its path in both trees, and its measures to every group it belongs to. */
	public void addRecord(DbRecordable record, DbValue[] measures)
	{
		// buildTree writes this record's nodes into xNodes and yNodes, which the loops below read
		// before the next record overwrites them.
		xRoot.buildTree(record, xNodes, false);
		yRoot.buildTree(record, yNodes, true);
		// Every x slot is paired with every y slot. With two column levels and one row level, 3 x
		// 2 = 6 groups receive the measures, totals included.
		for (int i = 0; i < xNodes.length; i++)
			for (int j = 0; j < yNodes.length; j++) {
				Long key = new Long(CTGroup.getGroupKey(yNodes[j], xNodes[i]));
				Aggregation[] a = (Aggregation[])aggs.get(key);
				// On the first record of a pair, the template aggregations are cloned so that each
				// group accumulates on its own, and the matching CTGroup is stored under the same
				// key.
				if (a == null) {
					a = new Aggregation[aggregations.length];
					for (int k = 0; k < a.length; k++)
						a[k] = (Aggregation)aggregations[k].clone();
					aggs.put(key, a);
					groups.put(key, new CTGroup(yNodes[j], xNodes[i], aggregations.length));
				}
				// Measures beyond the number of aggregations are ignored. When a record has fewer
				// measures, the later aggregations get no input from it.
				for (int k = 0; k < a.length && k < measures.length; k++)
					a[k].add(measures[k]);
			}
	}

	/** Lays out the headers and the body from the records added. */
	public void finish()
	{
		// Copies each group's final values from its aggregations. aggs and groups are always
		// filled together under one key, so g is found for every key.
		for (java.util.Enumeration e = aggs.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Aggregation[] a = (Aggregation[])aggs.get(key);
			CTGroup g = (CTGroup)groups.get(key);
			for (int k = 0; k < a.length; k++)
				g.setValAt(k, a[k].getValue());
		}
		Vector cols = xRoot.getNodeList(xTotalFirst);
		Vector rows = yRoot.getNodeList(yTotalFirst);
		// The depth is at least 1, so an axis with no header levels still gets one row of cells.
		xHdr = headerCells(cols, Math.max(def.getColDefs().length, 1));
		yHdr = headerCells(rows, Math.max(def.getRowDefs().length, 1));
		body = new CTGroup[cols.size()][rows.size()];
		aggSpecValues = new DbValue[cols.size()][rows.size()][aggregations.length];
		// Each column and row cell looks up the group of its node pair; a pair that no record
		// reached has no group and stays null.
		for (int i = 0; i < cols.size(); i++)
			for (int j = 0; j < rows.size(); j++)
				body[i][j] = (CTGroup)groups.get(new Long(CTGroup.getGroupKey((CTNode)rows.elementAt(j), (CTNode)cols.elementAt(i))));
		// The aggregations are dropped once their values are in the groups, so a second call to
		// finish copies no values.
		aggs.clear();
	}

	/**
	 * For each node in layout order, walks its path: every non-root node on it gets a value cell
	 * in row layer - 1 at the first position where it appears, and started keeps it from getting
	 * another, so the later positions of its span stay null. For example, node A at layer 1 with
	 * leaves a1 and a2 puts A's value in row 0 at a1's position.
	 */
	private static CTHdrCell[][] headerCells(Vector nodes, int depth)
	{
		CTHdrCell[][] cells = new CTHdrCell[depth][nodes.size()];
		Hashtable started = new Hashtable();
		for (int p = 0; p < nodes.size(); p++) {
			CTNode node = (CTNode)nodes.elementAt(p);
			Vector chain = node.getPath();
			for (int c = 0; c < chain.size(); c++) {
				CTNode a = (CTNode)chain.elementAt(c);
				if (a.isRoot() || started.containsKey(a))
					continue;
				started.put(a, a);
				int level = a.getLayer() - 1;
				if (level < depth)
					cells[level][p] = new CTHdrCell(a, true);
			}
			// A node with children stands for their total here, so it gets a total cell in the row
			// below its own value row, row layer; leaves get none.
			if (!node.isLeaf() && node.getLayer() < depth)
				cells[node.getLayer()][p] = new CTHdrCell(node, false);
		}
		return cells;
	}

	public CTRoot getxRoot()
	{
		return xRoot;
	}

	public CTRoot getyRoot()
	{
		return yRoot;
	}

	/** The column header cells, by level and column; null where a cell spans on. */
	public CTHdrCell[][] getxHdr()
	{
		return xHdr;
	}

	/** The row header cells, by level and row; null where a cell spans on. */
	public CTHdrCell[][] getyHdr()
	{
		return yHdr;
	}

	/** The groups of the body by column and row; null where no record falls. */
	public CTGroup[][] getBody()
	{
		return body;
	}

	/** The values of the special aggregate fields by column, row and aggregate; none are computed here. */
	public DbValue[][][] getAggSpecFldValue()
	{
		return aggSpecValues;
	}
}
