/*
 * Fixes an empty build label and sets the release date once, when the class is loaded.
 */
package jet;

import java.util.Date;

/**
 * The build's label and release date. This build has no label; its release date is taken as the
 * time it is loaded (so a maintenance date must lie after it).
 */
public class BuildEnv {
    public static final String internalBuildLable = "";
    public static final Date releaseDate = new Date();
}
