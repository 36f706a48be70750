/*
 * Answers per-driver questions (fetch size, max-duration and max-rows push-down, statement
 * cancelling) by searching the entries of the shared DriverLoader. Each method returns 0 or false
 * when an argument is null, when getInstance gives null because no usable configuration was
 * loaded, or when no entry matches.
 */
package com.mirevo.common.impl;

import com.mirevo.common.api.JdbcDriversConfig;

import java.util.Iterator;

public class JRJdbcDriversConfig implements JdbcDriversConfig {
  /**
   * Returns the fetch size of the first entry whose driver name and version equal the arguments
   * exactly, case-sensitive; because DriverLoader stores entries in reverse file order, the record
   * written last in the file wins.
   */
  public int getFetchSize(String driver, String version) {
    if (driver == null || version == null)
      return 0; 
    DriverLoader config = DriverLoader.getInstance();
    if (config == null)
      return 0; 
    Iterator iter = config.getDriverInfos().iterator();
    DriverInfo driverInfo = null;
    while (iter.hasNext()) {
      driverInfo = (DriverInfo) iter.next();
      // DriverLoader builds each DriverInfo from one-entry name and version maps, so the first
      // value read here is the configured string.
      if (driver.equals(driverInfo.getDriverName().values().iterator().next()) && 
        version.equals(driverInfo.getVersion().values().iterator().next()))
        return driverInfo.getFetchSize(); 
    } 
    return 0;
  }

  /**
   * Same lookup as getFetchSize, returning the max-duration push-down flag.
   */
  public boolean isSupportMaxDuration(String driver, String version) {
    if (driver == null || version == null)
      return false; 
    DriverLoader config = DriverLoader.getInstance();
    if (config == null)
      return false; 
    Iterator iter = config.getDriverInfos().iterator();
    DriverInfo driverInfo = null;
    while (iter.hasNext()) {
      driverInfo = (DriverInfo) iter.next();
      if (driver.equals(driverInfo.getDriverName().values().iterator().next()) && 
        version.equals(driverInfo.getVersion().values().iterator().next()))
        return driverInfo.isSupportMaxDuration(); 
    } 
    return false;
  }

  /**
   * Same lookup, returning the max-rows push-down flag.
   */
  public boolean isSupportMaxRows(String driver, String version) {
    if (driver == null || version == null)
      return false; 
    DriverLoader config = DriverLoader.getInstance();
    if (config == null)
      return false; 
    Iterator iter = config.getDriverInfos().iterator();
    DriverInfo driverInfo = null;
    while (iter.hasNext()) {
      driverInfo = (DriverInfo) iter.next();
      if (driver.equals(driverInfo.getDriverName().values().iterator().next()) && 
        version.equals(driverInfo.getVersion().values().iterator().next()))
        return driverInfo.isSupportMaxRows(); 
    } 
    return false;
  }

  /**
   * Same lookup, returning the cancel-statement flag.
   */
  public boolean isSupportCancelQueryStatement(String driver, String version) {
    if (driver == null || version == null)
      return false; 
    DriverLoader config = DriverLoader.getInstance();
    if (config == null)
      return false; 
    Iterator iter = config.getDriverInfos().iterator();
    DriverInfo driverInfo = null;
    while (iter.hasNext()) {
      driverInfo = (DriverInfo) iter.next();
      if (driver.equals(driverInfo.getDriverName().values().iterator().next()) && 
        version.equals(driverInfo.getVersion().values().iterator().next()))
        return driverInfo.isSupportCancelQueryStatement(); 
    } 
    return false;
  }
}
