/*
 * Holds the media names of a rule as an ordered list of strings. The list is filled from a SAC
 * media list at construction, or from text by setMediaText, and is read back joined by ", ". Names
 * are compared ignoring case when deleting or testing, but are stored with the case they were
 * given.
 */
package com.mirevo.css.dom;

import com.mirevo.dom.JMediaList;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.css.sac.SACMediaList;
import org.w3c.dom.DOMException;

/**
 * The media of an @import or @media rule; its text is the names joined by ", ".
 */
public class MediaListImpl implements JMediaList, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds Strings only; item and the matching loops cast each element to String.
     */
    private Vector media = new Vector();

    public MediaListImpl(SACMediaList list) {
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                media.addElement(list.item(i));
            }
        }
    }

    public String getMediaText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < media.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(media.elementAt(i));
        }
        return text.toString();
    }

    public void setMediaText(String mediaText) throws DOMException {
        // The old names are replaced, not merged. Commas and whitespace both split, so "screen,
        // print" and "screen print" each give [screen, print].
        media = new Vector();
        StringTokenizer names = new StringTokenizer(mediaText, ", \t\r\n");
        while (names.hasMoreTokens()) {
            media.addElement(names.nextToken());
        }
    }

    public int getLength() {
        return media.size();
    }

    public String item(int index) {
        return (index < 0 || index >= media.size()) ? null : (String) media.elementAt(index);
    }

    public void deleteMedium(String oldMedium) throws DOMException {
        for (int i = 0; i < media.size(); i++) {
            // Only the first name equal to oldMedium, ignoring case, is removed; when none
            // matches, the loop falls through to NOT_FOUND_ERR.
            if (((String) media.elementAt(i)).equalsIgnoreCase(oldMedium)) {
                media.removeElementAt(i);
                return;
            }
        }
        throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, 8, oldMedium);
    }

    public void appendMedium(String newMedium) throws DOMException {
        // An existing name is removed first, so appending moves it to the end: appending "SCREEN"
        // to [screen, print] gives [print, SCREEN].
        if (contains(newMedium)) {
            deleteMedium(newMedium);
        }
        media.addElement(newMedium);
    }

    public boolean contains(String medium) {
        for (int i = 0; i < media.size(); i++) {
            if (((String) media.elementAt(i)).equalsIgnoreCase(medium)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return getMediaText();
    }
}
