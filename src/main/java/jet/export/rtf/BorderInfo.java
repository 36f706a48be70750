/*
 * Holds one text box's border styles in a four-slot array, all 0 until set.
 */
package jet.export.rtf;

/**
 * The border lines of a text box, by side: top, left, bottom, right; 0 for no line, else the
 * line style.
 */
class BorderInfo
{
	int[] lines = new int[4];
}
