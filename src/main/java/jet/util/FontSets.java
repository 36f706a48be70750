/*
 * Public entry point for report fonts, built on FontSet's caches. getAllFonts builds and caches
 * one list of platform font names followed by '*'-prefixed keys of the TrueType files in
 * Env.getFontPath(). The allFontsLoaded flag guards that work and is reset only by unloadAllFonts.
 * getFont first makes sure the list is built, converts the size to pixels when a unit is given and
 * asks FontSet.loadFont, returning a plain 12-point Dialog font if loading throws. getFontParams
 * measures resolved fonts and caches the results per Font.
 */
package jet.util;

import com.mirevo.awt.JFont;
import com.mirevo.awt.font.JMFont;
import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.util.Hashtable;

import jet.Env;

import sun.security.action.GetPropertyAction;

public class FontSets {
  /**
   * 62 characters measured by getFontParams to give a text width for the font.
   */
  public static final String ALL_STRING =
      "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";


  /**
   * Returned by getFont(String,int,float,int) when FontSet.loadFont throws.
   */
  private static Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
  private static Hashtable fontCache = new Hashtable();
  /**
   * True once getAllFonts has run or addFont has added a name; while it is true, getAllFonts
   * returns the cached list without rescanning.
   */
  private static boolean allFontsLoaded = false;
  private static Hashtable fileNameCache = new Hashtable();
  private static Hashtable allFontNames = new Hashtable();
  /**
   * Base name to file path for the scanned fonts, cleared and rebuilt by each full scan in
   * getAllFonts.
   */
  private static Hashtable userFontPaths = new Hashtable();
  private static Hashtable fontFilePathToName = new Hashtable();
  private static String[] allFontList;


  public static boolean isTrueType(String fontName) {
      return FontSet.hasFont(fontName);
  }

    public static synchronized void assembleFontFiles(String[] fontFiles) {
        for(int i=0; i<fontFiles.length; i++) {
            FontSet.cacheFontFile(fontFiles[i]);
        }
    }

    public static boolean isTrueType(Font font) {
        return FontSet.isRegisteredFont(font);
    }

    public static String getUserFontName(Font font) {
        return FontSet.getFontKeyByFont(font);
    }

    /**
     * Strips the first character of the key, the '*' that FontSet adds, so "*Name" gives "Name";
     * the result is null when the font is not registered.
     */
    public static String getBaseName(Font font) {
        String key = FontSet.getFontKeyByFont(font);
        if(key!= null) {
            key = key.substring(1);
        }
        return key;
    }

    public static String getUserFontName(String fontName) {
        return FontSet.getFontKeyByName(fontName);
    }

    /**
     * Records a name only once, and setting allFontsLoaded stops the next getAllFonts call from
     * scanning and rebuilding userFontPaths.
     */
    public static synchronized void addFont(String fontName, String fontPath) {
        if(userFontPaths.get(fontName) == null) {
            userFontPaths.put(fontName, fontPath);
            allFontsLoaded = true;
        }
    }

  public static synchronized String getFontPath(String fontName) {
    return FontSet.findFontFile(fontName);
  }

    public static synchronized boolean hasUserFonts() {
        return userFontPaths.size() != 0;
    }

  /**
   * Resets the state so the next getAllFonts call rescans, and deletes leftover font temp files in
   * the temporary directory; FontSet's caches and allFontNames are not cleared here.
   */
  public static synchronized void unloadAllFonts() {
    JMFont.unloadAllFonts();

    userFontPaths.clear();
    fontFilePathToName.clear();
    fileNameCache.clear();

    allFontsLoaded = false;
    deleteTempFiles("font", "ttf");
    deleteTempFiles("+~JF", "tmp");
  }

  private static void deleteTempFiles(String prefix, String ext) {
    File d = new File( getTempDir());

    File[] ttfFiles = listFilesMatching(d, prefix, ext);
    if(ttfFiles != null) {
      for(int i = 0, len = ttfFiles.length; i < len; i++) {
        // Delete returns false if the file is currently in use.
        ttfFiles[i].delete();
      }
    }
  }

  private static File[] listFilesMatching(File d, String prefix, String ext) {
    return d.listFiles(new FileListFilter(prefix,ext));
  }

  /**
   * doPrivileged lets the property read succeed under a security manager even when callers further
   * up the stack lack permission to read it.
   */
  private static String getTempDir() {
    return AccessController.
      doPrivileged(new GetPropertyAction("java.io.tmpdir"));
  }

