/*
 * Builds the GroupModel chains that drive report grouping and sorting, from group panels, from
 * sections, tables and charts, and from sort-only properties. The panel and chart-structure
 * overloads of createGroupModel find a level's group-by column and cache its DbColDesc in
 * containerInfo.usedColDescs. They turn an optional range special function into formulas that are
 * appended to containerInfo.specFormulas and specFormulasGName. They read the sort and
 * top/bottom-N settings of the next level, then build a plain, leaf or parallel model and attach a
 * breaker and group filters. The container overload may rebuild its preModel through the panel
 * overload first, and otherwise updates an existing preModel in place. createSortGroupChain and
 * its callers build one linked chain of models per list of sort fields.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbNumber;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetVector;
import jet.dataengine.api.SumrySpecKeyTool;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.NormalGroupBreaker;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.exception.UserException;
import jet.formula.Aggregation;
import jet.formula.ParamDesc;
import jet.formula.RecAggregation;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaDateTime;
import jet.formula.SpecFormulaGroupName;
import jet.formula.SpecFormulaInfo;
import jet.formula.SpecFormulaNum;
import jet.formula.SpecFormulaString;
import jet.formula.SpecFormulaValueChange;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetChartGroupInfo;
import jet.report.chart.JetRptChartPlatform;
import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFunc.grpByRange.DateTimeIntervalGrpBy;
import jet.report.specialFunc.grpByRange.GroupByRange;
import jet.report.specialFunc.grpByRange.NumbericIntervalGrpBy;
import jet.report.specialFunc.grpByRange.StringIntervalGrpBy;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.TableLogic;
import jet.rptservice.engine.infocenter.SortInfo;
import jet.rptservice.util.GroupLevelInfo;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.DbValueComparer;

/**
 * Stateless helper: every member is static, and all shared state arrives through the ContainerInfo
 * and JReportEngine arguments.
 */
public class JGroupInitializer
{
	/**
	 * Returns the panel's designed select-N count. When the count is marked as changed by another
	 * object and a binding name is set, the value of the engine parameter with that name, read as
	 * a DbNumber, replaces it.
	 */
	private static int selectNValue(JetRptGroupPanel gp,JReportEngine engine)
	{
		int iN = -1;
		JetNumber sn = gp.selectN;
		iN = sn.get();
		String sBindName = sn.getChangeByObjectName();

		if( sn.isChangeByOther() && sBindName != null )
		{
			ParamDesc pd = engine.getParameter( sBindName );

			iN = ( ((DbNumber)pd.getValue()).intValue() );
		}

		return iN;
	}

	/**
	 * Same select-N resolution as selectNValue, but for the section object or table that owns the
	 * groups. Here the parameter value is used only when the named parameter exists; otherwise the
	 * designed count is kept.
	 */
	private static int containerSelectN( JetRptDataContainer container, JReportEngine engine )
	{
		int iselectN = -1;
		JetNumber oSelectN = null;
		if ( container instanceof JetRptSectionObject )
		{
			oSelectN = ((JetRptSectionObject)container).selectN;
		}
		else if (container instanceof JetRptNewTable)
		{
			oSelectN = ((JetRptNewTable)container).selectN;
		}

		iselectN = oSelectN.get();
		String sBindName = oSelectN.getChangeByObjectName();

		if ( oSelectN.isChangeByOther() && sBindName != null )
		{
			ParamDesc pd = engine.getParameter( sBindName );

			if( pd != null )
			{
				iselectN = ( ((DbNumber)pd.getValue()).intValue() );
			}
		}

		return iselectN;
	}

	/**
	 * Select-N resolution for a chart group: the designed count, or the bound parameter's numeric
	 * value when the count is changed by another object.
	 */
	private static int resolveChartSelectN( JetChartGroupInfo jetChartGroup , JReportEngine engine )
	{
		int iN = -1;
		JetNumber sn = jetChartGroup.selectN;
		iN = sn.get();
		String sBindName = sn.getChangeByObjectName();

		if( sn.isChangeByOther() && sBindName != null )
		{
			ParamDesc pd = engine.getParameter( sBindName );

			iN = ( ((DbNumber)pd.getValue()).intValue() );
		}

		return iN;
	}

