/*
 * Holds one flag, false by default, that MailInformation fills from its PS no-margin setting.
 */
package jet.bean;

/**
 * The settings of a PostScript export.
 */
public class PSParameter {
    private boolean noMargin = false;

    public void setNoMargin(boolean noMargin) {
        this.noMargin = noMargin;
    }

    public boolean isNoMargin() {
        return noMargin;
    }
}
