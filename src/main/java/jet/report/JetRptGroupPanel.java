package jet.report;

import java.awt.Color;
import java.awt.Image;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.Record;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.groupengine.GroupModel;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.PropertyMapTable;
import jet.ie.WriterTool;
import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFuncImpl.SpecialFunctionFactory;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.HashVector;
import jet.util.Propertiable;

public class JetRptGroupPanel extends JetRptBreakContainer implements DSTemplatible
{
	/**
	 * Object type code returned by getObjectType; nothing in the class changes it.
	 */
	private int objectType=44;

	/**
	 * Group type codes; iNGroupType starts at NORMAL.
	 */
	public static final int NORMAL=0;
	public static final int ADVANCEDSORT=1;
	public static final int SPECIFIEDORDER=2;

	/**
	 * Selection modes held by the selectType property, which initProperties sets to
	 * SELECTE_TYPE_All; the values are not in declaration order, since NONE is 4.
	 */
	public static final int SELECTE_TYPE_All = 0;
	public static final int SELECTE_TYPE_NONE = 4;
	public static final int SELECTE_TYPE_TOP_N = 1;
	public static final int SELECTE_TYPE_BOTTOM_N = 2;
	public static final int SELECTE_TYPE_SELECT = 3;

	/**
	 * Set and read only through setTemplateIndex and getTemplateIndex; being transient, Java
	 * serialization does not keep it.
	 */
	private transient int templateIndex = 0; //模版索引

	/**
	 * Property objects created in initProperties, each registered on this panel under the name
	 * passed to its constructor.
	 */
	public JetVector sortBy;
	public JetVector sortOrder;
	public JetVector branch;
	public JetVector specNames;
	public JetVector specOperators;
	public JetVector specOprands;
	public JetVector specOpNum;
	public JetBoolean begin;
	public JetBoolean end;


	/**
	 * Group property objects created only by initGroupProperties, which runs from setEditable;
	 * until then each is null.
	 */
	public JetNumber groupType;
	public JetString groupBy;
	public JetString groupOrder;
	public JetNumber specFunc;
	public JetBoolean needTopN;
	public JetNumber topN;
	public JetBoolean keepOthers;
	public JetString othersName;
	public JetString grant;
	public JetBoolean cascade;
	public JetBoolean keepGroupTogether;
	public JetBoolean repeatWhileGF;
	public JetString groupMask;
	public JetBoolean haveUnderline;

	/**
	 * Primitive values of the group properties, filled by toPrimitive, setInt or setPrimUnit and
	 * read by the runtime getters and writePrim; the defaults match those given to the property
	 * objects in initGroupProperties.
	 */
	public int iNTopN = -1 ;
	public int iNGroupType = NORMAL ;
	public int iNSpecialFunc;
	public String sNGroupBy = "";
	public String sNGroupOrder = "";
	public String sNOthersName = "Others";
	public String sNGrant = "";
	public String sNGroupMask = "";

	/**
	 * Names of the objects that supply each property when it is bound to another object; after
	 * toPrimitive, null means unbound.
	 */
	public String cFGroupType;
	public String cFSpecialFunc;
	public String cFGroupBy;
	public String cFGroupOrder;
	public String cFOthersName;
	public String cFGrant;
	public String cFGroupMask;
	public String cFNeedTopN;
	public String cFKeepOthers;
	public String cFCascade;
	public String cFKeepGroupTogether;
	public String cFRepeatWhileGF;
	public String cFUnderline;

	public String cFTopN;




	/**
	 * Boolean property values; of these, only Cascade defaults to true.
	 */
	public boolean bNNeedTopN = false;
	public boolean bNKeepOthers = false;
	public boolean bNCascade = true;
	public boolean bNKeepGroupTogether = false;
	public boolean bNRepeatWhileGF = false;
	public boolean bNUnderline = false;

	/**
	 * Flags telling whether each property is supplied by another object; when one is true, the
	 * matching getter reads the value named by the cF field from the JRObjectResult instead of the
	 * stored value.
	 */
	public boolean bFGroupType = false;
	public boolean bFSpecialFunc = false;
	public boolean bFGroupBy = false;
	public boolean bFGroupOrder = false;
	public boolean bFOthersName = false;
	public boolean bFGrant = false;
	public boolean bFGroupMask = false;
	public boolean bFNeedTopN = false;
	public boolean bFKeepOthers = false;
	public boolean bFCascade = false;
	public boolean bFKeepGroupTogether = false;
	public boolean bFRepeatWhileGF = false;
	public boolean bFUnderline = false;
	public boolean bFTopN;

	/**
	 * Per-instance marker, so getPrimProp refills the shared table at most once for each object.
	 */
	private boolean primPropsAdded = false;
	/**
	 * Maps each primitive property name to its numeric id; the switches in toPrimitive, setInt,
	 * setPrimUnit and setChangeBy branch on these ids. Static, so every instance shares it.
	 */
	private static Hashtable primPropIds = new Hashtable();

	/**
	 * Adds 14 entries when the class loads, the same count the constructor adds to primProSize.
	 */
	static
	{
		primPropIds.put("GroupType",new Integer(157));
		primPropIds.put("GroupBy",new Integer(159));
		primPropIds.put("GroupOrder",new Integer(160));
		primPropIds.put("SpecialFunc",new Integer(161));
		primPropIds.put("NeedTopN",new Integer(162));
		primPropIds.put("KeepOthers",new Integer(163));
		primPropIds.put("OthersName",new Integer(158));
		primPropIds.put("Grant",new Integer(164));
		primPropIds.put("Cascade",new Integer(165));
		primPropIds.put("KeepGroupTogether",new Integer(166));
		primPropIds.put("RepeatWhileGF",new Integer(167));
		primPropIds.put("GroupMask",new Integer(168));
		primPropIds.put("Underline",new Integer(169));

		primPropIds.put("TopN",new Integer(156));
	}

	/**
	 * Only the general property set is built here; group properties wait for setEditable.
	 */
	public JetRptGroupPanel()
	{
		super();
		initProperties();
		primProSize += 14; // 14个primitive属性

		// The group order starts as the string for order code 0, and the special function as -1,
		// the value afterInit treats as nothing to convert.
		sNGroupOrder = GroupModel.getStringForOrder( 0 );
		iNSpecialFunc = -1;

	}

	/**
	 * Returns the superclass name and also stores it in the Name_ property, so the property
	 * matches the name each time the name is read.
	 */
	public String getInstName()
	{
		String instName = super.getInstName();
		this.instName.set(instName);
		return instName;
	}