    /**
     * Any Throwable from the scan is logged and turned into an empty array; when no font path is
     * set, the scan itself returns null, which is passed through unchanged.
     */
    public static synchronized String[] getAllFonts()   {

        try {
            return getAllFonts(false);
        } catch (Throwable e) {
            if(JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return new String[0];
    }

    /**
     * Runs the same scan, but JMFont.loadFont is used on each file instead of JMFont.prepareName.
     */
    public static synchronized void preLoadAllFonts() {
        getAllFonts(true);
    }

    /**
     * Returns the first .ttf in the directory whose base name equals fontName ignoring case, or
     * null. A separator is appended first because directory and file names are joined by
     * concatenation.
     */
    public static synchronized String getUserFontPath(String fontPath, String fontName) {
        if(!fontPath.endsWith(File.separator)) {
            fontPath += File.separator;
        }

        String retPath = null;
        File fd = new File( fontPath);

        String[] files = fd.list(new WildcardMatcher("*.ttf", false, 2));
        if(files != null) {
            for(int i = 0, len = files.length; i < len; i++) {
                JFont font = JMFont.prepareName(fontPath+files[i]);
                String name;
                if(font != null && (name = font.getBaseName()) != null &&
                  name.equalsIgnoreCase(fontName)) {
                    return fontPath+files[i];
                }
            }
            return retPath;
        }

        return retPath;
    }

  /**
   * The flag is set before scanning, so repeated calls return the cached list, and a null font
   * path leaves the list null for later calls too.
   */
  public  static synchronized String[] getAllFonts(boolean preLoad) {
        if(!allFontsLoaded) {
            allFontsLoaded = true;
            userFontPaths.clear();
            allFontList = null;

            String fontPath = null;

            fontPath = Env.getFontPath();
            if( fontPath == null) return allFontList;

            File fd = new File( fontPath);

            // index counts files skipped so far, either unreadable or with a base name already
            // taken, and each kept key is written back at i - index, compacting the array in
            // place. With a.ttf, b.ttf and c.ttf where b is unreadable, index becomes 1 and c's
            // key lands in slot 1, so two keys are copied.
            int index = 0;
            String[] files = fd.list(new WildcardMatcher("*.ttf", false));
            if(files != null) {
                for(int i = 0, len = files.length; i < len; i++) {
                    JFont font =  preLoad ? JMFont.loadFont(fontPath+files[i]) :
                                            JMFont.prepareName(fontPath+files[i]);
                    if(font == null) {
                        index++;
                        continue;
                    }
                    String name = font.getBaseName();

                    // Only the first font file with a given base name is kept.
                    if(name != null && userFontPaths.get(name) == null) {
                        userFontPaths.put(name, fontPath+files[i]);
                        fontFilePathToName.put(fontPath+files[i], name);
                        files[i - index] = "*" + name;
                    }
                    else
                        index++;
                }
            } else
                files = new String[0];

            String[] windowFonts;
            try {
                // See if we are running java2.
                Class.forName("java.awt.GraphicsEnvironment");
                // FontSets2D is tried first; if the class lookup or the call throws anything, the
                // older Toolkit font list is used instead.
                windowFonts = FontSets2D.getAllFonts();
            } catch (Throwable t) {
                windowFonts = Toolkit.getDefaultToolkit().getFontList();
            }

            if(true) {
                for(int i=0; i<windowFonts.length; i++) {
                    allFontNames.put(windowFonts[i], windowFonts[i]);
                }
            }

            // Platform names come first, then the compacted keys: with 3 platform names and the
            // three files above, the list has 3 + 3 - 1 = 5 entries.
            allFontList = new String[files.length + windowFonts.length - index];
            System.arraycopy(windowFonts, 0, allFontList, 0, windowFonts.length);
            System.arraycopy(files, 0, allFontList, windowFonts.length, files.length - index);
        }

        return allFontList;
    }

  public static int getTrueTypeFontStyle(String fontName) {
      return FontSet.parseFontStyle(fontName);
  }

  public static Font getFont(String fontName, int style, int size) {
    // Converts the int size through its decimal string, so 12 becomes 12.0f.
    return getFont(fontName, style, Float.parseFloat(String.valueOf(size)));
  }

  /**
   * Unit 0 means the size is already in pixels.
   */
  public static Font getFont(String fontName, int style, float size) {
      return getFont(fontName, style, size, 0);
  }

    public static synchronized Font getFont(String fontName, int style, int size,
                            int unit) {
        return getFont(fontName, style, Float.parseFloat(String.valueOf(size)), unit);
    }

    public static synchronized Font getFont(String fontName, int style, float size,
                                            int unit) {
      Font font = null;
      float convertedSize = 0f;

      // Builds the font list before the first font is resolved; any failure here is ignored and
      // loading still goes ahead.
      if(!allFontsLoaded) {
          try {
              // This will load all user/window fonts.
              getAllFonts();
          } catch (Throwable e) {}
      }

      font = defaultFont;

      // Any unit other than 0 is converted to pixels by Unit.convertUnitToPixel before loading.
      convertedSize = (unit == 0) ? size : Unit.convertUnitToPixel(size,
          unit);
      try {
          font = FontSet.loadFont(fontName, style, convertedSize);
      }
      catch (FontFormatException ex) {
        if(JRLog.isError(2)) {
            JRLog.error(2, ex);
        }
      }
      catch (IOException ex) {
        if(JRLog.isError(2)) {
            JRLog.error(2, ex);
        }
      }

      return font;
    }

  public static Font getFont(String fontName,
                             int style,
                             int size,
                             int unit,
                             int[] fontFittingParams) {
      return getFont(fontName, style, size, unit);
  }

  private static Hashtable fontParamsCache = new Hashtable();

  /**
   * Returns the width of ALL_STRING and the line height, both converted from pixels with
   * Unit.convertPixelToUnit and cached by the resolved Font, so fonts that compare equal share one
   * entry; this map is only ever added to.
   */
  public static int[] getFontParams(String fontName, int style, int size) {
    Font font = getFont(fontName, style, size, 0);
    int[] params = (int[])fontParamsCache.get(font);
    if (params == null) {
      params = new int[2];
      FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
      params[0] = Unit.convertPixelToUnit(fontMetrics.stringWidth(ALL_STRING));
      params[1] = Unit.convertPixelToUnit(fontMetrics.getHeight());
      fontParamsCache.put(font, params);
    }

    return params;
  }

  /**
   * Registers the font under the key only if FontSet does not already hold a font for that key.
   */
  public static synchronized void putFont(String key, Font font) {
      FontSet.registerFont(key, font);
  }

  public static synchronized boolean exists(String key) {
      return FontSet.exists(key);
  }

  public static void setFontPath(String fontPath) {
      FontSet.setFontPath(fontPath);
  }
}
