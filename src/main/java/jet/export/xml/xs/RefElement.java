/*
 * Holds one ref entry of a content model, whose bounds XSElement sets through applyOccur.
 */
package jet.export.xml.xs;

/**
 * A reference from a content model to a global element (xs:element ref="..."), with how often
 * it may occur.
 */
public class RefElement extends XSObject
{
	private final String name;
	private String maxOccurs;
	private String minOccurs;

	public RefElement(String name, String minOccurs, String maxOccurs)
	{
		this.name = name;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}

	/** The name of the referred global element. */
	public String getName()
	{
		return name;
	}

	/** maxOccurs as the schema gives it ("unbounded", a number, or null for the default 1). */
	public String getMaxOccurs()
	{
		return maxOccurs;
	}

	/**
	 * Null stands for the default 1; "0" lets the referred element be left out.
	 */
	public String getMinOccurs()
	{
		return minOccurs;
	}

	public void setMaxOccurs(String maxOccurs)
	{
		this.maxOccurs = maxOccurs;
	}

	public void setMinOccurs(String minOccurs)
	{
		this.minOccurs = minOccurs;
	}
}
