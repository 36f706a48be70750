/*
 * Holds the settings of a grouping query that works over another query identified by baseId. These
 * settings are a group model, a record-level filter, special group formulas and names, dimension
 * bind infos, a formula queue, an option and parameter values. Setters call checkClose and then
 * checkCanBeChange before writing. setCannotBeChange swaps null option and parameter fields for
 * shared defaults and freezes the attached raw query. check requires a group model and a base id
 * that resolves, through the manager, to an open JRawDataQuery, which is checked in turn. close
 * removes this query's id from the manager's associate list for baseId and closes the attached raw
 * query.
 */
package jet.dataengine8.query;

import java.util.List;
import java.util.Map;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.AQueryOption;
import jet.dataengine.api.query.DimensionNameBindInfo;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.formula.FormulaQueue;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;

public class GroupQuery extends AQuery implements JGroupQuery
{
	private static String TAG = "GroupQuery";

	/**
	 * Id of the query this one groups over. check resolves it through manager, and setRawDataQuery
	 * sets it from the attached query's id.
	 */
	private int baseId;
	private GroupModel groupModel;
	private IExpression recordLevelFilter;
	/**
	 * These three arrays start as shared empty arrays, and their setters ignore null, so dump can
	 * read their lengths until clearMemory nulls the formulas and bind infos.
	 */
	private SpecFormula[] specialGroupFormulas = EMPTY_FORMULAS;
	private SpecFormulaGroupName[] specGroupNames = EMPTY_GROUP_NAMES;
	private FormulaQueue formulaQueue;
	private DimensionNameBindInfo[] dimensionNameBindInfos = EMPTY_BIND_INFOS;
	private GroupQueryOption option;
	protected ParameterValueList parameterValueList;

	/**
	 * Optional attached query. When it is set, setCannotBeChange freezes it, dump prints it, close
	 * closes it, and getOriginalBaseId reports its base id instead of baseId.
	 */
	private JIterativeQuery rawDataQuery = null;

	private static final SpecFormula[] EMPTY_FORMULAS = new SpecFormula[0];

	private static final SpecFormulaGroupName[] EMPTY_GROUP_NAMES = new SpecFormulaGroupName[0];

	private static final DimensionNameBindInfo[] EMPTY_BIND_INFOS = new DimensionNameBindInfo[0];

	public GroupQuery(QueryManager manager, int queryId) throws DSException
	{
		super(TAG, manager, queryId);
		log.externalDebug(1007, new Object[]
				{ "Group Query", String.valueOf(queryId)});
	}

	/**
	 * Runs the base freeze first, then replaces a null parameter list or option with the shared
	 * default objects. After this, getParameterValues and getOption stop returning null. The
	 * defaults themselves are not frozen here.
	 */
	public void setCannotBeChange()
	{
		super.setCannotBeChange();
		if (parameterValueList == null) {
			parameterValueList = ParameterValueList.NULL_ParameterList;
		} else {
			parameterValueList.setCannotBeChange();
		}

		if (option == null) {
			option = GroupQueryOption.defaultOption;
		} else {
			option.setCannotBeChange();
		}
		
		if( rawDataQuery != null )
			rawDataQuery.setCannotBeChange();
	}

	public int getGroupQueryId() throws DSException
	{
		return super.getQueryId();
	}

	public int getBaseId() throws DSException
	{
		super.checkClose();
		return this.baseId;
	}

