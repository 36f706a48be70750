/*
 * Abstract base for cube metadata that keeps a relation and a default attribute on top of the
 * inherited named, typed schema container, and writes both into an indented debug dump.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.schema.ASchemaObjectContainer;

import jet.dataengine.api.DSException;

public abstract class ACubeMetaData extends ASchemaObjectContainer implements JCubeMetaData {

    /**
     * Relation this metadata is bound to; it is protected, so subclasses read it directly, and the
     * dump reports it.
     */
    protected JRelation relation;
    protected JAttribute defaultAttribute;

    public ACubeMetaData(String name, DataSchemaObjectType type) throws DSException {
        super(name, type);
    }

    public void setRelation(JRelation relation) throws DSException {
        this.relation = relation;
    }

    public JRelation getRelation() throws DSException {
        return relation;
    }

    public void setDefaultAttribute(JAttribute defaultAttribute) throws DSException {
        this.defaultAttribute = defaultAttribute;
    }

    public JAttribute getDefaultAttribute() {
        return defaultAttribute;
    }

    /**
     * Logs the relation's string form, then calls the default attribute's own dump between the
     * indent and de-indent calls, so that attribute's output nests inside this block.
     */
    public void dump() {
        log.debug("---- benig ACubeMetaData");
        log.indent("ACubeMetaData");
        log.debug("relation " + this.relation);
        log.debug("default Attribute: ");
        this.defaultAttribute.dump();
        log.deIndent("ACubeMetaData");
        log.debug("---- end ACubeMetaData");
    }
}
