/*
 * Collects the attributes of one query in the order they are added and answers typed views of them
 * by filtering with instanceof. These views cover the data fields, the formula mappings and the
 * parameter values. The where formula is kept apart from the element list, but lookups by alias
 * and the list of output formula names still take it into account. The other settings are plain
 * holders for flags and names that a builder fills in before the container is read.
 */
package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;

/**
 * The attributes of one query, in the order they were added: its database fields, formula
 * mappings and parameter mappings, the mapping names it shows, and the query's where formula.
 * Alias names are matched without regard to case, as mapping names are.
 */
public class AttributeContainer {

    /**
     * A raw list that may hold attributes of any kind, mixed together. Every typed view below
     * walks it in insertion order.
     */
    private final List elements = new ArrayList();
    private String[] displayMappingNames;
    private boolean userDefineSQLStatement;
    private boolean isOOJDBC;
    private int qlfOpt;
    private FormulaMapping whereFormula;
    private IBinaryConditionExpression whereFormulaExpression;
    private final Hashtable relationModels = new Hashtable();
    /**
     * Captured once, when the container is created, from the JVM default time zone. A later change
     * to the default does not affect this container.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    /**
     * Neither null nor duplicate aliases are rejected. A later attribute with an alias that is
     * already present is simply hidden behind the earlier one in getElementByAliasName.
     */
    public void add(JAttribute attribute) {
        elements.add(attribute);
    }

    public JAttribute[] getAllElements() {
        // Builds a fresh array on each call, so callers may change it freely without touching the
        // container.
        return (JAttribute[]) elements.toArray(new JAttribute[elements.size()]);
    }

    /**
     * Returns the element with this alias name, or the where formula when it has that name, or
     * null.
     */
    public JAttribute getElementByAliasName(String aliasName) {
        // A null alias matches nothing, rather than causing an exception from equalsIgnoreCase.
        if (aliasName == null)
            return null;
        // Elements are checked in order and the first match wins. Because the where formula is
        // checked only after the loop, an element that shares its alias hides it.
        for (int i = 0; i < elements.size(); i++) {
            JAttribute attribute = (JAttribute) elements.get(i);
            if (aliasName.equalsIgnoreCase(attribute.getAliasName()))
                return attribute;
        }
        if (whereFormula != null && aliasName.equalsIgnoreCase(whereFormula.getAliasName()))
            return whereFormula;
        return null;
    }

    public JDSDataField[] getAllDBFields() {
        List fields = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            // Keeps only the JDSDataField elements, in order. The where formula is never included,
            // because it is not in the list.
            if (elements.get(i) instanceof JDSDataField)
                fields.add(elements.get(i));
        }
        return (JDSDataField[]) fields.toArray(new JDSDataField[fields.size()]);
    }

    /**
     * The mapping names of the formulas the query computes: each formula mapping, then the where
     * formula, whose database fields must be fetched as well.
     */
    public String[] getOutputFunctionMappingNames() {
        List names = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof FormulaMapping)
                names.add(((FormulaMapping) elements.get(i)).getAliasName());
        }
        // The duplicate check uses List.contains, which relies on String.equals. An alias that
        // differs only in case is therefore added a second time.
        if (whereFormula != null && !names.contains(whereFormula.getAliasName()))
            names.add(whereFormula.getAliasName());
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * The current values of the parameter mappings, by mapping name.
     */
    public Hashtable getFormatedParameters() {
        Hashtable parameters = new Hashtable();
        for (int i = 0; i < elements.size(); i++) {
            // Only ParameterMapping elements whose value is not null are added, because Hashtable
            // rejects null values.
            if (elements.get(i) instanceof ParameterMapping) {
                ParameterMapping mapping = (ParameterMapping) elements.get(i);
                if (mapping.getDbValue() != null)
                    parameters.put(mapping.getAliasName(), mapping.getDbValue());
            }
        }
        return parameters;
    }

    public String[] getDisplayMappingNames() {
        return displayMappingNames;
    }

    public void setDisplayMappingNames(String[] displayMappingNames) {
        this.displayMappingNames = displayMappingNames;
    }

    public boolean isUserDefineSQLStatement() {
        return userDefineSQLStatement;
    }

    public void setUserDefineSQLStatement(boolean userDefineSQLStatement) {
        this.userDefineSQLStatement = userDefineSQLStatement;
    }

    public void setIsOOJDBC(boolean isOOJDBC) {
        this.isOOJDBC = isOOJDBC;
    }

    /**
     * An object driver query names its columns by their mapping names, so its result set is read
     * by name as it stands.
     */
    public boolean useAsName() {
        return isOOJDBC;
    }

    /** The qualified name pattern of the connection that runs a user-defined SQL statement. */
    public void setQlfOpt(int qlfOpt) {
        this.qlfOpt = qlfOpt;
    }

    public void setWhereFormula(FormulaMapping whereFormula) {
        this.whereFormula = whereFormula;
    }

    public void setWhereFormulaExpression(IBinaryConditionExpression whereFormulaExpression) {
        this.whereFormulaExpression = whereFormulaExpression;
    }

    /** Records the relation model that a parsed field of this alias name comes from. */
    public void addRelationModelFromParse(String aliasName, RdbRelationModel model) {
        // Kept in a Hashtable, so a null alias or model throws an exception, and a repeated alias
        // replaces the earlier model.
        relationModels.put(aliasName, model);
    }

    /** The time zone that date and time constants of the conditions are read in. */
    public TimeZone getTimeZone() {
        return timeZone;
    }
}
