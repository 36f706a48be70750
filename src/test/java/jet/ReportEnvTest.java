/*
 * Checks that ReportEnv refuses bad homes, keys and user ids. checkEnv and check both return an
 * Object array whose first element is -1 on refusal and whose second is a message or message key.
 * The keys used here are ones that do not verify.
 */
package jet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportEnvTest {

  @Test
  void checkEnvRefusesAHomeWithoutLicenceFile(@TempDir Path home) {
    Object[] r = ReportEnv.checkEnv(new Object(), home.toString(), ReportEnv.ENGINE_API);
    assertEquals(-1, r[0]);
    assertTrue(((String) r[1]).contains("jslc.dat is missing or corrupted"));
  }

  @Test
  void checkEnvRefusesAHomeThatIsNoFolder(@TempDir Path dir) {
    Object[] r = ReportEnv.checkEnv(new Object(), dir.resolve("none").toString(), ReportEnv.ENGINE_API);
    assertEquals(-1, r[0]);
    assertTrue(((String) r[1]).contains("is not a folder"));
  }

  @Test
  void checkRefusesAKeyThatDoesNotVerify() {
    Object[] r = ReportEnv.check(new Object(), "admin",
        "00112233445566778899AABBCCDDEEFF0011223344556677", ReportEnv.ENGINE_API);
    assertEquals(-1, r[0]);
    assertEquals("RPT_0", r[1]);
    // A refused key must leave the text file feature off.
    assertFalse(ReportEnv.getTextFile(), "a refused key grants no feature");
    // A key too short to verify is refused for SERVER as well.
    r = ReportEnv.check(new Object(), "admin", "too short", ReportEnv.SERVER);
    assertEquals(-1, r[0]);
  }

  @Test
  void checkRefusesMissingUidOrKey() {
    Object[] r = ReportEnv.check(new Object(), null, "x", ReportEnv.ENGINE_API);
    assertEquals(-1, r[0]);
    assertEquals("Neither uid nor password can be null.", r[1]);
    // A blank uid is refused with a message different from the one for a null uid.
    r = ReportEnv.check(new Object(), " ", "x", ReportEnv.DESIGNER_API);
    assertEquals(-1, r[0]);
    assertTrue(((String) r[1]).contains("valid UID"));
  }
}
