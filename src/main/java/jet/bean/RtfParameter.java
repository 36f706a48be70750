package jet.bean;

/**
 * The settings of an RTF export.
 */
public class RtfParameter {
    private boolean noMargin = false;

    public void setNoMargin(boolean noMargin) {
        this.noMargin = noMargin;
    }

    public boolean isNoMargin() {
        return noMargin;
    }
}
