/*
 * Binds one element node's xpath, read into an XmlMappingSource at construction, to the mapping
 * rules that fill each row's fields. Rules keep the order in which they were added, and lookups
 * scan them in turn, by type or by target field name.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.datasource.xml.ElementTreeNode;

/**
 * One row of a relation per element at the node's xpath, its fields filled by the mapping rules.
 */
public class XmlTransformToRelationRule {

    private final XmlMappingSource source;
    private final List rules = new ArrayList();

    public XmlTransformToRelationRule(ElementTreeNode node) {
        this.source = new XmlMappingSource(node);
    }

    public XmlMappingSource getXmlTransformSource() {
        return source;
    }

    public void addXmlMappingRule(IXmlMappingRule rule) {
        rules.add(rule);
    }

    public IXmlMappingRule[] getXmlMappingRules() {
        return (IXmlMappingRule[]) rules.toArray(new IXmlMappingRule[rules.size()]);
    }

    /**
     * Whether a rule fills a field with the record's own key.
     */
    public boolean isHaveNPK() {
        // Scans every rule, so an empty rule list gives false.
        for (int i = 0; i < rules.size(); i++) {
            if (((IXmlMappingRule) rules.get(i)).getType() == IXmlMappingRule.NODE_PRIMARY_KEY) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rule filling the named field, or null.
     */
    public IXmlMappingRule getXmlMappingRule(String fieldName) {
        for (int i = 0; i < rules.size(); i++) {
            IXmlMappingRule rule = (IXmlMappingRule) rules.get(i);
            // The comparison is fieldName.equals(...), so a target with no name never matches and
            // a null fieldName throws NullPointerException. When two rules fill the same field,
            // the first one added wins.
            if (fieldName.equals(rule.getXmlTransformTarget().getTransformDataFieldName())) {
                return rule;
            }
        }
        return null;
    }
}
