package jet.util;

/**
 * The national-language settings a caller hands to the engine (JREngine.setNLSBundleInfo): which
 * parts of a report they translate, and the translations of texts, data values and fonts.
 */
public interface NLSBundleInfo {
    /** Bits of what is translated: 0x100 texts and prompts, 0x200 data values. */
    int getBundleUsage();

    /** The translation of a data value, or null. */
    String getDataMapped(String value);

    /** The translation of a text of a category, or null. */
    String getTextReplace(int category, String text);

    /** The font name and size (in inches, as text) to use for a font, or null. */
    String[] getFontStyleReplace(String fontName, double sizeInInch);
}
