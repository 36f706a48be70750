/*
 * Keeps package-level static caches that map font keys to TrueType file paths and to loaded AWT
 * fonts, so a key such as "*Name" can be resolved to a font. The class initializer scans
 * Env.getFontPath() for .ttf files through loadFontFiles and cacheFontFile, recording key to file
 * and file to key. loadFont later reads a cached file with Font.createFont and stores the result
 * in registeredFonts and fontKeyByFontName. Keys starting with '*' name cached TrueType files, and
 * any other key is passed to the Font constructor as a platform font name. An unknown key triggers
 * a rescan of the font path and, in loadFont, a search of the home font directory.
 */
package jet.util;

import com.mirevo.awt.JFont;
import com.mirevo.awt.font.JMFont;
import com.mirevo.util.JRLog;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import jet.Env;
import jet.ReportEnv;

/**
 * FontSet manages cahces for font and related objects
 */
class FontSet  {
    /**
     * Only read by getFontPath and replaced by setFontPath; the scans in loadFontFiles call
     * Env.getFontPath() again each time instead of reading this field.
     */
    static String fontPath   = Env.getFontPath();
    /**
     * Font key to loaded Font, filled by registerFont and loadFont and consulted by exists and
     * loadFont.
     */
    static Hashtable registeredFonts = new Hashtable(7);
    /**
     * Maps Font.getName() of each loaded font back to its key, for reverse lookup and for
     * isRegisteredFont.
     */
    static Hashtable fontKeyByFontName= new Hashtable(7);
    /**
     * fontFileByKey and keyByFontFile are kept as a pair by cacheFontFile, while searchHomeFonts
     * writes only fontFileByKey.
     */
    static Hashtable fontFileByKey    = new Hashtable(7);
    static Hashtable keyByFontFile    = new Hashtable(7);

    static {
        // Fills the file caches when the class is first used, so lookups made before any explicit
        // scan already see the font directory.
        loadFontFiles();
    }

    static synchronized void registerFont(String fontkey, Font font) {

        // The first font registered under a key wins; a later call with the same key changes
        // neither map.
        if( !exists(fontkey)) {
            registeredFonts.put(fontkey, font);
            fontKeyByFontName.put(font.getName(), fontkey);
        }
    }

    /**
     * Returns the cached path for the key, rescanning the font directory once if the key is
     * unknown; the result is null if the key is still unknown or if the cached path no longer
     * exists on disk.
     */
    static synchronized String findFontFile(String fontkey) {
        String file = (String)fontFileByKey.get(fontkey);
        if(file==null) {
            if(JRLog.isError(3)) {
                JRLog.error(3, fontkey+"'s font file is not in cache, try load it from "+Env.getFontPath());
            }
            loadFontFiles();
            file = (String)fontFileByKey.get(fontkey);
        }
        if(file==null || !(new File(file)).exists()) {
            return null;
        }
        return file;
    }

    static synchronized boolean exists(String fontkey) {
        return registeredFonts.get(fontkey) != null;
    }

