/*
 * Declares a query that takes the rows of another query, named by its base id, and builds a group
 * tree from them with a GroupModel. Besides the model, it carries a record level filter and an
 * after-max-record filter, special group formulas and their names, a formula queue, dimension name
 * bindings and options. The raw data query can be set directly alongside the base id. Every setter
 * may throw DSException, because it changes how the query is defined.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupModel;
import jet.formula.FormulaQueue;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;

/**
 * A query that groups the rows of the raw data query it is based on (base id) by its group model into a group tree.
 */
public interface JGroupQuery extends JQuery {
    int getGroupQueryId() throws DSException;

    int getBaseId() throws DSException;

    void setBaseId(int baseId) throws DSException;

    int getOriginalBaseId() throws DSException;

    GroupModel getGroupModel() throws DSException;

    void setGroupModel(GroupModel groupModel) throws DSException;

    IExpression getRecordLevelFilter() throws DSException;

    void setRecordLevelFilter(IExpression filter) throws DSException;

    /**
     * Unlike the other accessors here, this getter declares no DSException.
     */
    IExpression getAfterMaxRecordFilter();

    void setAfterMaxRecordFilter(IExpression filter) throws DSException;

    SpecFormula[] getSpecialGroupFormulas() throws DSException;

    void setSpecialGroupFormulas(SpecFormula[] formulas) throws DSException;

    SpecFormulaGroupName[] getSpecGroupNames() throws DSException;

    void setSpecGroupNames(SpecFormulaGroupName[] names) throws DSException;

    FormulaQueue getFormulaQueue() throws DSException;

    void setFormulaQueue(FormulaQueue formulaQueue) throws DSException;

    DimensionNameBindInfo[] getDimensionNameBindInfos() throws DSException;

    void setDimensionNameBindInfos(DimensionNameBindInfo[] infos) throws DSException;

    GroupQueryOption getOption() throws DSException;

    void setOption(GroupQueryOption option) throws DSException;

    void setRawDataQuery(JIterativeQuery rawQuery) throws DSException;

    JIterativeQuery getRawDataQuery() throws DSException;

    void closeWithoutGroupTree() throws DSException;
}
