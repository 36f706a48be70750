/*
 * Keeps the report's folder paths in static fields, each ending with the separator, that checkEnv
 * fills from one home folder; until then they are null, so code reading them must run after it.
 * The name helpers strip extensions from report file names.
 */
package jet;

import java.io.File;

/**
 * The report home and the folders under it: bin (the licence file), lib, help, template, style,
 * temp and font. checkEnv sets them all from a home folder; a caller may set a folder again
 * afterwards.
 */
public class Env {
    /**
     * Kept as given or as found, without the separator that homePath adds.
     */
    private static String reportHome;

    /** The report home, ending with a separator. */
    public static String homePath;
    /** The bin folder of the report home (the licence and settings files). */
    public static String binPath;
    public static String libPath;
    public static String helpPath;
    public static String templatePath;
    public static String stylePath;
    public static String temporaryPath;
    /** The XSD file the XML export writes against, if one is set. */
    public static String xsdFile;
    /** The first catalog named in the licence file. */
    public static String firstCat;
    /** Whether the records of a data mapping (DM) query are always shown. */
    public static boolean alwaysShowDMRecord = false;

    /**
     * Sets the report home (null: the "reporthome" system property, else the working folder)
     * and the folders under it. Returns null when the home is a folder, else why it is not.
     */
    public static String checkEnv(String home) {
        if (home == null || home.length() == 0) {
            home = System.getProperty("reporthome", System.getProperty("user.dir"));
        }
        reportHome = home;
        // Adds the separator only when it is missing, so "/opt/rep" and "/opt/rep/" give the same
        // paths.
        homePath = home.endsWith(File.separator) ? home : home + File.separator;
        binPath = homePath + "bin" + File.separator;
        libPath = homePath + "lib" + File.separator;
        helpPath = homePath + "help" + File.separator;
        templatePath = homePath + "template" + File.separator;
        stylePath = homePath + "style" + File.separator;
        temporaryPath = homePath + "temp" + File.separator;
        // The paths are set before this test, so they point under home even when home is not a
        // folder.
        if (!new File(home).isDirectory()) {
            return "The report home " + home + " is not a folder.";
        }
        return null;
    }

    /** The report home last set by checkEnv, or null. */
    public static String getReportHome() {
        return reportHome;
    }

    /** The folder of the font files, or null without a report home. */
    public static String getFontPath() {
        // Built from homePath on each call rather than stored, so it follows the latest checkEnv.
        return homePath == null ? null : homePath + "font" + File.separator;
    }

    /** The name without a trailing ".xml" ("sales.cls.xml" gives "sales.cls"). */
    public static String delXMLExt(String name) {
        // The test ignores case, so "Sales.XML" gives "Sales".
        if (name != null && name.toLowerCase().endsWith(".xml")) {
            return name.substring(0, name.length() - 4);
        }
        return name;
    }

    /**
     * The name of a file of the given type without its extension: ".xml" first, then the last
     * extension ("sales.cls.xml" gives "sales").
     */
    public static String getFileName(String name, int type) {
        name = delXMLExt(name);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot comes first, such as ".cls", whole; a name with no
        // dot is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
