/*
 * Holds a relational schema made of field joins, with namespaces for joins and nested relational
 * schemas registered at construction. Joins are filed under the namespace matching their own
 * schema object type, so add, delete and bulk set each look that type up per join, while
 * getRelationShips reads only the FIELDJOIN namespace.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.JDataSchema;
import com.mirevo.dataservice.api.schema.JSchemaObjectTypedNameSpace;
import com.mirevo.dataservice.api.schema.relational.JFieldJoin;
import com.mirevo.dataservice.api.schema.relational.JTransformationschema;

import jet.dataengine.api.DSException;

public class TransformationSchema extends ARelationalSchema implements JTransformationschema {
  public TransformationSchema(String name) throws DSException {
    // Registers with the RELATIONALSCHEMA object type, the same type as one of the namespaces
    // added below.
    super(name, DataSchemaObjectType.RELATIONALSCHEMA);

    addTypedNameSpace(DataSchemaObjectType.FIELDJOIN);
    addTypedNameSpace(DataSchemaObjectType.RELATIONALSCHEMA);
  }

  protected JSchemaObjectTypedNameSpace getFieldJoinContainer() throws DSException {
    return getTypedNameSpace(DataSchemaObjectType.FIELDJOIN);
  }

  protected JSchemaObjectTypedNameSpace getRelationalDataSchemaContainer() throws DSException {
    return getTypedNameSpace(DataSchemaObjectType.RELATIONALSCHEMA);
  }

  public JDataSchema[] getInputSchemas() { return null; }


  public JFieldJoin[] getRelationShips() throws DSException {
    return (JFieldJoin[]) getFieldJoinContainer().getAllContentElements(new JFieldJoin[0]);
  }

  /**
   * An empty array returns at once and leaves the current joins in place; otherwise only the
   * namespace of the first join's type is emptied before every join is added in array order.
   */
  public void setRalationShips(JFieldJoin[] joins) throws DSException {
    if (joins.length == 0)
      return;
    getTypedNameSpace(joins[0].getSchemaObjectType()).removeAllContentElements();
    for (int i = 0; i < joins.length; i++) {
      addRalationShip(joins[i]);
    }
  }

  public void addRalationShip(JFieldJoin join) throws DSException {
    JSchemaObjectTypedNameSpace nameSpace = getTypedNameSpace(join.getSchemaObjectType());
    nameSpace.addContentElement(join);
  }

  public void delRalationShip(JFieldJoin join) throws DSException {
    JSchemaObjectTypedNameSpace nameSpace = getTypedNameSpace(join.getSchemaObjectType());
    nameSpace.removeContentElement(join);
  }
}
