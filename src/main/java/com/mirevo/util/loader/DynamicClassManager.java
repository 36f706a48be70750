/*
 * Builds one shared class loader on first use from the .jar and .zip files directly inside
 * Env.libPath, with this class's own loader as parent, so getClass looks on the class path first
 * and only then in those archives. The set of archives is fixed when the instance is made, so
 * archives added later are not seen. A missing folder gives a loader with no extra archives.
 */
package com.mirevo.util.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import jet.Env;

/**
 * Loads the classes that reports name at run time (user-defined objects and their renderers):
 * from the program's class path, else from the jar files in the report home's lib folder.
 */
public class DynamicClassManager {
    private static DynamicClassManager instance;
    private final ClassLoader loader;

    private DynamicClassManager(ClassLoader loader) {
        this.loader = loader;
    }

    /** The manager over the lib folder of the report home as it is when first asked for. */
    public static synchronized DynamicClassManager getInstance() {
        if (instance == null) {
            List urls = new ArrayList();
            // listFiles returns null for a missing or unreadable folder, and the loop condition
            // then skips it.
            File[] jars = Env.libPath == null ? null : new File(Env.libPath).listFiles();
            for (int i = 0; jars != null && i < jars.length; i++) {
                // The suffix check ignores case, so LIB.JAR counts too.
                String name = jars[i].getName().toLowerCase();
                if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    try {
                        urls.add(jars[i].toURI().toURL());
                    } catch (MalformedURLException e) {
                        // a file name that is no URL is left out
                    }
                }
            }
            instance = new DynamicClassManager(new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]),
                    DynamicClassManager.class.getClassLoader()));
        }
        return instance;
    }

    public Class getClass(String className) throws ClassNotFoundException {
        // Loading also initializes the class, running its static initializers.
        return Class.forName(className, true, loader);
    }
}
