/*
 * Captures the master-detail link settings of one report object, either a JetRptField or a
 * JetRptPicture, in a single constructor pass. Each setting is read through a small read helper
 * that casts the object to whichever of the two types it is. Comparison operators and logic
 * connectors are translated as they are read: the single join operator becomes an int code, and
 * the operator and logic lists become Vectors of those codes in string form. After construction
 * the values are read through getters. Only the detail report name, the view name and the parent
 * query name can be changed later, and the constructor never fills the parent query name.
 */
package jet.rptservice.pub;

import com.mirevo.util.JRLog;

import java.util.Vector;

import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.Tools;

public class MasterDetailInfo
{
	/**
	 * Operator codes produced by toOpCode; OP_INVALID_VALUE marks a join operator that was absent.
	 */
	public static final int OP_INVALID_VALUE = -1;
	public static final int OP_MORE_THAN = 0;
	public static final int OP_MORE_EQUAL = 1;
	public static final int OP_LESS_THAN = 2;
	public static final int OP_LESS_EQUAL = 3;
	public static final int OP_NOT_EQUAL = 4;
	public static final int OP_EQUAL = 5;
	
	/**
	 * Logic connector codes, which convertLogics writes into the logics Vector as decimal strings.
	 */
	public static final int LOGIC_INVALID_VALUE = -1;
	public static final int LOGIC_AND = 0;
	public static final int LOGIC_OR = 1;
	public static final int LOGIC_END = 2;
	
	private String parentComponentName = null;
	
	/**
	 * The constructor does not set this; it stays null until setParentQueryDCName is called.
	 */
	private String parentQueryDCName = null;
	
	/**
	 * The three parts that JetRptField.parseRptName splits the detail report location into, taken
	 * from elements 0, 1 and 2 in that order.
	 */
	private String detailRptSetName;
	private String detailRptName;
	private String detailViewName;
	
	private String masterJoin;
	private int joinOp;
	private String detailJoin;
	/**
	 * Lists read straight from the report object. Of these, ops and logics hold code strings, such
	 * as "5" for "=" and "0" for "AND", rather than the raw text.
	 */
	private Vector masterCols;
	private Vector ops;
	private Vector detailCols;
	private Vector logics;
	
	private Vector paraInMaster;
	private Vector paraInDetail;
	
	private Vector targetCompName;
	
	boolean sameEncoding;
	
	/**
	 * Any object that is not a JetRptField is cast to JetRptPicture, so other JetRptObject
	 * subtypes fail with ClassCastException. Every operator or logic conversion failure reaches
	 * the caller as JRScheduleException 220003. This includes the more specific error that
	 * convertLogics raises.
	 */
	public MasterDetailInfo(
			JetRptObject rptObj) throws JRScheduleException
	{
		this.parentComponentName = rptObj.getInstName();
		
		// The array returned by parseRptName must have at least three elements, or the assignments
		// below throw.
		String rptLoc = getRptName(rptObj);
		String[] names = JetRptField.parseRptName(rptLoc);
		this.detailRptSetName = names[0];
		this.detailRptName = names[1];
		this.detailViewName = names[2];
		
		this.masterJoin = readMasterJoin(rptObj);
		
		String op = readJoinOp(rptObj);
		try
		{
			// An absent operator is kept as OP_INVALID_VALUE rather than rejected; only an
			// operator that is present but unknown fails.
			this.joinOp = op == null ? OP_INVALID_VALUE : this.toOpCode(op);
		}
		catch(JRScheduleException e)
		{
			throw new JRScheduleException(220003);
		}
		
		this.detailJoin = readDetailJoin(rptObj);
		
		this.masterCols = readMasterCols(rptObj);
		
		Vector v = readOps(rptObj);
		try
		{
			this.ops = this.convertOps(v);
		}
		catch(JRScheduleException e)
		{
			throw new JRScheduleException(220003);
		}
		
		this.detailCols = readDetailCols(rptObj);
		
		v = readLogics(rptObj);
		try
		{
			this.logics = this.convertLogics(v);
		}
		catch(JRScheduleException e)
		{
			throw new JRScheduleException(220003);
		}
		
		this.paraInMaster = readParaInMaster(rptObj);
		this.paraInDetail = readParaInDetail(rptObj);
		
		this.targetCompName = readTargetCompName(rptObj);
		this.sameEncoding = readSameEncoding(rptObj);
	}
	
