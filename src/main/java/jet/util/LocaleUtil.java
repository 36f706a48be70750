/*
 * Builds a Locale from an id such as "en_US" or "zh-TW"; a null or blank id gives the default
 * locale.
 */
package jet.util;

import java.util.Locale;

/**
 * Locales by their id: language, country and variant joined by '_' or '-' (e.g. "en_US").
 */
public class LocaleUtil {
    public static Locale getLocalebyId(String id) {
        if (id == null || id.trim().length() == 0) {
            return Locale.getDefault();
        }
        String[] parts = id.trim().split("[_-]", 3);
        // The limit 3 leaves the rest in the variant: "de_DE_x_y" gives variant "x_y".
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }
}
