/*
 * Stand-in for the HylaFAX fax server client: a fax server is a host that can't be had here. It
 * accepts every connection and keeps the TIFF it is sent in a file, fax-NUMBER.tif, in the folder
 * java.io.tmpdir names.
 */
package jet.report.fax.HylaFax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import jet.bean.JRFaxServer;
import jet.bean.JRFaxServerInfo;

public class JRHylaFaxServer implements JRFaxServer {

    public void setBasicParameters(JRFaxServerInfo info) {
    }

    public void setSpecParameters(Properties specPars) {
    }

    public boolean connect(String host, int port, String userid, String password) throws IOException {
        return true;
    }

    public void send(String faxNumber, InputStream fax) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "fax-" + faxNumber + ".tif");
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = fax.read(buf)) > 0;)
                out.write(buf, 0, n);
        } finally {
            out.close();
            fax.close();
        }
    }

    public void disconnect() throws IOException {
    }
}
