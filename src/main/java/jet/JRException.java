/*
 * Holds a numeric error key and its arguments. Every constructor that takes a key builds the
 * exception message from them once, through message.
 */
package jet;

/**
 * The engine's checked exception. It carries a numeric error key and its arguments; its message
 * is the key followed by the arguments (the message texts are not part of this program).
 */
public class JRException extends Exception {
    private int errorKey;
    private Object[] args;

    public JRException() {
    }

    public JRException(int errorKey) {
        this(errorKey, null, null);
    }

    public JRException(int errorKey, Object[] args, Throwable throwable) {
        // The message has to be built inside the super call, because the superclass constructor
        // runs before the fields are set. The cause is passed on unchanged.
        super(message(errorKey, args), throwable);
        this.errorKey = errorKey;
        this.args = args;
    }

    public JRException(Throwable throwable) {
        // Wrapping only a throwable leaves errorKey at 0 and args null.
        super(throwable);
    }

    /** The key followed by its arguments. */
    public static String message(int errorKey, Object[] args) {
        // Example: key 12 with args {"a", null} gives "12: a, null". A null args array gives just
        // "12".
        StringBuffer sb = new StringBuffer().append(errorKey);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(args[i]);
            }
        }
        return sb.toString();
    }

    public int getErrorKey() {
        return errorKey;
    }

    public Object[] getArgs() {
        return args;
    }
}
