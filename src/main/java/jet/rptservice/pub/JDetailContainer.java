/*
 * Builds, at construction, a fixed picture of how a detail report is filtered by one master
 * record, and hands it out through getters. The join and each condition become DbValueComparer
 * objects whose value is read from the master record's cell. The parallel logics array says how
 * each condition links to the next. Parameter values are taken by index from the paired master and
 * detail parameter lists. The data set is the only part set later, by the caller.
 */
package jet.rptservice.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.reportset.DataSet;
import jet.util.DbValueComparer;

/**
 * The link of a detail report to the current record of its master: the join and the conditions
 * on the detail columns (valued from the master record's columns) and the detail parameters that
 * the master record fills in. The values are read from the master record when this is made.
 */
public class JDetailContainer
{
	private MasterDetailInfo masterDetailInfo;
	private DbValueComparer join;
	private Vector condition = new Vector();
	private int[] logics;
	private Map paramValues = new HashMap();
	private DataSet dataSet;

	public JDetailContainer( MasterDetailInfo masterDetailInfo, JRecord record )
	{
		this.masterDetailInfo = masterDetailInfo;
		// The join is built only when both its master and detail columns are named; otherwise
		// getJoin returns null.
		if( masterDetailInfo.getMasterJoin() != null && masterDetailInfo.getDetailJoin() != null )
			join = comparer( masterDetailInfo.getDetailJoin(), masterDetailInfo.getJoinOp(),
				value( record, masterDetailInfo.getMasterJoin() ) );
		Vector masterCols = masterDetailInfo.getMasterCols();
		Vector detailCols = masterDetailInfo.getDetailCols();
		Vector ops = masterDetailInfo.getOps();
		Vector lgs = masterDetailInfo.getLogics();
		// The number of conditions is the shorter of the two column lists; for example, 3 detail
		// and 2 master columns give 2 conditions and a logics array of length 2, and the extra
		// detail column is ignored.
		int n = detailCols == null || masterCols == null ? 0 : Math.min( detailCols.size(), masterCols.size() );
		logics = new int[n];
		for( int i = 0; i < n; i++ )
		{
			// Operators and logics are stored as numeric strings; a missing entry defaults to
			// OP_EQUAL and LOGIC_END. A non-numeric string makes Integer.parseInt throw
			// NumberFormatException out of the constructor.
			int op = ops == null || i >= ops.size() ? MasterDetailInfo.OP_EQUAL
				: Integer.parseInt( ( String )ops.elementAt( i ) );
			condition.addElement( comparer( ( String )detailCols.elementAt( i ), op,
				value( record, ( String )masterCols.elementAt( i ) ) ) );
			logics[i] = lgs == null || i >= lgs.size() ? MasterDetailInfo.LOGIC_END
				: Integer.parseInt( ( String )lgs.elementAt( i ) );
		}
		Vector inMaster = masterDetailInfo.getParaInMaster();
		Vector inDetail = masterDetailInfo.getParaInDetail();
		// Pairs beyond the shorter parameter list are ignored. A master cell that is null, or a
		// null record, puts nothing in the map, so that detail parameter gets no value here.
		for( int i = 0; inMaster != null && inDetail != null && i < inMaster.size() && i < inDetail.size(); i++ )
		{
			DbValue v = value( record, ( String )inMaster.elementAt( i ) );
			if( v != null )
				paramValues.put( inDetail.elementAt( i ), v );
		}
	}

	private static DbValue value( JRecord record, String column )
	{
		// A null record or column name gives a null value without calling getCell.
		return record == null || column == null ? null : record.getCell( column );
	}

	/** The master-detail operator codes, turned into the comparer's. */
	private static DbValueComparer comparer( String column, int op, DbValue value )
	{
		DbValueComparer c = new DbValueComparer();
		c.columnName = column;
		c.value = value;
		// Any code not listed, OP_EQUAL included, maps to EQUALS.
		switch( op )
		{
			case MasterDetailInfo.OP_MORE_THAN:
				c.operator = DbValueComparer.MORE;
				break;
			case MasterDetailInfo.OP_MORE_EQUAL:
				c.operator = DbValueComparer.MORE_EQUALS;
				break;
			case MasterDetailInfo.OP_LESS_THAN:
				c.operator = DbValueComparer.LESS;
				break;
			case MasterDetailInfo.OP_LESS_EQUAL:
				c.operator = DbValueComparer.LESS_EQUALS;
				break;
			case MasterDetailInfo.OP_NOT_EQUAL:
				c.operator = DbValueComparer.NOT_EQUALS;
				break;
			default:
				c.operator = DbValueComparer.EQUALS;
		}
		return c;
	}

	public MasterDetailInfo getMasterDetailInfo()
	{
		return masterDetailInfo;
	}

	/** Null when the link has no join. */
	public DbValueComparer getJoin()
	{
		return join;
	}

	/** The DbValueComparer conditions, in order. */
	public Vector getCondition()
	{
		return condition;
	}

	/** The logic after each condition (MasterDetailInfo.LOGIC_*). */
	public int[] getLogics()
	{
		return logics;
	}

	/** Detail parameter name to the master record's DbValue. */
	public Map getParamValues()
	{
		return paramValues;
	}

	public DataSet getDataSet()
	{
		return dataSet;
	}

	public void setDataSet( DataSet dataSet )
	{
		this.dataSet = dataSet;
	}
}
