/*
 * Holds the ordered record rules for one relation. Both array getters copy the list out in
 * insertion order and return the same content.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * How XML turns into one relation: the record rules whose rows it holds.
 */
public class XmlTransformToRelation {

    private List rules = new ArrayList();

    public void setTransformRules(List rules) {
        // Copies the given list, so later changes to the caller's list do not reach these rules.
        this.rules = new ArrayList(rules);
    }

    public void addTransformRule(XmlTransformToRelationRule rule) {
        rules.add(rule);
    }

    public XmlTransformToRelationRule[] getTransformRules() {
        return getXmlTransformRules();
    }

    public XmlTransformToRelationRule[] getXmlTransformRules() {
        return (XmlTransformToRelationRule[]) rules.toArray(new XmlTransformToRelationRule[rules.size()]);
    }
}
