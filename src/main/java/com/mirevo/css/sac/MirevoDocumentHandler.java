/*
 * Implementors get charsetRule in addition to every DocumentHandler callback, and it may throw
 * CSSException like those callbacks.
 */
package com.mirevo.css.sac;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.DocumentHandler;

/**
 * A SAC document handler that is also told of the @charset rule, which SAC itself does not
 * report. SACParser calls charsetRule with the charset it will read the rest of the sheet in.
 */
public interface MirevoDocumentHandler extends DocumentHandler {

    void charsetRule(String charset) throws CSSException;
}