	/**
	 * Builds the model for one group panel. preModel is the model of the enclosing level and
	 * modelID its index. isLeaf picks the leaf variant, and containerInfo.bParallel picks the
	 * parallel variant. Sorting and top/bottom-N for this model come from the next group panel,
	 * while a leaf takes its selection from the owning section or table.
	 */
	public static final GroupModel createGroupModel(JetRptGroupPanel gp,JReportEngine engine,
			GroupModel preModel,int modelID,boolean isLeaf,ContainerInfo containerInfo)
			throws UserException
	{
		// Cache of column descriptors by upper-case name, shared with every other method here that
		// resolves columns for the same container.
		Hashtable hash = containerInfo.usedColDescs;
		Vector sfArr = containerInfo.specFormulas;
		Vector snArr = containerInfo.specFormulasGName;
		boolean bParallel = containerInfo.bParallel;
		DbColDesc colDescs = null;
		DbColDesc prevColDescs = null;
		DbColDesc txColDescs = null;
		DbColDesc snColDescs = null;
		int iselectType = 0;
		int iN = -1;
		String othersName = null;
		String groupByField = null;
		String specKey = null;

		// A report panel has no group-by field, so for it colDescs, the formulas and the group
		// filters all stay unset.
		if(!(gp instanceof JetRptReportPanel))
		{
			groupByField = getBasedGroupByInfofromGroupPanel(gp,engine.getUniverse(),
					containerInfo.dataSourceName,containerInfo.uQueryName,containerInfo.blName);
			// A group-by name that matches a parameter name is indirect: the parameter's value,
			// re-decoded and upper-cased by normalizeParamValue, names the real column.
			ParamDesc pm = engine.getParameter(groupByField);
			if(pm != null)
				groupByField = normalizeParamValue(pm);

			if(groupByField != null && groupByField.trim().length() > 0)
			{
				// Cache lookup first; on a miss the engine resolves the SQL type and the result is
				// stored, so a later level grouping on the same column gets the same descriptor
				// object.
				colDescs = (DbColDesc)hash.get(groupByField);
				if(colDescs == null)
				{
					colDescs = engine.getSQLType(containerInfo,groupByField);
					hash.put(groupByField,colDescs);
				}
				// the group-by column: its fields link to the group's drill page
				if(colDescs != null)
					colDescs.setGroupLevel(true);

				// For create DbColDesc about Formula
				SpecialFunction sf = gp.getSpecialFunction();
				if(sf != null)
				{
					// Only a range special function yields a SpecFormulaInfo. The two formulas
					// built from it are registered on containerInfo so they are computed along
					// with the data, and their descriptors become this model's special key and
					// group-name columns.
					SpecFormulaInfo sfi = buildSpecFormulaInfo(sf);
					if(sfi !=null)
					{

						Object[] formulas = buildSpecColDescs(colDescs,sfi);
						SpecFormula formula = (SpecFormula)formulas[0];

						txColDescs = formula.getColDesc();
						sfArr.addElement(formula);

						SpecFormulaGroupName sn = (SpecFormulaGroupName)formulas[1];
						snColDescs = sn.getColDesc();
						snArr.addElement(sn);

						// The spec key later names the special function on the model, so summaries
						// can be matched to this range grouping.
						specKey = SumrySpecKeyTool.getSpecKey(sfi);
					}
				}
			}
		}

		// A custom (type 2) group ignores the designed order string and uses order 0, because its
		// sequence comes from the specified-order breaker set up in applyBreaker.
		int order = gp.iNGroupType == 2?0:GroupModel.getOrderForString(gp.sNGroupOrder);
		int reOrder = -1;
		int topN = -1;
		int bottomN = -1;
		// With an HDS data set, the previous level is given this level's column as its reprocess
		// column and this level's order, but only once, only when a column was found, and only
		// when the order is not 3.
		if(preModel!=null && preModel.getReprocess()==null && colDescs != null && order!=3 )
		{
			if(containerInfo.dataSetType == ContainerInfo.DATASET_HDS)
			{
				preModel.setReprocess( (DbColDesc)colDescs.clone() );
				preModel.setReOrder( order );
			}
		}

		// Walks forward through the break containers after gp until it reaches the next group
		// panel or runs out. When it runs out, container ends as null.
		JetRptBreakContainer container = gp;
		while(true)
		{
			container = container.nextBreakContainer();
			if( container instanceof JetRptGroupPanel )
			{
				break;
			}
			if( container == null )
			{
				break;
			}
		};

		// When the previous level already has a following model, the next panel is found by
		// sibling position from that model's creator instead. For example, a ParaGroupModel with
		// two siblings gives nPreIndex 3 and asks for sibling container 4, while a plain model
		// asks for container 2.
		if(preModel != null)
		{
			GroupModel nextModel=preModel.nextGroupModel();
			if(nextModel!=null)
			{
				Vector vt = null;
				if(nextModel instanceof ParaGroupModel)
					vt = ((ParaGroupModel)nextModel).getSiblings();
				int nPreIndex = vt == null? 1: 1+vt.size();

				Object nextContainer=((JetRptBreakContainer)nextModel.getModelCreater()).getNSiblingContainer(nPreIndex+1);
				if(nextContainer instanceof JetRptBreakContainer)
				{
					container = (JetRptBreakContainer)nextContainer;
				}
			}
		}

		JetRptGroupPanel nextPanel = (JetRptGroupPanel)container;
		if( nextPanel != null )
		{
			// A valid runtime SortInfo registered under the next panel's instance name takes
			// precedence over the panel's designed sort.
			boolean bValidSortInfo = false;
			SortInfo sortInfo = engine.getSortInfoByOther(nextPanel.getInstName());
			if( sortInfo != null && sortInfo.isValid() )
			{
				bValidSortInfo = true;
			}

			// Sort settings are read only when the next panel is of group type 1 or a runtime sort
			// exists. The first sort-by becomes prevColDescs and the first order becomes reOrder
			// for this model.
			if(  nextPanel.iNGroupType == 1 || bValidSortInfo )
			{
				// resolve sort properties.
				Vector sortByValues = new Vector();
				Vector sortOrderValues = new Vector();
				if( bValidSortInfo )
				{
					sortByValues.addElement( sortInfo.getSortBy() );

					if( sortInfo.isAsc() )
					{
						sortOrderValues.addElement( "ASCENDING" );
					}
					else
					{
						sortOrderValues.addElement( "DESCENDING" );
					}
				}
				else
				{
					// A bound SortBy property is resolved through the business layer. Node types 7
					// and 4 contribute their mapped column name, type 5 contributes a runtime name
					// built as column, delimiter and panel instance name, all upper-cased, and any
					// other type is skipped.
					JetProperty sortBys = ReportTools.getBLPropertyUseColumnName(nextPanel,"SortBy");
					if ( sortBys != null )
					{
						Vector bindColNames = ((JetVector)sortBys).get();

						for (int i = 0; i < bindColNames.size(); i++)
						{
							String colName = (String)bindColNames.elementAt(i);
							Object element = engine.getResourceEntity(containerInfo,colName, true);
							if ( element instanceof BLNode )
							{
								int nodeType = ((BLNode)element).getElementType();
								if ( nodeType == 7 || nodeType == 4 )
								{
									sortByValues.addElement(((DataElementInfo)element).getRefMappingName());
								}
								else if ( nodeType == 5 )
								{
									sortByValues.addElement((colName+JReportEngine.RuntimeColName_DELIMITER+nextPanel.getInstName()).toUpperCase());
								}
							}
						}
					}
					else
					{
						sortByValues = nextPanel.sortBy.get();
					}

					// The designed order list is used on both the property path and the plain
					// sortBy path, and it must have at least one entry when any sort-by is
					// present.
					sortOrderValues = nextPanel.sortOrder.get();
				}

				// Every sort name is upper-cased and, when it names a parameter, replaced by that
				// parameter's value; only the first entry is resolved into a column descriptor.
				for( int i = 0; i < sortByValues.size(); i++ )
				{
					String name = ((String)sortByValues.elementAt(i)).toUpperCase();
					ParamDesc pd = engine.getParameter(name);
					if( pd != null )
					{
						name = (pd.getValue().toString()).toUpperCase();
					}

					if( i==0 )
					{
						prevColDescs = resolveSortColDesc(name,containerInfo,engine,nextPanel.getInstName());
						reOrder = GroupModel.getOrderForString((String)sortOrderValues.elementAt(0));
					}
				}
			}

			// Select type 1 maps N to topN and type 2 maps it to bottomN; any other type leaves
			// both at -1. The others-bucket name is taken only for these two types and only when
			// the panel keeps others.
			iselectType = ((Integer)(nextPanel.selectType.get())).intValue();
			iN = selectNValue(nextPanel, engine);
			if(iselectType ==1 || iselectType ==2)
				if(nextPanel.bNKeepOthers) othersName = nextPanel.sNOthersName;

			if( iselectType == 1 )
			{
				topN = iN;
				// An N of 0 is rejected with user error 225028; negative values pass through
				// unchanged.
				if( iN == 0 ) throw new UserException(225028);
			}
			else if( iselectType == 2 )
			{
				bottomN = iN;
				if( iN == 0 ) throw new UserException(225028);
			}
		}

		GroupModel gm = null;
		// A leaf takes its select type and N from the section object, or failing that the table,
		// that holds gp. When neither is found, the values read from the next panel are applied
		// again.
		if(isLeaf)
		{
			// get selectType,selectN from section or table property.
			JetRptDataContainer container2 = ((SectionObjectLogic)(ReportTools.getDataContainerLogic(1))).getSectionObject(gp);
			if(container2 == null)
			{
				container2 = ((TableLogic)(ReportTools.getDataContainerLogic(3))).getTable(gp);
			}

			if(container2 != null )
			{
				if(container2 instanceof JetRptSectionObject)
					iselectType = ((Integer)((JetRptSectionObject)container2).selectType.get()).intValue();
				else if(container2 instanceof JetRptNewTable)
					iselectType = ((Integer)((JetRptNewTable)container2).selectType.get()).intValue();
				iN = containerSelectN(container2,engine);
			}

			if( iselectType == 1 )
			{
				topN = iN;
				if( iN == 0 ) throw new UserException(225028);
			}
			else if( iselectType == 2 )
			{
				bottomN = iN;
				if( iN == 0 ) throw new UserException(225028);
			}

			// The parallel variants cast preModel to ParaGroupModel, so in parallel mode the
			// previous level must itself be parallel or null.
			if( ! bParallel )
			{
				gm = new LeafGroupModel(colDescs,prevColDescs,preModel,modelID,topN,order,reOrder,othersName,bottomN);
			}
			else
			{
				gm = new ParaLeafGroupModel(colDescs,prevColDescs,(ParaGroupModel)preModel,modelID,topN,order,reOrder,othersName,bottomN);
			}
		}
		else
		{
			if( ! bParallel )
			{
				gm = new GroupModel(colDescs,prevColDescs,preModel,modelID,topN,order,reOrder,othersName,bottomN);
			}
			else
			{
				gm = new ParaGroupModel(colDescs,prevColDescs,(ParaGroupModel)preModel,modelID,topN,order,reOrder,othersName,bottomN);
			}
		}

		// The breaker is chosen from the panel's grouping settings: a range breaker for custom
		// grouping, a normal breaker otherwise.
		applyBreaker(new GroupLevelInfo(gp), gm);
		gm.setSpecFunc(txColDescs);
		gm.setSpecGroupName(snColDescs);
		if(specKey != null)
		{
			gm.specFuncName = specKey;
		}

		// Group filters compare against the group-by field resolved above, which is null for a
		// report panel, so filters are skipped there.
		if(!(gp instanceof JetRptReportPanel))
		{
			applyGroupFilters(gp.getGroupFilters(),groupByField, gm,containerInfo,engine);
		}

		return gm;
	}

