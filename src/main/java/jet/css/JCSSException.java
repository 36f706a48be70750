/*
 * Adds no state; the key, the arguments and the cause all go straight to JRException, with a fixed
 * serialVersionUID.
 */
package jet.css;

import jet.JRException;

/**
 * A style sheet could not be found, read or used. It carries a numeric error key and its
 * arguments, like every engine exception.
 */
public class JCSSException extends JRException {

    private static final long serialVersionUID = 1L;

    public JCSSException(int errorKey, Object[] args, Throwable cause) {
        super(errorKey, args, cause);
    }
}
