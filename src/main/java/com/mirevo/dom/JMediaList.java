/*
 * A DOM MediaList that can be asked whether it holds a given medium.
 */
package com.mirevo.dom;

import org.w3c.dom.stylesheets.MediaList;

public interface JMediaList extends MediaList {

    /** True when the medium is in the list, ignoring case. */
    boolean contains(String medium);
}
