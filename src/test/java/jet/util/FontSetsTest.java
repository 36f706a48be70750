/*
 * Tests FontSets on a temporary report home whose font folder holds a copy of a TrueType font of
 * this machine and a broken .ttf file; the test is skipped when no font is found. Fonts of the
 * folder are listed under "*" plus the font name and are loaded, located and named back by that
 * key, while other names give logical fonts. unloadAllFonts runs after checkEnv so fonts of an
 * earlier home are not listed, and Env's static paths are restored after each test.
 */
package jet.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.Env;

class FontSetsTest {

  /** The report home the test sets is given back, so later tests don't find their folders deleted. */
  private final String envHome = Env.homePath, envTemp = Env.temporaryPath;

  @AfterEach
  void restoreEnv() {
    Env.homePath = envHome;
    Env.temporaryPath = envTemp;
  }

  /** A TrueType file of this machine, or null. */
  private static File systemFont() {
    // The usual Linux font folder is tried first, then the JRE's own; Files.walk throws on a
    // missing folder, which is caught so the next folder is tried.
    for (String dir : new String[] {"/usr/share/fonts", System.getProperty("java.home") + "/lib/fonts"}) {
      try (var files = Files.walk(Path.of(dir))) {
        var f = files.filter(p -> p.toString().toLowerCase().endsWith(".ttf")).findFirst();
        if (f.isPresent()) {
          return f.get().toFile();
        }
      } catch (Exception e) {
        // no such folder
      }
    }
    return null;
  }

  @Test
  void fontsOfTheReportHomeAreListedAndLoadedByKey(@TempDir Path home) throws Exception {
    File ttf = systemFont();
    assumeTrue(ttf != null, "no TrueType font on this machine");
    Path fontDir = Files.createDirectories(home.resolve("font"));
    Path copy = fontDir.resolve("face.ttf");
    Files.copy(ttf.toPath(), copy);
    Files.writeString(fontDir.resolve("broken.ttf"), "no font");
    Env.checkEnv(home.toString());
    FontSets.unloadAllFonts();

    // The expected name is read from the source file, of which face.ttf is a byte copy.
    String name = Font.createFont(Font.TRUETYPE_FONT, ttf).getFontName();
    String key = "*" + name;
    String[] all = FontSets.getAllFonts();
    assertTrue(Arrays.asList(all).contains(key));
    // The broken file is left out of the listing without failing it.
    assertFalse(Arrays.asList(all).contains("*broken"));

    Font f = FontSets.getFont(key, Font.PLAIN, 12);
    assertEquals(name, f.getFontName());
    assertEquals(12f, f.getSize2D());
    assertTrue(FontSets.isTrueType(key));
    // The path given back is that of the copy in the report home, not of the system font.
    assertEquals(copy.toString(), FontSets.getFontPath(key));
    assertEquals(key, FontSets.getUserFontName(f));
    // an unknown key searches the font folder past the broken file and falls back to a logical font
    assertEquals("*Nope", FontSets.getFont("*Nope", Font.PLAIN, 12).getName());

    // a name that is no file key is a logical font of that name
    assertEquals("Serif", FontSets.getFont("Serif", Font.BOLD, 10).getName());
    // Style words are read only from a key that starts with "*"; the same words without it give
    // PLAIN.
    assertEquals(Font.BOLD | Font.ITALIC, FontSets.getTrueTypeFontStyle("*Face Bold Italic"));
    assertEquals(Font.PLAIN, FontSets.getTrueTypeFontStyle("Face Bold"));
  }
}
