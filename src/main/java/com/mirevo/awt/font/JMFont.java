package com.mirevo.awt.font;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import com.mirevo.awt.JFont;

/**
 * Reads TrueType font files (through java.awt.Font) and keeps each file's font until all are
 * unloaded.
 */
public class JMFont {
    private static final Hashtable fonts = new Hashtable();

    /** The font of the file, or null if it is no font file that can be read. */
    public static synchronized JFont loadFont(String fileName) {
        JFont font = (JFont) fonts.get(fileName);
        if (font == null) {
            try {
                font = new JFont(Font.createFont(Font.TRUETYPE_FONT, new File(fileName)), fileName);
            } catch (FontFormatException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            fonts.put(fileName, font);
        }
        return font;
    }

    /** The font of the file, read for its names; null if it can't be read. */
    public static JFont prepareName(String fileName) {
        return loadFont(fileName);
    }

    public static synchronized void unloadAllFonts() {
        fonts.clear();
    }
}
