/*
 * Checks JRJdbcDriversConfig against the HSQLDB driver, using a temporary home that holds the
 * bundled driver settings plus one appended block. The home is registered through Env.checkEnv.
 * DriverLoader's static state is then reset by reflection so that its next use reads this home's
 * file. Fetch size and the feature flags are looked up by the driver name and version that a live
 * in-memory connection reports.
 */
package com.mirevo.common.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.Env;

class JRJdbcDriversConfigTest {

  @Test
  void shippedSettingsAnswerForTheHsqldbDriver(@TempDir Path home) throws Exception {
    Path bin = Files.createDirectories(home.resolve("bin"));
    // Copies the settings file from the test class path into the temporary home's bin folder.
    try (InputStream in = getClass().getResourceAsStream("/bin/JdbcDriversConfig.properties")) {
      Files.copy(in, bin.resolve("JdbcDriversConfig.properties"));
    }
    // The appended block has its Version key commented out, so it has no version and is expected
    // to be left out of the loaded driver infos.
    Files.writeString(bin.resolve("JdbcDriversConfig.properties"),
        "# a commented-out block does not count\n"
            + "DriverName_9=Other Driver\nVendor_9=Other\n#Version_9=1.0\nsetFetchSize_9=7\n",
        java.nio.file.StandardOpenOption.APPEND);
    Env.checkEnv(home.toString());
    // DriverLoader reads the settings once per run; make it read this home's
    for (String f : new String[] {"isLoaded", "instance"}) {
      java.lang.reflect.Field field = DriverLoader.class.getDeclaredField(f);
      field.setAccessible(true);
      // Sets isLoaded to false and instance to null.
      field.set(null, f.equals("isLoaded") ? (Object) Boolean.FALSE : null);
    }

    String driver, version;
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:driversconfig", "SA", "")) {
      DatabaseMetaData md = c.getMetaData();
      driver = md.getDriverName();
      version = md.getDriverVersion();
    }
    JRJdbcDriversConfig config = new JRJdbcDriversConfig();
    // The shipped HSQLDB entry gives a fetch size of 100 and turns on all three features.
    assertEquals(100, config.getFetchSize(driver, version));
    assertTrue(config.isSupportMaxRows(driver, version));
    assertTrue(config.isSupportMaxDuration(driver, version));
    assertTrue(config.isSupportCancelQueryStatement(driver, version));

    // a block without a version is left out; an unknown or missing driver gets the defaults
    assertEquals(1, DriverLoader.getInstance().getDriverInfos().size());
    // The versionless block's fetch size of 7 is not used; the default 0 comes back.
    assertEquals(0, config.getFetchSize("Other Driver", "1.0"));
    // The same driver with a version that no entry matches also gets the defaults.
    assertFalse(config.isSupportMaxRows(driver, "0.0"));
    // A null driver name falls back to the defaults as well.
    assertEquals(0, config.getFetchSize(null, version));
  }
}
