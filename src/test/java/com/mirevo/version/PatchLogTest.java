/*
 * Checks that, with no patch information, GetLog returns the single line "No patch." and
 * ServerPatchLog returns true and writes that line at DEBUG to the logger named
 * PatchLog.LOG_EVENT_NAME. An appender records the level and message of each event while the call
 * runs.
 */
package com.mirevo.version;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class PatchLogTest {

  @Test
  void withoutPatchInfoTheServerLogTracesNoPatch() {
    assertArrayEquals(new String[] {"No patch."}, PatchLog.GetLog());
    StringBuilder seen = new StringBuilder();
    AppenderSkeleton a = new AppenderSkeleton() {
      protected void append(LoggingEvent e) { seen.append(e.getLevel()).append(' ').append(e.getMessage()); }
      public void close() {}
      public boolean requiresLayout() { return false; }
    };
    Logger log = com.mirevo.util.JRLogger.getLogger(PatchLog.LOG_EVENT_NAME);
    // DEBUG is enabled so the debug event reaches the appender.
    log.setLevel(Level.DEBUG);
    log.addAppender(a);
    try {
      assertTrue(PatchLog.ServerPatchLog());
    } finally {
      // Removed in finally so the logger keeps no test appender, even if the call throws.
      log.removeAppender(a);
    }
    assertEquals("DEBUG No patch.", seen.toString());
  }
}
