/*
 * Static entry points over NLSResourceBundle: loading a report's stored translations, finding its
 * locales by scanning the report's folder, and combining bundles. The merge and refresh methods
 * pair the category maps index by index, so both sides follow NLSResourceBundle.CATEGORIES.
 * Bundles given as Properties go through the same key parsing as stored files.
 */
package jet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Loads, builds and merges the translation bundles of reports (see NLSResourceBundle).
 */
public class NLSResourceBundleManager {
    public static NLSResourceBundle newNLSResourceBundleInstance() {
        return new NLSResourceBundle();
    }

    /** The stored translations of the report for the locale (empty when there are none). */
    public static NLSResourceBundle loadReportNLS(String bundleName, Locale locale) throws IOException {
        return NLSResourceBundle.load(bundleName, locale);
    }

    public static boolean isReportNLSReady(String bundleName, Locale locale) throws IOException {
        // True when the translation file exists; its contents are not checked.
        return NLSResourceBundle.file(bundleName, locale).isFile();
    }

    /** The locales the report has translations for. */
    public static Locale[] getAvailableLocalesOfReport(String bundleName) {
        File f = NLSResourceBundle.file(bundleName, Locale.ROOT);
        // The file name for Locale.ROOT ends in "_.properties", so for "sales.cls" the prefix is
        // "sales_".
        String prefix = f.getName().substring(0, f.getName().length() - ".properties".length());
        // getAbsoluteFile gives a bare report name its folder; list() is null when the folder
        // can't be read, and the loop then finds nothing.
        String[] names = f.getAbsoluteFile().getParentFile().list();
        List locales = new ArrayList();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].startsWith(prefix) && names[i].endsWith(".properties")
                    && names[i].length() > prefix.length() + ".properties".length()) {
                // "sales_fr_CA.properties" gives tag "fr_CA" and the Locale fr, CA; a file named
                // just "sales_.properties" is kept out by the length check.
                String tag = names[i].substring(prefix.length(), names[i].length() - ".properties".length());
                String[] parts = tag.split("_", 3);
                locales.add(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
            }
        }
        return (Locale[]) locales.toArray(new Locale[locales.size()]);
    }

    /** Adds the entries of the second bundle that the first has not. */
    public static void mergeNLSResourceBundle(NLSResourceBundle base, NLSResourceBundle added) {
        for (int i = 0; i < base.contents.length; i++) {
            for (Iterator it = added.contents[i].entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Entries already in base are kept; added only fills the gaps.
                if (!base.contents[i].containsKey(e.getKey())) {
                    base.contents[i].put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** The entries of each category, in the order of NLSResourceBundle.CATEGORIES. */
    public static Map[] getAvailableCategoryContents(NLSResourceBundle bundle) {
        // The bundle's own array is returned, so changes to these maps change the bundle.
        return bundle.contents;
    }

    /** Puts the entries of each category (in CATEGORIES order); existing ones only if overwrite. */
    public static void refreshResourceBundle(NLSResourceBundle bundle, Map[] contents, boolean overwrite) {
        // Only indexes present in both are used; extra maps in contents are ignored.
        for (int i = 0; i < contents.length && i < bundle.contents.length; i++) {
            for (Iterator it = contents[i].entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // With overwrite false the existing translations win; with true the given ones
                // replace them.
                if (overwrite || !bundle.contents[i].containsKey(e.getKey())) {
                    bundle.contents[i].put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** The bundle of translations given as properties (keys "category.text"). */
    public static NLSResourceBundle buildNLSResourceBundle(Properties properties, String bundleName) {
        NLSResourceBundle b = new NLSResourceBundle();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Storing and reloading the properties reuses load's key parsing and category check,
            // so the result matches what a stored file with the same entries would give.
            properties.store(out, null);
            b.load(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            // in-memory streams do not fail
        }
        return b;
    }

    /**
     * The translations given as properties over the stored ones of the report for the locale
     * (the report panel they are applied to takes them as they are).
     */
    public static NLSResourceBundle buildNLSResourceBundle(Properties properties, String bundleName, Object reportPanel,
            String reportName, Locale locale) throws IOException {
        // The stored translations are the base, and each given entry replaces the one with the
        // same key.
        NLSResourceBundle b = loadReportNLS(reportName, locale);
        refreshResourceBundle(b, buildNLSResourceBundle(properties, bundleName).contents, true);
        return b;
    }
}
