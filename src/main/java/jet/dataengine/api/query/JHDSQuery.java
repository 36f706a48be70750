/*
 * Declares the hierarchical data source query and groups what it holds. The source: catalog, data
 * source and query names, and an input stream factory. Who runs it: a security context and a
 * policy. How its branches are read in parallel: branch descriptions and a ParallelRecordModel.
 * How the result is grouped and computed: a group model, a formula queue and options. Every
 * accessor may throw DSException.
 */
package jet.dataengine.api.query;

import java.util.Vector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.groupengine.GroupModel;
import jet.datasource.InputStreamFactory;
import jet.formula.FormulaQueue;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A hierarchical query: it reads the branches of a hierarchical data source in parallel and groups them by its group model.
 */
public interface JHDSQuery extends JQuery {
    JetUUniverse getCatalog() throws DSException;

    void setCatalog(JetUUniverse catalog) throws DSException;

    String getDataSourceName() throws DSException;

    void setDataSourceName(String dataSourceName) throws DSException;

    String getQueryName() throws DSException;

    void setQueryName(String queryName) throws DSException;

    SpecialFields getSpecialFields() throws DSException;

    void setSpecialFields(SpecialFields specialFields) throws DSException;

    SecurityContext getSecurityContext() throws DSException;

    void setSecurityContext(SecurityContext securityContext) throws DSException;

    HDSBranchDescription[] getBranchDescriptions() throws DSException;

    void setBranchDescriptions(HDSBranchDescription[] descriptions) throws DSException;

    ParallelRecordModel getRecordModel() throws DSException;

    void setRecordModel(ParallelRecordModel recordModel) throws DSException;

    GroupModel getGroupModel() throws DSException;

    void setGroupModel(GroupModel groupModel) throws DSException;

    FormulaQueue getFormulaQueue() throws DSException;

    void setFormulaQueue(FormulaQueue formulaQueue) throws DSException;

    HDSQueryOption getOption() throws DSException;

    void setOption(HDSQueryOption option) throws DSException;

    /**
     * The security policy is an untyped Vector, so its element type is fixed only by the code that
     * fills it.
     */
    Vector getSecurityPolicy() throws DSException;

    void setSecurityPolicy(Vector securityPolicy) throws DSException;

    /**
     * The getter is spelled getInputStremFactory while its setter is setInputStreamFactory, so the
     * pair does not follow bean naming.
     */
    InputStreamFactory getInputStremFactory() throws DSException;

    void setInputStreamFactory(InputStreamFactory factory) throws DSException;

    /**
     * This close stands beside JQuery.close, and JGroupQuery declares the opposite call,
     * closeWithoutGroupTree.
     */
    void closeWithGroupTree() throws DSException;
}
