/*
 * The root holds this state once per tree, so all objects below it share one naming table and one
 * set of counters.
 */
package jet.controls;

import java.util.Hashtable;

/**
 * The root of a JetObject tree. It keeps the naming table (instance name to object) and the
 * naming counters (class key to the last number given) that JetObject uses to name its objects.
 */
public interface JetRootable {
    Hashtable getNamingTable();

    Hashtable getNamingCount();

    void setNamingCount(Hashtable namingCount);

    void setVersion(int version);

    int getVersion();
}
