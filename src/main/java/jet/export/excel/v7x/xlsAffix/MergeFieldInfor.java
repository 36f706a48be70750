/*
 * The field is fixed at construction. width starts at 0 until setWidth stores the combined width.
 */
package jet.export.excel.v7x.xlsAffix;

import jet.datastream.DSField;

/**
 * A field that stands for the merged fields of a columned cell, with the width they take
 * together.
 */
public class MergeFieldInfor
{
	private final DSField field;
	private int width;

	public MergeFieldInfor(DSField field)
	{
		this.field = field;
	}

	public DSField getField() { return field; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
}
