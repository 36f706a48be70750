/*
 * Turns message keys and debug codes into display strings by appending the arguments to the key.
 * getDebug reuses getMessage, so both give the same format.
 */
package jet;

/**
 * The engine's messages, named by key or by numeric code. The message texts are not part of
 * this program: a message is shown as its key (or code) followed by its arguments. The XML tags
 * of the properties are kept hidden by the product, so none is given.
 */
public class JResource {
    /** The key followed by its arguments (an Object[] gives one each). */
    public static String getMessage(String key) {
        return key;
    }

    public static String getMessage(String key, Object args) {
        // String.valueOf turns a null key into "null" instead of failing.
        StringBuffer sb = new StringBuffer(String.valueOf(key));
        // An Object[] is spread item by item: key "k" with {1, 2} gives "k: 1, 2", and an empty
        // array adds nothing. Any other non-null object is appended once after ": ".
        if (args instanceof Object[]) {
            Object[] a = (Object[]) args;
            for (int i = 0; i < a.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(a[i]);
            }
        } else if (args != null) {
            sb.append(": ").append(args);
        }
        return sb.toString();
    }

    /** A debug message by code: the code followed by its argument. */
    public static String getDebug(int code) {
        return String.valueOf(code);
    }

    public static String getDebug(int code, Object arg) {
        return getMessage(String.valueOf(code), arg);
    }

    /** The XML tag of a property: none is known, so null (the caller then uses the name). */
    public static String getXMLTag(String name) {
        return null;
    }
}
