/*
 * Runs KeyChecker's command-line entry and its check methods on keys of the wrong length, non-hex
 * keys, a home folder with no licence file and a licence file in another layout, expecting each to
 * be refused, and checks that no arguments print the usage line.
 */
package jet.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyCheckerTest {

  /**
   * Swaps System.out for a buffer and System.err for a discarded one around KeyChecker.main, and
   * restores both in finally even if main throws, so tests compare one trimmed line of output.
   */
  private static String run(String... args) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream oldOut = System.out, oldErr = System.err;
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
    try {
      KeyChecker.main(args);
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return out.toString().trim();
  }

  @Test
  void mainRefusesAKeyOfTheWrongLength() {
    assertEquals("Invalid password", run("admin", "0123456789ABCDEF"));
  }

  @Test
  void mainRefusesANonHexKeyOfKeyLength() {
    assertEquals("Invalid password", run("admin", "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ"));
  }

  @Test
  void mainRefusesAHomeWithoutLicenceFile(@TempDir Path home) {
    assertEquals("Invalid password", run(home.toString()));
  }

  @Test
  void aLicenceFileOfAnotherFormatIsRefused(@TempDir Path home) throws Exception {
    Path bin = Files.createDirectories(home.resolve("bin"));
    Files.writeString(bin.resolve("jslc.dat"), "uid=admin\npassword=0123\n");
    assertFalse(KeyChecker.check(home.resolve(rpRW.FILE_PATH).toString()));
  }

  @Test
  void a47CharacterKeyIsNotDecoded() {
    assertFalse(KeyChecker.check("admin", "01234567890123456789012345678901234567890123456"));
  }

  @Test
  void usageWithoutArguments() {
    assertTrue(run().startsWith("Usage: jet.util.KeyChecker uid password"));
  }
}
