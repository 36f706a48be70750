/*
 * Lists the font family names the local Java 2D graphics environment offers.
 */
package jet.util;

import java.awt.GraphicsEnvironment;

/**
 * The font families of the Java 2D graphics environment.
 */
class FontSets2D {
    static String[] getAllFonts() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