    private static synchronized void loadFontFiles() {
        try {
            String fontPath = Env.getFontPath();
            if( fontPath == null) return;
            
            File fd = new File( fontPath);

            // The directory path is joined to each name by plain concatenation, so it has to end
            // with a separator; a SecurityException from listing is swallowed and leaves the
            // caches as they were.
            String[] files = fd.list(new WildcardMatcher("*.ttf", false));
            if(files!=null) {
                for(int i=0; i<files.length; i++) {
                    cacheFontFile(fontPath+files[i]);
                }
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Files already cached are skipped. The key is '*' plus the base name reported by
     * JMFont.prepareName, and when two files report the same base name, the first one cached keeps
     * the key and the second is recorded in neither map.
     */
    static void cacheFontFile(String file) {
        if(keyByFontFile.get(file)!=null) {
            return;
        }

        JFont font = null;
        String fontkey = null;
        try {
            font = JMFont.prepareName( file);
            if( font != null) {
                fontkey = "*"+font.getBaseName();
            }
        } catch (SecurityException e) {
        }
        if( font != null && fontkey != null && fontFileByKey.get(fontkey)==null)  {
            fontFileByKey.put(fontkey, file);
            keyByFontFile.put(file, fontkey);
        }
    }

    static String getFontKeyByFont(Font font) {
        return (String)fontKeyByFontName.get(font.getName());
    }

    static String getFontKeyByName(String fontName) {
        return (String)fontKeyByFontName.get(fontName);
    }

    static boolean hasFont(String fontkeyOrName){
        return fontFileByKey.get(fontkeyOrName)!=null || fontKeyByFontName.get(fontkeyOrName) != null;
    }

    static boolean isRegisteredFont(Font font) {
        return fontKeyByFontName.get(font.getName()) != null;
    }
    
    static String getFontPath() {
        return fontPath;
    }

    static void setFontPath(String path) {
        fontPath = path;
    }

    /**
     * Sets style bits from the key text, and only for keys starting with '*': "*Arial Bold Italic"
     * gives BOLD|ITALIC, "*Sans Black" gives BOLD, and "Arial Bold" stays PLAIN; null or blank
     * keys are PLAIN.
     */
    static synchronized int parseFontStyle(String fontkey) {
        int fontStyle = Font.PLAIN;

        if( fontkey==null || fontkey.trim().length()==0)
            return fontStyle;

        if(fontkey.indexOf('*')==0) {
            if(fontkey.toUpperCase().lastIndexOf("BOLD")!=-1 ||
               fontkey.toUpperCase().lastIndexOf("BLACK")!=-1) {
                fontStyle = fontStyle | Font.BOLD;
            }

            if(fontkey.toUpperCase().lastIndexOf("ITALIC")!=-1) {
                fontStyle = fontStyle | Font.ITALIC;
            }
        }

        return fontStyle;
    }

    /**
     * Resolves a key to a Font of the given pixel size. Blank keys give Dialog and keys without a
     * leading '*' go to the Font constructor. A '*' key is looked up in registeredFonts, then in
     * its cached file, then again after a rescan of the font path and a search of the home font
     * directory. When no file is found or the file is gone, a platform font of that name is
     * returned.
     */
    static synchronized Font loadFont(String fontkey, int fontStyle, float fontSize)
    throws FontFormatException, IOException {
        Font nativeFont = null;

        if( fontkey==null || fontkey.trim().length()==0)
            return new Font( "Dialog", fontStyle, 0).deriveFont(fontSize);

        // Unlike parseFontStyle, only BOLD and ITALIC are checked here, and these bits reach only
        // the fallback Font constructions; a font read from file is derived by size alone at the
        // end.
        if(fontkey.indexOf('*')==0) {
            if(fontkey.toUpperCase().lastIndexOf("BOLD")!=-1) {
                fontStyle = fontStyle | Font.BOLD;
            }

            if(fontkey.toUpperCase().lastIndexOf("ITALIC")!=-1) {
                fontStyle = fontStyle | Font.ITALIC;
            }
            
            Font font = (Font)registeredFonts.get(fontkey);
            if(font == null) {
                String file = (String)fontFileByKey.get(fontkey);
                if(file!=null) {
                    File fil = new File(file);
                    if(!fil .exists()) {
                        return new Font(fontkey, fontStyle, 0).deriveFont(fontSize);
                    }

                    // The stream is closed in finally, so a FontFormatException from createFont
                    // still releases the file before the exception propagates to the caller.
                    FileInputStream fontStream = new FileInputStream(fil);
                    try {
                        font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
                        registeredFonts.put(fontkey, font);
                        fontKeyByFontName.put(font.getName(), fontkey);
                    } finally {
                        fontStream.close();
                    }
                } else {
                    // Rescans because the key may belong to a file added after the last scan.
                    loadFontFiles();
                    file = (String)fontFileByKey.get(fontkey);
                    if(file==null) {
                        searchHomeFonts(fontkey);
                        file = (String)fontFileByKey.get(fontkey);
                    }
                    if(file!=null) {
                        File fil = new File(file);
                        if(!fil .exists()) {
                            return new Font(fontkey, fontStyle, 0).deriveFont(fontSize);
                        }
                        
                        FileInputStream fontStream = new FileInputStream(fil);
                        try {
                            font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
                            registeredFonts.put(fontkey, font);
                            fontKeyByFontName.put(font.getName(), fontkey);
                        } finally {
                            fontStream.close();
                        }
                    } else {
                        return new Font(fontkey, fontStyle, 0).deriveFont(fontSize);
                    }
                }
            }

            nativeFont = font.deriveFont(fontSize);
        } else {
            nativeFont = new Font(fontkey, fontStyle, 0).deriveFont(fontSize);
        }

        return nativeFont;
    }

    /**
     * Looks in ReportEnv.homePath plus "font" for a .ttf whose base name matches the key without
     * its leading '*', compared ignoring case directly or after either shifted form of the key or
     * of the base name. Files are only examined while the key is still unmapped, so later files
     * cannot replace a mapping once one is stored, and keyByFontFile is not updated.
     */
    private static synchronized void searchHomeFonts(String fontkey) {
        try {
            String fontPath = ReportEnv.homePath +"font" + File.separator;
            
            File fd = new File( fontPath);
            
            String[] files = fd.list(new WildcardMatcher("*.ttf", false));
            String tempName = fontkey.substring(1);
            if(files!=null) {
                for(int i=0; i<files.length; i++) {
                    String file = fontPath +files[i];
                    String fontkey_1 = fontkey;
                    String fontBaseName = null;
                    if(fontFileByKey.get(fontkey_1)==null) {
                        JFont prepared = JMFont.prepareName(fontPath+files[i]);
                        if(prepared == null)
                            continue;
                        fontBaseName = prepared.getBaseName();
                        if(tempName.equalsIgnoreCase(fontBaseName))
                            fontFileByKey.put(fontkey_1, file);

                        if(unshiftTwice(tempName).equalsIgnoreCase(fontBaseName) ||
                           unshiftOnce(tempName).equalsIgnoreCase(fontBaseName))
                            fontFileByKey.put(fontkey_1, file);
                        
                        if(tempName.equalsIgnoreCase(unshiftOnce(fontBaseName)) ||
                           tempName.equalsIgnoreCase(unshiftTwice(fontBaseName)))
                            fontFileByKey.put(fontkey_1, file);
                    }
                }
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Subtracts a fixed offset from every char, with char arithmetic wrapping modulo 65536; null
     * gives the empty string.
     */
    private static synchronized String unshiftOnce(String s) {
        String unshifted = "";
        if(s!=null) {
            char[] all = s.toCharArray();
            int chnum  = all.length;
            for(int i=0; i<chnum; i++) {
                all[i]-=41856;
            }
            unshifted = new String(all);
        }

        return unshifted;
    }

    /**
     * Works like unshiftOnce but subtracts a second fixed offset as well, in one step per char.
     */
    private static synchronized String unshiftTwice(String s) {
        String unshifted = "";
        if(s!=null) {
            char[] all = s.toCharArray();
            int chnum  = all.length;
            for(int i=0; i<chnum; i++) {
                all[i]=(char)(all[i]-41856-23392);
            }
            unshifted = new String(all);
        }

        return unshifted;
    }

    /**
     * Delegates to FontSets, whose list holds platform font names followed by '*' keys of the font
     * directory.
     */
    static String[] getAllFonts() {
        return FontSets.getAllFonts();
    }
}
