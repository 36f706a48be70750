/*
 * A plain holder filled field by field; MailInfoTool keeps one for each page name. Unset texts
 * stay null, format stays 0 and the flags stay false.
 */
package jet.bean;

/**
 * One mail of a page-by-page mailing, given field by field: the addresses, subject and text, the
 * SMTP host and its login, the attachment format and file name, and whether the attachment is
 * zipped or encrypted and in which character set.
 */
public class MailInfo {
    public String to;
    public String cc;
    public String bcc;
    public String subject;
    public String content;
    public String from;
    public String smtpHost;
    public String userName;
    public String password;
    public int format;
    public String fileName;
    public boolean zipped;
    public boolean encrypted;
    public String charset;
}
