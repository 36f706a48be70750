/*
 * Builds a class path string from java.class.path plus the entries of env.class.path,
 * sun.boot.class.path and the .jar files in each java.ext.dirs directory. Each entry is appended
 * with File.pathSeparator, and only when it is not already present. On VMs whose java.vendor does
 * not contain "Sun", four engine archives under ReportEnv.libPath are appended as well.
 */
package jet.util;

import java.io.File;
import java.util.StringTokenizer;

import jet.ReportEnv;

public class FullClassPath {
    public static String getFullClassPath() {
        String vendor = System.getProperty("java.vendor");
        String classpath = System.getProperty("java.class.path");

        // Additional classpath entries
        String s;
        if((s = System.getProperty("env.class.path")) != null) {
            StringTokenizer entries = new StringTokenizer(s, File.pathSeparator);
            while(entries.hasMoreTokens()) {
                String name = entries.nextToken();
                // Presence is a substring test on the whole string, so an entry is skipped when it
                // appears inside a longer one: with classpath "lib/x.jar", the entry "x.jar" is
                // not added.
                if(classpath.indexOf(name) < 0){
                    // A separator is added only when missing, so entries never run together and
                    // never get doubled separators.
                    if(!classpath.endsWith(File.pathSeparator)) {
                        classpath = classpath + File.pathSeparator;
                    }
                    classpath = classpath + name;
                }
            }
        }

        // Boot classpath entries
        if ((s = System.getProperty("sun.boot.class.path")) != null) {
            // Construct array of boot path components
            StringTokenizer entries = new StringTokenizer(s, File.pathSeparator);
            while(entries.hasMoreTokens()) {
                String name = entries.nextToken();
                if(classpath.indexOf(name) < 0){
                    if(!classpath.endsWith(File.pathSeparator)) {
                        classpath = classpath + File.pathSeparator;
                    }
                    classpath = classpath + name;
                }
            }
        }

        // Additional classpath entries in extension directories
        if ((s = System.getProperty("java.ext.dirs")) != null) {
            StringTokenizer extDirs = new StringTokenizer(s, File.pathSeparator);
            while (extDirs.hasMoreTokens()) {
                String dirName = extDirs.nextToken();
                File dir = new File(dirName);
                // dirName gets a trailing separator so each jar name can be joined by
                // concatenation, while dir keeps the original path for listing.
                if(dirName.endsWith(File.separator) == false)
                    dirName += File.separator;

                if(dir.isDirectory()) {
                    String[] files = dir.list();
                    // Files are visited from last to first in the order dir.list() returns them.
                    for(int i = files.length; --i >= 0;){
                        String name = files[i];
                        if(name.endsWith(".jar")){
                            name = dirName + name;
                            if(classpath.indexOf(name) < 0){
                                if(!classpath.endsWith(File.pathSeparator)) {
                                    classpath = classpath + File.pathSeparator;
                                }
                                classpath = classpath + name;
                            }
                        }
                    }
                }
            }
        }

        // On non-Sun VMs the report engine libraries are appended explicitly.
        if(vendor.indexOf("Sun") == -1) {
            // These appended entries are not checked for duplicates, and the result ends with a
            // path separator.
            if(classpath.length() != 0)
                classpath += File.pathSeparator;

            s = classpath + ReportEnv.libPath +  "JREntServer.jar" + File.pathSeparator +
                    ReportEnv.libPath + "JREngine.jar" + File.pathSeparator;
            classpath = s + ReportEnv.libPath + "JREntServer.zip" + File.pathSeparator +
                    ReportEnv.libPath + "JREngine.zip" + File.pathSeparator;
        }

        return classpath;
    }
}
