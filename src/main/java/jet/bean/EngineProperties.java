/*
 * Carries the values a JREngine is built from. The fields are package-private and have no getters
 * or setters, so only code in jet.bean reads them, and only the constructor sets them.
 */
package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;

/**
 * The settings a JREngine is built from: the runtime uid, key and secondary key of the licence,
 * the JDBC drivers, and whether the catalog is already loaded.
 */
public class EngineProperties {
    String uid;
    String key;
    String secondaryKey;
    JdbcDriversConfig driversConfig;
    boolean catalogLoaded;

    public EngineProperties(String uid, String key, String secondaryKey, JdbcDriversConfig driversConfig, boolean catalogLoaded) {
        this.uid = uid;
        this.key = key;
        this.secondaryKey = secondaryKey;
        this.driversConfig = driversConfig;
        this.catalogLoaded = catalogLoaded;
    }
}
