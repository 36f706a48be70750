/*
 * Reads all of its data from named properties of the result, using the same names JHyperLinkTmpl
 * gives its properties; getString and hasImage turn missing or null values into empty text.
 * hasImage picks the mode: for a text link, getLines splits displayValue and toHTML builds an
 * escaped anchor from those lines. For an image link, getLines is empty and toHTML returns null.
 * Each link getter returns a one-element array, matching the single area that covers the whole
 * object.
 */
package jet.udos;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jet.datastream.JRVisiableResult;
import jet.udo.HtmlGeneratable;
import jet.util.Propertiable;

/**
 * The result of a hyperlink object (JHyperLinkTmpl): its text, or its image, linked to one target.
 * As HTML, a text link is an anchor around the encoded text; an image link has no markup of its
 * own, the exporter draws its render and maps the link over the whole object.
 */
public class JHyperLinkRslt extends JRVisiableResult implements HtmlGeneratable {

    /**
     * A missing property or a null value becomes the empty string, so callers never get null.
     */
    private String getString(String name) {
        Propertiable p = getPropertyByName(name);
        Object o = p == null ? null : p.getObject();
        return o == null ? "" : o.toString();
    }

    /**
     * An image counts only when displayImage has non-empty text; the template sets it to "" by
     * default, so a new object is a text link.
     */
    private boolean hasImage() {
        Propertiable p = getPropertyByName("displayImage");
        Object o = p == null ? null : p.getObject();
        return o != null && !"".equals(o.toString());
    }

    /**
     * The lines of the text shown (each a JHyperlinkLineInfo), split at line breaks; empty when
     * the link shows an image.
     */
    public List getLines() {
        List lines = new ArrayList();
        if (hasImage())
            return lines;
        // CR and LF are separate delimiters and runs of them count as one, so "a\r\n\r\nb" gives
        // two lines, "a" and "b", and blank lines disappear.
        StringTokenizer st = new StringTokenizer(getString("displayValue"), "\r\n");
        while (st.hasMoreTokens())
            lines.add(new JHyperlinkLineInfo(st.nextToken()));
        return lines;
    }

    public String[] getHyperLinks() {
        return new String[] { getString("hyperLink") };
    }

    public String[] getHreflangs() {
        return new String[] { getString("hreflang") };
    }

    public String[] getAccesskeys() {
        return new String[] { getString("accesskey") };
    }

    /** The link covers the whole object, in pixels from its top left corner. */
    public Rectangle[] getHyperLinkAreas() {
        // Width and height are held in report units and are converted at the result's own
        // resolution.
        return new Rectangle[] { new Rectangle(0, 0, Unit.convertUnitToPixel(getWidth(), getResolution()),
                Unit.convertUnitToPixel(getHeight(), getResolution())) };
    }

    public String toHTML() {
        if (hasImage())
            return null;
        StringBuffer sb = new StringBuffer();
        // The href attribute is always written, even when hyperLink is empty; hreflang and
        // accesskey follow only when they are non-empty.
        sb.append("<a href=\"").append(encode(getString("hyperLink"))).append('"');
        String lang = getString("hreflang");
        if (lang.length() > 0)
            sb.append(" hreflang=\"").append(encode(lang)).append('"');
        String key = getString("accesskey");
        if (key.length() > 0)
            sb.append(" accesskey=\"").append(encode(key)).append('"');
        sb.append('>');
        List lines = getLines();
        for (int i = 0; i < lines.size(); i++) {
            // Lines are joined with <br/> so the line breaks of displayValue show in HTML.
            if (i > 0)
                sb.append("<br/>");
            sb.append(encode(((JHyperlinkLineInfo) lines.get(i)).getLine()));
        }
        sb.append("</a>");
        return sb.toString();
    }

    /** The CSS of the text: colour, font face, weight and style. */
    public String getStyle() {
        StringBuffer sb = new StringBuffer();
        Propertiable p = getPropertyByName("foreground");
        Object c = p == null ? null : p.getObject();
        if (c instanceof Color) {
            Color color = (Color) c;
            // OR-ing in 0x1000000 forces seven hex digits, so substring(1) keeps exactly six with
            // leading zeros; the mask drops alpha. Blue: 0x0000ff | 0x1000000 = "10000ff", which
            // gives "0000ff".
            sb.append("color:#").append(Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1)).append(';');
        }
        String face = getString("fontFace");
        if (face.length() > 0)
            sb.append("font-family:").append(face).append(';');
        // Compares the text form, so only a value that prints as "true" sets bold or italic.
        if ("true".equals(getString("fontBold")))
            sb.append("font-weight:bold;");
        if ("true".equals(getString("fontItalic")))
            sb.append("font-style:italic;");
        return sb.toString();
    }

    /**
     * Escapes &, <, > and the double quote; apostrophes pass through, and every attribute written
     * here is double-quoted.
     */
    private static String encode(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Hands a fresh JHyperLinkRslt to the inherited dup, so the copy keeps this class.
     */
    public Object clone() {
        return dup(new JHyperLinkRslt());
    }
}
