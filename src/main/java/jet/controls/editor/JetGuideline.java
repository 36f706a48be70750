package jet.controls.editor;

import jet.controls.JetObject;

/**
 * A guide line of the designer's layout editor: an object of the design view with no properties
 * of its own.
 */
public class JetGuideline extends JetObject {
}
