/*
 * Builds button labels from the look and feel's option-pane texts and shows the message and a
 * check box in one JOptionPane option dialog. The chosen index and the box's state are packed into
 * a two-element array.
 */
package guitools.swing.dialog;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * A modal question with a check box under it, such as "apply to all".
 */
public class CheckOptionPanel {

	/**
	 * Asks the question and gives back the index of the button chosen, as an Integer, and whether
	 * the box was ticked, as a Boolean. With options 1 the buttons are OK and Cancel, with 3 Yes,
	 * No and Cancel, else OK alone. Closing the dialog counts as the last button.
	 */
	public static Object[] showMessage(Component parent, String title, String message,
			String checkText, int options) {
		Object[] buttons;
		if (options == 1) {
			buttons = new Object[] { UIManager.getString("OptionPane.okButtonText"),
					UIManager.getString("OptionPane.cancelButtonText") };
		} else if (options == 3) {
			buttons = new Object[] { UIManager.getString("OptionPane.yesButtonText"),
					UIManager.getString("OptionPane.noButtonText"),
					UIManager.getString("OptionPane.cancelButtonText") };
		} else {
			buttons = new Object[] { UIManager.getString("OptionPane.okButtonText") };
		}
		JCheckBox box = new JCheckBox(checkText);
		// Passing both objects as the message stacks the text above the box; the explicit buttons
		// take the place of DEFAULT_OPTION's own.
		int chosen = JOptionPane.showOptionDialog(parent, new Object[] { message, box }, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
		// showOptionDialog gives -1 when the dialog is closed; with Yes, No and Cancel that
		// becomes 2, Cancel. A result {1, TRUE} means No with the box ticked.
		if (chosen < 0) {
			chosen = buttons.length - 1;
		}
		return new Object[] { Integer.valueOf(chosen), Boolean.valueOf(box.isSelected()) };
	}
}
