/*
 * Builds a DOM tree for a report or catalog object through outputReport and serializer, which come
 * from OutputControl. The object tree is walked depth-first by buildElement, which also builds
 * each element's complex type for the schema. The constructor then writes the document to baseName
 * plus fileExt and records that path and the schema path in outputs.
 */
package jet.export.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSComplexType;
import jet.jetc.WriteFailureException;
import jet.naming.ClassType;
import jet.universe.JetUUniverse;
import jet.util.Propertiable;
import jet.xml.XMLWriter;

import org.w3c.dom.Element;

/**
 * Writes a report (or catalog) object tree as XML, in the form XMLToObject reads back: one
 * element per object, named by the tag of its class, with a Name attribute, its properties as
 * children (or attributes, as their tags say) and its children nested; beside it the schema of
 * those elements, with the properties' defaults, which the document names by its full path.
 * The files written are baseName + ".cls.xml" (".cat.xml" for a catalog) and the schema.
 */
public class ObjectToXML extends OutputControl
{
	/** The folder of the catalog schema last read. */
	private static String xsdLocate;

	public static void setXSDLocate(String folder)
	{
		xsdLocate = folder;
	}

	public ObjectToXML(JetObject object, String outputDir) throws IOException, WriteFailureException, LoadXSDException
	{
		boolean catalog = object instanceof JetUUniverse;
		// A catalog is recognised only by being a JetUUniverse. Every other object is written as a
		// report.
		outputName = catalog ? CATToXML.catalogTag : CLSToXML.reportTag;
		this.outputDir = outputDir;
		exportPath = outputDir;
		imagePath = outputDir;
		// An object with no instance name is written under the base name "object".
		baseName = object.getInstName() == null ? "object" : object.getInstName();
		fileExt = catalog ? ".cat.xml" : ".cls.xml";
		setExistXSFile( null, false );
		// Both paths are copied into outputReport before any element is built.
		outputReport.exportPath = exportPath;
		outputReport.imagePath = imagePath;

		Element root = buildElement( null, object );
		File schema = new File( outputDir, baseName + schemaExt );
		// The root element declares the xsi namespace and points noNamespaceSchemaLocation at the
		// absolute path of baseName + schemaExt.
		root.setAttribute( XSSerializer.XMLNS + XSSerializer.PREFIX_SEPARATOR + "xsi", SchemaSymbols.URI_XSI );
		root.setAttribute( "xsi" + XSSerializer.PREFIX_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION,
			schema.getAbsolutePath() );
		outputReport.document.appendChild( root );

		File out = new File( outputDir, baseName + fileExt );
		Writer writer = new OutputStreamWriter( new FileOutputStream( out ), encoding );
		try
		{
			XMLWriter xml = new XMLWriter();
			xml.setOutput( writer );
			xml.writeNode( outputReport.document );
		}
		finally
		{
			// The writer is closed even when writing fails. In that case the paths are never
			// pushed.
			writer.close();
		}
		// The document path is pushed first and the schema path second.
		outputs.push( out.getPath() );
		outputs.push( getSchemaFilePath() );
	}

	/** The element of object (and of its children) under parent. */
	private Element buildElement(Element parent, JetObject object)
	{
		String tag = XMLToObject.getTag( ClassType.getClassTagByClassName( object.getClass().getName() ) );
		Element e = outputReport.appendElement( parent, tag, null, true, null );
		if( object.getInstName() != null )
			outputReport.appendAttribute( e, "Name", object.getInstName(), "string", false );
		XSComplexType type = serializer.getComplexType( e.getNodeName() );
		// A complex type is built only the first time a tag is seen. Its properties therefore come
		// from the first object with that tag, and later objects do not add to it.
		boolean newType = type == null;
		if( newType )
		{
			type = serializer.createComplexType( e.getNodeName(), object.getClass().getName() );
			serializer.mapNodeType( e.getNodeName(), e.getNodeName() );
		}
		int objectType = outputReport.getObjectType( object );
		Hashtable properties = object.getProperties();
		// The properties are sorted by key, so elements and type entries come out in the same
		// order every time.
		Object[] keys = XSSerializer.sortPropKey( properties, false );
		for( int i = 0; i < keys.length; i++ )
		{
			String name = (String) keys[i];
			Propertiable p = (Propertiable) properties.get( name );
			String tagName = outputReport.getTag( name, true );
			// A property with no value object, or with no XML tag, is left out of both the element
			// and the schema.
			if( p == null || tagName == null )
				continue;
			Object[] value = outputReport.getPropertyValue( name, p, objectType );
			boolean attribute = outputReport.isAttStartTag( tagName );
			if( newType )
				outputReport.addXSComplextTypeProp( type, value, objectType, name,
					attribute ? XMLTags.trimHeader( tagName ) : tagName, attribute, p.isChangeByOther() );
			String text = (String) value[0];
			// A null text still adds the property to a new type but writes nothing into the
			// element.
			if( text == null )
				continue;
			if( p.isChangeByOther() )
				text = serializer.changedMark + text + serializer.changedMark;
			outputReport.appendProperty( name, text, e );
		}
		Vector children = object.getChildren();
		for( int i = 0; children != null && i < children.size(); i++ )
			if( children.get( i ) instanceof JetObject )
				buildElement( e, (JetObject) children.get( i ) );
		return e;
	}
}
