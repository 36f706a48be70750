/*
 * Relates the schemas that getInputSchemas returns through field joins. The join list can be
 * replaced as a whole or edited one join at a time.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.dataservice.api.schema.JDataSchema;

import jet.dataengine.api.DSException;

/**
 * A schema relating other schemas through field joins.
 */
public interface JTransformationschema extends JRelationalSchema {

    JDataSchema[] getInputSchemas();

    JFieldJoin[] getRelationShips() throws DSException;

    void setRalationShips(JFieldJoin[] joins) throws DSException;

    void addRalationShip(JFieldJoin join) throws DSException;

    void delRalationShip(JFieldJoin join) throws DSException;
}
