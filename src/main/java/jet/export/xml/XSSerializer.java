/*
 * Holds an XML Schema as tables of global elements, complex types and simple types, and moves it
 * between an XSD document and those tables. Reading parses the XSD with namespaces on and walks
 * the top-level declarations into the tables. Once all names are known, it links elements to their
 * named complex types and flags list-typed attributes. Building goes the other way: an export
 * calls defineElement, createComplexType, mapNodeType and addTypeElement as it writes objects.
 * write then prints everything in definition order, folding the content recorded on elements into
 * their complex types.
 */
package jet.export.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.export.xml.xs.XSSimpleElement;
import jet.export.xml.xs.XSSimpleType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XML Schema of an XML export or of a report or catalog in XML form. Either it is read from
 * an existing schema (setExistXSFile, setExistXSInputStream), or it is new and filled while an
 * export writes its elements, then written out (write). Global elements, named complex types and
 * named simple types are kept by name; the notation names the kind of document (ReportToXML,
 * CatalogToXML, ResultToXML ...).
 */
public class XSSerializer
{
	public static final String PREFIX_SEPARATOR = ":";
	public static final String XMLNS = "xmlns";
	/** The prefix the written schema gives the XML Schema namespace. */
	static final String XS = "xs";

	/**
	 * Encloses a value that is the name of the formula that changes the property (a value
	 * changed by others), as the export writes it and the import reads it.
	 */
	public final String QUOTE = "\"";
	public final String changedMark = QUOTE;

	private final boolean newXS;
	private final boolean onlyData;
	private String notation;
	private String existFullPath;

	/**
	 * Keyed by name; a later definition of the same name replaces the object but keeps its first
	 * place in elementOrder or typeOrder.
	 */
	private final Hashtable elements = new Hashtable();
	private final Hashtable complexTypes = new Hashtable();
	private final Hashtable simpleTypes = new Hashtable();
	/**
	 * listTypes and enumTypes hold a name-only entry for each named list or enumerated simple
	 * type, whose getType is the item or base type; the full type stays in simpleTypes.
	 */
	private final Hashtable listTypes = new Hashtable();
	private final Hashtable enumTypes = new Hashtable();
	/** Documentation of the new complex types: the object each was built from. */
	private final Hashtable typeObjects = new Hashtable();
	/** Global element names in the order they were defined, for writing. */
	private final Vector elementOrder = new Vector();
	/**
	 * Names of complex and simple types in definition order; write looks each one up as a complex
	 * type first.
	 */
	private final Vector typeOrder = new Vector();

	/** A new, empty schema for documents of the kind notation names. */
	public XSSerializer(String notation, boolean onlyData)
	{
		// A new schema starts empty; with a null notation no notation is written.
		this.newXS = true;
		this.notation = notation;
		this.onlyData = onlyData;
	}

	/**
	 * A read schema starts without a notation and takes the first one its document holds.
	 */
	private XSSerializer(boolean onlyData)
	{
		this.newXS = false;
		this.onlyData = onlyData;
	}

	/**
	 * Reads the schema at path (a file name or a URL); null when path is null or empty, or names
	 * no existing file.
	 */
	public static XSSerializer setExistXSFile(String path, boolean onlyData) throws IOException
	{
		return setExistXSFile( path, onlyData, false );
	}

	/**
	 * As setExistXSFile(path, onlyData); with newIfMissing a path that gives no schema yields a
	 * new, empty one instead of null.
	 */
	public static XSSerializer setExistXSFile(String path, boolean onlyData, boolean newIfMissing) throws IOException
	{
		InputStream in = null;
		String fullPath = path;
		if( path != null && path.trim().length() > 0 )
		{
			File f = new File( path );
			if( f.exists() )
			{
				// Only a file gets an absolute path; a URL stays as written in existFullPath.
				fullPath = f.getAbsolutePath();
				in = new FileInputStream( f );
			}
			else if( path.indexOf( "://" ) > 1 )
				in = new URL( path ).openStream();
		}
		// The two-argument form passes false, so there a path giving no schema yields null; the
		// new schema made here has no notation.
		if( in == null )
			return newIfMissing ? new XSSerializer( null, onlyData ) : null;
		try
		{
			XSSerializer s = setExistXSInputStream( in, onlyData );
			s.existFullPath = fullPath;
			return s;
		}
		finally
		{
			// The stream opened above is closed even when parsing fails.
			in.close();
		}
	}