	/**
	 * True when GroupBy is supplied by another object, as recorded by toPrimitive or setChangeBy.
	 */
	public boolean getGroupByChBy()
	{
		return bFGroupBy;
	}

	/**
	 * Puts the same 14 mappings the static block adds, then returns a clone, so callers can change
	 * the returned table without touching the shared one.
	 */
	public Hashtable getPrimProp()
	{
		if(!primPropsAdded)
		{
			primPropsAdded = true;
			primPropIds.put("GroupType",new Integer(157));
			primPropIds.put("GroupBy",new Integer(159));
			primPropIds.put("GroupOrder",new Integer(160));
			primPropIds.put("SpecialFunc",new Integer(161));
			primPropIds.put("NeedTopN",new Integer(162));
			primPropIds.put("KeepOthers",new Integer(163));
			primPropIds.put("OthersName",new Integer(158));
			primPropIds.put("Grant",new Integer(164));
			primPropIds.put("Cascade",new Integer(165));
			primPropIds.put("KeepGroupTogether",new Integer(166));
			primPropIds.put("RepeatWhileGF",new Integer(167));
			primPropIds.put("GroupMask",new Integer(168));
			primPropIds.put("Underline",new Integer(169));

			primPropIds.put("TopN",new Integer(156));
		}
		return (Hashtable) primPropIds.clone();
	}

	/**
	 * The superclass step runs first, then the group property objects are built; toPrimitive has
	 * nothing to copy before this call.
	 */
	public void setEditable()
	{
		super.setEditable();
		initGroupProperties();
	}



	/**
	 * *************************************************
	 * 将Geom的属性变为primitive变量
	 */
	public void toPrimitive(String key)
	{
		// haveUnderline is the last object initGroupProperties creates, so null means setEditable
		// has not run and the property objects cannot be read.
		if( haveUnderline == null )
		{
			return ;
		}
		Integer iKey = null ;
		String changeName = null;
		int type = 0 ;
		// Unknown names are ignored; type keeps the id for the addPrimByF call after the switch.
		iKey = (Integer)primPropIds.get(key);
		if( iKey == null )
			return ;
		else
			type = iKey.intValue();
		// Each case copies the property's value and the name of the object that changes it, with
		// the flag true exactly when that name is non-null. For example, key GroupOrder bound to
		// an object named A sets sNGroupOrder, cFGroupOrder = A and bFGroupOrder = true, and A
		// then goes to addPrimByF with id 160.
		switch (((Integer)primPropIds.get(key)).intValue())
		{
		case 157:
			iNGroupType = groupType.get();
			cFGroupType = (String)groupType.getChangeByObject();
			bFGroupType = cFGroupType!=null;
			if(bFGroupType)
				changeName = cFGroupType;
			break;
		case 159:
			sNGroupBy = groupBy.get();
			cFGroupBy = (String)groupBy.getChangeByObject();
			bFGroupBy = cFGroupBy!=null;
			if(bFGroupBy)
			{
				changeName = cFGroupBy;
			}
			// The group-by column itself goes to addPrimByF under id 159 whether or not the
			// property is bound; when it is bound, the change-by name follows after the switch
			// too.
			addPrimByF( sNGroupBy , 159 );
			break;
		case 160:
			sNGroupOrder = groupOrder.get();
			cFGroupOrder = (String)groupOrder.getChangeByObject();
			bFGroupOrder = cFGroupOrder!=null;
			if(bFGroupOrder)
			{
				changeName = cFGroupOrder;
			}
			break;
		case 161:
			iNSpecialFunc = specFunc.get();
			cFSpecialFunc = (String)specFunc.getChangeByObject();
			bFSpecialFunc = cFSpecialFunc!=null;
			if(bFSpecialFunc)
				changeName = cFSpecialFunc;
			break;
		case 162:
			bNNeedTopN = needTopN.get();
			cFNeedTopN = (String)needTopN.getChangeByObject();
			bFNeedTopN = cFNeedTopN!=null;
			if(bFNeedTopN)
				changeName = cFNeedTopN;
			break;
		case 163:
			bNKeepOthers = keepOthers.get();
			cFKeepOthers = (String)keepOthers.getChangeByObject();
			bFKeepOthers = cFKeepOthers!=null;
			if(bFKeepOthers)
				changeName = cFKeepOthers;
			break;
		case 158:
			sNOthersName = othersName.get();
			cFOthersName = (String)othersName.getChangeByObject();
			bFOthersName =cFOthersName!=null;
			if(bFOthersName)
				changeName = cFOthersName;
			break;
		case 164:
			sNGrant =grant.get();
			cFGrant = (String)grant.getChangeByObject();
			bFGrant =cFGrant!=null;
			if(bFGrant)
				changeName = cFGrant;
			break;
		case 165:
			bNCascade=cascade.get();
			cFCascade=(String)cascade.getChangeByObject();
			bFCascade = cFCascade!=null;
			if(bFCascade)
				changeName = cFCascade;
			break;
		case 166:
			bNKeepGroupTogether=keepGroupTogether.get();
			cFKeepGroupTogether = (String)keepGroupTogether.getChangeByObject();
			bFKeepGroupTogether=cFKeepGroupTogether!=null;
			if(bFKeepGroupTogether)
				changeName=cFKeepGroupTogether;
			break;
		case 167:
			bNRepeatWhileGF=repeatWhileGF.get();
			cFRepeatWhileGF = (String)repeatWhileGF.getChangeByObject();
			bFRepeatWhileGF = cFRepeatWhileGF!=null;
			if(bFRepeatWhileGF)
				changeName=cFRepeatWhileGF;
			break;
		case 168:
			sNGroupMask = groupMask.get();
			cFGroupMask = (String)groupMask.getChangeByObject();
			bFGroupMask = cFGroupMask!=null;
			if(bFGroupMask)
				changeName=cFGroupMask;
			break;
		case 169:
			bNUnderline = haveUnderline.get();
			cFUnderline = (String)haveUnderline.getChangeByObject();
			bFUnderline = cFUnderline!=null;
			if(bFUnderline)
				changeName=cFUnderline;
			break;
		// TopN takes its flag from canChangeByOthers and its name from getChangeByObjectName, not
		// from a null test, so here the flag and the name are set independently.
		case 156:
			iNTopN=topN.get();
			bFTopN = topN.canChangeByOthers();
			cFTopN = topN.getChangeByObjectName();
			if(bFTopN)
				changeName = cFTopN;
			break;
		default:
			break;
		}
		// Only properties bound to another object reach addPrimByF here.
		if(changeName != null)
			addPrimByF( changeName , type );
	}

