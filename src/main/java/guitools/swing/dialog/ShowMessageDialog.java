/*
 * Thin wrappers over JOptionPane.showMessageDialog that block until the user closes the dialog.
 */
package guitools.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows a message in a modal dialog over a frame.
 */
public class ShowMessageDialog {

	public static void showMessageDialog(Component parent, String message) {
		// Uses the look and feel's default title and the information icon.
		JOptionPane.showMessageDialog(parent, message);
	}

	/**
	 * messageType is one of JOptionPane's message types, such as 2 for a warning.
	 */
	public static void showMessageDialog(Component parent, String message, String title,
			int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}
}
