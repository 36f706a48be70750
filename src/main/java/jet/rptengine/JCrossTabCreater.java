/*
 * The crosstab template's children are read once, at construction, into header levels for each
 * axis and into aggregate fields, each sorted by its index. A CTCrossTab cube is made when
 * gathering starts. How it finds header values depends on where the data comes from: relational
 * records, where the first record gives each field's cell index, or an OLAP cube cursor, whose
 * members and measures are walked level by level. finishFetchRecords must run before the result is
 * built, and createLayoutMachine calls it when the caller has not.
 */
package jet.rptengine;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.IntStream;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetContainable;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.datastream.JRObjectResult;
import jet.exception.UserException;
import jet.formula.AggDesc;
import jet.formula.Aggregation;
import jet.crosstab.CTAggDef;
import jet.crosstab.CTCrossTab;
import jet.crosstab.CTCrossTabDef;
import jet.crosstab.CTGroup;
import jet.crosstab.CTHdrDef;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptSection;
import jet.rptservice.engine.infocenter.MDimensionDesc;
import jet.util.DbRecordable;
import jet.util.DbValueable;

/**
 * Gathers the data of one crosstab and makes its result. The records are fed one by one between
 * prepareFetchRecords and finishFetchRecords: each goes into the column and row header trees by
 * the values of the crosstab's header fields, and its aggregate fields into every group (cell and
 * totals) it belongs to. The result is a JDSCrossTab laid out from that data; it serves as the
 * layout machine that cuts the crosstab into parts.
 */
public class JCrossTabCreater implements CTCrossTabDef
{
	private JetRptCTCrossTab crossTab;
	private JReportEngine engine;
	private JRecordModel recordModel;
	/**
	 * Set when the cursor has no record, or from outside. New records are then ignored and the
	 * result is marked empty.
	 */
	private boolean emptyCrosstab = false;
	private CTCrossTab cube;
	/**
	 * Makes cube.finish run once per gathering; prepareFetchRecords clears it.
	 */
	private boolean finished = false;
	private CTHdrDef[] colDefs;
	private CTHdrDef[] rowDefs;
	private JetRptCTAggInfo[] aggDefs;

	/**
	 * Aggregate fields are ordered the same way as header levels, so aggregate k lines up with
	 * measure k and value k in the cube.
	 */
	public JCrossTabCreater(JetRptCTCrossTab crossTab)
	{
		this.crossTab = crossTab;
		colDefs = headerDefs(true);
		rowDefs = headerDefs(false);
		Vector aggs = new Vector();
		Vector children = crossTab.getChildren();
		for (int i = 0; i < children.size(); i++)
			if (children.elementAt(i) instanceof JetRptCTAggInfo)
				insertByIndex(aggs, children.elementAt(i), ((JetRptCTAggInfo)children.elementAt(i)).getIndex());
		aggDefs = (JetRptCTAggInfo[])aggs.toArray(new JetRptCTAggInfo[aggs.size()]);
	}

