/*
 * A database field result that always draws as a barcode; clone starts from a new DSBarcode so the
 * copy keeps this behaviour.
 */
package jet.datastream;

import jet.datastream.render.Render;
import jet.datastream.render.RenderCreator;

/**
 * The result of a barcode field (type 264): a database field whose value is drawn as a barcode,
 * or the value of a parameter when the barcode takes its data from one.
 */
public class DSBarcode extends DSDBField
{
	/** A barcode field always shows as a barcode (render type 2), whatever its template says. */
	protected Render createRender()
	{
		// The render type is recorded as well as used, so the field's renderType agrees with the
		// render made here.
		renderType = new Integer(2);
		return RenderCreator.createConcreteRender(2, this);
	}

	public Object clone()
	{
		return dup(new DSBarcode());
	}
}
