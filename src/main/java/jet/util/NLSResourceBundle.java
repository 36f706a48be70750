/*
 * Holds a report's translations as one insertion-ordered map per category and moves them to and
 * from a properties file whose keys join category and text at the first '.'. The index of each map
 * always follows CATEGORIES, which NLSResourceBundleManager relies on when it merges or exposes
 * the maps. Loading a missing file gives an empty bundle, and keys of unknown categories met while
 * loading are skipped.
 */
package jet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The translations of a report for one language, by category (label, column, parameter prompt,
 * TOC, format and font texts). It is stored as a properties file beside the report: the report's
 * name without extension, "_", the locale and ".properties"; each key is the category, '.', and
 * the text translated.
 */
public class NLSResourceBundle {
    /** The categories, in the order of NLSResourceBundleManager.getAvailableCategoryContents. */
    public static final String[] CATEGORIES = {"LBL_TXT", "COL_TXT", "PARAM_PROMPTTXT", "TOC_TXT", "FMT_TXT", "FONT_TXT"};

    /**
     * One map per category, at the index of its name in CATEGORIES; the manager reads and changes
     * these maps directly.
     */
    final Map[] contents = new Map[CATEGORIES.length];

    NLSResourceBundle() {
        for (int i = 0; i < contents.length; i++) {
            contents[i] = new LinkedHashMap();
        }
    }

    /**
     * Unknown names throw IllegalArgumentException, which put and get pass on and load catches to
     * skip the key.
     */
    static int categoryIndex(String category) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i].equals(category)) {
                return i;
            }
        }
        throw new IllegalArgumentException(category);
    }

    /** The file of a report's translations for the locale. */
    static File file(String bundleName, Locale locale) {
        File f = new File(bundleName);
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // For "reports/sales.cls" and en_US this gives "reports/sales_en_US.properties"; a leading
        // dot is not taken as an extension, and Locale.ROOT gives "sales_.properties", which the
        // manager uses as a name prefix.
        return new File(f.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_" + locale + ".properties");
    }

    /** The locales a report has translations for. */
    public static java.util.Vector getAvailableLocales(String bundleName) {
        return new java.util.Vector(java.util.Arrays.asList(NLSResourceBundleManager.getAvailableLocalesOfReport(bundleName)));
    }

    public void put(String category, String key, String value) {
        contents[categoryIndex(category)].put(key, value);
    }

    public String get(String category, String key) {
        return (String) contents[categoryIndex(category)].get(key);
    }

    /** Puts a font (face and size): its key and, until translated, its value is "face,size". */
    public void putFontText(String category, String face, String size) {
        // "Arial" and "12" give both key and value "Arial,12".
        put(category, face + "," + size, face + "," + size);
    }

    public String getFontText(String category, String face, String size) {
        return get(category, face + "," + size);
    }

    /** The face and the size of a font text ("face,size"). */
    public static String[] parseFontContext(String text) {
        int comma = text.lastIndexOf(',');
        // The last comma splits, so "A, B,10" gives "A, B" and "10"; text without a comma gives a
        // null size.
        return comma < 0 ? new String[] {text, null} : new String[] {text.substring(0, comma), text.substring(comma + 1)};
    }

    void load(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(in);
        for (Iterator it = p.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            // Splits at the first dot only: "LBL_TXT.Total.Sum" goes to LBL_TXT under key
            // "Total.Sum"; keys with no dot, or starting with one, are ignored. Entries arrive in
            // Properties hash order, not file order.
            int dot = key.indexOf('.');
            if (dot > 0) {
                try {
                    put(key.substring(0, dot), key.substring(dot + 1), (String) e.getValue());
                } catch (IllegalArgumentException ex) {
                    // a key of no known category is left out
                }
            }
        }
    }

    /** Stores the translations as those of the report for the locale. */
    public void store(String bundleName, Locale locale) throws IOException {
        Properties p = new Properties();
        for (int i = 0; i < contents.length; i++) {
            for (Iterator it = contents[i].entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // The file is rewritten as a whole from every category's entries.
                p.put(CATEGORIES[i] + "." + e.getKey(), e.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(file(bundleName, locale))) {
            p.store(out, null);
        }
    }

    static NLSResourceBundle load(String bundleName, Locale locale) throws IOException {
        NLSResourceBundle b = new NLSResourceBundle();
        File f = file(bundleName, locale);
        // No file means no translations yet, not an error.
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                b.load(in);
            }
        }
        return b;
    }
}
