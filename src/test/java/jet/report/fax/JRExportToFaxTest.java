/*
 * Exports a report run to a fax server, named by its class, with a cover page, then checks the
 * TIFF that was sent and the number of tries. The engine's Communicator supplies the pages. Server
 * counts attempts in static fields, because the export is given only its class name. Env's home
 * path is pointed at a temporary folder for the export and restored afterwards.
 */
package jet.report.fax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.Env;
import jet.TestReports;
import jet.bean.JRCoverInfo;
import jet.bean.JRFaxServer;
import jet.bean.JRFaxServerException;
import jet.bean.JRFaxServerInfo;
import jet.datastream.Communicator;
import jet.rptengine.JReportEngine;

class JRExportToFaxTest {

    /** The fax host the test sends to: it refuses the first sends (failures of them), then keeps what it gets. */
    public static class Server implements JRFaxServer {
        /**
         * These are static so the test can set them before the export and read them after,
         * whatever instance the export creates; they are reset before each run.
         */
        static int failures;
        static final List<byte[]> received = new ArrayList<>();
        static int attempts;

        public void setBasicParameters(JRFaxServerInfo info) {
        }

        public void setSpecParameters(Properties specPars) {
        }

        public boolean connect(String host, int port, String userid, String password) {
            return true;
        }

        public void send(String faxNumber, InputStream fax) throws Exception {
            attempts++;
            // The stream is read in full and closed on every attempt, so a refused attempt still
            // uses it up, and only the bytes of a successful attempt are kept.
            byte[] tiff = fax.readAllBytes();
            fax.close();
            if (attempts <= failures)
                throw new IOException("line busy");
            received.add(tiff);
        }

        public void disconnect() {
        }
    }

    /**
     * Counts the images in a TIFF with the first ImageIO reader that accepts it, allowing it to
     * search through all pages.
     */
    private static int images(byte[] tiff) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))) {
            ImageReader r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            return r.getNumImages(true);
        }
    }

    @Test
    void sendsTheCoverAndThePagesAsOneTiffAndRetriesABusyLine(@TempDir Path home) throws Exception {
        // the TIFF is built in the home folder of the engine
        String oldHome = Env.homePath;
        Env.homePath = home.toString() + File.separator;
        try {
            send();
        } finally {
            // Env.homePath is static, so it is restored even when the export fails.
            Env.homePath = oldHome;
        }
    }

    private void send() throws Exception {
        TestReports t = TestReports.create();
        JReportEngine engine = t.run(t.newSetEngine());
        Communicator comm = engine.getCommunicator();
        int pages = comm.getNumberOfPages();
        assertTrue(pages > 0);

        JRFaxServerInfo info = new JRFaxServerInfo();
        info.host = "localhost";
        info.faxnumber = "555-0100";
        info.retry = 2;
        JRCoverInfo cover = new JRCoverInfo();
        cover.from = "Sales";
        cover.to = "Accounts";
        cover.comments = "monthly list";
        Server.failures = 1;
        Server.attempts = 0;
        Server.received.clear();
        JRExportToFax.exportToFaxServer(comm, Server.class.getName(), info, cover);
        // With failures 1 and retry 2, the first attempt throws and the second succeeds, which
        // gives two attempts and one fax.
        assertEquals(2, Server.attempts);
        assertEquals(1, Server.received.size());
        // One image for the cover plus one for each report page.
        assertEquals(1 + pages, images(Server.received.get(0)));

        // with every attempt refused, the last failure is reported
        Server.failures = 10;
        Server.attempts = 0;
        info.retry = 1;
        assertThrows(JRFaxServerException.class,
                () -> JRExportToFax.exportToFaxServer(comm, Server.class.getName(), info, cover));
        // Retry 1 allows the first attempt plus one more, so two attempts are made before the
        // exception.
        assertEquals(2, Server.attempts);
    }
}
