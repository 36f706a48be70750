/*
 * A plain holder with public fields and no checks. The numbers default to 0, and the texts and
 * specPars stay null until they are filled in.
 */
package jet.bean;

import java.util.Properties;

/**
 * Where and how a fax server sends a report: the server's host, port and login, the fax number,
 * how many times a failed send is retried, and settings particular to the server class.
 */
public class JRFaxServerInfo {
    public String host;
    public int port;
    public String userid;
    public String password;
    public String faxnumber;
    public int retry;
    public Properties specPars;
}
