/*
 * Declares the calls a fax server class answers: setting its parameters from JRFaxServerInfo and
 * its server-specific properties, connecting with host, port and login, sending a TIFF stream to a
 * number, and disconnecting.
 */
package jet.bean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A fax server the engine sends reports to. The class is named in the export call and loaded by
 * name, so it needs a public no-argument constructor.
 */
public interface JRFaxServer {

    void setBasicParameters(JRFaxServerInfo info);

    void setSpecParameters(Properties specPars);

    boolean connect(String host, int port, String userid, String password) throws IOException;

    /** Sends the fax image (TIFF) to the number. */
    void send(String faxNumber, InputStream fax) throws Exception;

    void disconnect() throws IOException;
}
