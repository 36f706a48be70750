/*
 * An eagerly created singleton whose only service is handing out the one CssStyleSheetManager.
 */
package jet.css;

/**
 * The entry to the style sheets: one manager for the whole program.
 */
public class CSSStyleManager {

    private static final CSSStyleManager instance = new CSSStyleManager();

    public static CSSStyleManager getCSSStyleManager() {
        return instance;
    }

    public CssStyleSheetManager getCSSStyleSheetManager() {
        return CssStyleSheetManager.getCSSStyleSheetManager();
    }
}