	/** The header fields of an axis, by depth. */
	private CTHdrDef[] headerDefs(boolean isX)
	{
		Vector defs = new Vector();
		Vector children = crossTab.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			// bNIsXHeader picks the column axis; the other header fields are row levels.
			if (o instanceof JetRptCTHdDBField && ((JetRptCTHdDBField)o).bNIsXHeader == isX)
				insertByIndex(defs, o, ((JetRptCTHdDBField)o).getIndex());
		}
		return (CTHdrDef[])defs.toArray(new CTHdrDef[defs.size()]);
	}

	/**
	 * Insertion from the back keeps the vector ordered by index and keeps arrival order among
	 * equal indexes. Example: with indexes 0 and 2 present, inserting 1 starts at 2, moves to 1
	 * since 1 < 2, and stops since 1 < 0 fails, giving 0, 1, 2.
	 */
	private static void insertByIndex(Vector v, Object o, int index)
	{
		int at = v.size();
		while (at > 0 && index < indexOf(v.elementAt(at - 1)))
			at--;
		v.insertElementAt(o, at);
	}

	private static int indexOf(Object o)
	{
		return o instanceof JetRptCTHdDBField ? ((JetRptCTHdDBField)o).getIndex() : ((CTAggDef)o).getIndex();
	}

	public CTHdrDef[] getColDefs()
	{
		return colDefs;
	}

	public CTHdrDef[] getRowDefs()
	{
		return rowDefs;
	}

	public CTAggDef[] getAggDefs()
	{
		return aggDefs;
	}

	public Object getXTotalDesc()
	{
		return colDefs.length > 0 ? colDefs[0].getTotalDesc() : null;
	}

	public Object getYTotalDesc()
	{
		return rowDefs.length > 0 ? rowDefs[0].getTotalDesc() : null;
	}

	public void setEmptyCrosstab(boolean empty)
	{
		emptyCrosstab = empty;
	}

	public void setRecordModel(JRecordModel recordModel)
	{
		this.recordModel = recordModel;
	}

	public void setEngine(JReportEngine engine)
	{
		this.engine = engine;
	}

	/** The branch of the parallel buffer the crosstab's section reads; -1 outside a section. */
	public int getSectionBranch()
	{
		// The loop stops at the first parent that is not a JetObject, before the next step would
		// cast it.
		for (JetContainable p = crossTab.getParent(); p != null; p = ((jet.controls.JetObject)p).getParent()) {
			if (p instanceof JetRptSection)
				return ((JetRptSection)p).getBranchIdx();
			if (!(p instanceof jet.controls.JetObject))
				break;
		}
		return -1;
	}

	/** Starts gathering without a record: the crosstab gets no data until one comes. */
	public void prepareFetchRecords()
	{
		cube = newCube(null);
		finished = false;
	}

	/** Starts gathering; the first record tells where the header and aggregate fields are. */
	public void prepareFetchRecords(JRecord first)
	{
		cube = newCube(first);
		finished = false;
	}

	private CTCrossTab newCube(JRecord record)
	{
		return newCube(columns(colDefs, record, false), columns(colDefs, record, true), columns(rowDefs, record, false),
			columns(rowDefs, record, true));
	}

	private CTCrossTab newCube(int[] xIndex, int[] xSort, int[] yIndex, int[] ySort)
	{
		Aggregation[] aggregations = new Aggregation[aggDefs.length];
		int[] widths = new int[aggDefs.length];
		for (int k = 0; k < aggDefs.length; k++) {
			// A function name that maps to no code falls back to code 0.
			int code = AggDesc.mapStringToCode(aggDefs[k].getFunction(null));
			aggregations[k] = new Aggregation(new AggDesc(code < 0 ? 0 : code, aggDefs[k].getRelativeField(null), null, null));
			// Every aggregate column starts one inch wide, in layout units.
			widths[k] = Unit.convertInchToUnit(1.0);
		}
		return new CTCrossTab(this, crossTab.bNColumnTotalOnLeft, crossTab.bNRowTotalOnTop, xIndex, xSort, yIndex, ySort,
			aggregations, widths);
	}

	private static int[] columns(CTHdrDef[] defs, JRecord record, boolean sort)
	{
		int[] idx = new int[defs.length];
		for (int i = 0; i < defs.length; i++) {
			JetRptCTHdDBField f = (JetRptCTHdDBField)defs[i];
			String name = sort ? f.getSortFldName() : f.getFldName();
			// Names are looked up upper-cased first; an empty name or no record gives -1.
			idx[i] = record == null || name == null || name.length() == 0 ? -1 : record.indexOfCell(name.toUpperCase());
			// Only a group field, not a sort field, is tried again with its name as written.
			if (!sort && idx[i] < 0 && record != null)
				idx[i] = record.indexOfCell(name);
		}
		return idx;
	}

	/** Adds a record to the crosstab's data. */
	public void fetchNewRecord(final JRecord record)
	{
		if (emptyCrosstab)
			return;
		// Without a prepare call, the first record fed starts the gathering and supplies the cell
		// indexes.
		if (cube == null)
			prepareFetchRecords(record);
		DbValue[] measures = new DbValue[aggDefs.length];
		for (int k = 0; k < aggDefs.length; k++) {
			String field = aggDefs[k].getRelativeField(null);
			// Measures are looked up by the upper-cased field name; an aggregate without a field
			// gets null.
			measures[k] = field == null || field.length() == 0 ? null : record.getCell(field.toUpperCase());
		}
		// The cube reads header values through this adapter, by the cell indexes found from the
		// first record.
		cube.addRecord(new DbRecordable() {
			public DbValueable getValue(int index)
			{
				return record.getValue(index);
			}
		}, measures);
	}

	/**
	 * Walks the members of the cube cursor's dimensions (the column levels on its first edge, the
	 * row levels on its second) and feeds the crosstab, for each combination of members that has
	 * records, the members as its header values and the values there of its measures (those of
	 * its cube view, in the order of its aggregate fields). Then each group, a total too, takes
	 * the values of the measures over its own members from the cube.
	 */
	public void fetchDataFromCube(CubeCursor cursor) throws UserException, DSException
	{
		if (cube == null)
			prepareFetchRecords();
		// An empty cursor marks the crosstab empty and returns before any walk, leaving the cube's
		// data as it was.
		if (cursor.isNoRecord()) {
			emptyCrosstab = true;
			return;
		}
		// Column levels come first, in order from the first edge, and row levels follow from the
		// second. Example: two column levels and one row level give dims 0 and 1 from edge 0 and
		// dim 2 from edge 1.
		DimensionCursor[] dims = new DimensionCursor[colDefs.length + rowDefs.length];
		Map[] members = new Map[dims.length];
		for (int i = 0; i < dims.length; i++) {
			boolean x = i < colDefs.length;
			dims[i] = (DimensionCursor)((EdgeCursor)cursor.getOrdinateEdge().get(x ? 0 : 1)).getDimensionCursor()
				.get(x ? i : i - colDefs.length);
			members[i] = new HashMap();
		}
		// The cube is made again so that header values are read by position from the walk's key
		// array. In that example x reads positions 0 and 1 and y reads position 2; the sort
		// indexes are all -1, as no record is given.
		cube = newCube(IntStream.range(0, colDefs.length).toArray(), columns(colDefs, null, true),
			IntStream.range(colDefs.length, dims.length).toArray(), columns(rowDefs, null, true));
		// The engine must be set before this call. The measures of the container's cube view are
		// matched to aggregates by position.
		List measures = engine.getContainerInfo(crossTab.getInstName()).getCubeViewInfo().getMDimDescs();
		walk(cursor, dims, 0, new DbValue[dims.length], members, measures);
		finishFetchRecords();
		CTGroup[][] body = cube.getBody();
		for (int i = 0; i < body.length; i++)
			for (int j = 0; j < body[i].length; j++) {
				if (body[i][j] == null)
					continue;
				// Each cell, totals included, moves the cursors to its own members, and its
				// gathered value is replaced by the value the cursor gives there.
				moveTo(dims, body[i][j].xnode().getKeys(), 0, colDefs.length, members);
				moveTo(dims, body[i][j].ynode().getKeys(), colDefs.length, rowDefs.length, members);
				for (int k = 0; k < aggDefs.length && k < measures.size(); k++) {
					Object v = cursor.getValue(((MDimensionDesc)measures.get(k)).getMdimensionName());
					// Only aggregate values held as DbValue are replaced; a null cube value sets a
					// null value.
					if (body[i][j].valAt(k) instanceof DbValue)
						((DbValue)body[i][j].valAt(k)).setValue(v == null ? null : v.toString());
				}
			}
	}

	/** Walks the members of dimension d and those after it; at the end feeds the combination. */
	private void walk(CubeCursor cursor, DimensionCursor[] dims, int d, final DbValue[] keys, Map[] members,
		List measures) throws DSException
	{
		if (d < dims.length) {
			// The update part of the loop recurses, so a member is recorded and its key set before
			// the deeper levels are walked under it.
			for (dims[d].beforeFirst(); dims[d].next(); walk(cursor, dims, d + 1, keys, members, measures)) {
				keys[d] = value(dims[d].getMember());
				// Members are kept by the text of their value, so two members of a level with the
				// same text share one entry and the later one is kept.
				members[d].put(keys[d].toString(), dims[d].getMember());
			}
			return;
		}
		DbValue[] values = new DbValue[aggDefs.length];
		boolean any = false;
		for (int k = 0; k < values.length && k < measures.size(); k++) {
			Object v = cursor.getValue(((MDimensionDesc)measures.get(k)).getMdimensionName());
			values[k] = v == null ? null : value(v);
			any |= v != null;
		}
		// A combination with no non-null measure is not fed to the cube.
		if (any)
			cube.addRecord(new DbRecordable() {
				public DbValueable getValue(int index)
				{
					return keys[index];
				}
			}, values);
	}

	/** Puts the cursors of the levels from the first given on the members of the keys, those below on none. */
	private static void moveTo(DimensionCursor[] dims, DbValueable[] keys, int first, int levels, Map[] members)
		throws DSException
	{
		for (int l = first; l < first + levels; l++) {
			// A group with fewer keys than levels, such as a total, leaves the deeper levels on no
			// member: their cursors stay before the first member.
			Object member = l - first < keys.length ? members[l].get(keys[l - first].toString()) : null;
			dims[l].beforeFirst();
			// Advances until the member matches; an unmatched member runs the cursor past the end.
			while (member != null && dims[l].next() && !member.equals(dims[l].getMember()))
				;
		}
	}

	private static final DbColDesc NUMBER = new DbColDesc(null, java.sql.Types.DECIMAL, 0, 0,
		java.sql.DatabaseMetaData.columnNullableUnknown);

	/** A member or measure value of the cube: a number as a decimal, else as text. */
	private static DbValue value(Object o)
	{
		// A null value gets the character description and null content.
		DbValue v = DbValue.makeDbValue(o instanceof Number ? NUMBER : DbValue.CHAR_DESC);
		v.setValue(o == null ? null : o.toString());
		return v;
	}

	/** Ends gathering: the headers and body are laid out from the records fed. */
	public void finishFetchRecords()
	{
		if (cube == null)
			prepareFetchRecords();
		// After this, further calls do nothing until a new gathering starts.
		if (!finished)
			cube.finish();
		finished = true;
	}

	/** The whole crosstab as one result, as wide as its template. */
	public JRObjectResult createJRObjectResult(JReportEngine engine, JetRptCTCrossTab crossTab, JRecord record)
		throws UserException
	{
		return createLayoutMachine(engine, crossTab, record, crossTab.iNWidth, Integer.MAX_VALUE / 2, false, false, false);
	}

	/**
	 * The crosstab's result laid out from the data for the width and height given; its first
	 * column block is built. With needNewSpace set it tells (isNeedNewSpace) when its rows do not
	 * fit in the height.
	 */
	public JDSCrossTab createLayoutMachine(JReportEngine engine, JetRptCTCrossTab crossTab, JRecord record, int width,
		int height, boolean dhtml, boolean logicMode, boolean needNewSpace) throws UserException
	{
		if (!finished)
			finishFetchRecords();
		JReportEngine e = this.engine != null ? this.engine : engine;
		// The recycler picks the result class by the template's object type, which must give a
		// JDSCrossTab.
		JDSCrossTab ct = (JDSCrossTab)e.getRecycler().recycleADSObject(crossTab.getObjectType());
		ct.init(e, cube, this);
		ct.initTemplate(crossTab);
		ct.initUseableWidth(width);
		ct.setUseableHeight(height);
		ct.setDhtml(dhtml);
		ct.setLogicMode(logicMode);
		ct.setNeedNewSpace(needNewSpace);
		ct.setEmpty(emptyCrosstab);
		// Every setting is made on the result before layoutCells lays out the cells from the
		// record.
		ct.layoutCells(record);
		return ct;
	}
}
