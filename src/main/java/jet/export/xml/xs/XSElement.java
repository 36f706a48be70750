/*
 * Models an element with content and answers lookups on it: simple elements and attributes are
 * searched here first and then in the linked complex type, so defaults declared once on a type
 * serve every element of it. The lists are Vectors handed out as they are, so callers that change
 * them change this element.
 */
package jet.export.xml.xs;

import java.util.Vector;

/**
 * An element declaration with content: the global elements it refers to, the simple elements
 * and the attributes it holds. A global element whose type is a named complex type is linked to
 * it, so its attribute defaults come from there too.
 */
public class XSElement extends XSSimpleElement
{
	/** The simple (leaf) elements of the content, in order. */
	public Vector simpleElements = new Vector();

	/**
	 * Holds RefElement objects only; the lookups cast each entry.
	 */
	private final Vector refElements = new Vector();
	private final Vector attElements = new Vector();
	private XSComplexType complexType;

	public XSElement(String name, String type)
	{
		super( name, type );
	}

	/** The RefElements of the content, in order. */
	public Vector getRefElements()
	{
		return refElements;
	}

	/** The XSAttributes. */
	public Vector getAttElements()
	{
		return attElements;
	}

	public void addSimpleElement(XSSimpleElement element)
	{
		simpleElements.add( element );
	}

	public XSSimpleElement getSimpleElement(String name)
	{
		for( int i = 0; i < simpleElements.size(); i++ )
		{
			XSSimpleElement e = (XSSimpleElement) simpleElements.get( i );
			if( e.getName().equals( name ) )
				return e;
		}
		return null;
	}

	/**
	 * Adds a reference to the global element name, unless there is one; occur as setOccur
	 * takes it.
	 */
	public void addRefElement(String name, int occur)
	{
		// Only the name is compared, so a repeated name keeps the first reference and its bounds;
		// the RefElement overload adds without this check.
		for( int i = 0; i < refElements.size(); i++ )
			if( ((RefElement) refElements.get( i )).getName().equals( name ) )
				return;
		RefElement ref = new RefElement( name, null, null );
		applyOccur( ref, occur );
		refElements.add( ref );
	}

	public void addRefElement(RefElement ref)
	{
		refElements.add( ref );
	}

	/**
	 * How often each element this one refers to may occur: 0 exactly once, 1 at most once, 2 any
	 * number of times.
	 */
	public void setOccur(int occur)
	{
		// Reaches only references already added; later ones keep the occur passed to
		// addRefElement.
		for( int i = 0; i < refElements.size(); i++ )
			applyOccur( (RefElement) refElements.get( i ), occur );
	}

	private static void applyOccur(RefElement ref, int occur)
	{
		// occur 0 leaves both bounds null, 1 gives minOccurs "0", 2 adds maxOccurs "unbounded";
		// any other value acts like 1.
		ref.setMinOccurs( occur == 0 ? null : "0" );
		ref.setMaxOccurs( occur == 2 ? SchemaSymbols.ATTVAL_UNBOUNDED : null );
	}

	/** Adds the attribute, or replaces the one of the same name. */
	public void setAttribute(XSAttribute attribute)
	{
		for( int i = 0; i < attElements.size(); i++ )
			if( ((XSAttribute) attElements.get( i )).getName().equals( attribute.getName() ) )
			{
				attElements.set( i, attribute );
				return;
			}
		attElements.add( attribute );
	}

	public XSAttribute getAttribute(String name)
	{
		for( int i = 0; i < attElements.size(); i++ )
		{
			XSAttribute a = (XSAttribute) attElements.get( i );
			if( a.getName().equals( name ) )
				return a;
		}
		// Comparing with this stops the endless recursion a complex type linked to itself would
		// cause.
		if( complexType != null && complexType != this )
			return complexType.getAttribute( name );
		return null;
	}

	/** The default (or fixed) value of the attribute name, or null. */
	public String getAttDefault(String name)
	{
		XSAttribute a = getAttribute( name );
		return a == null ? null : a.getValue();
	}

	/** The default (or fixed) value of the simple element name, or null. */
	public String getValue(String name)
	{
		XSSimpleElement e = getSimpleElement( name );
		// The complex type is asked only when no simple element of that name exists here; a local
		// one with neither default nor fixed gives null.
		if( e == null && complexType != null && complexType != this )
			return complexType.getValue( name );
		if( e == null )
			return null;
		return e.getDefault() != null ? e.getDefault() : e.getFixed();
	}

	public XSComplexType getComplexType()
	{
		return complexType;
	}

	public void setComplexType(XSComplexType complexType)
	{
		this.complexType = complexType;
	}
}
