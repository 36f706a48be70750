/*
 * Reuses all of XSElement's content handling and adds one flag telling whether getType names a
 * base type being extended.
 */
package jet.export.xml.xs;

/**
 * A named complex type (xs:complexType): its content as XSElement holds it. When it extends
 * another type (xs:extension), getType names the base type.
 */
public class XSComplexType extends XSElement
{
	private boolean extension;

	public XSComplexType(String name)
	{
		super( name, null );
	}

	/** Whether the type extends the base type that getType names. */
	public boolean isExtension()
	{
		return extension;
	}

	public void setExtension(boolean extension)
	{
		this.extension = extension;
	}
}
