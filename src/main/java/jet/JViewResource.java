/*
 * Builds a dialog text by joining the dialog and the key with a dot, so dialog "Print" and key
 * "title" give "Print.title".
 */
package jet;

/**
 * The texts of the viewer's dialogs, by dialog and key. The texts are not part of this program:
 * a text is shown as its dialog and key.
 */
public class JViewResource {
    public static String getDlgText(String dialog, String key) {
        return dialog + "." + key;
    }
}