	/**
	 * 检验是否有流程关系
	 * 即看并行数据窗的branch是否不相同或有null值
	 * @return boolean
	 */
	public boolean hasParallelNodes()
	{
		// Stays false when fewer than two parallel sections are among the siblings.
		boolean bRet = false;

		String previousBranch = null;

		// parent is iterated as the list of sibling sections; a report panel uses the children of
		// nextBreakContainer instead.
		Vector succs = parent; // succs == children of the parent
		if( this instanceof JetRptReportPanel )
		{
			succs = nextBreakContainer().getChildren();
		}
		int size = succs.size();
		// Each parallel detail or group section's branch is compared with the first non-null
		// branch met, since previousBranch is not replaced once set. Branches A, A, B give true on
		// reaching B; A, A give false. A null branch before any non-null one is passed over, but
		// one after counts as different.
		for( int i = 0; i < size; i++ )
		{
			Object succ = succs.elementAt( i );
			String thisBranch;
			if( succ instanceof JetRptParallelDetailPanel )
			{
				thisBranch = ((JetRptParallelDetailPanel) succ).branchName.get();
				if( previousBranch == null )
				{
					previousBranch = thisBranch;
				}
				else //兄弟节点的值顺序比较 ( compare every two )
				{
					if( !previousBranch.equals( thisBranch ) )
					{
						bRet = true;
						break;
					}
				}
			}
			else if( succ instanceof JetRptParallelGroupPanel )
			{
				thisBranch = ((JetRptParallelGroupPanel) succ).branchName.get();
				if( previousBranch == null )
				{
					previousBranch = thisBranch;
				}
				else //兄弟节点的值顺序比较 ( compare every two )
				{
					if( !previousBranch.equals( thisBranch ) )
					{
						bRet = true;
						break;
					}
				}
			}

		} //for( int i = ...

		return bRet;

	}


	/**
	 * 取兄弟节点中并行数据窗的流程名称 (take the branch name of Parallel DetailPanel)
	 * @return String
	 */
	public String getParallelDetailName()
	{

		String thisBranch;

		// Returns the branch of the first parallel detail section among the siblings, or an empty
		// string when there is none; later parallel sections are not consulted.
		int size = parent.size(); // succs == children of the parent
		for( int i = 0; i < size; i++ )
		{
			Object succ = parent.elementAt( i );
			if( succ instanceof JetRptParallelDetailPanel )
			{
				thisBranch = ((JetRptParallelDetailPanel) succ).branchName.get();
				return thisBranch;
			}

		} //for
		return "";

	}

	/**
	 * 取默认对象名的"前缀" (get name prefix for default object name)
	 * @return String
	 */
	public String getInstancePrefix()
	{
		return "GroupPanel";
	}

	/**
	 * 取属性面板的"前缀" (get name prefix for propertyDlg)
	 * @return String
	 */
	public String getPrefix()
	{
		return JResource.getMessage( "GroupPanel" );
	}

	/**
	 * A grant counts when it is bound to another object or holds a non-empty string; a null or
	 * empty grant with no binding means no security.
	 */
	public boolean isSecurity()
	{
		return bFGrant || (sNGrant!=null&&sNGrant.length()>0);
	}

	/**
	 * Sets integer and boolean primitives by property name, any nonzero value meaning true for the
	 * booleans; string properties and unknown names are ignored, and check is not read.
	 */
	public void setInt(String keyString,int aValue,int check)
	{
		int fld = 0;
		Integer value = null;
		value = (Integer)primPropIds.get(keyString);
		if( value == null )
		{
			return ;
		}
		switch (value.intValue())
		{
			case 157:
			    iNGroupType = aValue;
				break;
			case 161:
				iNSpecialFunc = aValue;
				break;
			case 162:
				bNNeedTopN = aValue!=0;
				break;
			case 163:
				bNKeepOthers = aValue!=0;
				break;
			case 165:
				bNCascade = aValue != 0;
				break;
			case 166:
				bNKeepGroupTogether = aValue != 0;
				break;
			case 167:
				bNRepeatWhileGF = aValue != 0;
				break;
			case 169:
				bNUnderline = aValue != 0;
				break;
			case 156:
				iNTopN = aValue;
				break;
			default :
				break;
		}
	}

	/**
	 * Sets string primitives by property name. GroupBy is stored upper-cased while addPrimByF gets
	 * the value as passed, and a null value for GroupBy throws NullPointerException from
	 * toUpperCase. Integer, boolean and unknown names are ignored.
	 */
	public void setPrimUnit(String keyString,String aValue)
	{
		int fld = 0;
		Integer value = null;
		value = (Integer) primPropIds.get(keyString);
		if( value == null )
		{
			return ;
		}
		switch (value.intValue())
		{
		case 159:
			sNGroupBy  = aValue.toUpperCase();
			addPrimByF( aValue, 159 );
			break;
		case 160:
			sNGroupOrder = aValue;
			break;
		case 158:
			sNOthersName = aValue;
			break;
		case 164:
			sNGrant = aValue;
		    break;
		case 168:
			sNGroupMask = aValue;
			break;
		default :
			break;
		}

	}

	/**
	 * Marks a property as supplied by the object named str and records that name; unlike
	 * toPrimitive, the flag becomes true even when str is null.
	 */
	public void setChangeBy(String keyString,String str)
	{
		Integer value = null;
		value = (Integer) primPropIds.get(keyString);
		if( value == null )
		{
			 return ;
		}
		int t = value.intValue();

		switch (t)
		{
		case 157:
			bFGroupType = true;
			cFGroupType = str;
			break;
		case 159:
			bFGroupBy  = true;
			cFGroupBy = str;
		    break;
		case 160:
			bFGroupOrder = true;
			cFGroupOrder = str;
		    break;
		case 161:
			bFSpecialFunc = true;
			cFSpecialFunc = str;
		    break;
		case 162:
			bFNeedTopN = true;
			cFNeedTopN = str;
		    break;
		case 163:
			bFKeepOthers = true;
			cFKeepOthers = str;
		    break;
		case 158:
			bFOthersName = true;
			cFOthersName = str;
		    break;
		case 164:
			bFGrant = true;
			cFGrant = str;
			break;

		case 165:
			bFCascade=true;
			cFCascade=str;
			break;
		case 166:
			bFKeepGroupTogether=true;
			cFKeepGroupTogether=str;
			break;
		case 167:
			bFRepeatWhileGF=true;
			cFRepeatWhileGF = str;
			break;
		case 168:
			bFGroupMask=true;
			cFGroupMask=str;
			break;
		case 169:
			bFUnderline=true;
			cFUnderline=str;
			break;
		case 156:
			bFTopN=true;
			cFTopN=str;
			break;
		default :
			break;
		}



		// Every known key, whatever its type, hands the name and its id to addPrimByF; unknown
		// keys have already returned.
		addPrimByF( str , t );

	}

