/*
 * The ordered variables on the right of an in test. Callers fill the list with addNode, read it by
 * position through getNode and size, and can empty it with clear to refill it. The name is stored
 * as given, with no check.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarList;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.expression.ConditionException;

/**
 * The values of an in list, in order.
 */
public class VarListImpl extends AVar implements IVarList {

    private final String name;
    /**
     * A raw list. Only addNode adds to it, so every element was passed in as an IVar and the cast
     * in getNode holds. Duplicates are kept in the order they were added.
     */
    private final List nodes = new ArrayList();

    public VarListImpl(String name) throws ConditionException {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addNode(IVar node) {
        nodes.add(node);
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
     */
    public IVar getNode(int index) {
        return (IVar) nodes.get(index);
    }

    public int size() {
        return nodes.size();
    }

    public void clear() {
        nodes.clear();
    }

    public int FilterType() {
        return ExpTypes.VARIABLE_NODE_SET;
    }

    /**
     * Nodes are joined with a comma and a space inside parentheses: nodes written a, b, c give (a,
     * b, c), and an empty list gives ().
     */
    public String toExpString() throws ConditionException {
        StringBuffer text = new StringBuffer("(");
        for (int i = 0; i < nodes.size(); i++) {
            text.append(i > 0 ? ", " : "").append(getNode(i).toExpString());
        }
        return text.append(")").toString();
    }
}
