/*
 * loadFieldJoin makes two passes over the schema's models. The first pass indexes every transform
 * model by the XPath of each of its transform rules. The second pass finds the nested foreign key
 * mapping rules and hands each one to join. join looks up the parent model by the rule's source
 * XPath and adds a join from the parent's primary key field to the child's foreign key field.
 * addJoin changes the schema in place.
 */
package jet.dataengine.api.datasource.xml;

import java.util.HashMap;
import java.util.Map;

import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformFieldJoin;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlNFKMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import jet.dataengine.api.DSException;

/**
 * Joins the models of a transform schema along the XML tree: the foreign key field of a model
 * whose rows come from a child element is joined to the primary key field of the model whose
 * rows come from the parent element.
 */
final class FieldJoinLoader {
    private FieldJoinLoader() {
    }

    static void loadFieldJoin(MetadataContainer metadata, TransformRelationSchema schema) throws DSException {
        JRelationModel[] models = schema.getRelationModels();
        Map modelByXPath = new HashMap();
        for (int i = 0; i < models.length; i++) {
            XmlTransformToRelationRule[] rules = rulesOf(models[i]);
            for (int j = 0; j < rules.length; j++) {
                // When two models claim the same XPath, the later one wins, because put replaces
                // the earlier entry.
                modelByXPath.put(rules[j].getXmlTransformSource().getXpath(), models[i]);
            }
        }
        for (int i = 0; i < models.length; i++) {
            XmlTransformToRelationRule[] rules = rulesOf(models[i]);
            for (int j = 0; j < rules.length; j++) {
                IXmlMappingRule[] mappings = rules[j].getXmlMappingRules();
                for (int k = 0; k < mappings.length; k++) {
                    // Only nested foreign key mappings lead to joins; other mapping rules are
                    // skipped.
                    if (mappings[k] instanceof XmlNFKMappingRule) {
                        join(schema, (TransformRelationModel) models[i], (XmlNFKMappingRule) mappings[k], modelByXPath);
                    }
                }
            }
        }
    }

    private static void join(TransformRelationSchema schema, TransformRelationModel child, XmlNFKMappingRule rule,
            Map modelByXPath) throws DSException {
        TransformRelationModel parent = (TransformRelationModel) modelByXPath.get(rule.getSource_xpath());
        // A source XPath that no model maps to adds no join.
        if (parent == null) {
            return;
        }
        TransformDataField foreignKey = child.getTransformDataField(rule.getXmlTransformTarget().getTransformDataFieldName());
        TransformDataField primaryKey = null;
        TransformDataField[] fields = parent.getTransformDataFields();
        // The parent's first primary key field is used, and any further key fields are ignored.
        for (int i = 0; i < fields.length && primaryKey == null; i++) {
            if (fields[i].isPrimaryKey()) {
                primaryKey = fields[i];
            }
        }
        if (foreignKey != null && primaryKey != null) {
            // The join is named parent, underscore, child; for example, parent Order and child
            // Item give Order_Item.
            schema.addJoin(new TransformFieldJoin(parent.getName() + "_" + child.getName(), primaryKey, foreignKey));
        }
    }

    private static XmlTransformToRelationRule[] rulesOf(JRelationModel model) {
        if (!(model instanceof TransformRelationModel)) {
            return new XmlTransformToRelationRule[0];
        }
        XmlTransformToRelation transform = ((TransformRelationModel) model).getTransformToRelation();
        // A model with no transform gives an empty array, so callers can loop without null checks.
        return transform == null ? new XmlTransformToRelationRule[0] : transform.getTransformRules();
    }
}
