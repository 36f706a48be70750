/*
 * Builds the table and column names written into generated SQL, asking the connection how many
 * name parts it uses and when a part needs quoting. Both column forms build on a table name:
 * either the table's database name from getDSName, or the table's alias.
 */
package jet.dataengine8.core.queryengine.querybuilder.info;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import jet.dataengine.util.StringTools;

/**
 * The names SQL text gives tables and columns, each part quoted the way the connection needs.
 */
public class NamingTools {

    /**
     * The table's name in the database, led by its catalog and schema as far as the connection
     * names tables in that many parts; a blank part is left out with its dot.
     */
    public static String getDSName(RdbConnection connection, JRelationModel model) {
        StringBuffer name = new StringBuffer();
        String table = model.getName();
        // Only a relational model carries a database name, catalog and schema; any other model
        // uses its plain name alone.
        if (model instanceof RdbRelationModel) {
            RdbRelationModel rdbModel = (RdbRelationModel) model;
            table = rdbModel.getNameInDs();
            // The catalog is written only under three-part naming.
            if (connection.is3PartName() && !StringTools.isEmptyStringWithTrim(rdbModel.getCatalogName())) {
                name.append(connection.quotedWhenNeed(rdbModel.getCatalogName())).append(".");
            }
            // The schema is written under two- or three-part naming. With catalog C, schema S and
            // table T, three-part naming gives C.S.T, two-part gives S.T, and neither gives T.
            if ((connection.is2PartName() || connection.is3PartName())
                    && !StringTools.isEmptyStringWithTrim(rdbModel.getSchemaName())) {
                name.append(connection.quotedWhenNeed(rdbModel.getSchemaName())).append(".");
            }
        }
        // Each part is quoted on its own, so quoting never spans the dots.
        return name.append(connection.quotedWhenNeed(table)).toString();
    }

    /**
     * The column qualified by its table's database name; a field of no table stands alone.
     */
    public static String getDSName(RdbConnection connection, JDataField field) {
        String column = connection.quotedWhenNeed(field.getName());
        JRelationModel model = field.getRelationModel();
        // For table T and column c this gives T.c, each part quoted as needed; a field with no
        // model gives just c.
        return (model == null) ? column : getDSName(connection, model) + "." + column;
    }

    /**
     * The column qualified by its table's alias name.
     */
    public static String getDSNameUseRDBRelationModelAliasName(RdbConnection connection, JDataField field) {
        // Uses the alias rather than the database name, so the text matches a FROM clause that
        // aliases the table. A field without a relation model fails here with
        // NullPointerException.
        return connection.quotedWhenNeed(field.getRelationModel().getAliasName()) + "."
                + connection.quotedWhenNeed(field.getName());
    }
}
