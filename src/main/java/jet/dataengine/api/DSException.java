/*
 * Every constructor funnels into the first one, so the offset key and the stored plain key are
 * always set together.
 */
package jet.dataengine.api;

import jet.JRException;
import jet.dataengine.util.DSLog;

/**
 * The checked exception of the data engine. It carries a numeric message key; like
 * ConditionException, the superclass gets the key offset by 100000 and getPartMessKey
 * returns the key itself.
 */
public class DSException extends JRException {
    protected static final DSLog log = DSLog.getDSLog(DSException.class.getName());
    protected int key;

    public DSException(int key, Object[] args, Throwable throwable) {
        // For example, key 25 reaches JRException as 100025, while getPartMessKey still returns
        // 25.
        super(100000 + key, args, throwable);
        this.key = key;
    }

    public DSException(int key, Object[] args) {
        this(key, args, null);
    }

    public DSException(int key, Throwable throwable) {
        this(key, null, throwable);
    }

    public DSException(int key) {
        this(key, null, null);
    }

    /**
     * A message of its own, with no key: key 0 with the message as its argument.
     */
    public DSException(String message) {
        // The text travels as the only argument of key 0, which JRException sees as 100000.
        this(0, new Object[] { message }, null);
    }

    public int getPartMessKey() {
        return key;
    }
}
