/*
 * Text property edited through COMMAND_EDITOR; apart from the editor type it behaves exactly like
 * JetString.
 */
package jet.controls;

/**
 * A property that the designer edits through a command (a dialog); its value is the text the
 * command produced.
 */
public class JetCommand extends JetString {

    public JetCommand() {
        editorType = COMMAND_EDITOR;
    }

    public JetCommand(JetObject parent, String name) {
        super(parent, name);
        editorType = COMMAND_EDITOR;
    }
}
