/*
 * Checks that Mailing refuses bad sends with MailException keys, using port 1 on the loopback host
 * so no real server takes part. files() builds a MailFile that offers only an attachment list, a
 * zip flag and a comment. The size test also shows that a zip built for a failed delivery stays
 * until clear() is called.
 */
package jet.export.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailingTest {

  @TempDir Path dir;

  /**
   * Only getAttachFile, compressAttachFile and getComment return data; the other members return
   * null or do nothing.
   */
  private static MailFile files(Vector attach, boolean zip) {
    return new MailFile() {
      public Vector getCommentFile() { return null; }
      public Vector getHtmlImageExp() { return null; }
      public Vector getAttachFile() { return attach; }
      public boolean compressAttachFile() { return zip; }
      public String getComment() { return "see attached"; }
      public void clear() {}
    };
  }

  @Test
  void aMailWithoutRecipientIsRefusedBeforeAnyServerIsAsked() {
    Mailing m = new Mailing("127.0.0.1", 1, "me@localhost");
    // Separators with no address leave no recipient, so send fails with NO_RECIPIENT.
    m.setTOAddress(" ; , ");
    MailException e = assertThrows(MailException.class, () -> m.send(files(new Vector(), false)));
    assertEquals(MailException.NO_RECIPIENT, e.getErrorKey());
  }

  @Test
  void attachmentsOverTheLimitAreRefusedAndTheirZipIsCleared() throws Exception {
    File big = dir.resolve("big.txt").toFile();
    Files.write(big.toPath(), new byte[3000]);
    Vector attach = new Vector();
    attach.add(big.getPath());
    Mailing m = new Mailing("127.0.0.1", 1, "me@localhost");
    m.setTOAddress("you@localhost");
    // A 3000-byte attachment against a threshold of 1 is over the limit.
    m.setMailThreshold(1);
    m.setZipFileName("result");
    MailException e = assertThrows(MailException.class, () -> m.send(files(attach, false)));
    assertEquals(MailException.TOO_LARGE, e.getErrorKey());

    // With -1 the size passes, so the send reaches delivery and fails there with a
    // MessagingException against port 1.
    m.setMailThreshold(-1);
    m.setZipFileName("result");
    assertThrows(javax.mail.MessagingException.class, () -> m.send(files(attach, true)));
    assertTrue(new File(dir.toFile(), "result.zip").exists());
    m.clear();
    assertFalse(new File(dir.toFile(), "result.zip").exists());
  }
}