	/**
	 * Writes all 14 primitives in a fixed order, each under a short index code looked up by name
	 * in propertiesHV. A known name reuses its code; a new one takes the next value of iCodeBase,
	 * which is returned so the caller can continue from it. With iCB 100 and an empty table, TopN
	 * gets 100, GroupType 101, on to GroupMask at 113, and 114 is returned; if all 14 are already
	 * registered, iCB comes back unchanged.
	 */
	public short writePrim(short iCB, HashVector propertiesHV, DataOutput pw) throws IOException
	{
		int t;
		short iCodeBase = iCB;
		String sValue = "TopN";
		Short hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			// 未登记的属性分配新的primitive索引
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		// t = 5 is the type argument passed for each of the three integer properties.
		t = 5 ;
		WriterTool.writePrimUnit( hvIndex, this.bFTopN, this.iNTopN, this.cFTopN, pw, t );


		sValue = "GroupType";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		t = 5 ;
		WriterTool.writePrimUnit( hvIndex, this.bFGroupType, this.iNGroupType, this.cFGroupType, pw, t );

		sValue = "SpecialFunc";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		t = 5 ;
		WriterTool.writePrimUnit( hvIndex, this.bFSpecialFunc, this.iNSpecialFunc, this.cFSpecialFunc, pw, t );

		sValue = "NeedTopN";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		// Booleans go through writePrimBool with their flag, value and change-by name.
		WriterTool.writePrimBool( hvIndex, this.bFNeedTopN, this.bNNeedTopN, this.cFNeedTopN, pw );

		sValue = "KeepOthers";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimBool( hvIndex, this.bFKeepOthers, this.bNKeepOthers, this.cFKeepOthers, pw );

		sValue = "Cascade";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}

		WriterTool.writePrimBool( hvIndex, this.bFCascade, this.bNCascade, this.cFCascade, pw );

		sValue = "KeepGroupTogether";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimBool( hvIndex, this.bFKeepGroupTogether, this.bNKeepGroupTogether, this.cFKeepGroupTogether, pw );

		sValue = "RepeatWhileGF";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimBool( hvIndex, this.bFRepeatWhileGF, this.bNRepeatWhileGF, this.cFRepeatWhileGF, pw );

