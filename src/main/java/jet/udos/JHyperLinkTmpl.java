/*
 * Declares each property as a public Jet control bound to this template under a string name. The
 * constructor creates all of them and then sets display defaults. These names are the keys
 * JHyperLinkRslt looks up (displayValue, displayImage, hyperLink, hreflang, accesskey, fontFace,
 * fontBold, fontItalic, foreground), so renaming one here breaks the result side.
 */
package jet.udos;

import java.awt.Color;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetFont;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.JRObjectTemplate;

/**
 * Template for the hyperlink object: the text shown (displayValue), or an image shown instead
 * (displayImage) with its alternate text (alt), the link it goes to with its language and access key, its tool tip, its font and colours,
 * and whether the link is kept in Excel and HTML output. Like a
 * media field it keeps the alternate text that the report file names (sNalt) and whether that text
 * is given by a formula (bFalt).
 */
public class JHyperLinkTmpl extends JRObjectTemplate {
    public JetString displayValue;
    public JetImgProperty displayImage;
    public JetString alt;
    public JetString hyperLink;
    public JetString hreflang;
    public JetString accesskey;
    public JetFont fontFace;
    public JetNumber fontSize;
    public JetBoolean fontBold;
    public JetBoolean fontItalic;
    public JetColor foreground;
    public JetColor background;
    public JetString toolTipText;
    public JetBoolean enableHyperlinkOnExcel;
    public JetBoolean enableHyperlinkOnHTML;

    /** The alternate text as the report file gives it. */
    public String sNalt = "";
    /** True when the alternate text comes from a formula. */
    public boolean bFalt = false;

    /**
     * Properties are created and given defaults at construction, so a new template shows the text
     * "HyperLink" in blue Dialog at size 12, not bold or italic.
     */
    public JHyperLinkTmpl() {
        initProperties();
    }

    private void initProperties() {
        displayValue = new JetString(this, "displayValue");
        displayImage = new JetImgProperty(this, "displayImage");
        alt = new JetString(this, "alt");
        hyperLink = new JetString(this, "hyperLink");
        hreflang = new JetString(this, "hreflang");
        accesskey = new JetString(this, "accesskey");
        fontFace = new JetFont(this, "fontFace");
        fontSize = new JetNumber(this, "fontSize");
        fontBold = new JetBoolean(this, "fontBold");
        fontItalic = new JetBoolean(this, "fontItalic");
        foreground = new JetColor(this, "foreground");
        background = new JetColor(this, "background", Color.white, true);
        toolTipText = new JetString(this, "toolTipText", "");
        // These two property names start with a capital letter, unlike the field names; lookups by
        // name must use "EnableHyperlinkOnExcel" and "EnableHyperlinkOnHTML".
        enableHyperlinkOnExcel = new JetBoolean(this, "EnableHyperlinkOnExcel", true);
        enableHyperlinkOnHTML = new JetBoolean(this, "EnableHyperlinkOnHTML", true);

        // hyperLink, hreflang and accesskey are not set here; JHyperLinkRslt turns a null value of
        // any of them into empty text.
        displayValue.set("HyperLink");
        // Empty text here makes the result a text link, because hasImage is then false.
        displayImage.set("");
        alt.set("");
        fontFace.set("Dialog");
        fontSize.set(12);
        fontBold.set(false);
        fontItalic.set(false);
        foreground.set(Color.blue);
    }

    public String getInstancePrefix() {
        return "JHyperLink";
    }
}
