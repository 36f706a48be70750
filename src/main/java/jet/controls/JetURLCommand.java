/*
 * Adds no state or behavior to JetCommand; both constructors only pass their arguments on to it.
 */
package jet.controls;

/**
 * A command property whose value is a URL or file location.
 */
public class JetURLCommand extends JetCommand {

    public JetURLCommand() {
    }

    public JetURLCommand(JetObject parent, String name) {
        super(parent, name);
    }
}
