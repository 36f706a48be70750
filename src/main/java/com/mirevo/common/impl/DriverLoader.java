/*
 * Reads the JDBC driver properties file under ReportEnv.binPath once and turns it into a list of
 * DriverInfo objects. getInstance creates the loader, whose constructor fixes the file path, then
 * calls load. load groups key=value lines into seven-row records, each started by a DriverName_
 * line, and keeps only records with a usable name, vendor and version. buildDriverInfos then lets
 * later records override earlier ones that share property keys or a name/vendor/version identity,
 * and converts each record to a DriverInfo. The loader is cached in the static instance, which
 * stays null if loading failed.
 */
package com.mirevo.common.impl;

import com.mirevo.util.JWLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jet.ReportEnv;

public class DriverLoader {
  /**
   * Filled by buildDriverInfos in reverse file order; getInstance only publishes a loader for
   * which this list ended up non-empty.
   */
  private ArrayList driverInfos = null;

  /**
   * Returns true only when at least one record passes validation and becomes a DriverInfo; returns
   * false if the file is missing, reading throws an IOException, or nothing usable is found.
   */
  private boolean load() {
    File file = new File(binPath);
    if (file.exists()) {
      FileReader f = null;
      try {
        ArrayList driverInfoList = new ArrayList();
        // each row: { field name, property key, property value }
        String[][] driverInfo = (String[][]) null;
        f = new FileReader(binPath);
        BufferedReader reader = new BufferedReader(f);
        String line;
        while ((line = reader.readLine()) != null) {
          // Lines without '=' are skipped; the key is the text before the first '=' and the value
          // everything after it, both trimmed, so "DriverName_1 = a=b" gives key DriverName_1 and
          // value a=b.
          int idx = line.indexOf('=');
          String str2 = "";
          String str3 = "";
          if (idx == -1)
            continue;
          str2 = line.substring(0, idx).trim();
          str3 = line.substring(idx + 1).trim();
          // Markers are matched anywhere in the line, not only in the key, and DriverName_ is
          // tested first, so such a line always starts a new record even if another marker also
          // appears in it.
          if (line.indexOf("DriverName_") != -1) {
            // Before a new record starts, the one being filled is kept only if its name, vendor
            // and version rows each have a non-empty key not starting with '#' and a non-empty
            // value; the four optional rows are not checked.
            if (driverInfoList.size() >= 0 && driverInfo != null) {
              boolean isReliable = true;
              for (int i = 0; i < 3; i++) {
                if (driverInfo[i][1].startsWith("#") || driverInfo[i][1].equals("")) {
                  isReliable = false;
                  break;
                }
                if (driverInfo[i][2].equals("")) {
                  isReliable = false;
                  break;
                }
              }
              if (isReliable)
                driverInfoList.add(driverInfo);
            }
            // Fresh record with defaults: fetch size "0" and empty support flags, which
            // buildDriverInfos later reads as false.
            driverInfo = new String[][] { { "DriverName", "", "" }, { "Vendor", "", "" }, { "Version", "", "" }, { "setFetchSize", "", "0" }, { "supportMaxRowPushDown", "", "" }, { "supportMaxDurPushDown", "", "" }, { "supportCancelQueryStatement", "", "" } };
            driverInfo[0][1] = str2;
            driverInfo[0][2] = str3;
            continue;
          }
          // Lines before the first DriverName_ line have no record to fill and are dropped.
          if (driverInfo == null)
            continue;
          if (line.indexOf("Vendor_") != -1) {
            driverInfo[1][1] = str2;
            driverInfo[1][2] = str3;
            continue;
          }
          if (line.indexOf("Version_") != -1) {
            driverInfo[2][1] = str2;
            driverInfo[2][2] = str3;
            continue;
          }
          if (line.indexOf("setFetchSize_") != -1) {
            driverInfo[3][1] = str2;
            // A key commented out with '#' still records the key but forces the default value: 0
            // here, false for the three flags below.
            if (str2.substring(0, 1).equalsIgnoreCase("#")) {
              driverInfo[3][2] = "0";
              continue;
            }
            driverInfo[3][2] = str3;
            continue;
          }
          if (line.indexOf("supportMaxRowPushDown_") != -1) {
            driverInfo[4][1] = str2;
            if (str2.substring(0, 1).equalsIgnoreCase("#")) {
              driverInfo[4][2] = "false";
              continue;
            }
            driverInfo[4][2] = str3;
            continue;
          }
          if (line.indexOf("supportMaxDurPushDown_") != -1) {
            driverInfo[5][1] = str2;
            if (str2.substring(0, 1).equalsIgnoreCase("#")) {
              driverInfo[5][2] = "false";
              continue;
            }
            driverInfo[5][2] = str3;
            continue;
          }
          if (line.indexOf("supportCancelQueryStatement_") != -1) {
            driverInfo[6][1] = str2;
            if (str2.substring(0, 1).equalsIgnoreCase("#")) {
              driverInfo[6][2] = "false";
              continue;
            }
            driverInfo[6][2] = str3;
          }
        }
        f.close();
        // The last record has no following DriverName_ line to trigger its check, so it is
        // validated here in the same way.
        if (driverInfo != null) {
          boolean isReliable = true;
          for (int i = 0; i < 3; i++) {
            if (driverInfo[i][1].startsWith("#") || driverInfo[i][1].equals("")) {
              isReliable = false;
              break;
            }
            if (driverInfo[i][2].equals("")) {
              isReliable = false;
              break;
            }
          }
          if (isReliable)
            driverInfoList.add(driverInfo);
        }
        if (driverInfoList.size() > 0) {
          buildDriverInfos(driverInfoList);
          return (this.driverInfos.size() > 0);
        }
      } catch (IOException e) {
        return false;
      } 
    } else {
      if (JWLog.isTrace(4))
        JWLog.trace(4, "Load JdbcDriverConfig.properties: File no found!");
    } 
    return false;
  }

