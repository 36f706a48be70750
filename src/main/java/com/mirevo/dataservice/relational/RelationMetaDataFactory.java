/*
 * Builds RelationMetaData for a query's relation from its AttributeContainer. The columns are
 * either the container's attributes picked by mapping names, or one attribute for each column of a
 * JDBC result set, reusing a container attribute where the column's label or name matches one.
 * Failures surface as DSException with code 2136.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * Makes the meta data of a query's relation: its columns are the query's attributes, in the order
 * of its mapping names, or of the columns of its result set.
 */
public class RelationMetaDataFactory {

    /**
     * Only static methods; no instances are made.
     */
    private RelationMetaDataFactory() {
    }

    /** The attributes of the container's display mapping names. */
    public static RelationMetaData create(String name, AttributeContainer container) throws DSException {
        String[] names = container.getDisplayMappingNames();
        // Without display mapping names, every container attribute is a column, in the container's
        // order.
        if (names == null) {
            return new RelationMetaData(container.getAllElements());
        }
        return create(name, names, container);
    }

    /** The container's attribute of each mapping name; a name it lacks gives DSException 2136. */
    public static RelationMetaData create(String name, String[] mappingNames, AttributeContainer container)
            throws DSException {
        JAttribute[] attributes = new JAttribute[mappingNames.length];
        // Columns follow the order of the mapping names, and a repeated name gives the same
        // attribute twice. The first missing name stops the build: for the names a and x with x
        // unknown, the error names x.
        for (int i = 0; i < mappingNames.length; i++) {
            attributes[i] = container.getElementByAliasName(mappingNames[i]);
            if (attributes[i] == null) {
                throw new DSException(2136, new Object[]{"mapping name not found: " + mappingNames[i]});
            }
        }
        return new RelationMetaData(attributes);
    }

    /**
     * One attribute a column of the result set: the container's attribute of the column's label
     * (or name) when it has one, else one made from the column's description. Before the result
     * set exists (null: the query is fetched later) the container's attributes are the columns.
     */
    public static RelationMetaData create(String name, ResultSet rs, AttributeContainer container)
            throws DSException {
        if (rs == null) {
            return create(name, container);
        }
        try {
            ResultSetMetaData meta = rs.getMetaData();
            List attributes = new ArrayList();
            for (int i = 1, n = meta.getColumnCount(); i <= n; i++) {
                // The label is tried before the name: for a column selected as "amt AS total", the
                // container's "total" wins, and "amt" is used only when "total" is missing.
                String label = meta.getColumnLabel(i);
                JAttribute att = container == null ? null : container.getElementByAliasName(label);
                if (att == null && container != null) {
                    att = container.getElementByAliasName(meta.getColumnName(i));
                }
                if (att == null) {
                    // A column that no container attribute matches gets a new Attribute named by
                    // its label, with its SQL type converted by Types.sqlTypeToType.
                    att = new Attribute(label, Types.sqlTypeToType(meta.getColumnType(i)), meta.getPrecision(i),
                            meta.getScale(i), meta.getColumnDisplaySize(i), meta.isNullable(i), meta.isCurrency(i));
                }
                attributes.add(att);
            }
            return new RelationMetaData((JAttribute[]) attributes.toArray(new JAttribute[attributes.size()]));
        } catch (SQLException e) {
            throw new DSException(2136, new Object[]{e.getMessage()}, e);
        }
    }
}
