/*
 * Carries the parts of one SELECT to the code that writes its text. It only stores what it is
 * given, with no checks and no copies, so arrays set here stay shared with the caller. Every field
 * starts null or false until set.
 */
package jet.dataengine8.core.queryengine.querybuilder.info;

import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbDataField;
import com.mirevo.dataservice.relational.datasource.relational.JRDBJoin;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;

/**
 * What SqlBuilder writes a SELECT statement from: the connection, the selected fields, the tables,
 * the joins and WHERE text, the ordering and the statements joined by UNION. An order type is 0
 * (not ordered), 1 (ascending) or 2 (descending).
 */
public class SQLBuilderInfo {

    /**
     * The connection whose quoting and name-part rules NamingTools applies to names.
     */
    private RdbConnection connection;
    private boolean distinct;
    /**
     * Has no empty default; it stays null until set.
     */
    private JRdbDataField[] selectFields;
    private boolean useAsName;
    private RelationModel[] usedTables;
    /**
     * Ready FROM text, held beside the used tables; neither is derived from the other here.
     */
    private String fromClause;
    /**
     * The WHERE condition as text, held beside its expression form in whereExp; this class never
     * converts one into the other.
     */
    private String whereString;
    private IExpression whereExp;
    private JRDBJoin[] joins;
    /**
     * The same kind of container that IExpressionBuilder4WhereString looks up the data types of
     * names in.
     */
    private ResourceContainer resourceContainer;
    private JRdbDataField[] orderByFields;
    /**
     * Read alongside orderByFields; each entry holds one of the order codes.
     */
    private int[] orderTypes;
    /**
     * The sort as ready text, held beside the field-and-type form.
     */
    private String sortString;
    private String[] unionStrings;

    public RdbConnection getConnectionInfo() {
        return connection;
    }

    public void setConnectionInfo(RdbConnection connection) {
        this.connection = connection;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public JRdbDataField[] getSelectFields() {
        return selectFields;
    }

    /**
     * The array is stored as given, so later changes by the caller show here.
     */
    public void setSelectFields(JRdbDataField[] selectFields) {
        this.selectFields = selectFields;
    }

    public boolean useAsName() {
        return useAsName;
    }

    public void setUseAsName(boolean useAsName) {
        this.useAsName = useAsName;
    }

    public RelationModel[] getUserdTables() {
        return usedTables;
    }

    public void setUserdTables(RelationModel[] usedTables) {
        this.usedTables = usedTables;
    }

    public String getFromClause() {
        return fromClause;
    }

    public void setFromClause(String fromClause) {
        this.fromClause = fromClause;
    }

    public String getWhereString() {
        return whereString;
    }

    public void setWhereString(String whereString) {
        this.whereString = whereString;
    }

    public IExpression getWhereExp() {
        return whereExp;
    }

    public void setWhereExp(IExpression whereExp) {
        this.whereExp = whereExp;
    }

    public JRDBJoin[] getJoins() {
        return joins;
    }

    public void setJoins(JRDBJoin[] joins) {
        this.joins = joins;
    }

    public ResourceContainer getResourceContainer() {
        return resourceContainer;
    }

    public void setResourceContainer(ResourceContainer resourceContainer) {
        this.resourceContainer = resourceContainer;
    }

    public JRdbDataField[] getOrderByFileds() {
        return orderByFields;
    }

    /**
     * Set together with setOrderType; nothing here checks that the two arrays match in length.
     */
    public void setOrderByFileds(JRdbDataField[] orderByFields) {
        this.orderByFields = orderByFields;
    }

    public int[] getOrderType() {
        return orderTypes;
    }

    public void setOrderType(int[] orderTypes) {
        this.orderTypes = orderTypes;
    }

    public String getSortString() {
        return sortString;
    }

    public void setSortString(String sortString) {
        this.sortString = sortString;
    }

    public String[] getUnionString() {
        return unionStrings;
    }

    public void setUnionString(String[] unionStrings) {
        this.unionStrings = unionStrings;
    }
}
