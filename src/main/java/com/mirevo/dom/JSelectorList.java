/*
 * A SAC selector list that can be added to, one selector at a time.
 */
package com.mirevo.dom;

import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * A SAC selector list that the parser fills one selector at a time.
 */
public interface JSelectorList extends SelectorList {

    void addSelector(Selector selector);
}
