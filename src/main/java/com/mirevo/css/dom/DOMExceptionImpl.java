/*
 * Builds DOMException messages from a numeric key plus optional text, so code that catches one can
 * read the key before the colon. For example, key 7 with text "x" gives "7: x".
 */
package com.mirevo.css.dom;

import org.w3c.dom.DOMException;

/**
 * A DOMException whose message is the numeric message key of this package, followed by the text
 * it was given, if any.
 */
public class DOMExceptionImpl extends DOMException {

    private static final long serialVersionUID = 1L;

    public DOMExceptionImpl(short code, int messageKey) {
        super(code, String.valueOf(messageKey));
    }

    public DOMExceptionImpl(short code, int messageKey, String info) {
        // Null info gives just the key, such as "7", while an empty string still gives "7: ".
        super(code, messageKey + (info != null ? ": " + info : ""));
    }
}
