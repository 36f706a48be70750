/*
 * Collects media names in the order add receives them, duplicates included. item gives null
 * outside 0 to getLength() - 1, and toString joins the names with ", ".
 */
package com.mirevo.css.parser;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.css.sac.SACMediaList;

/**
 * The media names of an @import or @media rule, in source order.
 */
public class SACMediaListImpl implements SACMediaList, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds Strings only; item casts each element.
     */
    private final Vector media = new Vector();

    public int getLength() {
        return media.size();
    }

    public String item(int index) {
        return (index < 0 || index >= media.size()) ? null : (String) media.elementAt(index);
    }

    public void add(String medium) {
        media.addElement(medium);
    }

    public String toString() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < media.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(media.elementAt(i));
        }
        return text.toString();
    }
}