	public void setBaseId(int baseId) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.baseId = baseId;
	}

	public GroupModel getGroupModel() throws DSException
	{
		super.checkClose();
		return this.groupModel;
	}

	public void setGroupModel(GroupModel groupModel) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.groupModel = groupModel;
	}

	public IExpression getRecordLevelFilter() throws DSException
	{
		super.checkClose();
		return this.recordLevelFilter;
	}

	public void setRecordLevelFilter(IExpression recordLevelFilter) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.recordLevelFilter = recordLevelFilter;
	}

	public SpecFormula[] getSpecialGroupFormulas() throws DSException
	{
		super.checkClose();
		return this.specialGroupFormulas;
	}

	/**
	 * A null argument keeps the previous array. The given array is stored without copying, so
	 * later changes by the caller show through.
	 */
	public void setSpecialGroupFormulas(SpecFormula[] specialGroupFormulas) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		if (specialGroupFormulas != null) {
			this.specialGroupFormulas = specialGroupFormulas;
		}
	}

	public SpecFormulaGroupName[] getSpecGroupNames() throws DSException
	{
		super.checkClose();
		return specGroupNames;
	}

	public void setSpecGroupNames(SpecFormulaGroupName[] specGroupNames) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		if (specGroupNames != null) {
			this.specGroupNames = specGroupNames;
		}
	}

	public FormulaQueue getFormulaQueue() throws DSException
	{
		super.checkClose();
		return this.formulaQueue;
	}

	public void setFormulaQueue(FormulaQueue formulaQueue) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.formulaQueue = formulaQueue;
	}

	public DimensionNameBindInfo[] getDimensionNameBindInfos() throws DSException
	{
		super.checkClose();
		// Unlike the formula arrays, bind infos are cloned on both get and set, so neither side
		// can replace elements in the other's array. The elements themselves are shared.
		return this.dimensionNameBindInfos.clone();
	}

	public void setDimensionNameBindInfos(DimensionNameBindInfo[] dimensionNameBindInfos)
		throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		if (dimensionNameBindInfos != null) {
			this.dimensionNameBindInfos = dimensionNameBindInfos.clone();
		}
	}

	public GroupQueryOption getOption() throws DSException
	{
		super.checkClose();
		return this.option;
	}

	/**
	 * setCacheZip runs on every call, including when option is null.
	 */
	public void setOption(GroupQueryOption option) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.option = option;

		super.setCacheZip();
	}

	/**
	 * Checks run in this order, so the first failure decides the error: base checks, then a
	 * missing group model (1061), then the base query.
	 */
	public void check() throws DSException, JRStopEngineException
	{
		super.check();
		if (this.groupModel == null) {
			throw new DSException(1061);
		}

		JQuery baseQuery = manager.getQuery(baseId);
		// instanceof is already false for null. The separate null test only picks the message, for
		// example baseId 5 naming a non-raw query gives 1062 with "5" and that query's type.
		if (baseQuery == null || !(baseQuery instanceof JRawDataQuery)) {
			String baseQueryType =
				baseQuery == null ? "The based raw data query was closed." : baseQuery.getQueryType();
			throw new DSException(1062, new Object[]
				{ String.valueOf(baseId), baseQueryType });
		} else {
			// A base query that is found but closed gives 1134, carrying this query's id and the
			// base id.
			if (baseQuery.isClosed()) {
				throw new DSException(1134, new Object[]
					{ id.toString(), String.valueOf(baseId) });
			}
	
			baseQuery.check();
		}
	}

	public void dump() throws DSException
	{
		checkClose();

		// checkClose runs before the debug test, so a closed query throws even when debug output
		// is off.
		if( !log.isDebugEnabled() )
			return;

		log.debug("Group query:");
		log.indent(TAG);

		super.dump();

		log.debug("base query id: " + this.baseId);

		if(rawDataQuery != null)
        {
            rawDataQuery.dump();
        }
		
		if (groupModel != null) {
			RecordModelInfo recordModelInfo = groupModel.getRecordModelInfo();
			if (recordModelInfo == null) {
				log.debug("record model info is null");
			} else {
				log.debug("record model info:");
				recordModelInfo.dump();
			}
		}

		dumpGroupModel("group model", this.groupModel);
		if (this.groupModel != null) {
			// The cast requires the last leaf of the group model chain to be a LeafGroupModel. Any
			// other type throws ClassCastException.
			GroupModel lastLeaf = this.groupModel.getLastLeaf();
			LeafGroupModel lastLeafModel = (LeafGroupModel)lastLeaf;
			GroupModel firGrpModel = lastLeafModel.getSortGroupInLeaf();
			if(firGrpModel != null){
				dumpGroupModel("sort group model", firGrpModel);
			}
		}

		log.debug("recordLevelFilter: " + this.recordLevelFilter);

		log.debug("specialGroupFormulas:");
		log.indent(TAG);
		log.debug("size = " + this.specialGroupFormulas.length);
		for (int i = 0, n = this.specialGroupFormulas.length; i < n; i++) {
			SpecFormula specFormula = this.specialGroupFormulas[i];
			log.debug("SpecialFormula: " + specFormula.getName());
		}
		log.deIndent(TAG);

		log.debug("DimensionNameBindInfo:");
		log.indent(TAG);
		log.debug("size = " + this.dimensionNameBindInfos.length);
		for (int i = 0, n = this.dimensionNameBindInfos.length; i < n; i++) {
			DimensionNameBindInfo bind = this.dimensionNameBindInfos[i];
			log.debug(bind.toString());
		}
		log.deIndent(TAG);

		log.debug("formulaQueue: " + this.formulaQueue);

		if (option == null) {
			log.debug("use default option:");
			GroupQueryOption.defaultOption.dump();
		} else {
			option.dump();
		}

		log.deIndent(TAG);
		log.debug("End Group query.");
	}

	private void dumpGroupModel(String modelName, GroupModel firGrpModel)
	{
		log.debug(modelName);
		log.indent(TAG);
		// Walks the chain through nextGroupModel until null. A null start prints only the name and
		// the end line.
		for (GroupModel groupModel0 = firGrpModel; groupModel0 != null; groupModel0 =
			groupModel0.nextGroupModel()) {
			log.debug("group index: " + groupModel0.getGroupIndex());
			log.debug("Type: " + groupModel0.getType());
			log.debug("Group By: " + groupModel0.getPreprocess());
			log.debug("reprocess: " + groupModel0.getReprocess());
			log.debug("preOrder: " + groupModel0.getOrderBeforeGrouping());
			log.debug("reOrder: " + groupModel0.getReOrder());
			log.debug("topN: " + groupModel0.getTopN());
			log.debug("sort by server: " + groupModel0.isSortByServer());
		}
		log.deIndent(TAG);
		log.debug("End " + modelName);
	}

	/**
	 * The copy takes baseId and the filter, shallow clones of the formula and name arrays, and a
	 * copied option. It shares the bind info array and the formula queue. It leaves groupModel
	 * null and does not carry the parameters, raw query or after-max-record filter, so check fails
	 * with 1061 until a group model is set. The copy is not frozen.
	 */
	public JQuery copy(int copyQueryId) throws DSException
	{
		super.checkClose();
		GroupQuery query2 = new GroupQuery(this.manager, copyQueryId);
		query2.baseId = this.baseId;
		query2.groupModel = null;
		query2.recordLevelFilter = this.recordLevelFilter;

		if (this.specialGroupFormulas != null) {
			query2.specialGroupFormulas = this.specialGroupFormulas.clone();
		}

		if (this.specGroupNames != null) {
			query2.specGroupNames = this.specGroupNames.clone();
		}

		query2.dimensionNameBindInfos = this.dimensionNameBindInfos;
		query2.formulaQueue = this.formulaQueue;

		if (this.option != null) {
			query2.option = this.option.copy();
		}

		return query2;
	}

	public AQueryOption getQueryOption() throws DSException
	{
		return getOption();
	}

	public ParameterValueList getParameterValues() throws DSException
	{
		super.checkClose();
		return parameterValueList;
	}

	public void setParameterValues(ParameterValueList parameterValueList) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.parameterValueList = parameterValueList;
	}

	/**
	 * rawQuery must be non-null because its id is read at once. setBaseId repeats the closed and
	 * frozen checks.
	 */
	public void setRawDataQuery(JIterativeQuery rawQuery) throws DSException
	{
		super.checkClose();
		super.checkCanBeChange();
		this.rawDataQuery = rawQuery;
		this.setBaseId(rawQuery.getQueryId());
	}

	public JIterativeQuery getRawDataQuery() throws DSException
	{
		super.checkClose();
		return rawDataQuery;
	}

	/**
	 * The isClose guard makes repeated calls no-ops, so the associate entry is removed, and the
	 * raw query closed, only once.
	 */
	public void close() throws DSException
	{
		if (isClose) {
			return;
		} else {
			super.close();
		}

		// queries associated with each base query id
		Map associateRelationMap = manager.getAssociates();
		// The map is keyed by the boxed baseId. remove drops the first list element equal to this
		// query's id.
		List associates = (List)associateRelationMap.get(new Integer(baseId));
		if (associates != null) {
			associates.remove(id);
		}
		log.externalDebug(1015, new Object[]
			{ id.toString()});

		if (rawDataQuery != null) {
			rawDataQuery.close();
		}
	}

	/**
	 * Keeps baseId, specGroupNames and rawDataQuery. Later calls that read the nulled arrays, such
	 * as dump, would hit null.
	 */
	protected void clearMemory()
	{
		super.clearMemory();
		groupModel = null;
		recordLevelFilter = null;
		specialGroupFormulas = null;
		formulaQueue = null;
		dimensionNameBindInfos = null;

		parameterValueList = null;
		option = null;
	}

	public void closeWithoutGroupTree() throws DSException
	{
		this.close();
	}

	/**
	 * Has no closed check, so it can be read after close. It prefers the attached raw query's base
	 * id over this query's own baseId.
	 */
	public int getOriginalBaseId() throws DSException
	{
		if( rawDataQuery != null )
			return rawDataQuery.getBaseId();
		
		return baseId;
	}
	
	/**
	 * Skips the closed and frozen checks, so the filter can still change after setCannotBeChange.
	 */
	public void setAfterMaxRecordFilter(IExpression afterMaxRecordFilter) throws DSException
    {
        this.afterMaxRecordFilter = afterMaxRecordFilter;
    }
    private IExpression afterMaxRecordFilter;
    
    public IExpression getAfterMaxRecordFilter()
    {
        return afterMaxRecordFilter;
    }
}
