/*
 * A read-only view of the paths and data cache settings the engine works with; implementations
 * supply the values.
 */
package jet.dataengine.api;

/**
 * Where the data engine works: its home, its temporary folder and the settings of its data
 * cache.
 */
public interface JEnvironmentProperties {
    String getHomePath();

    String getTemporaryPath();

    String getRdbCapabilityResourcePath();

    DataCacheOption getDataCacheOption();
}
