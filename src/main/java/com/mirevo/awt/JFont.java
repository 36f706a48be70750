package com.mirevo.awt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A font read from a TrueType file; its base name is the font's face name.
 */
public class JFont extends Font {
    private final String fileName;

    public JFont(Font font, String fileName) {
        super(font);
        this.fileName = fileName;
    }

    /** The face name of the font (e.g. "DejaVu Sans Bold"). */
    public String getBaseName() {
        return getFontName();
    }

    public String getFileName() {
        return fileName;
    }

    public FontMetrics getFontMetrics() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        try {
            return g.getFontMetrics(this);
        } finally {
            g.dispose();
        }
    }
}
