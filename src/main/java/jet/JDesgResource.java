/*
 * Makes placeholder texts by joining the dialog and key.
 */
package jet;

/**
 * The texts of the designer's dialogs, by dialog and key. The texts are not part of this
 * program: a text is shown as its dialog and key.
 */
public class JDesgResource {
    public static String getDlgText(String dialog, String key) {
        // getDlgText("Find", "title") gives "Find.title".
        return dialog + "." + key;
    }
}
