/*
 * Holds one line immutably; a null line becomes the empty string, so getLine never returns null.
 */
package jet.udos;

/**
 * One line of the text a hyperlink shows.
 */
public class JHyperlinkLineInfo {
    private final String line;

    public JHyperlinkLineInfo(String line) {
        this.line = line == null ? "" : line;
    }

    public String getLine() {
        return line;
    }
}
