package jet.controls;

import java.util.StringTokenizer;
import java.util.Vector;

import jet.util.JStringToolKit;
import jet.util.LinkPar;

/** Used to describe Link to report, filter, url, mailto information
 *  LINK description for a JetObject
 **/
public class JetLinkDEF {
    public static final int LINK_TYPE_REPORT = 0;
    public static final int LINK_TYPE_URL = 1;
    public static final int LINK_TYPE_FILTER = 2;
    public static final int LINK_TYPE_MAIL = 3;
    /**
     * Each prefix is the type number followed by a colon, so RPTPREFIX is "0:". toString writes
     * these same literals by hand, so a changed type number must be changed there too.
     */
    public static final String RPTPREFIX = LINK_TYPE_REPORT + ":";
    public static final String URLPREFIX = LINK_TYPE_URL + ":";
    public static final String FLTPREFIX = LINK_TYPE_FILTER + ":";
    public static final String MAILPREFIX = LINK_TYPE_MAIL + ":";    
    
    private int linkType; //Link type:url or anything else.

    private String urlColumnName;
    private String urlBlColumnName;
    private String urlPrefix;
    private String urlPostfix;
    private Vector linkReportConditions;
    private String reportsetName;

    /**
     * This function was called in constructor.
     */
    public void init() {
        urlColumnName = "";
        urlBlColumnName = "";
        urlPrefix = "";
        urlPostfix = "";
        reportsetName = "";
        linkReportConditions = new Vector();
    }

    public JetLinkDEF() {
        init();
    }

    /**
     * Parse link string to formatted link informaton.
     * @param linkString  link information in string format which need to be parsed.
     */
    public JetLinkDEF(String linkString) {
        parse(linkString);
    }

    public void parse(String linkString) {
        init();
        // Mail and URL links share one body format, so only linkType differs between them.
        if ( linkString.startsWith( MAILPREFIX ) || linkString.startsWith( URLPREFIX ) ) {
            if ( linkString.startsWith( MAILPREFIX ) )
                linkType = LINK_TYPE_MAIL;
            else if ( linkString.startsWith( URLPREFIX ) )
                linkType = LINK_TYPE_URL;

            setURLValue( getLinkContentString(linkString) );
        } else {
            // A string with none of the four prefixes still goes through the report path. init
            // does not reset linkType, so it keeps its earlier value, which is LINK_TYPE_REPORT on
            // a new instance.
            if ( linkString.startsWith( RPTPREFIX ) || linkString.startsWith( FLTPREFIX ) ) {
                if ( linkString.startsWith( RPTPREFIX ) )
                    linkType = LINK_TYPE_REPORT;

                if ( linkString.startsWith( FLTPREFIX ) )
                    linkType = LINK_TYPE_FILTER;
            }

            setReportString( getLinkContentString(linkString) );
        }
    }

    /**
     * Parses the URL body "<len><cols>text", where len is the prefix length or -1. For
     * "<5><C>abcdexyz", the column is "C", the prefix is "abcde" and the postfix is "xyz". For
     * "<-1><C>abc", the prefix is "abc" and the postfix is "".
     */
    public void setURLValue(String linkString) {
        int prefixLen = -1;
        int index;
        int index2;
        index = linkString.indexOf("<");
        // Throws NumberFormatException if the text between the first "<" and the first ">" is not
        // an integer.
        prefixLen = new Integer(linkString.substring(index + 1, linkString.indexOf(">"))).intValue();

        // The column part begins right after the first "><" and ends at the next ">", so column
        // names cannot contain ">".
        index2 = linkString.indexOf("><") + 2;
        index = linkString.indexOf(">", index2);
        String colStr = linkString.substring(index2, index);
        // Only the first two pieces are kept, and anything after a second delimiter is dropped.
        String[] cols = JStringToolKit.splitString(colStr, LinkPar.BL_DELIM);
        urlColumnName = cols[0];
        if (cols.length > 1)
            urlBlColumnName = cols[1];

        if (prefixLen == -1) {
            if (index + 1 <= linkString.length()) {
                urlPrefix = linkString.substring(index + 1);
                urlPostfix = "";
            }
        } else {
            // Throws StringIndexOutOfBoundsException when fewer than prefixLen characters follow
            // the column part.
            urlPrefix = linkString.substring(index + 1, index + 1 + prefixLen);
            if (index + prefixLen + 1 <= linkString.length())
                urlPostfix = linkString.substring(index + prefixLen + 1);
        }
    }

    public void setURLValue(String prefix, String colname, String dbconn, String postfix) {
        urlPrefix = prefix;
        urlColumnName = colname;
        urlBlColumnName = dbconn;
        urlPostfix = postfix;
    }

