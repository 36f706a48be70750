/*
 * Plain holder for one leaf element declaration; XSElement extends it to add content, and lookups
 * such as XSElement.getValue read its default and fixed values. Every property but the name can
 * change after construction.
 */
package jet.export.xml.xs;

/**
 * An element declaration without content of its own: name, type, occurrence and default or
 * fixed value. Its type is external when it names a type declared in the schema rather than a
 * built-in one.
 */
public class XSSimpleElement extends XSObject
{
	private final String name;
	private String type;
	/**
	 * minOccurs follows the rule of maxOccurs: null stands for the default 1.
	 */
	private String minOccurs;
	private String maxOccurs;
	/**
	 * Both may be set at once; XSElement.getValue takes the default first.
	 */
	private String defaultValue;
	private String fixed;
	/**
	 * Both flags start false and change only through their setters; nothing here checks them
	 * against the type.
	 */
	private boolean externalType;
	private boolean listType;

	public XSSimpleElement(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	/** The type: a built-in one with its prefix ("xs:int"), or the name of a schema type. */
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/** maxOccurs as the schema gives it ("unbounded", a number, or null for the default 1). */
	public String getMaxOccurs()
	{
		return maxOccurs;
	}

	public void setMaxOccurs(String maxOccurs)
	{
		this.maxOccurs = maxOccurs;
	}

	public String getMinOccurs()
	{
		return minOccurs;
	}

	public void setMinOccurs(String minOccurs)
	{
		this.minOccurs = minOccurs;
	}

	public String getDefault()
	{
		return defaultValue;
	}

	public void setDefault(String value)
	{
		this.defaultValue = value;
	}

	public String getFixed()
	{
		return fixed;
	}

	public void setFixed(String fixed)
	{
		this.fixed = fixed;
	}

	/** Whether the type names a type declared in the schema. */
	public boolean isExternalType()
	{
		return externalType;
	}

	public void setExternalType(boolean externalType)
	{
		this.externalType = externalType;
	}

	/** Whether the type is a list type (values separated by blanks). */
	public boolean isListType()
	{
		return listType;
	}

	public void setListType(boolean listType)
	{
		this.listType = listType;
	}
}
