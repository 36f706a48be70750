/*
 * All three lookups take the same panel instance name, so the host can give each panel its own
 * connection and filter.
 */
package jet.bean;

import java.sql.Connection;

/**
 * The page (sheet) the engine runs inside, handed in by the host program: for each report panel
 * instance it may give the database connection and the WHERE portion (by name or as text) the
 * panel runs with.
 */
public interface SheetContainer {

    Connection getConnection(String instanceName);

    String getNamedWherePortion(String instanceName);

    String getWherePortion(String instanceName);
}