    /**
     * Builds the form setURLValue reads. Prefix and postfix are trimmed before the length is
     * taken, so len matches the written prefix. An empty column name writes -1, which makes the
     * parser read all the text as prefix.
     */
    public String getURLValue() {
        String prefix = urlPrefix == null ? "" : urlPrefix.trim();
        String postfix = urlPostfix == null ? "" : urlPostfix.trim();
        String cols = urlColumnName;
        String blCol = urlBlColumnName;

        int len = -1;
        if (cols != null && cols.length() > 0)
            len = prefix.length();

        String subst = prefix + postfix;

        StringBuffer sb = new StringBuffer();
        sb.append("<").append(len).append(">");
        sb.append("<").append(cols).append(LinkPar.BL_DELIM).append(blCol).append(">");
        sb.append(subst);
        return sb.toString();
    }

    /**
     * The format is "name;cond}cond}...". The name ends at the first ';' and each later condition
     * ends at a '}'.
     */
    public void setReportString(String str) {
        StringTokenizer stk = new StringTokenizer(str, ";");
        // reportsetName is not reset here, so an empty string keeps the previous name but still
        // clears the conditions.
        linkReportConditions.removeAllElements();
        if (stk.hasMoreElements())
            reportsetName = stk.nextToken();

        while (stk.hasMoreElements()) {
            // Switching the delimiter to "}" keeps that delimiter for all later tokens. The ';'
            // that ended the name is still unread, so the first condition starts with it.
            String s = stk.nextToken("}");
            // The leading ';' is stripped only when the first three characters of java.version
            // (or all of it, when shorter) read as 1.3 or higher.
            String ver = System.getProperty("java.version");
            if (s.charAt(0) == ';' && Float.parseFloat(ver.substring(0, Math.min(3, ver.length()))) >= 1.3f)
                s = s.substring(1);
            LinkPar lp = new LinkPar(s);
            linkReportConditions.add(lp);
        }
    }

    public String getReportString() {
        StringBuffer sb = new StringBuffer();
        // A null name writes nothing at all, while an empty name still writes ";".
        String r = reportsetName == null ? "" : reportsetName + ";";
        sb.append(r);
        LinkPar lp;
        for (int i = 0; i < linkReportConditions.size(); i++) {
            lp = (LinkPar) linkReportConditions.get(i);
            sb.append(lp.toString());
        }
        return sb.toString();
    }

    /**
     * An unknown linkType yields "".
     */
    public String toString() {
        String s = "";
        switch (linkType) {
            case LINK_TYPE_REPORT:
                s = "0:" + getReportString();
                break;
            case LINK_TYPE_URL:
                s = "1:" + getURLValue();
                break;
            case LINK_TYPE_FILTER:
                s = "2:" + getReportString();
                break;
            case LINK_TYPE_MAIL:
                s = "3:" + getURLValue();
                break;
        }
        return s;
    }

    /**
     * Returns content part of linkString without link type
     */
    public static String getLinkContentString(String linkString) {
        // Only the first colon counts. Without any colon, indexOf gives -1 and the whole string is
        // returned.
        int index = linkString.indexOf(":");
        return linkString.substring(index + 1);
    }

    /**
     * Returns the live vector, so changes made by the caller alter this link.
     */
    public Vector getLinkReportConditions() {
        return linkReportConditions;
    }

    public void setLinkReportConditions(Vector linkReportConditions) {
        // Stores the caller's vector itself, so later edits on either side are shared.
        this.linkReportConditions = linkReportConditions;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    /**
     * Getter for property reportsetName.
     * @return Value of property reportsetName.
     */
    public String getReportsetName() {
        return reportsetName;
    }

    /**
     * Setter for property reportsetName.
     * @param reportsetName New value of property reportsetName.
     */
    public void setReportsetName(String reportsetName) {
        this.reportsetName = reportsetName;
    }

    /**
     * Getter for property urlBlColumnName.
     * @return Value of property urlBlColumnName.
     */
    public String getURLBlColumnName() {
        return urlBlColumnName;
    }

    /**
     * Setter for property urlBlColumnName.
     * @param urlBlColumnName New value of property urlBlColumnName.
     */
    public void setURLBlColumnName(String urlBlColumnName) {
        this.urlBlColumnName = urlBlColumnName;
    }

    /**
     * Getter for property urlColumnName.
     * @return Value of property urlColumnName.
     */
    public String getURLColumnName() {
        return urlColumnName;
    }

    /**
     * Setter for property urlColumnName.
     * @param urlColumnName New value of property urlColumnName.
     */
    public void setURLColumnName(String urlColumnName) {
        this.urlColumnName = urlColumnName;
    }

    /**
     * Getter for property urlPostfix.
     * @return Value of property urlPostfix.
     */
    public String getURLPostfix() {
        return urlPostfix;
    }

    /**
     * Setter for property urlPostfix.
     * @param urlPostfix New value of property urlPostfix.
     */
    public void setURLPostfix(String urlPostfix) {
        this.urlPostfix = urlPostfix;
    }

    /**
     * Getter for property urlPrefix.
     * @return Value of property urlPrefix.
     */
    public String getURLPrefix() {
        return urlPrefix;
    }

    /**
     * Setter for property urlPrefix.
     * @param urlPrefix New value of property urlPrefix.
     */
    public void setURLPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

}