	/**
	 * Installs the breaker that decides where groups split. For custom grouping (type 2), each
	 * named group has an operator and a count of operands, and the operands for all groups are
	 * stored in one flat list that is split by those counts.
	 */
	private static void applyBreaker(GroupLevelInfo gli, GroupModel gm)
	{
		// set custom grouping other properties.
		if( gli.groupType == 2 )
		{
			Vector oprandsNum = gli.specNames;
			Vector operatorsNum = gli.specOperators;
			Vector operands = gli.specOprands;
			Vector oparandsN = gli.specOpNum;
			// Example: names [A, B], operand counts ["2", "1"] and operands ["\"x\"", "y", "z"]
			// give customOthers {x, y} and {z}. others becomes [A, B, othersName], or [A, B, ""]
			// when others are not kept.
			int othersNum = oprandsNum.size();
			String [] others = new String[othersNum + 1];
			for( int i = 0; i < othersNum; i++ )
			{
				others [i] = (String)oprandsNum.elementAt(i);
			}

			// The extra last slot of others holds the name of the bucket for values that match no
			// custom group.
			others[othersNum] = gli.keepOthers? gli.othersName : "";

			int j = 0;
			int [] operators = new int[othersNum];
			String[][] customOthers = new String[othersNum][];
			for( int i = 0; i < othersNum; i++ )
			{
				operators[i] = RangGroupBreaker.getOperatorByName((String)operatorsNum.elementAt(i));
				int k = Integer.parseInt((String)oparandsN.elementAt(i));
				customOthers[i] = new String[k];
				for( int jj = 0; jj < k; jj++ )
				{
					// A quoted operand loses its first and last characters; an unquoted one is
					// used as written.
					String temp = (String)operands.elementAt(j+jj);
					if(temp.startsWith("\""))
					{
						customOthers[i][jj] = temp.substring(1,temp.length()-1);
					}
					else
					{
						customOthers[i][jj] = temp;
					}
				}
				// j is the running offset into the flat operand list, advanced by each group's
				// operand count.
				j = j + k;
			}

			RangGroupBreaker breaker = new RangGroupBreaker(gm);
			breaker.setProperties(operators,others,customOthers);
			// The range breaker is passed through setSpecifiedOrder together with the keep-others
			// flag, not through setBreaker.
			gm.setSpecifiedOrder(breaker, gli.keepOthers);
		}
		else
		{
			NormalGroupBreaker breaker = new NormalGroupBreaker(gm);
			gm.setBreaker(breaker);
		}
	}

