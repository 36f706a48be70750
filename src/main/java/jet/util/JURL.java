/*
 * Splits a URL action at its first '?' into the address and its '&'-separated parameters, lets the
 * caller replace parameters in place through getParams, then rebuilds the URL in exec. exec reads
 * the answer to decide whether the run goes on.
 */
package jet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A report action given as a URL (before run, after run, after the parameters are set): the
 * address, then after '?' its parameters separated by '&' (each may be replaced before the call,
 * e.g. by a report parameter's value). exec() opens the URL; an answer of "false" stops the run,
 * any other answer lets it go on.
 */
public class JURL {
    private final String address;
    private final String[] params;
    private final EngineExecuter executer;
    private String clientName;

    public JURL(String action, EngineExecuter executer) {
        this.executer = executer;
        int q = action.indexOf('?');
        address = q < 0 ? action : action.substring(0, q);
        params = q < 0 ? null : action.substring(q + 1).split("&", -1);
    }

    /** The parameters of the action, to be replaced in place; null when it has none. */
    public String[] getParams() {
        return params;
    }

    /** The client the engine runs for, sent with the call. */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /** Opens the URL; false when it answers "false". */
    public boolean exec() throws IOException {
        StringBuffer url = new StringBuffer(address);
        // The parameters are appended as they stand, joined with '?' first and '&' after; this
        // code encodes nothing.
        for (int i = 0; params != null && i < params.length; i++) {
            url.append(i == 0 ? '?' : '&').append(params[i]);
        }
        URLConnection c = new URL(url.toString()).openConnection();
        if (clientName != null) {
            c.setRequestProperty("Client", clientName);
        }
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8 and trimmed, so "FALSE" followed by a line break
            // stops the run, while an empty body lets it go on.
            return !new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().equalsIgnoreCase("false");
        }
    }
}
