/*
 * Exception carrying only an integer error key, which the constructor hands to JRException
 * unchanged.
 */
package jet.upgrade;

import jet.JRException;

/**
 * Thrown when an old report cannot be brought to the current form; the error key tells why.
 */
public class JUpgradeNotSupportedException extends JRException {

    public JUpgradeNotSupportedException(int errorKey) {
        super(errorKey);
    }
}