	/**
	 * Turns the panel's group filters into record aggregations on gm. Each filter tests one column
	 * with one operator against a literal or a parameter. Its "more" value is the logic joining it
	 * to the next filter, and "END" stops the list.
	 */
	private static void applyGroupFilters(Vector groupFilters,String groupName,GroupModel gm,
										  ContainerInfo containerInfo,JReportEngine engine)
		throws UserException
	{
		// set group filter
		int size = groupFilters == null ? 0: groupFilters.size();
		if( size > 0 )
		{
			Vector gffv = new Vector();
			Vector gfopv = new Vector();
			for( int i = 0; i < size; i ++  )
			{
				JetRptGroupFilter grpFilter = (JetRptGroupFilter)groupFilters.elementAt(i);
				String exp1 = grpFilter.exp1.get().toUpperCase();
				String oper = grpFilter.oper.get();
				String exp2 = grpFilter.exp2.get();
				boolean not = grpFilter.not.get();
				String more = grpFilter.more.get();
				String filterField = grpFilter.dbField.get().toUpperCase();

				String aggID;
				String func = grpFilter.func.get();
				// MIN and MAX become record min/max aggregations and EXIST becomes a satisfy test,
				// negated when "not" is set. Any other function aborts with user error 225009,
				// naming the function.
				if(func.equalsIgnoreCase(JetRptGroupFilter.MIN))
					aggID = "RECMIN";
				else if(func.equalsIgnoreCase(JetRptGroupFilter.MAX))
					aggID = "RECMAX";
				else if(func.equalsIgnoreCase(JetRptGroupFilter.EXIST))
				{
					if(not)
						aggID = "RECNOTSATISFY";
					else
						aggID = "RECSATISFY";
				}else
					throw new UserException(225009, new Object[]{func}, null);

				DbValue paramValue = null;

				// A right operand starting with "@" or ":" names a parameter. When that parameter
				// exists, its value replaces the text and is kept for the date-time case below.
				if (exp2.startsWith("@") || exp2.startsWith(":"))
				{
					ParamDesc pm = engine.getParameter(exp2.substring(1));
					if (pm != null)
					{
						paramValue = pm.getValue();
						exp2 = paramValue.toString();
					}
				}

				DbValueComparer dbValueComparer = new DbValueComparer();
				dbValueComparer.columnName = exp1;
				// The comparison value starts as an empty DbValue of the filtered column's SQL
				// type, so the operand is converted to that type.
				dbValueComparer.value = DbValue.makeDbValue(engine.getSQLType(containerInfo,dbValueComparer.columnName));

				// A date-time parameter value is copied as its numeric time, with no text parsing.
				if (paramValue != null && paramValue instanceof DbDateTime)
				{
					((DbDateTime)dbValueComparer.value).set(((DbDateTime)paramValue).get());
				}
				else if(dbValueComparer.value instanceof DbDateTime)
				{
					// Literal date-time operands are parsed with the connection's date, timestamp
					// or time format, chosen by the column's value class; a parse failure becomes
					// user error 2250219 carrying the operand text.
					String format = null;
					JetUUniverse universe = engine.universe;
					String dataSourceName = containerInfo.dataSourceName;
					if(dbValueComparer.value instanceof DbDate)
					{
						format = universe.getDatabase(dataSourceName).getConnection().getDateFormat();
					}
					else if(dbValueComparer.value instanceof DbTimestamp)
					{
						format =  universe.getDatabase(dataSourceName).getConnection().getTimestampFormat();
					}
						else
					{
						format = universe.getDatabase(dataSourceName).getConnection().getTimeFormat();
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(format);

					try
					{
						((DbDateTime)dbValueComparer.value).set(dateFormat.parse(exp2).getTime());
					}
					catch(ParseException ex)
					{
						throw new UserException(2250219,new Object[]{exp2},ex);
					}
				}
				else
					dbValueComparer.value.setValue(exp2);
				 dbValueComparer.operator = DbValueComparer.getOperatorForNameLeft(oper);

				// mapCode returns an array of aggregations; only the first is kept as this filter.
				Aggregation filter = RecAggregation.mapCode(aggID, filterField,groupName,true,
															dbValueComparer, !not,false)[0];

				gffv.addElement(filter);
				// Example: filters f1 (more AND), f2 (more END) and f3 give the filters [f1, f2]
				// and the logic list [AND], so f3 is never read. The last filter's "more" is never
				// added, so there is always one fewer logic entry than filters.
				if(more.equalsIgnoreCase("END") || i ==size-1 )
					break;
				else
					gfopv.addElement(more);
			}

			gm.setGroupFilter(gffv, gfopv);
		}
		return;
	}

	/**
	 * Copies a model into a new non-leaf model, either GroupModel or ParaGroupModel as chosen by
	 * parallel, keeping its previous-model link, index, top/bottom N, orders and others name.
	 * Column descriptors and group filters are cloned. The creator and key name are carried over
	 * as the same references.
	 */
	public static final GroupModel convertGroupModel(GroupModel gm,boolean parallel)
	{
		DbColDesc clonedPre = gm.getPreprocess() == null?null: (DbColDesc)gm.getPreprocess().clone() ;
		DbColDesc clonedRe = gm.getReprocess() == null?null: (DbColDesc)gm.getReprocess().clone() ;
		GroupModel prevGroup = gm.prevGroupModel();
		int topN = gm.getTopN();
		int order = gm.getOrderBeforeGrouping();
		int reOrder = gm.getReOrder();
		String otherName = gm.getOtherName();
		int groupID = gm.getGroupIndex();

		GroupModel gm1 = null;
		if( ! parallel )
		{
			// The eight-argument constructors take no bottomN, so it is set right after
			// construction.
			gm1 = new GroupModel(clonedPre,clonedRe,prevGroup,groupID,topN,order,reOrder,otherName);
		}
		else
		{
			gm1 = new ParaGroupModel(clonedPre,clonedRe,(ParaGroupModel)prevGroup,groupID,topN,order,reOrder,otherName);
		}
		gm1.setBottomN(gm.getBottomN());

		// The breaker is not carried over; a new one of the same kind is created and bound to gm1.
		if(gm.isSpecifiedOrder())
		{
			gm1.setSpecifiedOrder(new RangGroupBreaker(gm1), gm.isKeepSpecOther());
		}
		else
		{
			gm1.setBreaker(new NormalGroupBreaker(gm1));
		}

		if(gm.getSpecFunc()!=null)
			gm1.setSpecFunc((DbColDesc)gm.getSpecFunc().clone());
		if(gm.getSpecGroupName()!=null)
			gm1.setSpecGroupName((DbColDesc)gm.getSpecGroupName().clone());
		if(gm.specFuncName!=null)
			gm1.specFuncName = gm.specFuncName;
		gm1.setModelCreater(gm.getModelCreater());

		gm1.setKeyName(gm.getKeyName());

		Vector orgGF = gm.getGroupfilter();
		if(orgGF != null && orgGF.size()>0)
		{
			Vector gf = new Vector();
			for(int i=0;i<orgGF.size();i++)
			{
				gf.addElement(((Aggregation)orgGF.elementAt(i)).clone());
			}

			// The filter logic list is cloned only when present, so gm1 may receive filters with a
			// null logic list.
			Vector gfl = null;
			if(gm.getGFLogic() != null)
				gfl = (Vector)gm.getGFLogic().clone();

			gm1.setGroupFilter(gf,gfl);
		}

		return gm1;
	}

	/**
	 * Builds or updates the model for a whole data container: a chart, a section object or a
	 * table. This method never resolves a group column, so any model it creates has a null group
	 * column. When preModel exists, it is usually updated in place with the next level's sort and
	 * selection and returned.
	 */
	public static final GroupModel createGroupModel( JetRptDataContainer container, JReportEngine engine,
													 GroupModel preModel, int modelID, boolean isLeaf, ContainerInfo containerInfo) throws UserException
	{
		Hashtable hash = containerInfo.usedColDescs;
		String rcName = containerInfo.dataSourceName;
		boolean bParallel = containerInfo.bParallel;

		JetUUniverse jetUni = engine.universe;
		String tabName = null;
		DbColDesc colDescs = null;
		DbColDesc prevColDescs = null;
		//return group model with custom order
		int order = 0;
		int reOrder = -1;
		int topN = -1;
		int bottomN = -1;
		String othersName = null;
		int iselectType = 0;
		int iN = -1;

		// For a leaf whose preModel came from a group panel, preModel is rebuilt through the panel
		// overload with the same previous model and index. The previous link, creator and key name
		// are then set again on the new object.
		if( preModel !=null )
		{
			if ( isLeaf )
			{
				Object pc = preModel.getModelCreater();
				if(pc != null && pc instanceof JetRptGroupPanel)
				{
					GroupModel qm = preModel.prevGroupModel();
					preModel = JGroupInitializer.createGroupModel((JetRptGroupPanel)pc,engine,qm,preModel.getGroupIndex(),isLeaf,containerInfo);
					preModel.setPrevGroupModel(qm);
					preModel.setModelCreater(pc);
					preModel.setKeyName(((JetRptGroupPanel)pc).getInstName());
				}
			}
		}

		GroupModel gm = null;
		if( container instanceof JetRptChartPlatform )
		{
			//resolve condition
			GroupStructionInfo cgsi = containerInfo.getGroupInfo();
			// The chart's top structure level describes the current grouping, and its child
			// describes the next level, whose sort and selection apply here.
			GroupStructionInfo ag = cgsi.getChild();

			// Without a previous model, the whole chart level is built by the structure-based
			// overload.
			if( preModel == null )
			{
				gm = createGroupModel( cgsi, ag, engine, preModel, modelID, isLeaf, containerInfo );
			}
			else
			{
				JetChartGroupInfo basicJetChartGroup = null;

				if( ag != null )
				{
					JetChartGroupInfo runtimeJetChartGroup = ag.getGroupInfo();
					Vector sortOrderValues = runtimeJetChartGroup.sortOrder.get();

					//check the first sortby is from parameter
					String paraSortBy = ag.getSortFld();
					// A sort field that names a parameter is replaced by that parameter's
					// normalized value before the column is resolved.
					if(paraSortBy != null && paraSortBy.trim().length() > 0)
					{
						paraSortBy = paraSortBy.toUpperCase();
						ParamDesc pm = engine.getParameter(paraSortBy);
						if(pm != null)
							paraSortBy = normalizeParamValue(pm);
					}

					if( paraSortBy != null && paraSortBy.trim().length() > 0 )
					{
						prevColDescs = resolveSortColDesc(paraSortBy,containerInfo,engine,ag.getKeyName());
						reOrder = GroupModel.getOrderForString((String)sortOrderValues.elementAt(0));
					}

					basicJetChartGroup = runtimeJetChartGroup;
					iselectType = ((Integer)(basicJetChartGroup.selectType.get())).intValue();
					iN = resolveChartSelectN(basicJetChartGroup,engine);
					if(iselectType ==1 || iselectType ==2)
						if(basicJetChartGroup.keepOthers.get()) othersName = basicJetChartGroup.othersName.get();
				}
				else
				{
					// With no child level, the selection comes from the top chart group itself,
					// and no sort column is set.
					JetChartGroupInfo g=cgsi.getGroupInfo();
					if(g!=null){
						iselectType = ((Integer)(g.selectType.get())).intValue();
						iN = resolveChartSelectN(g,engine);
						if(iselectType ==1 || iselectType ==2)
							if(g.keepOthers.get()) othersName = g.othersName.get();
					}
				}

				if( iselectType == 1 )
				{
					topN = iN;
					if( iN == 0 ) throw new UserException(225028);
				}
				else if( iselectType == 2 )
				{
					bottomN = iN;
					if( iN == 0 ) throw new UserException(225028);
				}

				// The previous model is reused and its reprocess column, orders, N limits and
				// others name are overwritten; reprocess may become null.
				gm = preModel;
				gm.setReprocess(prevColDescs);
				gm.setReOrder(reOrder);
				gm.setTopN(topN);
				gm.setBottomN(bottomN);
				gm.setOtherName(othersName);
			}
		}
		else if( container instanceof JetRptSectionObject || container instanceof JetRptNewTable )
		{
			JetRptBreakContainer dc = null;
			JetRptBreakContainer container2 = null;
			if( container instanceof JetRptSectionObject )
			{
				// For a section object, the search for the next group panel starts at the
				// section's page. It follows the same sibling-position rule as the panel overload
				// when preModel already has a next model.
				dc = ((JetRptSectionObject)container).getPage();
				while(true)
				{
					dc = dc.nextBreakContainer();
					if( dc instanceof JetRptGroupPanel )
					{
						container2 = dc;
						break;
					}

					if( dc == null )
					{
						break;
					}
				}

				if(preModel != null)
				{
					GroupModel nextModel=preModel.nextGroupModel();
					if(nextModel!=null)
					{
						int nSibling = 1;
						if(nextModel instanceof ParaGroupModel)
						{
							Vector sibling = ((ParaGroupModel)nextModel).getSiblings();
							if(sibling != null) nSibling = 1+sibling.size();
						}

						Object nextContainer=((JetRptBreakContainer)nextModel.getModelCreater()).getNSiblingContainer(nSibling+1);
						if(nextContainer instanceof JetRptBreakContainer)
						{
							container2 = (JetRptBreakContainer)nextContainer;
						}
					}
				}
			}
			else if( container instanceof JetRptNewTable )
			{
				// For a table, the first of its groups is the next panel. A table with groups is
				// treated as non-leaf and one without groups as leaf, whatever isLeaf was passed
				// in.
				Vector t = ((JetRptNewTable)container).getGroups();
				if(t!= null &&  !t.isEmpty())
				{
					container2 = (JetRptBreakContainer)t.firstElement();
				}

				if( container2 != null )
				{
					isLeaf = false;
				}
				else
				{
					isLeaf = true;
				}
			}

			JetRptGroupPanel gp = (JetRptGroupPanel)container2;
			if( gp != null )
			{
				boolean bValidSortInfo = false;
				SortInfo sortInfo = engine.getSortInfoByOther(gp.getInstName());
				if( sortInfo != null && sortInfo.isValid() )
				{
					bValidSortInfo = true;
				}

				// Same sort resolution as in the panel overload: a runtime SortInfo or a type-1
				// group feeds the first sort-by into prevColDescs and reOrder.
				if( gp.iNGroupType == 1 || bValidSortInfo )
				{
					// resolve sort properties.
					Vector sortByValues = new Vector();
					Vector sortOrderValues = new Vector();
					if( bValidSortInfo )
					{
						sortByValues.addElement( sortInfo.getSortBy() );

						if( sortInfo.isAsc() )
						{
							sortOrderValues.addElement( "ASCENDING" );
						}
						else
						{
							sortOrderValues.addElement( "DESCENDING" );
						}
					}
					else
					{
						JetProperty sortBys = ReportTools.getBLPropertyUseColumnName(gp,"SortBy");
						if ( sortBys != null )
						{
							Vector bindColNames = ((JetVector)sortBys).get();

							for (int i = 0; i < bindColNames.size(); i++)
							{
								String colName = (String)bindColNames.elementAt(i);
								Object element = engine.getResourceEntity(containerInfo,colName, true);
								if ( element instanceof BLNode )
								{
									int nodeType = ((BLNode)element).getElementType();
									if ( nodeType == 7 || nodeType == 4 )
									{
										sortByValues.addElement(((DataElementInfo)element).getRefMappingName());
									}
									else if ( nodeType == 5 )
									{
										sortByValues.addElement((colName+JReportEngine.RuntimeColName_DELIMITER+gp.getInstName()).toUpperCase());
									}
								}
							}
						}
						else
						{
							sortByValues = gp.sortBy.get();
						}
						sortOrderValues = gp.sortOrder.get();
					}

					int i = -1;
					for( i = 0; i < sortByValues.size(); i++ )
					{
						String name = ((String)sortByValues.elementAt(i)).toUpperCase();
						ParamDesc pd = engine.getParameter(name);
						if( pd != null )
						{
							name = (pd.getValue().toString()).toUpperCase();
						}

						if( i==0 )
						{
							prevColDescs = resolveSortColDesc(name,containerInfo,engine,gp.getInstName());
							reOrder = GroupModel.getOrderForString((String)sortOrderValues.elementAt(0));
						}
					}
				}

				iselectType = ((Integer)(gp.selectType.get())).intValue();
				iN = JGroupInitializer.selectNValue(gp, engine);
				if(iselectType ==1 || iselectType ==2)
					if(gp.bNKeepOthers) othersName = gp.sNOthersName;
			}

			// For a leaf, the container's own select type and N replace those read from the panel.
			if( isLeaf )
			{
				iN = JGroupInitializer.containerSelectN(container,engine);
				if(container instanceof JetRptSectionObject)
					iselectType = ((Integer)((JetRptSectionObject)container).selectType.get()).intValue();
				else if(container instanceof JetRptNewTable)
					iselectType = ((Integer)((JetRptNewTable)container).selectType.get()).intValue();
			}

			if( iselectType == 1 )
			{
				topN = iN;
				if( iN == 0 ) throw new UserException(225028);
			}
			else if( iselectType == 2 )
			{
				bottomN = iN;
				if( iN == 0 ) throw new UserException(225028);
			}

			// An existing previous model is updated and returned; only without one is a new model
			// built here, always with a normal breaker.
			if( preModel != null )
			{
				gm = preModel;
				gm.setReprocess(prevColDescs);
				gm.setReOrder(reOrder);
				gm.setTopN(topN);
				gm.setBottomN(bottomN);
				gm.setOtherName(othersName);
			}
			else
			{
				if( isLeaf )
				{
					if( ! bParallel )
					{
						gm = new LeafGroupModel(colDescs,prevColDescs,preModel,modelID,topN,order,reOrder,othersName,bottomN);
					}
					else
					{
						gm = new ParaLeafGroupModel(colDescs,prevColDescs,(ParaGroupModel)preModel,modelID,topN,order,reOrder,othersName,bottomN);
					}
				}
				else
				{
					if( ! bParallel )
					{
						gm = new GroupModel(colDescs,prevColDescs,preModel,modelID,topN,order,reOrder,othersName,bottomN);
					}
					else
					{
						gm = new ParaGroupModel(colDescs,prevColDescs,(ParaGroupModel)preModel,modelID,topN,order,reOrder,othersName,bottomN);
					}
				}
				NormalGroupBreaker breaker = new NormalGroupBreaker(gm);
				gm.setBreaker(breaker);

			}
		}
		else if( preModel == null )
		{
			if( isLeaf )
			{
				gm = new LeafGroupModel(colDescs,null,preModel,modelID,topN,order,reOrder,othersName);
			}
			else
			{
				gm = new GroupModel(colDescs,null,preModel,modelID,topN,order,reOrder,othersName);
			}
			NormalGroupBreaker breaker = new NormalGroupBreaker(gm);
			gm.setBreaker(breaker);
		}
		else
		{
			gm = preModel;
			gm.setReprocess(null);
			gm.setReOrder(reOrder);
			gm.setTopN(topN);
			gm.setBottomN(bottomN);
			gm.setOtherName(othersName);
		}

		return gm;
	}

	/**
	 * Builds a chart level's model from its group structure: groupLevel supplies the group-by
	 * field, order and special function, and nextsibling supplies the sort and top/bottom-N of the
	 * following level. For a leaf, the root of the structure tree decides the selection. The
	 * column, formula and breaker handling follows the panel overload.
	 */
	public static final GroupModel createGroupModel( GroupStructionInfo groupLevel, GroupStructionInfo nextsibling,
													 JReportEngine engine, GroupModel preModel, int modelID, boolean isLeaf, ContainerInfo containerInfo )
			throws UserException
	{
		Hashtable hash = containerInfo.usedColDescs;
		Vector sfArr = containerInfo.specFormulas;
		Vector snArr = containerInfo.specFormulasGName;
		String rcName = containerInfo.dataSourceName;

		DbColDesc colDescs = null;
		DbColDesc prevColDescs = null;
		DbColDesc txColDescs = null;
		DbColDesc snColDescs = null;
		String specKey = null;
		int order = 0;
		int reOrder = -1;
		int topN = -1;
		int bottomN = -1;
		String othersName = null;
		int iselectType = 0;
		int iN = -1;

		boolean bParallel = containerInfo.bParallel;
		String groupName = groupLevel.getGroupFld();
		JetChartGroupInfo jetChartGroup =  groupLevel.getGroupInfo();
		// groupName may be from parameter what it refer to a column
		if(groupName != null && groupName.trim().length() > 0)
		{
			// The group field may name a parameter whose value refers to the real column; names
			// are upper-cased so that cache keys match.
			groupName = groupName.toUpperCase();
			ParamDesc pm = engine.getParameter(groupName);
			if(pm != null)
				groupName = normalizeParamValue(pm);
		}

		if( groupName != null && groupName.trim().length() > 0 )
		{
			colDescs = (DbColDesc)hash.get(groupName);
			if(colDescs == null)
			{
				colDescs = engine.getSQLType(containerInfo,groupName);
				hash.put(groupName,colDescs);
			}

			// For create DbColDesc about Formula
			SpecialFunction sf = groupLevel.getSpecialFunction();
			if(sf != null)
			{
				SpecFormulaInfo sfi = buildSpecFormulaInfo(sf);
				if(sfi !=null)
				{

					Object[] formulas = buildSpecColDescs(colDescs,sfi);
					SpecFormula formula = (SpecFormula)formulas[0];

					txColDescs = formula.getColDesc();
					sfArr.addElement(formula);

					SpecFormulaGroupName sn = (SpecFormulaGroupName)formulas[1];
					snColDescs = sn.getColDesc();
					snArr.addElement(sn);

					specKey = SumrySpecKeyTool.getSpecKey(sfi);
				}
			}
		}

		if  ( jetChartGroup == null )
		{
			order = 0;
		}
		else
		{
			// Without chart group info the order is 0; otherwise custom grouping (type 2) also
			// gives 0, and any other type parses the designed order string.
			order = jetChartGroup.groupType.get( ) == 2 ? 0 : GroupModel.getOrderForString( jetChartGroup.groupOrder.get() );
		}

		if( nextsibling != null )
		{
			JetChartGroupInfo runtimeJetChartGroup = nextsibling.getGroupInfo();
			Vector sortOrderValues = runtimeJetChartGroup.sortOrder.get();

			//check the first sortby is from parameter
			String paraSortBy = nextsibling.getSortFld();
			if(paraSortBy != null && paraSortBy.trim().length() > 0)
			{
				paraSortBy = paraSortBy.toUpperCase();
				ParamDesc pm = engine.getParameter(paraSortBy);
				if(pm != null)
					paraSortBy = normalizeParamValue(pm);
			}

			if( paraSortBy != null && paraSortBy.trim().length() > 0 )
			{
				prevColDescs = resolveSortColDesc(paraSortBy,containerInfo,engine,nextsibling.getKeyName());
				// As elsewhere, only the first designed sort order is used, and it must exist when
				// a sort field resolves.
				reOrder = GroupModel.getOrderForString((String)sortOrderValues.elementAt(0));
			}

			iselectType = ((Integer)(runtimeJetChartGroup.selectType.get())).intValue();
			iN = resolveChartSelectN(runtimeJetChartGroup,engine);
			if(iselectType ==1 || iselectType ==2)
				if(runtimeJetChartGroup.keepOthers.get()) othersName = runtimeJetChartGroup.othersName.get();
		}

		if( iselectType == 1 )
		{
			topN = iN;
			if( iN == 0 ) throw new UserException(225028);
		}
		else if( iselectType == 2 )
		{
			bottomN = iN;
			if( iN == 0 ) throw new UserException(225028);
		}

		GroupModel gm = null;
		if(isLeaf)
		{
			// Follows parent links up to the top of the structure, whose chart group settings
			// decide a leaf's selection.
			GroupStructionInfo rootGS = groupLevel;
			while( true )
			{
				if(rootGS.getParent() == null)
					break;
				rootGS = rootGS.getParent();
			}

			JetChartGroupInfo rootGrpInfo = rootGS.getGroupInfo();
			if(rootGrpInfo != null)
			{
				iselectType = ((Integer)(rootGrpInfo.selectType.get())).intValue();
				iN = resolveChartSelectN(rootGrpInfo,engine);
			}

			// The root's values are checked again, so a 0 from the root also raises user error
			// 225028.
			if( iselectType == 1 )
			{
				topN = iN;
				if( iN == 0 )
					throw new UserException(225028);
			}
			else if( iselectType == 2 )
			{
				bottomN = iN;
				if( iN == 0 )
					throw new UserException(225028);
			}

			if( ! bParallel )
			{
				gm = new LeafGroupModel(colDescs,prevColDescs,preModel,modelID,topN,order,reOrder,othersName,bottomN);
			}
			else
			{
				gm = new ParaLeafGroupModel(colDescs,prevColDescs,(ParaGroupModel)preModel,modelID,topN,order,reOrder,othersName,bottomN);
			}
		}
		else
		{
			if ( ! bParallel )
			{
				gm = new GroupModel( colDescs, prevColDescs, preModel, modelID, topN, order, reOrder, othersName,bottomN );
			}
			else
			{
				gm = new ParaGroupModel( colDescs, prevColDescs, (ParaGroupModel)preModel, modelID, topN, order, reOrder, othersName,bottomN );
			}
		}

		applyBreaker(new GroupLevelInfo(jetChartGroup), gm);
		gm.setSpecFunc(txColDescs);
		gm.setSpecGroupName(snColDescs);
		if(specKey != null)
		{
			gm.specFuncName = specKey;
		}

		return gm;
	}

	/** Creates the sort group chain from the sort properties of a section, table or chart.
	 * @param container JetRptDataContainer
	 * @param engine JReportEngine
	 * @param jetUni JetUUniverse
	 * @param containerInfo ContainerInfo
	 * @return GroupModel
	 */
	public static GroupModel createSortGroup( JetRptDataContainer container,
											  JReportEngine engine,
											  JetUUniverse jetUni,
											  ContainerInfo containerInfo )
	{
		// Both arrays stay null for an unrecognized container, or for a chart with no top group
		// info, and createSortGroupChain then returns null.
		String [] sortBys = null;
		String [] sortOrder = null;

		if ( container instanceof JetRptSectionObject )
		{
			JetRptSectionObject sectionObject = (JetRptSectionObject) container;

			sortBys = sectionObject.sortBy.toStringArray();
			sortOrder = sectionObject.sortOrder.toStringArray();
		}
		else if ( container instanceof JetRptNewTable )
		{
			JetRptNewTable table = (JetRptNewTable)container;

			sortBys = table.sortBy.toStringArray();
			sortOrder = table.sortOrder.toStringArray();
		}
		else if( container instanceof JetRptChartPlatform )
		{
			GroupStructionInfo df = containerInfo.getGroupInfo();
			JetChartGroupInfo jgi = df.getGroupInfo();

			if ( jgi != null )
			{
				sortBys = jgi.sortBy.toStringArray();
				sortOrder = jgi.sortOrder.toStringArray();
			}
		}

		GroupModel sortModel = createSortGroupChain(sortBys,sortOrder,engine,jetUni,containerInfo);

		return sortModel;
	}

	/**
	 * Builds one sort chain per branch of a section object. The sortBy, sortOrder and branch
	 * arrays are read index by index, and each branch name becomes the key of its own chain.
	 */
	public static Hashtable createSortGroups( JetRptSectionObject sectionObject,
											  JReportEngine engine,
											  JetUUniverse jetUni,
											  ContainerInfo containerInfo )
	{
		String [] sortBys = sectionObject.sortBy.toStringArray();
		String [] sortOrder = sectionObject.sortOrder.toStringArray();
		String [] bindNodes = sectionObject.branch.toStringArray();

		Hashtable sortBysTable = new Hashtable();
		Hashtable sortOrderTable = new Hashtable();

		// Example: sortBy [A, B, C] with branches [X, Y, X] gives X the list [A, C] and Y the list
		// [B], each keeping its matching orders. Entries keep their relative order inside a
		// branch.
		for ( int i = 0; i < sortBys.length; i++ )
		{
			Vector sortByList = (Vector) sortBysTable.get(bindNodes[i]);

			if ( sortByList == null )
			{
				sortByList = new Vector();
				sortByList.addElement(sortBys[i]);
				Vector sortOrderList = new Vector();
				sortOrderList.addElement(sortOrder[i]);

				sortBysTable.put(bindNodes[i],sortByList);
				sortOrderTable.put(bindNodes[i],sortOrderList);
			}
			else
			{
				sortByList.addElement(sortBys[i]);
				Vector sortOrderList =  (Vector)sortOrderTable.get(bindNodes[i]);
				sortOrderList.addElement(sortOrder[i]);
			}
		}

		Hashtable sortModels = new Hashtable();
		// Key enumeration order of a Hashtable is unspecified, but each chain is stored under its
		// branch, so build order does not affect the result.
		Enumeration branchEnu = sortBysTable.keys();

		while( branchEnu.hasMoreElements() )
		{
			String branch = (String)branchEnu.nextElement();
			Vector sortByList = (Vector) sortBysTable.get(branch);
			Vector sortOrderList = (Vector) sortOrderTable.get(branch);
			String [] sortBy = vectorToStringArray(sortByList);
			String [] sortOrderBy = vectorToStringArray(sortOrderList);

			GroupModel sortGroup = createSortGroupChain(sortBy,sortOrderBy,engine,jetUni,containerInfo);
			sortModels.put(branch,sortGroup);
		}

		return sortModels;
	}

	private static String[] vectorToStringArray( Vector list )
	{
		String [] strArray = new String[list.size()];

		for ( int i = 0; i < list.size(); i++ )
		{
			strArray[i] = (String)list.elementAt(i);
		}

		return strArray;
	}

	/**
	 * Resolves a sort field to a column descriptor and caches it under the full sort name. A name
	 * carrying the runtime delimiter is resolved by the part before the delimiter, and it counts
	 * as a dynamic summary when htDynamicSummary maps the full name to a BLNode.
	 */
	private static DbColDesc resolveSortColDesc(String sortBy,ContainerInfo conatinerInfo,JReportEngine engine,String containerName)
	{
		// a sort name carrying the runtime delimiter may refer to a dynamic summary
		boolean bDynamic = false;
		String nameToResolve = sortBy;
		int index = sortBy.indexOf(JReportEngine.RuntimeColName_DELIMITER);

		if ( index != -1 )
		{
			nameToResolve = sortBy.substring(0,index);
			if ( conatinerInfo.htDynamicSummary != null &&
					conatinerInfo.htDynamicSummary.get(sortBy) instanceof BLNode)
			{
				bDynamic = true;
			}
		}

		Hashtable hash = conatinerInfo.usedColDescs;
		DbColDesc colDescs = (DbColDesc)hash.get(sortBy);

		// Dynamic summaries use the measure SQL type, renamed to the full runtime sort name. Other
		// names use the plain column type. Either result is cached under sortBy.
		if(colDescs == null)
		{
			if ( bDynamic)
			{
				colDescs = engine.getMeasureSQLType(conatinerInfo, nameToResolve);
				colDescs.setColName(sortBy);
			}
			else
			{
				colDescs = engine.getSQLType(conatinerInfo,nameToResolve);
			}
			hash.put(sortBy,colDescs);
		}

		// For a non-dynamic field backed by a formula that uses dynamic summary, the returned
		// descriptor comes from clone(), is renamed to the runtime column name built for this
		// container, and is also cached under that name.
		if ( !bDynamic )
		{
			JetUResourceEntity bn = null;
			String snToResolve = sortBy;
			 Object e = engine.getResourceEntity(conatinerInfo, nameToResolve);
			if ( e instanceof JetUResourceEntity )
			{
				bn = (JetUResourceEntity)e;
			}

			if( bn != null && bn instanceof JetUFormulaInterface &&
				ReportTools.isUseDynamicSummary((JetUFormulaInterface)bn) )
			{
				snToResolve= engine.getRuntimeColumnName( nameToResolve, (JetUFormulaInterface)bn, containerName );
				colDescs = (DbColDesc) colDescs.clone();
				colDescs.setColName(snToResolve);
				hash.put(snToResolve,colDescs);
			}
		}

		return colDescs;
	}

	/**create SortGroup Chain,The first entry is the top sort group
	*@param  sortBy  The Sort fields array
	*@param  sortOrder The order of the Sort fields
	*@param  engine  The JReportEngine
	*@param  jetUni  The JetUUniverse
	*@param  containerInfo  The ContainerInfo of the container
	*@return GroupModel The Sort Group
	*/
	private static GroupModel createSortGroupChain( String [] sortBy, String [] sortOrder, JReportEngine engine,
													JetUUniverse jetUni, ContainerInfo containerInfo )
	{
		// Returns null when either array is null. An empty sortBy also leaves the result null,
		// since no model is made.
		GroupModel sortModel=null;

		if ( sortBy != null && sortOrder != null )
		{
			GroupModel nextModel = null;
			GroupModel firstModel = null;
			GroupModel prev = null;
			boolean bParallel = containerInfo.bParallel;

			Hashtable hash = containerInfo.usedColDescs;

			for ( int i = 0; i < sortBy.length; i++ )
			{
				// sortOrder is indexed alongside sortBy, so it must be at least as long.
				int order = GroupModel.getOrderForString(sortOrder[i]);
				String name = sortBy[i].toUpperCase();
				ParamDesc pd = engine.getParameter(name);
				if( pd != null )
				{
					name = (pd.getValue().toString()).toUpperCase();
					// the sort order may be bound to a second parameter
					String binding = pd.getBinding();
					if ( binding != null )
					{
						ParamDesc dpd = engine.getParameter(binding);
						if ( dpd != null )
						{
							String defaultOrder = (dpd.getValue().toString()).toUpperCase();
							order = defaultOrder.equals("ASCENDING") ? 0 : 1;
						}
					}
				}

				DbColDesc colDescs = (DbColDesc)hash.get(name);
				if(colDescs == null)
				{
					colDescs = engine.getSQLType(containerInfo,name);
					hash.put(name,colDescs);
				}

				// Example: fields [A, B, C] give GroupModel(A), then GroupModel(B) linked to A,
				// then LeafGroupModel(C) linked to B, and A is returned. A single field yields one
				// leaf model.
				if ( i == sortBy.length - 1 )
				{
					if ( ! bParallel )
					{
						// Sort models all use index 0, no top-N, reOrder 3 and no others name;
						// only the column and order differ.
						nextModel = new LeafGroupModel( colDescs, null, prev, 0, -1, order, 3, null );
					}
					else
					{
						nextModel = new ParaLeafGroupModel( colDescs, null, (ParaGroupModel)prev, 0, -1, order, 3, null );
					}
				}
				else
				{
					if ( ! bParallel )
					{
						nextModel = new GroupModel( colDescs, null, prev, 0, -1, order, 3, null );
					}
					else
					{
						nextModel = new ParaGroupModel( colDescs, null, (ParaGroupModel)prev, 0, -1, order, 3, null );
					}
				}

				NormalGroupBreaker breaker = new NormalGroupBreaker(nextModel);
				nextModel.setBreaker( breaker );

				// first group
				if ( i == 0 )
				{
					firstModel = nextModel;
				}
				prev = nextModel;
			}

			sortModel = firstModel;
		}

		return sortModel;
	}

	/**
	 * Starts from the panel's designed group-by name. A used business-logic GroupBy property that
	 * resolves to a data element replaces it with that element's mapped column name. The result is
	 * upper-cased, so sNGroupBy must not be null.
	 */
	public static String getBasedGroupByInfofromGroupPanel(JetRptGroupPanel gp, JetUUniverse universe, String dataSourceName, String queryName, String specKey)
	{
		String groupByField = null;
		String sNGroupBy = gp.sNGroupBy;
		JetProperty groupByPro = ReportTools.getBLPropertyUseColumnName(gp,"GroupBy");
		if(groupByPro != null && ReportTools.useProperty(groupByPro))
		{
			String gbName = groupByPro.toString();
			BLNode gbNode = ReportTools.getBLNode(universe,dataSourceName,queryName,specKey,gbName);
			if(gbNode!=null && gbNode instanceof DataElementInfo)
				sNGroupBy = ((DataElementInfo)gbNode).getRefMappingName();
		}

		return sNGroupBy.toUpperCase();
	}

	/**
	 * Returns the parameter value as text. A format starting with "UTF8" returns it unchanged,
	 * neither upper-cased nor trimmed. Any other format re-decodes and then upper-cases and trims
	 * it.
	 */
	private static String normalizeParamValue(ParamDesc pm)
	{
		// re-decode the ISO-8859-1 bytes with the parameter's encoding
		String sTmp = pm.getValue().toString();
		if(!pm.getFormat().startsWith("UTF8"))
		{
			// An empty format decodes with the platform default charset; a named format decodes
			// with that charset. An unknown charset falls back to upper-casing and trimming the
			// undecoded text.
			if(pm.getFormat().length() == 0)
			{
				try
				{
					sTmp = new String(sTmp.getBytes("8859_1")).toUpperCase().trim();
				}
				catch(UnsupportedEncodingException ex)
				{
					sTmp = sTmp.toUpperCase().trim();
				}
			}else
			{
				try
				{
					sTmp = new String(sTmp.getBytes("8859_1"),pm.getFormat()).toUpperCase().trim();
				}
				catch(UnsupportedEncodingException ex)
				{
					sTmp = sTmp.toUpperCase().trim();
				}
			}
		}

		return sTmp;
	}

	/**
	 * Converts a range grouping into formula settings: strings by leading characters, numbers by
	 * fixed interval or by value change, and dates by calendar interval. Any function type other
	 * than 1 gives null.
	 */
	public static SpecFormulaInfo buildSpecFormulaInfo(SpecialFunction sf)
	{
		SpecFormulaInfo sfi = null;
		if(sf.getFunctionType() == 1 )
		{
			GroupByRange gbr = (GroupByRange)sf;
			Number value = gbr.getInterval();
			int grType = gbr.getGroupByRangeType();
			if( grType == 1)
			{
				StringIntervalGrpBy sigb = (StringIntervalGrpBy)gbr;
				SpecFormulaString tx = new SpecFormulaString();
				tx.setIntervalType(sigb.getStartLineType());
				tx.setLength(value.intValue());
				tx.setConvertGroupName(sigb.getFormatOfGrpName());
				tx.setCaseSensitive(sigb.getCaseSensitive());
				sfi = tx;
			}
			else if( grType == 2)
			{
				NumbericIntervalGrpBy nigb = (NumbericIntervalGrpBy)gbr;
				// Value-change grouping uses the interval as a tolerance and records whether the
				// interval increases, instead of using a start point.
				if(nigb.isValueChangedInterval())
				{

					SpecFormulaValueChange nb = new SpecFormulaValueChange();
					nb.setIncrease(nigb.isIncreasedInterval());
					nb.setTolerance(nigb.getInterval().intValue());
					sfi = nb;
				}
				else
				{
					SpecFormulaNum nb = new SpecFormulaNum();
					nb.setInterval(value);
					nb.setStartPoint(nigb.getStartLine());
					sfi = nb;
				}
			}
			else if( grType == 3)
			{
				DateTimeIntervalGrpBy tigb = (DateTimeIntervalGrpBy)gbr;
				SpecFormulaDateTime df = new SpecFormulaDateTime();
				// The date-time benchmark is the start line as a long, combined with the interval
				// count, unit, time-zone offset and first day of week.
				df.setBenchmarkPoint(tigb.getStartLine().longValue());
				df.setInterval(tigb.getInterval().intValue());
				df.setZoneOffset(tigb.getTimeZoneOffset());
				df.setUnit(tigb.getIntervalUnit());
				df.setFirstDayOfWeek(tigb.getFirstDayOfWeek());
				sfi = df;
			}
			else
			{
				// An unknown range type is only logged, at error level 2.
				if(JRLog.isError(2))
				{
					JRLog.error(2, "Invalidate special function! ",null);
				}
			}

			// Grouping to others and the others group name are copied onto the info for every
			// range type.
			sfi.setKeepNullGroup(gbr.isGroupingToOthers());
			sfi.setOtherGroupName(gbr.getOthersGroupingName());
		}

		return sfi;
	}

	/** Build the SpecFormula and its group name formula together with their DbColDescs.
	 */
	static Object[] buildSpecColDescs(DbColDesc colDesc,SpecFormulaInfo sfi)
	{
		// Slot 0 holds the formula that computes each row's group key, and slot 1 holds the
		// formula that turns that key into a group name. Both get unnamed column descriptors.
		Object[] sum = new Object[2];
		SpecFormula sf = new SpecFormula(sfi);
		int type = colDesc.getSqlType();
		// Value-change grouping derives its key type from the target type through
		// getKeyTypeValChan; otherwise the key keeps the target column's SQL type, precision,
		// scale and nullability.
		if(sfi instanceof SpecFormulaValueChange) type = SpecFormula.getKeyTypeValChan(type);
		sf.setTarget(colDesc);
		DbColDesc descs = new DbColDesc("",type,colDesc.getPrecision(),colDesc.getScale(),colDesc.getNullable());
		sf.setColDesc(descs);
		sum[0] = sf;

		SpecFormulaGroupName sn = new SpecFormulaGroupName(sfi);
		sn.setTarget(descs);
		type = descs.getSqlType();
		int pre = descs.getPrecision();
		int scale = descs.getScale();

		// A string range name keeps the key type with the configured length as precision; every
		// other kind is named as VARCHAR(254) with scale 0. Example: a numeric interval on
		// DECIMAL(10,2) gives a DECIMAL(10,2) key and a VARCHAR(254) name.
		if(sfi instanceof SpecFormulaString)
		{
			pre = ((SpecFormulaString)sfi).getLength();
		}
		else
		{
			//option it as string type
			type = Types.VARCHAR;
			pre = 254;
			scale = 0;
		}
		descs = new DbColDesc("",type,pre,scale,descs.getNullable());
		sn.setColDesc(descs);
		sum[1] = sn;
		return sum;
	}
}
