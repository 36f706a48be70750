/*
 * Holds only a message text, which is passed straight to Exception.
 */
package jet.bean;

/**
 * Thrown when a report cannot be sent to a fax server: the server class cannot be loaded, the
 * connection fails or the fax cannot be sent.
 */
public class JRFaxServerException extends Exception {

    public JRFaxServerException(String message) {
        super(message);
    }
}