		sValue = "Underline";
		hvIndex = (Short)propertiesHV.get( sValue );

		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );

			propertiesHV.put( sValue, hvIndex );

		}
		WriterTool.writePrimBool( hvIndex, this.bFUnderline, this.bNUnderline, this.cFUnderline, pw );

		// Strings, from here on, go through writePrimString in the same way.
		sValue = "GroupBy";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimString( hvIndex, this.bFGroupBy, this.sNGroupBy, this.cFGroupBy, pw );

		sValue = "GroupOrder";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimString( hvIndex, this.bFGroupOrder, this.sNGroupOrder, this.cFGroupOrder, pw );

		sValue = "OthersName";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}

		WriterTool.writePrimString( hvIndex, this.bFOthersName, this.sNOthersName, this.cFOthersName, pw );

		sValue = "Grant";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimString( hvIndex, this.bFGrant, this.sNGrant, this.cFGrant, pw );

		sValue = "GroupMask";
		hvIndex = (Short)propertiesHV.get( sValue );
		if( hvIndex == null )
		{
			hvIndex = new Short( iCodeBase++ );
			propertiesHV.put( sValue, hvIndex );
		}
		WriterTool.writePrimString( hvIndex, this.bFGroupMask, this.sNGroupMask, this.cFGroupMask, pw );

		return iCodeBase;
	}
	/**
	 * Returns a copy of this panel followed by copies of the report body objects attached to it.
	 * The panel copy receives deep copies of every entry of parent that is neither a detail nor a
	 * group panel, so nested groups and details are left out.
	 */
	public Vector dupWithoutSub()
	{
		JetRptReportPanel rp = JetRptReportPanel.getReportPanel(this);
		JetRptGroupPanel gp ;
		JetObject element ;
		Vector result;
		// Maps each copied section to its copy, so attached objects can be pointed at the copies.
		Hashtable hsh = new Hashtable();

		gp  = (JetRptGroupPanel)this.dup();
		// Names are set explicitly, so each copy carries the same name as its source.
		gp.setInstName(this.getInstName());

		result = new Vector();
		result.addElement( gp );
		for( int i = 0, size = parent.size(); i < size; ++i)
		{
			element = (JetObject)parent.elementAt(i);
			if(!(element instanceof JetRptDetailPanel
				||element instanceof JetRptGroupPanel))
			{
				JetObject deepDup = element.deepDup();
				deepDup.setInstName( element.getInstName() );

				gp.add(deepDup);
				hsh.put(element,deepDup);
			}
		}

		// Each body object is cast to JetRptGeometryObject, so every entry must be one. An object
		// is copied only when both its top and bottom attachments are copied sections; one
		// attached to a single copied section, or to none, is skipped.
		Vector fields = rp.getBodyObjects();
		for(int j=0,size = fields.size();j<size;j++)
		{
			JetObject ele = (JetObject)fields.elementAt(j);

			Object top = hsh.get(((JetRptGeometryObject)ele).oNTopAttach);
			Object bottom = hsh.get(((JetRptGeometryObject)ele).oNBottomAttach);
			if(top!=null&&bottom!=null)
			{
				// The copy is re-attached to the copied sections rather than the originals.
				JetObject deepDup = ele.deepDup();
				deepDup.setInstName( ele.getInstName() );

				((JetRptGeometryObject)deepDup).oNTopAttach=top;
				((JetRptGeometryObject)deepDup).oNBottomAttach=bottom;
				result.addElement(deepDup);
			}
		}
		return result;
	}

	/**
	 * Returns the group filter children themselves, in child order; getGrpFltBack returns the
	 * deepDup of each instead.
	 */
	public Vector getGroupFilters()
	{
		Vector vec = new Vector();
		Vector element = getChildren();
		for(int i=0;i<element.size();i++)
		{
			if(element.elementAt(i)instanceof JetRptGroupFilter)
				vec.add(element.elementAt(i));
		}
		return vec;
	}
	public Vector getGrpFltBack()
	{
		Vector vec = new Vector();
		Vector element = getChildren();
		Object filter = null;
		for(int i=0;i<element.size();i++)
		{
			if(element.elementAt(i)instanceof JetRptGroupFilter)
			{
				filter = ((JetRptGroupFilter)element.elementAt(i)).deepDup();
				vec.add(filter);
			}
		}
		return vec;
	}
	public void clearGrpFlts()
	{
		Vector element = getChildren();
		for(int i=0;i<element.size();i++)
		{
			if(element.elementAt(i)instanceof JetRptGroupFilter)
				remove((JetObject)element.elementAt(i));
		}
	}
	public int getObjectType()
	{
		return objectType;
	}

	public boolean isLinkable()
	{
		return false;
	}
	/**
	 * Only direct children are checked, so group panels nested deeper are not returned; each child
	 * must be a JetObject or the cast fails.
	 */
	public Vector getCurGroups()
	{
		Vector vData = new Vector();
		Vector children = getChildren();

		JetObject baseObject = null;
		for( int i = 0, size = children.size(); i < size; ++i )
		{
			baseObject = ( JetObject ) children.elementAt( i );
			if( baseObject instanceof JetRptGroupPanel )
			{
				vData.add( baseObject );
			}
		}

		return vData;
	}

	/**
	 * Direct child detail panels only, in child order.
	 */
	public Vector getCurDetails()
	{
		Vector children = getChildren();
		Vector vData = new Vector();

		JetObject baseObject = null;
		for( int i = 0, size = children.size(); i < size; ++i )
		{
			baseObject = ( JetObject ) children.elementAt( i );
			if( baseObject instanceof JetRptDetailPanel )
			{
				vData.add( baseObject );
			}
		}

		return vData;
	}

	/**
	 * Translates the numeric id to a name through PropertyMapTable, then resolves the name as
	 * getPropertyByName does.
	 */
	public Propertiable getProperty(short id)
	{
		return getPropertyByName(PropertyMapTable.getPropertyName(id));
	}

	public Propertiable getPropertyByName(String name)
	{
		return nameToProperty(name);
	}

	public final void setTemplateIndex(int indexInTemplate)
	{
		templateIndex = indexInTemplate;
	}

	public final int getTemplateIndex()
	{
		return templateIndex;
	}

	/**
	 * The DSTemplatible accessors from here return fixed neutral values whatever the context:
	 * zero, -1 for column and row index, empty strings, false, black, or a null image. Only the
	 * group getters further down answer from this panel's state.
	 */
	public int getX(JRObjectResult context){ return 0;};
	public int getY(JRObjectResult context){ return 0;}
	public int getWidth(JRObjectResult context){ return 0;}
	public int getHeight(JRObjectResult context){ return 0;}
	public boolean getInvisible(JRObjectResult context){ return false; }
	public boolean getExportToCSV(JRObjectResult context){ return false;}
	public boolean getExportToXLS(JRObjectResult context){ return false;}
	public String getFontFace(JRObjectResult context){ return "";}
	public int getFontSize(JRObjectResult context){ return 0;}
	public int getColumnIndex(JRObjectResult context){ return -1; }
	public int getRowIndex(JRObjectResult context){ return -1; }
	public int getColumnNumber(JRObjectResult context){ return 0; }
	public int getRowNumber(JRObjectResult context){ return 0; }
	public boolean getBold(JRObjectResult context){ return false; }
	public boolean getItalic(JRObjectResult context){ return false; }
	public boolean getStrikeOut(JRObjectResult context){ return false; }
	public boolean getWordWrap(JRObjectResult context){ return false; };
	public boolean getShadow(JRObjectResult context){ return false; }
	public boolean getTransWhileToHtml(JRObjectResult context){ return false; }
	public int getMaxWidth(JRObjectResult context){ return 0;}
	public int getBorderWidth(JRObjectResult context){ return 0; }
	public int getTopLine(JRObjectResult context){ return 0;}
	public int getBottomLine(JRObjectResult context){ return 0;}
	public int getLeftLine(JRObjectResult context){ return 0;}
	public int getRightLine(JRObjectResult context){ return 0;}
	public boolean getSuppressedIfNull(JRObjectResult context){ return false; }
	public int getAlignment(JRObjectResult context){ return 0; }
	public boolean getSuppressedIfNull(JRObjectResult context, Record r){ return false; }
	public Color getPatternColor( JRObjectResult context ){ return Color.black; }
	public int getPatternStyle( JRObjectResult context ){ return 0; }
	public Color getForeground(JRObjectResult context){ return Color.black; }
	public String getFormat(JRObjectResult context,Record r){ return "";}
	public String getFormat(JRObjectResult context){ return "";}
	public String getDisplayNull(JRObjectResult context){ return "";}
	public String getDisplayNull(JRObjectResult context, Record r){ return ""; }
	public boolean getIsXHeader(JRObjectResult context){ return false; }
	public boolean getSuppressAggreate(JRObjectResult context){ return false; }
	public boolean getAutoFit(JRObjectResult context){ return false; }
	public boolean getSuppressed(JRObjectResult context){ return false; }
	public String getColumnName(JRObjectResult context){ return "";}
	public String getText(JRObjectResult context){ return "";}
	public String getText(JRObjectResult context, Record r){ return ""; }
	public int getFieldType(JRObjectResult context){ return 0; }
	public Color getBorderColor(JRObjectResult context){ return Color.black; }
	public String getParameter(JRObjectResult context){ return ""; }
	public int getDepth(JRObjectResult context){ return 0; }

	public int getTopAttachPosX(JRObjectResult context){return 0;}
	public int getTopAttachPosY(JRObjectResult context){return 0;}
	public int getBottomAttachPosX(JRObjectResult context){return 0;}
	public int getBottomAttachPosY(JRObjectResult context){return 0;}

	public int getRecordsPerPage(JRObjectResult context){return 0;}
	public int getMaxPageNumber(JRObjectResult context){return 0;}
	public String getQueryName(JRObjectResult context){return "";}

	public String getDataSourceName(JRObjectResult context){return "";}

	public String getSqlStatement(JRObjectResult context){return "";}
	public Image getImg(JRObjectResult context){return null;}
	public Color getBackground(JRObjectResult context){return Color.black;}
	public boolean getHasBorder(JRObjectResult context){return false; }
	public int getHorizontalGap(JRObjectResult context){return 0; }
	public int getVerticalGap(JRObjectResult context){return 0; }
	public int getBoundaryValue(JRObjectResult context){return 0; }
	public boolean getShowBorder(JRObjectResult context){return false; }
	public Color getShadowColor(JRObjectResult context){return Color.black; }
	public String getRtfFile(JRObjectResult context){return "";}
	public int getXDepth(JRObjectResult context){return 0;}
	public int getYDepth(JRObjectResult context){return 0;}
	public int getIndex(JRObjectResult context){return 0;}
	public Color getFillColor(JRObjectResult context){return Color.black;}
	public String getOrderby(JRObjectResult context){return "";}
	public int getSortOrder(JRObjectResult context){return 0;}
	public String getGroup(JRObjectResult context){return "";}
	public Color getLineColor(JRObjectResult context){return Color.black;}
	public int getLineStyle(JRObjectResult context){return 0;}
	public int getLineWidth(JRObjectResult context){return 0;}
	public int getBorderStyle(JRObjectResult context){return 0;}
	public int getGroupNumber(JRObjectResult context){return 0;}
	public int getStartAngle(JRObjectResult context){ return 0; }
	public int getArcAngle(JRObjectResult context){return 0;}
	public int getCornerFactor(JRObjectResult context){return 0;}

	public int getRecordLocation(JRObjectResult context){ return 0; }
	public boolean getOnNewPage(JRObjectResult context){ return false; }
	public boolean getCanCrossPage(JRObjectResult context){ return false; }
	public boolean getSuppressBlankSection(JRObjectResult context){ return false; }
	public boolean getFillWholePage(JRObjectResult context){ return false; }
	public boolean getSuppressEmpty(JRObjectResult context){ return false; }
	public boolean getAutoSize(JRObjectResult context){ return false; }
	public boolean getVerticalLayout(JRObjectResult context){ return false; }
	public boolean getRowTotalOnTop(JRObjectResult context){ return false; }
	public boolean getColumnTotalOnLeft(JRObjectResult context){ return false; }
	public boolean getRepeatRowHeader(JRObjectResult context){ return false; }
	public boolean getAvoidOrphanHeader(JRObjectResult context){ return false; }
	public boolean getRepeat(JRObjectResult context){ return false; }
	public boolean getSuppressInLastPage(JRObjectResult context){ return false; }
	public boolean getToBottom(JRObjectResult context){ return false; }
	public String getAlt(JRObjectResult context){return "";}
	public String getAlt(JRObjectResult context, Record r){ return ""; }
	public boolean getCacheSection(JRObjectResult context){ return false; }
	/**
	 * Change-by queries for properties this panel does not carry; each returns false.
	 */
	public boolean getBackgroundChBy(){return false;}
	public boolean getShadowChBy(){return false;}
	public boolean getFontFaceChBy(){return false;}
	public boolean getFontSizeChBy(){return false;}
	public boolean getBoldChBy(){return false;}
	public boolean getItalicChBy(){return false;}
	public boolean getStrikeOutChBy(){return false;}
	public boolean getUnderlineChBy(){return false;}
	public boolean getBorderWidthChBy(){return false;}
	public boolean getForegroundChBy(){return false;}
	public boolean getAlignmentChBy(){return false;}
	public boolean getTopLineChBy(){return false;}
	public boolean getBottomLineChBy(){return false;}
	public boolean getLeftLineChBy(){return false;}
	public boolean getRightLineChBy(){return false;}
	public boolean getBorderColorChBy(){return false;}
	public boolean getPictureNameChBy(){return false;}
	public boolean getShadowColorChBy(){return false;}
	public boolean getLineColorChBy(){return false;}
	public boolean getLineStyleChBy(){return false;}
	public boolean getBorderStyleChBy(){return false;}
	public boolean getExportToCSVChBy(){return false;}
	public boolean getExportToXLSChBy(){return false;}
	public boolean getColumnNameChBy(){return false;}
	public boolean getOrderbyChBy(){return false;}
	public boolean getMainColumnChBy(){return false;}
	public boolean getRelativeFieldChBy(){return false;}
	public boolean getParameterChBy(){return false;}

	public String getLabel(JRObjectResult context){return "";}

	public boolean getUnderlay(JRObjectResult context){return false;}
	public boolean getShowBottomLine(JRObjectResult context){return false;}
	public boolean getTileDetailSection(JRObjectResult context){return false;}
	public boolean getTileHorizontal(JRObjectResult context){return false;}
	public boolean getEmbedded(JRObjectResult context){return false;}
	public String getReport(JRObjectResult context){return "";}
	/**
	 * Each group getter follows one pattern: with the flag off it returns the stored primitive;
	 * with it on, it asks results for the value of the object named by the cF field, with the
	 * stored primitive as the fallback. getInt also receives false as an extra argument.
	 */
	public boolean getKeepGroupTogether(JRObjectResult results)
	{
		if( bFKeepGroupTogether == false )
		{
			return bNKeepGroupTogether;
		}
		else
		{
			return results.getBoolean( cFKeepGroupTogether, bNKeepGroupTogether );
		}
	}
	/**
	 * Unbound, this is iNTopN, which stays -1 until something sets it.
	 */
	public int getTopN(JRObjectResult results)
	{
		if(bFTopN==false)
		{
			return iNTopN;
		}
		else
		{
			return results.getInt( cFTopN , false , iNTopN );
		}
	}
	public int getGroupType(JRObjectResult results)
	{
		if(bFGroupType == false )
			return iNGroupType;
		else
			return results.getInt( cFGroupType , false , iNGroupType );
	}
	/**
	 * Unbound and never set, this is Others.
	 */
	public String getOthersName(JRObjectResult results)
	{
		if(bFOthersName == false )
			return sNOthersName;
		else
			return results.getString( cFOthersName , sNOthersName );
	}
	public String getGroupBy(JRObjectResult results)
	{
		if(bFGroupBy == false )
			return sNGroupBy;
		else
			return results.getString( cFGroupBy , sNGroupBy );
	}
	public String getGroupOrder(JRObjectResult results)
	{
		if(bFGroupOrder == false )
			return sNGroupOrder;
		else
			return results.getString( cFGroupOrder , sNGroupOrder );
	}
	/**
	 * Unbound, this is -1 once afterInit has converted a mapped number.
	 */
	public int getSpecialFunc(JRObjectResult results)
	{
		if ( bFSpecialFunc == false )
			return iNSpecialFunc;
		else
			return results.getInt( cFSpecialFunc , false , iNSpecialFunc );
	}
	public boolean getNeedTopN(JRObjectResult results)
	{
		if( bFNeedTopN == false )
			return bNNeedTopN;
		else
			return results.getBoolean( cFNeedTopN , bNNeedTopN );
	}
	public boolean getKeepOthers(JRObjectResult results)
	{
		if( bFKeepOthers == false )
			return bNKeepOthers;
		else
			return results.getBoolean( cFKeepOthers , bNKeepOthers );
	}
	public String getGrant(JRObjectResult results)
	{
		if( bFGrant == false )
			return sNGrant;
		else
			return results.getString( cFGrant , sNGrant );
	}
	/**
	 * Return the cascade property.
	 */
	public boolean getCascade(JRObjectResult results){
		// Cascade is the only boolean here that is true when never set and unbound.
		if(bFCascade==false){
			return bNCascade;
		}
		else{
			return results.getBoolean(cFCascade,bNCascade);
		}
	}
	public boolean getRepeatWhileGF(JRObjectResult results){
		if(bFRepeatWhileGF==false){
			return bNRepeatWhileGF;
		}
		else{
			return results.getBoolean(cFRepeatWhileGF,bNRepeatWhileGF);
		}
	}
	/**
	 * get the groupmask property,and return.
	 * @return String
	 */
	public String getGroupMask(JRObjectResult jr){
		if(bFGroupMask==false){
			return sNGroupMask;
		}else{
			return jr.getString(cFGroupMask,sNGroupMask);
		}
	}
	public boolean getUnderline(JRObjectResult results){
		if(bFUnderline==false){
			return bNUnderline;
		}else{
			return results.getBoolean(cFUnderline,bNUnderline);
		}
	}

	/**
	 * Fixed answers for the DSTemplatible contract.
	 */
	public short getPrimPropS(){ return 0; };

	public boolean isByOther(int ivalue,DSTemplatible obj){ return false; };

	/**
	 * JetRptGroupPanel use it to get the JetRptGroupHeaderPanel object.
	 *
	 * @return jet.report.JetRptGroupHeaderPanel
	 */
	public JetRptGroupHeaderPanel getHeader(){
		// First header child in child order, or null if the group has none.
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupHeaderPanel)
				return (JetRptGroupHeaderPanel) children.elementAt(i);
		}
		return null;
	}
	
	/**
	 * JetRptGroupPanel use it to get the JetRptGroupFooterPanel object.
	 *
	 * @return jet.report.JetRptGroupFooterPanel
	 */
	public JetRptGroupFooterPanel getFooter(){
		// First footer child in child order, or null if the group has none.
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupFooterPanel)
				return (JetRptGroupFooterPanel) children.elementAt(i);
		}
		return null;
	}
	
	/**
	 * 取所附加的SpecailFunction对象，否则返回null
	 */
	public SpecialFunction getSpecialFunction()
	{
		// Tests children against the SpecialFunction interface and returns the first match, or
		// null.
		Vector children = getChildren();
		for( int i = 0; i < children.size(); ++i )
		{
			if( children.elementAt( i ) instanceof SpecialFunction )
			{
				return (SpecialFunction) children.elementAt( i );
			}
		}
		return null;
	}

	/**
	 * 设置新SpecailFunction对象，并返回原对象或null
	 */
	public SpecialFunction setSpecialFunction( SpecialFunction aFunction )
	{
		// The old function is removed first; the new one is then removed from wherever it sits and
		// added under this panel, and a null argument only removes. The removed function is
		// returned, or null when there was none.
		SpecialFunction old = getSpecialFunction();
		if( old != null )
		{
			ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) old );
		}
		if( aFunction != null )
		{
			ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) aFunction );
			ObjectLogicFactory.getBasicComponentLogic().add( this,(JetObject) aFunction );
		}
		return old;
	}
	/**
	 * Converts a special-function number held in iNSpecialFunc into a date-interval
	 * special-function child through a fixed table. A number outside the table changes nothing,
	 * and iNSpecialFunc keeps its value. For example, 10 maps to interval type 5, so a
	 * date-interval child of type 5 is added and iNSpecialFunc is reset to -1.
	 */
	public void afterInit()
	{
		super.afterInit();

		if( iNSpecialFunc != -1 )
		{
			// 将specFunc的取值转换为对应的日期间隔分组类型
			int sType = -1;
			// Both the test above and the mapping read iNSpecialFunc, which holds the loaded value
			// when this runs.
			switch( iNSpecialFunc )
			{
				case 0:
					sType = 13;
					break;
				case 1:
					sType = 12;
					break;
				case 2:
					sType = 10;
					break;
				case 10:
					sType = 5;
					break;
				case 11:
					sType = 24;
					break;
				case 12:
					sType = 21;
					break;
				case 13:
					sType = 2;
					break;
				case 14:
					sType = 22;
					break;
				case 15:
					sType = 20;
					break;
				case 16:
					sType = 1;
					break;
				case 17:
					sType = 23;
					break;

				default:
					return;
			}
			// Built with fixed arguments; only the interval type depends on the loaded number.
			JetObject sf = (JetObject) SpecialFunctionFactory.createDateIntervalGrpBy(
					0L,
					1L,
					sType,
					false,
					"",
					1,
					0 );
			ObjectLogicFactory.getBasicComponentLogic().add( this, sf );

			// Unless iNSpecialFunc is set again, a later afterInit finds -1 and adds no second
			// child.
			iNSpecialFunc = -1;
		}
	}
	/**
	 * Gives each of 37 property names a position from 0 to 36, in insertion order.
	 */
	private static final HashMap propertyIndexMap;
	static
	{
		propertyIndexMap = new HashMap( 37 );
		int i = 0;
		propertyIndexMap.put( "GroupOrder", new Integer( i++ ) );
		propertyIndexMap.put( "itemsPerBlock", new Integer( i++ ) );
		propertyIndexMap.put( "SpecialFunc", new Integer( i++ ) );
		propertyIndexMap.put( "RepeatWhileGF", new Integer( i++ ) );
		propertyIndexMap.put( "GroupMask", new Integer( i++ ) );
		propertyIndexMap.put( "ShrinkFooter", new Integer( i++ ) );
		propertyIndexMap.put( "GroupType", new Integer( i++ ) );
		propertyIndexMap.put( "Name_", new Integer( i++ ) );
		propertyIndexMap.put( "GroupBy", new Integer( i++ ) );
		propertyIndexMap.put( "TopN", new Integer( i++ ) );
		propertyIndexMap.put( "BLColumnName", new Integer( i++ ) );
		propertyIndexMap.put( "BLSortBy", new Integer( i++ ) );
		propertyIndexMap.put( "DisplayName", new Integer( i++ ) );
		propertyIndexMap.put( "isExpandData", new Integer( i++ ) );
		propertyIndexMap.put( "SpecialOperators", new Integer( i++ ) );
		propertyIndexMap.put( "Grant", new Integer( i++ ) );
		propertyIndexMap.put( "SelectStartPosition", new Integer( i++ ) );
		propertyIndexMap.put( "Underline", new Integer( i++ ) );
		propertyIndexMap.put( "TOCEnd", new Integer( i++ ) );
		propertyIndexMap.put( "currentBlockIndex", new Integer( i++ ) );
		propertyIndexMap.put( "SortOrder", new Integer( i++ ) );
		propertyIndexMap.put( "AnchorDispValue", new Integer( i++ ) );
		propertyIndexMap.put( "OthersName", new Integer( i++ ) );
		propertyIndexMap.put( "SelectN", new Integer( i++ ) );
		propertyIndexMap.put( "SpecialNames", new Integer( i++ ) );
		propertyIndexMap.put( "SortBy", new Integer( i++ ) );
		propertyIndexMap.put( "TOCBegin", new Integer( i++ ) );
		propertyIndexMap.put( "KeepOthers", new Integer( i++ ) );
		propertyIndexMap.put( "TOCAnchor", new Integer( i++ ) );
		propertyIndexMap.put( "Cascade", new Integer( i++ ) );
		propertyIndexMap.put( "SelectType", new Integer( i++ ) );
		propertyIndexMap.put( "KeepGroupTogether", new Integer( i++ ) );
		propertyIndexMap.put( "NeedTopN", new Integer( i++ ) );
		propertyIndexMap.put( "SpecialOperands", new Integer( i++ ) );
		propertyIndexMap.put( "Branch", new Integer( i++ ) );
		propertyIndexMap.put( "SpecialOpNum", new Integer( i++ ) );
		propertyIndexMap.put( "StyleName", new Integer( i++ ) );
	}
	/**
	 * Returns the shared static map itself, not a copy, so a change made through it is seen by
	 * every instance.
	 */
	public HashMap getIndecialMap()
	{
		return propertyIndexMap;
	}


	/**
	 * Builds the property objects every panel has, then sets starting values: anchor and TOCBegin
	 * true, TOCEnd false, and the selection mode to all.
	 */
	private void initProperties()
	{
		sortBy = new JetColumnVector( this, "SortBy" );
		sortOrder = new JetVector( this, "SortOrder" );
		branch = new JetVector( this, "Branch" );
		specNames = new JetVector( this, "SpecialNames" );
		specOperators = new JetVector( this, "SpecialOperators" );
		specOprands = new JetVector( this, "SpecialOperands" );
		specOpNum = new JetVector( this, "SpecialOpNum" );
		begin = new JetBoolean( this, "TOCBegin" );
		end = new JetBoolean( this, "TOCEnd" );

		instName = new JetString( this, "Name_" );

		blColumnName = new JetBLColumnName( this, "BLColumnName", null );
		currentBlockIndex = new JetNumber( this, "currentBlockIndex", 0 );
		itemsPerBlock = new JetNumber( this, "itemsPerBlock", -1 );
		isExpandData = new JetBoolean( this, "isExpandData", true );
		shrinkFooter = new JetBoolean( this, "ShrinkFooter", true );
		selectType = new JetEnumeration( this, "SelectType", 87 );
		selectN = new JetNumber( this, "SelectN", -1 );
		selectStartPosition = new JetNumber( this, "SelectStartPosition", 1 );
		blSortBy = new JetBLColumnVector( this, "BLSortBy" );
		// anchor is not created here, so it must already exist when the constructor calls this
		// method.
		anchor.set(true);
		begin.set( true );
		end.set( false );
		selectType.set(new Integer(SELECTE_TYPE_All));
	}

	/**
	 * Creates the group property objects with starting arguments that match the primitive
	 * defaults, such as -1 for SpecialFunc and TopN, Others for OthersName and true for Cascade;
	 * calling it again replaces each object with a new one.
	 */
	private void initGroupProperties()
	{
		groupType = new JetNumber( this, "GroupType", 0);
		groupBy = new JetColumnName( this, "GroupBy" );
 		groupOrder = new JetString( this, "GroupOrder", GroupModel.getStringForOrder( 0 ) );
		specFunc = new JetNumber( this, "SpecialFunc", -1 );
		needTopN = new JetBoolean( this, "NeedTopN", false );
		topN = new JetNumber( this, "TopN", -1 );
		keepOthers = new JetBoolean( this, "KeepOthers", false );
		othersName = new JetString( this, "OthersName", "Others" );
		grant = new JetString( this, "Grant" );
		cascade = new JetBoolean(this,"Cascade",true);
		keepGroupTogether = new JetBoolean(this, "KeepGroupTogether",false);
		repeatWhileGF = new JetBoolean(this,"RepeatWhileGF",false);
		groupMask = new JetString(this,"GroupMask");
		haveUnderline = new JetBoolean(this,"Underline",false);


	}


	/**
	 * Name_ property, updated by getInstName each time the name is read.
	 */
	protected JetString instName;


	/**
	 * Further property objects built by initProperties.
	 */
	public JetBLColumnName blColumnName;
	public JetNumber currentBlockIndex;
	public JetNumber itemsPerBlock;
	public JetBoolean isExpandData;
	public JetBoolean shrinkFooter; //默认为true
	public JetEnumeration selectType; //取值为SELECTE_TYPE_*
	public JetNumber selectN;
	public JetNumber selectStartPosition; //Select方式开始位置
	public JetBLColumnVector blSortBy;

	/**
	 * Groups property names under four category keys: Others, GroupLayout, TOC and Security.
	 */
	private static final HashVector propGroups;
	static
	{
		propGroups = new HashVector( 4 );
		Vector elements;
		String key;

		key = "Others";
		elements = new Vector( 4 );
		elements.add( "isExpandData" );
		elements.add( "ShrinkFooter" );
		elements.add( "currentBlockIndex" );
		elements.add( "itemsPerBlock" );
		propGroups.put( key, elements );

		key = "GroupLayout";
		elements = new Vector( 2 );
		elements.add( "KeepGroupTogether" );
		elements.add( "RepeatWhileGF" );
		propGroups.put( key, elements );

		key = "TOC";
		elements = new Vector( 2 );
		elements.add( "TOCAnchor" );
		elements.add( "AnchorDispValue" );
		propGroups.put( key, elements );

		key = "Security";
		elements = new Vector( 2 );
		elements.add( "Grant" );
		elements.add("Cascade");
		propGroups.put( key, elements );

	}

	/**
	 * Returns null when bEditable is false, so callers must handle a missing description.
	 */
	public HashVector getPropGrpsDesc()
	{
		return (bEditable ? propGroups : null);
	}



}
