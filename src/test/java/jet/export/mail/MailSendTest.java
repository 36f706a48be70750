/*
 * Sends mail through the mail class to a GreenMail SMTP server started for each test and checks
 * what arrives. Before each test the static mailconfig SMTP host and port are saved and pointed at
 * that server, and after it they are restored, so the global setting changes only while a test
 * runs. The tests cover files attached one by one or in one zip, recipients when one mail object
 * sends twice, and a report result mailed as SDF text, once and twice.
 */
package jet.export.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import jet.TestReports;
import jet.datastream.Communicator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailSendTest {

  @TempDir Path dir;
  private GreenMail server;
  private String host;
  private int port;

  @BeforeEach
  void start() {
    // Port 0 with dynamicPort lets the server take any free local port, so the real port can only
    // be read after start.
    server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
    server.start();
    // mailconfig's fields are static, so their earlier values are kept here and put back in stop;
    // without that, every later test would send to a server that is gone.
    host = mailconfig.SMTPServerIP;
    port = mailconfig.SMTPServerPort;
    mailconfig.SMTPServerIP = "127.0.0.1";
    mailconfig.SMTPServerPort = server.getSmtp().getPort();
  }

  @AfterEach
  void stop() {
    mailconfig.SMTPServerIP = host;
    mailconfig.SMTPServerPort = port;
    server.stop();
  }

  /**
   * Writes the text as UTF-8 into the test's temporary directory; the name matters because the
   * test checks attachment file names.
   */
  private File file(String name, String text) throws Exception {
    File f = dir.resolve(name).toFile();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  void theChosenFilesReachTheServerAsAttachmentsOrInOneZip() throws Exception {
    Vector attach = new Vector();
    attach.add(file("Sales.csv", "Alice Adams,120\nBob Brown,80\n").getPath());
    attach.add(file("Sales.txt", "Customer list").getPath());

    // With no communicator, only the listed files are sent; the boolean after the body chooses one
    // zip instead of separate attachments, as the second send shows.
    new mail(null, "Sales.cls").send("me@localhost", "you@localhost", null, null, "Sales", "see attached", false,
        mailconfig.PLAINTXT, attach);
    new mail(null, "Sales.cls").send("me@localhost", "boss@localhost", null, null, "Sales zipped", "zipped", true,
        mailconfig.PLAINTXT, attach);

    // Messages are not assumed to arrive in send order, so they are told apart by subject.
    MimeMessage[] got = server.getReceivedMessages();
    assertEquals(2, got.length);
    MimeMessage plain = got[0].getSubject().equals("Sales") ? got[0] : got[1];
    MimeMessage zipped = plain == got[0] ? got[1] : got[0];

    assertEquals("you@localhost", plain.getAllRecipients()[0].toString());
    Multipart parts = (Multipart) plain.getContent();
    // Three parts: the body text, then one part for each of the two files, in the order they were
    // listed.
    assertEquals(3, parts.getCount());
    assertEquals("see attached", GreenMailUtil.getBody(parts.getBodyPart(0)).trim());
    BodyPart csv = parts.getBodyPart(1);
    assertEquals("Sales.csv", csv.getFileName());
    assertTrue(GreenMailUtil.getBody(csv).contains("Alice Adams,120"));
    assertEquals("Sales.txt", parts.getBodyPart(2).getFileName());

    Multipart zparts = (Multipart) zipped.getContent();
    // Zipped, there are only two parts: the body and a single zip holding both files.
    assertEquals(2, zparts.getCount());
    BodyPart zip = zparts.getBodyPart(1);
    assertTrue(zip.getFileName().endsWith(".zip"), zip.getFileName());
    byte[] bytes = zip.getInputStream().readAllBytes();
    Vector names = new Vector();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
      // Every entry is read, and the content of the csv entry is checked as it goes by.
      for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
        names.add(e.getName());
        if (e.getName().endsWith("Sales.csv"))
          assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Bob Brown,80"));
      }
    }
    assertEquals(2, names.size(), names.toString());
    // No zip is left beside the source files after sending, but the source files stay.
    assertFalse(dir.resolve(zip.getFileName()).toFile().exists());
    assertTrue(dir.resolve("Sales.csv").toFile().exists());
  }

  @Test
  void aSecondMailFromTheSameSenderGoesOnlyToItsOwnRecipients() throws Exception {
    Vector attach = new Vector();
    attach.add(file("Sales.txt", "Customer list").getPath());
    // One mail object is reused, so the third argument's recipient from the first send must not
    // carry over; if it did, four messages would arrive instead of three.
    mail m = new mail(null, "Sales.cls");
    m.send("me@localhost", "you@localhost", "boss@localhost", null, "Sales", "first", false, mailconfig.PLAINTXT, attach);
    m.send("me@localhost", "you@localhost", null, null, "Sales again", "second", false, mailconfig.PLAINTXT, attach);

    // the first reaches you and boss, the second you alone
    assertEquals(3, server.getReceivedMessages().length);
  }

  @Test
  void aReportMailedAsSdfTextIsDelimited() throws Exception {
    // Runs the sample report to get the communicator of its laid-out result, which becomes the
    // report attachment when the attachment list is null.
    TestReports t = TestReports.create();
    Communicator comm = t.run(t.newSetEngine()).getCommunicator();
    new mail(comm, "Sales.cls").send("me@localhost", "you@localhost", null, null, "Sales", "sdf", false,
        mailconfig.SDFTEXT, null);

    MimeMessage[] got = server.getReceivedMessages();
    assertEquals(1, got.length);
    Multipart parts = (Multipart) got[0].getContent();
    // The report is the last part; quoted values such as "Alice Adams" show the delimited SDF
    // form.
    String text = GreenMailUtil.getBody(parts.getBodyPart(parts.getCount() - 1));
    assertTrue(text.contains("\"Alice Adams\""), text);
  }

  @Test
  void aReportMailedTwiceByOneMailCarriesTheReportBothTimes() throws Exception {
    TestReports t = TestReports.create();
    Communicator comm = t.run(t.newSetEngine()).getCommunicator();
    // The same mail and communicator send twice, and the loop checks both messages, not just the
    // first.
    mail m = new mail(comm, "Sales.cls");
    m.send("me@localhost", "you@localhost", null, null, "Sales", "sdf", false, mailconfig.SDFTEXT, null);
    m.send("me@localhost", "boss@localhost", null, null, "Sales again", "sdf", false, mailconfig.SDFTEXT, null);

    MimeMessage[] got = server.getReceivedMessages();
    assertEquals(2, got.length);
    for (MimeMessage message : got) {
      Multipart parts = (Multipart) message.getContent();
      String text = GreenMailUtil.getBody(parts.getBodyPart(parts.getCount() - 1));
      assertTrue(text.contains("\"Alice Adams\""), message.getSubject() + ": " + text);
    }
  }
}
