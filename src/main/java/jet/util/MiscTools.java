/*
 * Converts between Color and the report files' color text, with null standing for "Transparent".
 */
package jet.util;

import java.awt.Color;

/**
 * Colors as the report files write them: "0x" and six hex digits (red, green, blue), or
 * "Transparent" for no color.
 */
public class MiscTools {
    /** The color of the text; "Transparent" (or none) gives null. */
    public static Color _mapStringToColor(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.length() == 0 || s.equalsIgnoreCase("Transparent")) {
            return null;
        }
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        } else if (s.startsWith("#")) {
            s = s.substring(1);
        }
        // Only the low 24 bits are kept, so extra leading digits drop out; "0x00FF80" gives red 0,
        // green 255, blue 128, and "#FFF" is read as 0x000FFF, not as a short form.
        return new Color((int) (Long.parseLong(s, 16) & 0xffffff));
    }

    /** The text of the color; null gives "Transparent". */
    public static String mapColorToString(Color c) {
        if (c == null) {
            return "Transparent";
        }
        String hex = Integer.toHexString(c.getRGB() & 0xffffff).toUpperCase();
        // Alpha is dropped and the hex is left-padded to six digits: pure blue gives "0x0000FF".
        return "0x" + "000000".substring(hex.length()) + hex;
    }
}
