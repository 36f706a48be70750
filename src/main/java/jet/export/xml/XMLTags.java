/*
 * Builds export elements in one DOM document. When its serializer is a new schema, it also records
 * each element, child value and attribute as a declaration as it is written, so the schema grows
 * with the document; a read schema is never touched. Every name passes through getTag, which
 * prefers the tag the resources give, else makes the name a valid XML name. appendProperty writes
 * to the document only and declares nothing.
 */
package jet.export.xml;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jet.JResource;
import jet.export.xml.xs.CharTools;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSElement;
import jet.export.xml.xs.XSSimpleElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the elements of an XML export in one DOM document and, when the schema is new, declares
 * each element, value and attribute in it as it is written. It also turns names into XML tags:
 * a property whose tag starts with ATT_HEADER is written as an attribute (the tag without the
 * header), any other as a child element.
 */
public class XMLTags
{
	/** The version of the export format, written in the report header. */
	public static final String VERSION = "1.0";
	/** Marks a tag that stands for an attribute. */
	public static final String ATT_HEADER = "@";

	/** Names that had to be changed to stand as XML names. */
	static final Vector warnings = new Vector();

	/** The schema the document follows; set by the OutputControl that owns this. */
	protected XSSerializer serializer;
	/** The document the elements belong to. */
	Document document;
	/** Object names met more than once. */
	Vector vTag = new Vector();
	private final Hashtable names = new Hashtable();

	public XMLTags()
	{
		try
		{
			// Each instance gets its own empty document, and every element made here belongs to
			// it. A parser setup failure is rethrown unchecked, so a constructed XMLTags always
			// has a document.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch( ParserConfigurationException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * The XML tag of name: the one the resources give, else name itself made a valid XML name.
	 * For a property (isProperty) an attribute tag keeps its ATT_HEADER. Null for a null name.
	 */
	public String getTag(String name, boolean isProperty)
	{
		if( name == null )
			return null;
		String tag = JResource.getXMLTag( name );
		if( tag == null )
		{
			tag = name.trim();
			if( !CharTools.isValidName( tag ) )
			{
				// warnings is static, so it gathers the original names from every instance, each
				// name once.
				if( !warnings.contains( name ) )
					warnings.add( name );
				tag = CharTools.getValidName( tag );
			}
		}
		tag = tag.trim();
		// Only a non-property loses the header: a resource tag "@Name" becomes "Name" here, but
		// stays "@Name" for a property, so appendProperty can tell it stands for an attribute.
		if( !isProperty && isAttStartTag( tag ) )
			tag = trimHeader( tag );
		return tag;
	}

	/** The XML value that stands for the enumeration item name. */
	public String getValue(String name)
	{
		return getTag( name, false );
	}

	public boolean isAttStartTag(String tag)
	{
		return tag != null && tag.startsWith( ATT_HEADER );
	}

	/** tag without its ATT_HEADER. */
	public static String trimHeader(String tag)
	{
		return tag != null && tag.startsWith( ATT_HEADER ) ? tag.substring( ATT_HEADER.length() ) : tag;
	}

	/** The color as "0x" and six hex digits (0xff0000 for red); null for none. */
	public static String colorToHex(Color c)
	{
		if( c == null )
			return null;
		// getRGB carries alpha in its top byte, which is masked off. The hex is then padded to six
		// digits, so pure blue gives "ff", padded to "0x0000ff".
		String hex = Integer.toHexString( c.getRGB() & 0xffffff );
		return "0x" + "000000".substring( hex.length() ) + hex;
	}

	/** The time in the form of xs:dateTime. */
	public static String formatDateTime(Date date)
	{
		// A new formatter is made per call, so no SimpleDateFormat is shared between threads; the
		// time is in the default time zone and carries no zone offset.
		return date == null ? null : new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ).format( date );
	}

	/** Records an object name; one met before goes to vTag. */
	void registerName(String name)
	{
		// put returns the earlier mapping, so a name enters vTag at its second occurrence, and
		// only once however often it repeats.
		if( names.put( name, name ) != null && !vTag.contains( name ) )
			vTag.add( name );
	}

	private XSElement declared(Element element)
	{
		// Nothing is declared for a read schema or a null element; otherwise defineElement creates
		// the global element by the node's name on first sight.
		if( serializer == null || !serializer.isNewXS() || element == null )
			return null;
		return serializer.defineElement( element.getNodeName() );
	}

	/**
	 * A new element name holding the text value (none when null), added under parent (when not
	 * null). In a new schema it is a global element that parent's element refers to, any number
	 * of times when multiple; type, when given, types its text.
	 */
	public Element appendElement(Element parent, String name, String value, boolean multiple, String type)
	{
		Element e = document.createElement( getTag( name, false ) );
		if( value != null )
			e.appendChild( document.createTextNode( value ) );
		if( parent != null )
			parent.appendChild( e );
		XSElement decl = declared( e );
		if( decl != null )
		{
			// The first type given for a name wins, and none is set once the element has a complex
			// type, so a later call with another type changes nothing.
			if( type != null && decl.getType() == null && decl.getComplexType() == null )
				decl.setType( type );
			// The parent gets a reference to this element on every call; repeated references by
			// one name are collapsed when the schema is written.
			XSElement parentDecl = declared( parent );
			if( parentDecl != null )
				parentDecl.addRefElement( e.getNodeName(), multiple ? 2 : 1 );
		}
		return e;
	}

	/** Sets the attribute name of element to value (nothing for a null value); required says so in the schema. */
	public void appendAttribute(Element element, String name, String value, String type, boolean required)
	{
		String tag = trimHeader( getTag( name, false ) );
		if( value != null )
			element.setAttribute( tag, value );
		XSElement decl = declared( element );
		// Declared once per element and name, so type and required come from the first call; a
		// null value still declares the attribute.
		if( decl != null && decl.getAttribute( tag ) == null )
		{
			XSAttribute a = new XSAttribute( tag, type, null );
			if( required )
				a.setUse( "required" );
			decl.setAttribute( a );
		}
	}

	/** Adds under element a child name holding the text value (nothing for a null value). */
	public void appendValue(Element element, String name, String value, String type)
	{
		if( value == null )
			return;
		String tag = getTag( name, false );
		Element child = document.createElement( tag );
		child.appendChild( document.createTextNode( value ) );
		element.appendChild( child );
		XSElement decl = declared( element );
		// Declared optional unless the element or its complex type already has that tag; a null
		// value has returned above and declares nothing.
		if( decl != null && decl.getSimpleElement( tag ) == null
			&& (decl.getComplexType() == null || decl.getComplexType().getSimpleElement( tag ) == null) )
		{
			XSSimpleElement s = new XSSimpleElement( tag, type );
			s.setMinOccurs( "0" );
			decl.addSimpleElement( s );
		}
	}

	/** Writes the property propName of element: as an attribute or a child, as its tag says. */
	public void appendProperty(String propName, String value, Element element)
	{
		// The tag keeps its header here, so "@" tags become attributes and the others child
		// elements, neither of them declared in the schema.
		String tag = getTag( propName, true );
		if( tag == null || value == null )
			return;
		if( isAttStartTag( tag ) )
			element.setAttribute( trimHeader( tag ), value );
		else
		{
			Element child = document.createElement( tag );
			child.appendChild( document.createTextNode( value ) );
			element.appendChild( child );
		}
	}
}