	/**
	 * Every read helper has the same shape. It uses the JetRptField property when the object is
	 * one, otherwise casts to JetRptPicture, and then calls get() on the matching property.
	 */
	private String getRptName(JetRptObject rptObj)
	{
		if (rptObj instanceof JetRptField)
		{
			return ((JetRptField) rptObj).detailRpt.get();
		}
		else
		{
			return ((JetRptPicture) rptObj).detailRpt.get();
		}
	}
	
	private String readMasterJoin(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).masterJoin.get()
			: ((JetRptPicture) rptObj).masterJoin.get();
	}
	
	private String readJoinOp(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).joinOp.get()
			: ((JetRptPicture) rptObj).joinOp.get();
	}
	
	private String readDetailJoin(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).detailJoin.get()
			: ((JetRptPicture) rptObj).detailJoin.get();
	}
	
	private Vector readMasterCols(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).masterCols.get()
			: ((JetRptPicture) rptObj).masterCols.get();
	}
	
	private Vector readOps(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).ops.get()
			: ((JetRptPicture) rptObj).ops.get();
	}
	
	private Vector readDetailCols(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).detailCols.get()
			: ((JetRptPicture) rptObj).detailCols.get();
	}
	
	private Vector readLogics(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).logics.get()
			: ((JetRptPicture) rptObj).logics.get();
	}
	
	/**
	 * Reads the property detailTargetCompInst, which getTargetCompName exposes.
	 */
	private Vector readTargetCompName(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).detailTargetCompInst.get()
			: ((JetRptPicture) rptObj).detailTargetCompInst.get();
	}
	
	private boolean readSameEncoding(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).sameEnc.get()
			: ((JetRptPicture) rptObj).sameEnc.get();
	}
	
	/**
	 * Reads the property paraValInMaster, which getParaInMaster exposes.
	 */
	private Vector readParaInMaster(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).paraValInMaster.get()
			: ((JetRptPicture) rptObj).paraValInMaster.get();
	}
	
	private Vector readParaInDetail(JetRptObject rptObj)
	{
		return rptObj instanceof JetRptField
			? ((JetRptField) rptObj).paraInDetail.get()
			: ((JetRptPicture) rptObj).paraInDetail.get();
	}
	
	/**
	 * Maps an operator string to the code of the mirrored comparison. ">=" gives OP_LESS_EQUAL
	 * (3), ">" gives OP_LESS_THAN (2), "<=" gives OP_MORE_EQUAL (1) and "<" gives OP_MORE_THAN
	 * (0), while "<>" and "=" keep their meaning. Matching is exact and case-sensitive, so
	 * surrounding spaces make an operator unknown. An unknown operator is logged and raised as a
	 * JRScheduleException without a code.
	 */
	private int toOpCode(String op) throws JRScheduleException
	{
		int opCode = OP_INVALID_VALUE;
		
		if (op.equals(">="))
		{
			opCode = OP_LESS_EQUAL;
		}
		else if (op.equals(">"))
		{
			opCode = OP_LESS_THAN;
		}
		else if (op.equals("<="))
		{
			opCode = OP_MORE_EQUAL;
		}
		else if (op.equals("<"))
		{
			opCode = OP_MORE_THAN;
		}
		else if (op.equals("<>"))
		{
			opCode = OP_NOT_EQUAL;
		}
		else if (op.equals("="))
		{
			opCode = OP_EQUAL;
		}
		else
		{
			JRLog.error(1, "trace master detail op: " + op);
			
			throw new JRScheduleException();
		}
		
		return opCode;
	}
	
	/**
	 * Returns the toOpCode result as decimal text, e.g. ">" becomes "2", which is the form stored
	 * in the ops Vector.
	 */
	private String toOpCodeString(String op) throws JRScheduleException
	{
		return String.valueOf(this.toOpCode(op));
	}
	
	/**
	 * A null list stays null. Otherwise a new Vector of code strings is built in the same order,
	 * and building stops at the first unknown operator.
	 */
	private Vector convertOps(Vector ops) throws JRScheduleException
	{
		if (ops == null)
		{
			return null;
		}
		
		Vector opCodes = new Vector();
		
		for (int i = 0; i < ops.size(); i++)
		{
			opCodes.addElement(this.toOpCodeString((String) ops.elementAt(i)));
		}
		
		return opCodes;
	}
	
	/**
	 * Matching ignores case, so "and", "Or" and "END" are all accepted. An unrecognised entry
	 * raises JRScheduleException 220017 carrying the entry text, which the constructor then
	 * rewraps. A null list stays null.
	 */
	private Vector convertLogics(Vector logics) throws JRScheduleException
	{
		if (logics == null)
		{
			return null;
		}
		
		Vector logicCodes = new Vector();
		
		for (int i = 0; i < logics.size(); i++)
		{
			String logic = (String) logics.elementAt(i);
			
			String logicCode = String.valueOf(LOGIC_INVALID_VALUE);
			
			if (logic.equalsIgnoreCase("AND"))
			{
				logicCode = String.valueOf(LOGIC_AND);
			}
			else if (logic.equalsIgnoreCase("OR"))
			{
				logicCode = String.valueOf(LOGIC_OR);
			}
			else if (logic.equalsIgnoreCase("END"))
			{
				logicCode = String.valueOf(LOGIC_END);
			}
			else
			{
				throw new JRScheduleException(220017, new String[]{logic}, null);
			}
			
			logicCodes.addElement(logicCode);
		}
		
		return logicCodes;
	}
	
	public String getParentComponentName()
	{
		return this.parentComponentName;
	}
	
	public String getDetailRptSetName()
	{
		return this.detailRptSetName;
	}
	
	public void setDetailRptName(String rptName)
	{
		this.detailRptName = rptName;
	}
	
	public String getDetailRptName()
	{
		return this.detailRptName;
	}
	
	public void setDetailViewName(String viewName)
	{
		this.detailViewName = viewName;
	}
	
	public String getDetailViewName()
	{
		return this.detailViewName;
	}
	
	public String getMasterJoin()
	{
		return this.masterJoin;
	}
	
	public int getJoinOp()
	{
		return this.joinOp;
	}
	
	public String getDetailJoin()
	{
		return this.detailJoin;
	}
	
	public Vector getMasterCols()
	{
		return this.masterCols;
	}
	
	public Vector getOps()
	{
		return this.ops;
	}
	
	public Vector getDetailCols()
	{
		return this.detailCols;
	}
	
	public Vector getLogics()
	{
		return this.logics;
	}
	
	public Vector getParaInMaster()
	{
		return this.paraInMaster;
	}
	
	public Vector getParaInDetail()
	{
		return this.paraInDetail;
	}
	
	public Vector getTargetCompName()
	{
		return this.targetCompName;
	}
	
	public boolean isSameEncoding()
	{
		return this.sameEncoding;
	}
	
	public void setParentQueryDCName(String queryDCName)
	{
		this.parentQueryDCName = queryDCName;
	}
	
	public String getParentQueryDCName()
	{
		return this.parentQueryDCName;
	}
	
	/**
	 * Used as debug text; Vectors are rendered through Tools.toString.
	 */
	public String toString()
	{
		return "parentComponentName: " + this.parentComponentName
			+ "parentQueryDCName: " + this.parentQueryDCName
			+ "rptSetName: " + this.detailRptSetName
			+ "rptName: " + this.detailRptName
			+ "viewName: " + this.detailViewName
			+ "masterJoin: " + this.masterJoin
			+ "joinOp: " + this.joinOp
			+ "detailJoin: " + this.detailJoin
			+ "masterCols: " + Tools.toString(this.masterCols)
			+ "ops: " + Tools.toString(this.ops)
			+ "detailCols: " + Tools.toString(this.detailCols)
			+ "logics: " + Tools.toString(this.logics)
			+ "paraInMaster: " + Tools.toString(this.paraInMaster)
			+ "paraInDetail: " + Tools.toString(this.paraInDetail)
			+ "targetComponentName: " + Tools.toString(this.targetCompName)
			+ "sameEncoding: " + this.sameEncoding;
	}
}
