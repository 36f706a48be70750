/*
 * Contract for fields in rich text. A field has instruction and result character runs, an owner
 * FieldDest that it notifies, and an RtfDest for the font and color tables; it paints itself
 * through ExtGraphics at a set size.
 */
package jet.textobj;

import java.awt.Dimension;
import java.util.Vector;

/**
 * A field placed in rich text: the text shows its instruction (inst) and its result (rslt),
 * and the field tells its owner when its properties change.
 */
public interface Field
{
	ChrObj getInst();

	ChrObj getRslt();

	void setTxtOwner( FieldDest owner );

	FieldDest getTxtOwner();

	void setRtf( RtfDest rtf );

	RtfDest getRtf();

	/** Called when names of changed properties are known; the text is brought up to date. */
	void propsUpdated( Vector updated );

	void refreshField();

	void ownerUpdated();

	boolean isFixedField();

	void paint( ExtGraphics g );

	Dimension getSize();

	void setSize( Dimension size );
}
