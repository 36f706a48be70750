/*
 * A checked exception whose message quotes the rejected driver string, as UDSDriver builds it.
 */
package jet.universe.dsdriver;

/**
 * Thrown when a data source driver string is not of the form "scheme:/class;param;...".
 */
public class UDSDriverFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public UDSDriverFormatException(String message) {
        super(message);
    }
}
