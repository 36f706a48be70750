/*
 * Lets a navigator read and set the shown block or page of the part it is attached to.
 */
package jet.report.navigator;

import jet.controls.JetContainable;

/**
 * A part a navigator can be attached to: it tells which block or page is shown and how many
 * there are.
 */
public interface NavigatorAttacher extends JetContainable
{
	int getCurrentIndex();

	/**
	 * The number of blocks or pages there are.
	 */
	int getTotalBlockOrPage();

	/** Shows the block or page of that index. */
	void setCurrentIndex(int index);
}
