/*
 * Gives the engine the universe of a catalog that the host program has already loaded.
 */
package jet.bean;

import jet.universe.JetUUniverse;

/**
 * A catalog already loaded by the host program, handed to the engine in place of a catalog file.
 */
public interface JRCatalog {

    JetUUniverse getUniverse();
}
