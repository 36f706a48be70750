/*
 * Keeps two independent tables keyed by page name, one for each mail type, so a page can have an
 * entry in either table or both. Setting a name again replaces its entry.
 */
package jet.bean;

import java.util.Hashtable;

/**
 * The mails of a page-by-page mailing: for each page name of the report's page security, the
 * mail that page is sent with, as a MailInformation or as a MailInfo.
 */
public class MailInfoTool {
    /**
     * Hashtable rejects null keys and values, so a null page name or mail throws
     * NullPointerException; a get for an unknown name returns null.
     */
    private final Hashtable mailInformations = new Hashtable();
    private final Hashtable mailInfos = new Hashtable();

    public void setMailInformation(String pageName, MailInformation information) {
        mailInformations.put(pageName, information);
    }

    public MailInformation getMailInformation(String pageName) {
        return (MailInformation) mailInformations.get(pageName);
    }

    public void setMailInfo(String pageName, MailInfo info) {
        mailInfos.put(pageName, info);
    }

    public MailInfo getMailInfo(String pageName) {
        return (MailInfo) mailInfos.get(pageName);
    }
}
