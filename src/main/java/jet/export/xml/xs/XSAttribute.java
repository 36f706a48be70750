/*
 * Plain holder for one attribute declaration; XSElement keeps a list of these and reads their
 * values through getValue when asked for attribute defaults.
 */
package jet.export.xml.xs;

/**
 * An attribute declaration (xs:attribute): name, type, default or fixed value and use.
 */
public class XSAttribute extends XSObject
{
	private final String name;
	private String type;
	private String defaultValue;
	private String fixed;
	private String use;
	private boolean listType;

	/** value is the default the attribute takes. */
	public XSAttribute(String name, String type, String value)
	{
		this.name = name;
		this.type = type;
		this.defaultValue = value;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/** The default; where only a fixed value is declared, that one. */
	public String getValue()
	{
		// When both are set the default wins; with neither, the result is null.
		return defaultValue != null ? defaultValue : fixed;
	}

	public String getDefault()
	{
		return defaultValue;
	}

	public String getFixed()
	{
		return fixed;
	}

	public void setFixed(String fixed)
	{
		this.fixed = fixed;
	}

	public String getUse()
	{
		return use;
	}

	public void setUse(String use)
	{
		this.use = use;
	}

	/** use="prohibited": the attribute may not appear. */
	public boolean isProhibit()
	{
		// The constant comes first, so a null use gives false instead of throwing.
		return SchemaSymbols.ATTVAL_PROHIBITED.equals( use );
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
