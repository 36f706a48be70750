/*
 * Holds a restriction of a base type to a set of values, under a name that elements and attributes
 * can give as their type.
 */
package jet.export.xml.xs;

import java.util.Vector;

/**
 * A named simple type (xs:simpleType) that restricts a base type, possibly to a list of values.
 */
public class XSSimpleType extends XSObject
{
	private final String name;
	private final String type;
	/**
	 * getEnumeration returns this Vector itself, so values are added by changing it.
	 */
	private final Vector enumeration = new Vector();

	public XSSimpleType(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	/** The base type, as the schema names it ("xs:string"). */
	public String getType()
	{
		return type;
	}

	/** The allowed values (xs:enumeration), empty when any value of the base type goes. */
	public Vector getEnumeration()
	{
		return enumeration;
	}
}
