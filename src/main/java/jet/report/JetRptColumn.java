/*
 * Holds the objects of one column as references in the property Refers, which is made when the
 * column is built.
 */
package jet.report;

import jet.controls.JetReferences;

/**
 * A column of a columnar layout: the objects in it (refers) are laid out one under another
 * inside its width.
 */
public class JetRptColumn extends JetRptRectangle
{
	/** Space kept on either side of the objects of a column, in pixels. */
	public static final int PADDING = 2;

	public JetReferences refers;

	public JetRptColumn()
	{
		refers = new JetReferences( this, "Refers" );
	}

	public String getInstancePrefix()
	{
		return "Column";
	}
}