	/** Reads a schema from in; IOException when in is null or holds no XML Schema. */
	public static XSSerializer setExistXSInputStream(InputStream in, boolean onlyData) throws IOException
	{
		// in is never closed here; the caller keeps it.
		if( in == null )
			throw new IOException( "no schema" );
		Document doc;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// isXS compares namespace URI and local name, and without namespace awareness local
			// names would be null, so no declaration would be found.
			factory.setNamespaceAware( true );
			doc = factory.newDocumentBuilder().parse( in );
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			// Other parser errors are wrapped with the original as cause, so callers handle one
			// exception type.
			throw new IOException( e.getMessage(), e );
		}
		Element root = doc.getDocumentElement();
		// The root must be schema in the XML Schema namespace; a "schema" root bound to any other
		// namespace is rejected.
		if( !isXS( root, SchemaSymbols.ELT_SCHEMA ) )
			throw new IOException( "not an XML Schema: " + root.getNodeName() );
		XSSerializer s = new XSSerializer( onlyData );
		s.parseSchema( root );
		return s;
	}

	/** The keys of table in ascending order (descending with reverse). */
	public static Object[] sortPropKey(Hashtable table, boolean reverse)
	{
		Object[] keys = table.keySet().toArray();
		// Keys compare as text, so keys of mixed kinds can be sorted, and "10" comes before "9".
		Arrays.sort( keys, ( a, b ) -> reverse ? String.valueOf( b ).compareTo( String.valueOf( a ) )
			: String.valueOf( a ).compareTo( String.valueOf( b ) ) );
		return keys;
	}

	// ---------------------------------------------------------------- reading

	private static boolean isXS(Node n, String localName)
	{
		return n.getNodeType() == Node.ELEMENT_NODE && SchemaSymbols.URI_SCHEMAFORSCHEMA.equals( n.getNamespaceURI() )
			&& localName.equals( n.getLocalName() );
	}

	private static String attr(Element e, String name)
	{
		String v = e.getAttribute( name );
		// DOM gives "" for a missing attribute; both that and an attribute written empty become
		// null, so callers test only for null.
		return v.length() == 0 ? null : v;
	}

	private static String localPart(String qname)
	{
		int i = qname.indexOf( PREFIX_SEPARATOR );
		// "tns:Item" gives "Item"; a name without a prefix stays as it is.
		return i < 0 ? qname : qname.substring( i + 1 );
	}

	/** Whether the type qname names a built-in XML Schema type where node stands. */
	private static boolean isBuiltIn(Node node, String qname)
	{
		int i = qname.indexOf( PREFIX_SEPARATOR );
		// An unprefixed name looks up the default namespace, so "string" counts as built-in only
		// where the XML Schema namespace is the default, while "xs:string" does where xs is bound
		// to it.
		String uri = node.lookupNamespaceURI( i < 0 ? null : qname.substring( 0, i ) );
		return SchemaSymbols.URI_SCHEMAFORSCHEMA.equals( uri );
	}

	/** A built-in type as written, a schema type by its local name. */
	private static String typeName(Node node, String qname)
	{
		// Built-in names keep their prefix as written ("xs:string") and schema names lose theirs
		// ("tns:Item" becomes "Item"); qualify later tells the two apart by the ":".
		return isBuiltIn( node, qname ) ? qname : localPart( qname );
	}

	private void parseSchema(Element root)
	{
		// Only direct children of the root are walked; nested declarations come in through
		// readElement and readComplexContent.
		for( Node n = root.getFirstChild(); n != null; n = n.getNextSibling() )
		{
			if( isXS( n, SchemaSymbols.ELT_ELEMENT ) )
			{
				Element e = (Element) n;
				XSElement element = new XSElement( attr( e, SchemaSymbols.ATT_NAME ), null );
				readElement( e, element );
				putElement( element );
				// The inline content is read twice: into the element by readElement, and into a
				// complex type of the element's name unless one already has it, which the linking
				// pass below then gives the element.
				Element inline = child( e, SchemaSymbols.ELT_COMPLEXTYPE );
				if( inline != null && !complexTypes.containsKey( element.getName() ) )
				{
					XSComplexType ct = new XSComplexType( element.getName() );
					readComplexContent( inline, ct );
					putComplexType( ct );
				}
			}
			else if( isXS( n, SchemaSymbols.ELT_COMPLEXTYPE ) )
			{
				XSComplexType ct = new XSComplexType( attr( (Element) n, SchemaSymbols.ATT_NAME ) );
				readComplexContent( (Element) n, ct );
				putComplexType( ct );
			}
			else if( isXS( n, SchemaSymbols.ELT_SIMPLETYPE ) )
				readSimpleType( (Element) n, attr( (Element) n, SchemaSymbols.ATT_NAME ) );
			else if( isXS( n, SchemaSymbols.ELT_NOTATION ) && notation == null )
				notation = attr( (Element) n, SchemaSymbols.ATT_NAME );
		}
		// global elements typed by a named complex type take their content from it
		for( Enumeration en = elements.elements(); en.hasMoreElements(); )
		{
			// Done after the whole root is read, so a type declared after the element that uses it
			// is still found. An element with a built-in type or none falls to the lookup by its
			// own name; an undeclared named type leaves getComplexType null.
			XSElement e = (XSElement) en.nextElement();
			if( e.getType() != null && e.isExternalType() )
				e.setComplexType( (XSComplexType) complexTypes.get( e.getType() ) );
			else if( e.getComplexType() == null )
				e.setComplexType( (XSComplexType) complexTypes.get( e.getName() ) );
			// Attributes typed by a named list type are flagged here, once listTypes is complete;
			// inline lists were flagged in readAttribute.
			markListAttributes( e );
		}
		for( Enumeration en = complexTypes.elements(); en.hasMoreElements(); )
			markListAttributes( (XSElement) en.nextElement() );
	}

	private void markListAttributes(XSElement e)
	{
		for( int i = 0; i < e.getAttElements().size(); i++ )
		{
			XSAttribute a = (XSAttribute) e.getAttElements().get( i );
			if( a.getType() != null && listTypes.containsKey( a.getType() ) )
				a.setListType( true );
		}
	}

	private static Element child(Element e, String localName)
	{
		// Gives the first matching XML Schema child and ignores any later ones.
		for( Node n = e.getFirstChild(); n != null; n = n.getNextSibling() )
			if( isXS( n, localName ) )
				return (Element) n;
		return null;
	}

	/** Name, type, occurrence and values of an element declaration; inline content into target. */
	private void readElement(Element e, XSSimpleElement target)
	{
		String type = attr( e, SchemaSymbols.ATT_TYPE );
		if( type != null )
		{
			target.setType( typeName( e, type ) );
			target.setExternalType( !isBuiltIn( e, type ) );
		}
		target.setDefault( attr( e, SchemaSymbols.ATT_DEFAULT ) );
		target.setFixed( attr( e, SchemaSymbols.ATT_FIXED ) );
		target.setMinOccurs( attr( e, SchemaSymbols.ATT_MINOCCURS ) );
		target.setMaxOccurs( attr( e, SchemaSymbols.ATT_MAXOCCURS ) );
		Element simple = child( e, SchemaSymbols.ELT_SIMPLETYPE );
		if( simple != null )
		{
			// An inline simple type overrides the type attribute with its base, or its item type
			// for a list, and is kept under no name.
			XSSimpleType st = readSimpleType( simple, null );
			target.setType( st.getType() );
			target.setListType( st.getName() == null && isList( simple ) );
		}
		Element complex = child( e, SchemaSymbols.ELT_COMPLEXTYPE );
		if( complex != null )
		{
			// A global element holds the content itself.
			if( target instanceof XSElement )
				readComplexContent( complex, (XSElement) target );
			else
			{
				// a local element with content of its own: its content becomes a complex type
				// named after it (unless that name is taken), which the element then names
				String name = target.getName();
				// Two local "Item" elements with different content both end up typed "Item",
				// carrying the content of the first one read.
				if( !complexTypes.containsKey( name ) )
				{
					XSComplexType ct = new XSComplexType( name );
					readComplexContent( complex, ct );
					putComplexType( ct );
				}
				target.setType( name );
				target.setExternalType( true );
			}
		}
	}

	private static boolean isList(Element simpleType)
	{
		return child( simpleType, SchemaSymbols.ELT_LIST ) != null;
	}

	/** The content of a complex type (or of an element's inline one) into target. */
	private void readComplexContent(Element ct, XSElement target)
	{
		for( Node n = ct.getFirstChild(); n != null; n = n.getNextSibling() )
		{
			if( n.getNodeType() != Node.ELEMENT_NODE
				|| !SchemaSymbols.URI_SCHEMAFORSCHEMA.equals( n.getNamespaceURI() ) )
				continue;
			Element c = (Element) n;
			String kind = c.getLocalName();
			// sequence, choice and all are flattened: their members go straight into target, so
			// order and grouping are lost.
			if( kind.equals( SchemaSymbols.ELT_SEQUENCE ) || kind.equals( "choice" ) || kind.equals( "all" ) )
				readComplexContent( c, target );
			else if( kind.equals( SchemaSymbols.ELT_ELEMENT ) )
			{
				// A reference keeps the local name and its occurrence bounds as written, null when
				// absent.
				String ref = attr( c, SchemaSymbols.ATT_REF );
				if( ref != null )
					target.addRefElement( new RefElement( localPart( ref ), attr( c, SchemaSymbols.ATT_MINOCCURS ),
						attr( c, SchemaSymbols.ATT_MAXOCCURS ) ) );
				else
				{
					XSSimpleElement se = new XSSimpleElement( attr( c, SchemaSymbols.ATT_NAME ), null );
					readElement( c, se );
					target.addSimpleElement( se );
				}
			}
			else if( kind.equals( SchemaSymbols.ELT_ATTRIBUTE ) )
				target.setAttribute( readAttribute( c ) );
			else if( kind.equals( SchemaSymbols.ELT_COMPLEXCONTENT ) || kind.equals( SchemaSymbols.ELT_SIMPLECONTENT ) )
			{
				Element ext = child( c, SchemaSymbols.ELT_EXTENSION );
				// Extension wins over restriction. Only the base's name is recorded as target's
				// type, without merging its content, and the derived element's own members are
				// read into the same target.
				Element derived = ext != null ? ext : child( c, SchemaSymbols.ELT_RESTRICTION );
				if( derived == null )
					continue;
				String base = attr( derived, SchemaSymbols.ATT_BASE );
				if( base != null )
				{
					target.setType( typeName( derived, base ) );
					target.setExternalType( !isBuiltIn( derived, base ) );
				}
				if( ext != null && target instanceof XSComplexType )
					((XSComplexType) target).setExtension( true );
				readComplexContent( derived, target );
			}
		}
	}

	private XSAttribute readAttribute(Element c)
	{
		// A referenced attribute takes the local part of its ref as its name.
		String name = attr( c, SchemaSymbols.ATT_NAME );
		if( name == null && attr( c, SchemaSymbols.ATT_REF ) != null )
			name = localPart( attr( c, SchemaSymbols.ATT_REF ) );
		String type = attr( c, SchemaSymbols.ATT_TYPE );
		boolean list = false;
		if( type != null )
			type = typeName( c, type );
		Element simple = child( c, SchemaSymbols.ELT_SIMPLETYPE );
		if( simple != null )
		{
			// The inline type gives the base or item type and the list flag; attributes typed by a
			// named list are flagged later, in markListAttributes.
			type = readSimpleType( simple, null ).getType();
			list = isList( simple );
		}
		XSAttribute a = new XSAttribute( name, type, attr( c, SchemaSymbols.ATT_DEFAULT ) );
		a.setFixed( attr( c, SchemaSymbols.ATT_FIXED ) );
		a.setUse( attr( c, SchemaSymbols.ATT_USE ) );
		a.setListType( list );
		return a;
	}

	/**
	 * A simple type: its base (the item type for a list) and allowed values. A named one is
	 * kept, and also as a list type or an enumerated type when it is one.
	 */
	private XSSimpleType readSimpleType(Element st, String name)
	{
		String base = null;
		XSSimpleType result;
		Element list = child( st, SchemaSymbols.ELT_LIST );
		Element restriction = child( st, SchemaSymbols.ELT_RESTRICTION );
		// A named type holding a list with itemType "xs:int" becomes a simple type of type
		// "xs:int" and is also entered in listTypes; an item type given inline takes that type's
		// base.
		if( list != null )
		{
			String item = attr( list, SchemaSymbols.ATT_ITEMTYPE );
			if( item == null && child( list, SchemaSymbols.ELT_SIMPLETYPE ) != null )
				base = readSimpleType( child( list, SchemaSymbols.ELT_SIMPLETYPE ), null ).getType();
			else if( item != null )
				base = typeName( list, item );
			result = new XSSimpleType( name, base );
			if( name != null )
			{
				XSSimpleElement lt = new XSSimpleElement( name, base );
				lt.setListType( true );
				listTypes.put( name, lt );
			}
		}
		else
		{
			if( restriction != null && attr( restriction, SchemaSymbols.ATT_BASE ) != null )
				base = typeName( restriction, attr( restriction, SchemaSymbols.ATT_BASE ) );
			result = new XSSimpleType( name, base );
			// Only enumeration facets are collected, and other facets are ignored; a type without
			// a restriction, such as a union, has a null base and no values.
			for( Node n = restriction == null ? null : restriction.getFirstChild(); n != null; n = n.getNextSibling() )
				if( isXS( n, SchemaSymbols.ELT_ENUMERATION ) )
					result.getEnumeration().add( ((Element) n).getAttribute( SchemaSymbols.ATT_VALUE ) );
			// Only named types with at least one value become enumerated; a plain restriction
			// stays an ordinary simple type.
			if( name != null && result.getEnumeration().size() > 0 )
				enumTypes.put( name, new XSSimpleElement( name, base ) );
		}
		if( name != null )
		{
			simpleTypes.put( name, result );
			typeOrder.add( name );
		}
		return result;
	}

	private void putElement(XSElement e)
	{
		if( !elements.containsKey( e.getName() ) )
			elementOrder.add( e.getName() );
		elements.put( e.getName(), e );
	}

	private void putComplexType(XSComplexType ct)
	{
		if( !complexTypes.containsKey( ct.getName() ) )
			typeOrder.add( ct.getName() );
		complexTypes.put( ct.getName(), ct );
	}

	// ---------------------------------------------------------------- queries

	/** Whether this schema is new (made by the export) rather than read. */
	public boolean isNewXS()
	{
		return newXS;
	}

	public boolean isOnlyData()
	{
		return onlyData;
	}

	/** The kind of document the schema describes (its first notation), or null. */
	public String getNotation()
	{
		return notation;
	}

	/** The full path of the schema file read, or null. */
	public String getExistFullPath()
	{
		return existFullPath;
	}

	/**
	 * Whether the schema holds the values of an object itself (as defaults): its global
	 * elements then name, in their Catalog attribute, the class each stands for.
	 */
	public boolean hasEmbeddedValues()
	{
		// One global element with a default for its Catalog attribute is enough; the scan stops at
		// the first.
		for( Enumeration en = elements.elements(); en.hasMoreElements(); )
			if( ((XSElement) en.nextElement()).getAttDefault( "Catalog" ) != null )
				return true;
		return false;
	}

	/** The global element name, or null. */
	public XSElement getElement(String name)
	{
		return name == null ? null : (XSElement) elements.get( name );
	}

	/** The global elements by name. */
	public Hashtable getElements()
	{
		// The live table, not a copy, so changes by a caller change this schema.
		return elements;
	}

	/**
	 * The global element name, else the first whose name is name scoped by its parents
	 * ("Parent_name"), or null.
	 */
	public XSElement findElement(String name)
	{
		XSElement e = getElement( name );
		if( e != null || name == null )
			return e;
		// Searched in definition order: with "Page_Label" defined before "Report_Label",
		// findElement("Label") gives "Page_Label". The underscore keeps "PageLabel" from matching.
		for( int i = 0; i < elementOrder.size(); i++ )
		{
			String n = (String) elementOrder.get( i );
			if( n.endsWith( "_" + name ) )
				return (XSElement) elements.get( n );
		}
		return null;
	}

	/** The named complex type (or the inline one of the global element) name, or null. */
	public XSComplexType getComplexType(String name)
	{
		return name == null ? null : (XSComplexType) complexTypes.get( name );
	}

	/** The named simple type, or null. */
	public XSSimpleType getSimpleType(String name)
	{
		return name == null ? null : (XSSimpleType) simpleTypes.get( name );
	}

	/** The named list type, its getType giving the item type, or null. */
	public XSSimpleElement getListType(String name)
	{
		return name == null ? null : (XSSimpleElement) listTypes.get( name );
	}

	/** The named enumerated type, its getType giving the base type, or null. */
	public XSSimpleElement getEnumType(String name)
	{
		return name == null ? null : (XSSimpleElement) enumTypes.get( name );
	}

	// ---------------------------------------------------------------- building

	/** The global element name, defined (without content) when there is none. */
	public XSElement defineElement(String name)
	{
		XSElement e = getElement( name );
		if( e == null )
		{
			// XMLTags calls this for every element it writes, so each written tag becomes a global
			// element, with no type or content at first.
			e = new XSElement( name, null );
			putElement( e );
		}
		return e;
	}

	/** Types the global element eltName (defined if need be) by the complex type typeName. */
	public void mapNodeType(String eltName, String typeName)
	{
		XSElement e = defineElement( eltName );
		e.setType( typeName );
		e.setExternalType( true );
		// A type not yet created leaves getComplexType null; createComplexType later links every
		// element whose type names it.
		e.setComplexType( getComplexType( typeName ) );
	}

	/** A new complex type name; null when there is one of that name. */
	public XSComplexType createComplexType(String name)
	{
		// An existing name gives null, not the existing type; callers then need getComplexType.
		if( complexTypes.containsKey( name ) )
			return null;
		XSComplexType ct = new XSComplexType( name );
		putComplexType( ct );
		// Links the elements that mapNodeType typed by this name before the type existed.
		for( Enumeration en = elements.elements(); en.hasMoreElements(); )
		{
			XSElement e = (XSElement) en.nextElement();
			if( name.equals( e.getType() ) )
				e.setComplexType( ct );
		}
		return ct;
	}

	/** As createComplexType(name); objectName, the object it is built from, documents it. */
	public XSComplexType createComplexType(String name, String objectName)
	{
		XSComplexType ct = createComplexType( name );
		// Filled only for a new type, so a repeat call keeps the first documentation.
		if( ct != null && objectName != null )
			typeObjects.put( name, objectName );
		return ct;
	}

	/** Declares the enumerated type name (over strings) unless it is declared. */
	public void addEnumType(String name)
	{
		// Checked against simpleTypes only. The type gets base xs:string and no values, so it is
		// written as a restriction without enumeration unless values are added through
		// getSimpleType(name).getEnumeration().
		if( name == null || simpleTypes.containsKey( name ) )
			return;
		simpleTypes.put( name, new XSSimpleType( name, XS + PREFIX_SEPARATOR + "string" ) );
		enumTypes.put( name, new XSSimpleElement( name, XS + PREFIX_SEPARATOR + "string" ) );
		typeOrder.add( name );
	}

	/**
	 * Adds to ct the optional element tag of the given type, with value as its default. A value
	 * that others may change can be a formula name in marks, so such an element takes strings.
	 */
	public void addTypeElement(XSComplexType ct, String tag, String type, boolean isEnum, String value,
		boolean isChangedValue)
	{
		// A null type or a tag ct already holds makes this a no-op, so the first type and default
		// given for a tag stay.
		if( ct == null || ct.getSimpleElement( tag ) != null )
			return;
		// A changed value is declared xs:string and not external, so a quoted formula name
		// validates where an enumerated value would be expected.
		XSSimpleElement e = new XSSimpleElement( tag, isChangedValue ? XS + PREFIX_SEPARATOR + "string" : type );
		e.setExternalType( isEnum && !isChangedValue );
		e.setDefault( value );
		e.setMinOccurs( "0" );
		ct.addSimpleElement( e );
	}

	// ---------------------------------------------------------------- writing

	private String qualify(String type)
	{
		// Prefixed names and names of this schema's own types stay as they are, and anything else
		// gets "xs:": "int" becomes "xs:int" while a declared "FieldTypeEnum" stays bare, as write
		// declares no target namespace.
		if( type == null || type.indexOf( PREFIX_SEPARATOR ) >= 0 || complexTypes.containsKey( type )
			|| simpleTypes.containsKey( type ) )
			return type;
		return XS + PREFIX_SEPARATOR + type;
	}

	private static String escape(String s)
	{
		StringBuffer b = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch( c )
			{
			case '<':
				b.append( "&lt;" );
				break;
			case '>':
				b.append( "&gt;" );
				break;
			case '&':
				b.append( "&amp;" );
				break;
			case '"':
				b.append( "&quot;" );
				break;
			default:
				// Other control characters become numeric references: character 1 becomes "&#1;",
				// while tab, newline and carriage return pass unchanged.
				if( c < 0x20 && c != '\t' && c != '\n' && c != '\r' )
					b.append( "&#" ).append( (int) c ).append( ';' );
				else
					b.append( c );
			}
		}
		return b.toString();
	}

	private static void att(StringBuffer b, String name, String value)
	{
		// A null value leaves the attribute out altogether, which is how optional ones such as
		// default or minOccurs are omitted.
		if( value != null )
			b.append( ' ' ).append( name ).append( "=\"" ).append( escape( value ) ).append( '"' );
	}

	/** Writes the schema as an XSD document. */
	public void write(Writer out) throws IOException
	{
		// The whole document is built in memory and written in one call; out is flushed but not
		// closed, which is left to the caller.
		StringBuffer b = new StringBuffer( 4096 );
		b.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
		b.append( "<" ).append( XS ).append( ":schema " ).append( XMLNS ).append( ':' ).append( XS ).append( "=\"" )
			.append( SchemaSymbols.URI_SCHEMAFORSCHEMA ).append( "\">\n" );
		if( notation != null )
		{
			b.append( "  <" ).append( XS ).append( ":notation" );
			att( b, SchemaSymbols.ATT_NAME, notation );
			// The notation's name also serves as its public identifier.
			att( b, SchemaSymbols.ATT_PUBLIC, notation );
			b.append( "/>\n" );
		}
		for( int i = 0; i < elementOrder.size(); i++ )
		{
			XSElement e = (XSElement) elements.get( elementOrder.get( i ) );
			b.append( "  <" ).append( XS ).append( ":element" );
			att( b, SchemaSymbols.ATT_NAME, e.getName() );
			XSComplexType ct = e.getComplexType();
			// an element with only text of a built-in type is declared by that type
			if( ct == null && e.getType() != null && !e.isExternalType() && e.getRefElements().isEmpty()
				&& e.getAttElements().isEmpty() && e.simpleElements.isEmpty() )
			{
				att( b, SchemaSymbols.ATT_TYPE, qualify( e.getType() ) );
				b.append( "/>\n" );
				continue;
			}
			// An element typed by another named type refers to it and gets an empty body.
			if( ct != null && !ct.getName().equals( e.getName() ) )
				att( b, SchemaSymbols.ATT_TYPE, ct.getName() );
			b.append( ">\n" );
			// With no complex type, the element's own recorded members are its content, which
			// covers an element whose named type was never created.
			if( ct == null || ct.getName().equals( e.getName() ) )
				writeContent( b, ct == null ? e : ct, e, null, "    " );
			b.append( "  </" ).append( XS ).append( ":element>\n" );
		}
		for( int i = 0; i < typeOrder.size(); i++ )
		{
			String name = (String) typeOrder.get( i );
			XSComplexType ct = getComplexType( name );
			if( ct != null )
			{
				// A complex type already written inline inside its same-named element is skipped;
				// any other is written as a named top-level type.
				if( !elements.containsKey( name ) || getElement( name ).getComplexType() != ct )
					writeContent( b, ct, null, name, "  " );
				continue;
			}
			XSSimpleType st = getSimpleType( name );
			b.append( "  <" ).append( XS ).append( ":simpleType" );
			att( b, SchemaSymbols.ATT_NAME, name );
			b.append( ">\n    <" ).append( XS );
			// A named list type becomes a list of its item type; every other simple type becomes a
			// restriction of its base with its values, possibly none.
			if( listTypes.containsKey( name ) )
			{
				b.append( ":list" );
				att( b, SchemaSymbols.ATT_ITEMTYPE, qualify( st.getType() ) );
				b.append( "/>\n" );
			}
			else
			{
				b.append( ":restriction" );
				att( b, SchemaSymbols.ATT_BASE, qualify( st.getType() ) );
				b.append( ">\n" );
				for( int j = 0; j < st.getEnumeration().size(); j++ )
				{
					b.append( "      <" ).append( XS ).append( ":enumeration" );
					att( b, SchemaSymbols.ATT_VALUE, (String) st.getEnumeration().get( j ) );
					b.append( "/>\n" );
				}
				b.append( "    </" ).append( XS ).append( ":restriction>\n" );
			}
			b.append( "  </" ).append( XS ).append( ":simpleType>\n" );
		}
		b.append( "</" ).append( XS ).append( ":schema>\n" );
		out.write( b.toString() );
		out.flush();
	}

	/**
	 * A complex type: the elements referred to and the simple elements, in any order and number
	 * (the export writes them as its objects come), then the attributes. The references of the
	 * elements typed by a named type are written into that type.
	 */
	private void writeContent(StringBuffer b, XSElement content, XSElement element, String typeName, String indent)
	{
		// Copied so that the merging below leaves the stored declarations unchanged.
		Vector refs = new Vector( content.getRefElements() );
		Vector atts = new Vector( content.getAttElements() );
		Vector simples = new Vector( content.simpleElements );
		for( Enumeration en = elements.elements(); en.hasMoreElements(); )
		{
			XSElement e = (XSElement) en.nextElement();
			// Merges in the members recorded on the element being written and, for a complex type,
			// on every global element typed by it, since XMLTags records what it writes on the
			// elements; these are met in Hashtable order, not definition order.
			if( e != content && (e == element || e.getComplexType() == content && content instanceof XSComplexType) )
			{
				refs.addAll( e.getRefElements() );
				atts.addAll( e.getAttElements() );
				simples.addAll( e.simpleElements );
			}
		}
		b.append( indent ).append( '<' ).append( XS ).append( ":complexType" );
		att( b, SchemaSymbols.ATT_NAME, typeName );
		// Always mixed, so text may stand beside child elements.
		att( b, "mixed", "true" );
		b.append( ">\n" );
		if( typeName != null && typeObjects.get( typeName ) != null )
			b.append( indent ).append( "  <" ).append( XS ).append( ":annotation><" ).append( XS )
				.append( ":documentation>" ).append( escape( (String) typeObjects.get( typeName ) ) ).append( "</" )
				.append( XS ).append( ":documentation></" ).append( XS ).append( ":annotation>\n" );
		if( refs.size() + simples.size() > 0 )
		{
			// An optional, unbounded choice allows the members in any order and number, so simple
			// elements are written without their own occurrence bounds.
			b.append( indent ).append( "  <" ).append( XS ).append( ":choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n" );
			Hashtable done = new Hashtable();
			for( int i = 0; i < refs.size(); i++ )
			{
				RefElement r = (RefElement) refs.get( i );
				// References and simple elements share one name table: each name is written once,
				// the first occurrence wins, and a simple element named like a reference is
				// dropped.
				if( done.put( r.getName(), r ) != null )
					continue;
				b.append( indent ).append( "    <" ).append( XS ).append( ":element" );
				att( b, SchemaSymbols.ATT_REF, r.getName() );
				att( b, SchemaSymbols.ATT_MINOCCURS, r.getMinOccurs() );
				att( b, SchemaSymbols.ATT_MAXOCCURS, r.getMaxOccurs() );
				b.append( "/>\n" );
			}
			for( int i = 0; i < simples.size(); i++ )
			{
				XSSimpleElement s = (XSSimpleElement) simples.get( i );
				if( done.put( s.getName(), s ) != null )
					continue;
				b.append( indent ).append( "    <" ).append( XS ).append( ":element" );
				att( b, SchemaSymbols.ATT_NAME, s.getName() );
				att( b, SchemaSymbols.ATT_TYPE, qualify( s.getType() ) );
				att( b, SchemaSymbols.ATT_DEFAULT, s.getDefault() );
				att( b, SchemaSymbols.ATT_FIXED, s.getFixed() );
				b.append( "/>\n" );
			}
			b.append( indent ).append( "  </" ).append( XS ).append( ":choice>\n" );
		}
		Hashtable done = new Hashtable();
		for( int i = 0; i < atts.size(); i++ )
		{
			XSAttribute a = (XSAttribute) atts.get( i );
			// Attributes are deduplicated by name on their own, and the first occurrence wins.
			if( done.put( a.getName(), a ) != null )
				continue;
			b.append( indent ).append( "  <" ).append( XS ).append( ":attribute" );
			att( b, SchemaSymbols.ATT_NAME, a.getName() );
			att( b, SchemaSymbols.ATT_TYPE, qualify( a.getType() ) );
			att( b, SchemaSymbols.ATT_DEFAULT, a.getDefault() );
			att( b, SchemaSymbols.ATT_FIXED, a.getFixed() );
			att( b, SchemaSymbols.ATT_USE, a.getUse() );
			b.append( "/>\n" );
		}
		b.append( indent ).append( "</" ).append( XS ).append( ":complexType>\n" );
	}
}