  /**
   * Works on driverInfoList in file order and changes its arrays in place before turning each one
   * into a DriverInfo.
   */
  private void buildDriverInfos(ArrayList driverInfoList) {
    if (this.driverInfos == null)
      this.driverInfos = new ArrayList(); 
    // Pass one: for rows 0 to 5, when an earlier record uses the same property key (ignoring case)
    // as a later one, the later non-empty value replaces the earlier one. Walking from the end
    // makes the last occurrence win: if records 0, 1 and 2 all use key setFetchSize_A with 10, 20
    // and 30, both earlier records end with 30. Row 6, the cancel flag, is not merged here.
    for (int i = driverInfoList.size() - 1; i >= 0; i--) {
      String[][] sa1 = (String[][])driverInfoList.get(i);
      for (int j = i - 1; j >= 0; j--) {
        String[][] sa2 = (String[][])driverInfoList.get(j);
        for (int k = 0; k < 6; k++) {
          if (sa2[k][1].equalsIgnoreCase(sa1[k][1])) {
            if (sa1[k][2].length() > 0) {
              sa2[k][2] = sa1[k][2];
              continue;
            } 
            continue;
          } 
        } 
      } 
    } 
    // Pass two: records with the same name[vendor+version] identity, such as "d[v+1]" compared
    // ignoring case, take the later record's fetch size, max-rows and max-duration values; the
    // cancel flag is again left as it is.
    for (int ind = driverInfoList.size() - 1; ind >= 0; ind--) {
      String[][] sa1 = (String[][])driverInfoList.get(ind);
      String key = (new StringBuffer()).append(sa1[0][2]).append("[").append(sa1[1][2]).append("+").append(sa1[2][2]).append("]").toString();
      for (int j = ind - 1; j >= 0; j--) {
        String[][] sa2 = (String[][])driverInfoList.get(j);
        String key2 = (new StringBuffer()).append(sa2[0][2]).append("[").append(sa2[1][2]).append("+").append(sa2[2][2]).append("]").toString();
        if (key2.equalsIgnoreCase(key)) {
          sa2[3][2] = sa1[3][2];
          sa2[4][2] = sa1[4][2];
          sa2[5][2] = sa1[5][2];
        } 
      } 
    } 
    // Pass three walks backwards, so driverInfos holds the records in reverse file order and a
    // lookup that stops at its first match sees the record written last in the file.
    for (int i = driverInfoList.size() - 1; i >= 0; i--) {
      String[][] sa1 = (String[][])driverInfoList.get(i);
      HashMap drivers = new HashMap();
      HashMap vendors = new HashMap();
      HashMap versions = new HashMap();
      int fsize = -1;
      boolean isSupportMaxDuration = false;
      boolean isSupportMaxRows = false;
      boolean isSupportCancelQueryStatement = false;
      DriverInfo driverInfo = null;
      // Each map holds one entry from the property key, such as DriverName_1, to its value.
      drivers.put(sa1[0][1], sa1[0][2]);
      vendors.put(sa1[1][1], sa1[1][2]);
      versions.put(sa1[2][1], sa1[2][2]);
      try {
        // The flags are parsed after the fetch size, so a non-numeric size leaves all three flags
        // false and the size 0, and the trace then shows the initial -1; a negative size is set to
        // 0.
        fsize = Integer.valueOf(sa1[3][2]).intValue();
        if (fsize < 0) {
          if (JWLog.isTrace(4))
            JWLog.trace(4, (new StringBuffer()).append("Create DriverInfo: FetchSize =").append(fsize).append(" is illegal!").toString());
          fsize = 0;
        } 
        // Any value other than "true" in any case, including an empty one, gives false.
        isSupportMaxDuration = sa1[5][2].equalsIgnoreCase("true") ? true : false;
        isSupportMaxRows = sa1[4][2].equalsIgnoreCase("true") ? true : false;
        isSupportCancelQueryStatement = sa1[6][2].equalsIgnoreCase("true") ? true : false;
      } catch (NumberFormatException ex) {
        if (JWLog.isTrace(4))
          JWLog.trace(4, (new StringBuffer()).append("Create DriverInfo: FetchSize =").append(fsize).append(" is illegal!").toString());
        fsize = 0;
      } 
      driverInfo = new DriverInfo(drivers, vendors, versions, fsize, isSupportMaxDuration, isSupportMaxRows, isSupportCancelQueryStatement);
      this.driverInfos.add(driverInfo);
    } 
  }

  public ArrayList getDriverInfos() {
    return this.driverInfos;
  }

  private static DriverLoader instance = null;
  /**
   * Set after the first getInstance call whether or not load succeeded, so a failed load is never
   * retried and later calls keep returning null.
   */
  private static boolean isLoaded;
  private String binPath = "";

  private DriverLoader() {
    this.driverInfos = new ArrayList();
    // No separator is added, so ReportEnv.binPath must already end with one for the file to be
    // found.
    this.binPath = (new StringBuffer()).append(ReportEnv.binPath).append("JdbcDriversConfig.properties").toString();
  }


  /**
   * The first call builds the loader and keeps it only if load returned true; callers must handle
   * a null result.
   */
  public static DriverLoader getInstance()
  {
    if (!isLoaded) {
      DriverLoader object = new DriverLoader();
      if (object.load())
        instance = object; 
      isLoaded = true;
      return instance;
    } 
    return instance;
  }
}
