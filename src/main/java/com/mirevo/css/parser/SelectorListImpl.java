/*
 * Holds selectors in a Vector in the order addSelector receives them. item, remove and toString
 * all index into that same Vector, so removing one shifts every later selector down by one.
 */
package com.mirevo.css.parser;

import com.mirevo.dom.JSelectorList;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.css.sac.Selector;

/**
 * The selectors of one rule, in source order. Its text is the selectors' texts joined by ", ".
 */
public class SelectorListImpl implements JSelectorList, Serializable {

    private static final long serialVersionUID = 1L;

    private final Vector selectors = new Vector();

    public int getLength() {
        return selectors.size();
    }

    public Selector item(int index) {
        // An index outside 0 to length-1 gives null rather than an exception.
        return (index < 0 || index >= selectors.size()) ? null : (Selector) selectors.elementAt(index);
    }

    public void addSelector(Selector selector) {
        selectors.addElement(selector);
    }

    public void remove(int index) {
        // Unlike item, the index is not checked here, and Vector throws
        // ArrayIndexOutOfBoundsException when it is out of range.
        selectors.removeElementAt(index);
    }

    public String toString() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < selectors.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(selectors.elementAt(i).toString());
        }
        return text.toString();
    }
}
