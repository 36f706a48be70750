/*
 * Holds cover-page fields as public fields with no checks; unset texts stay null and the marks
 * stay false.
 */
package jet.bean;

/**
 * The texts and marks of a fax cover page.
 */
public class JRCoverInfo {
    public String from;
    public String to;
    public String company;
    public String phone;
    public String date;
    public String re;
    public String comments;
    public boolean urgent;
    public boolean review;
    public boolean comment;
    public boolean reply;
}
