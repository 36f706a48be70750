/*
 * Keeps the target paths and schema that the XML conversions share. setExistXSFile chooses the
 * schema, either read from a file or made new under outputName. It creates the OutputReport on its
 * first call and points the report at that schema on every call. setOutputFile splits the target
 * path into outputDir and baseName, and copies the image paths into the report only when one
 * already exists.
 */
package jet.export.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.datastream.Communicator;

/**
 * The common state of the XML conversions (result to XML, report or catalog to XML, XML back to
 * objects): where they write (outputDir, baseName and the extensions), the schema they follow
 * and the OutputReport that builds the elements. Every file written, the document, its schema
 * and the images, goes on one stack, which outputs, outFiles and pendingFiles all name.
 */
public abstract class OutputControl
{
	/** The encoding of the documents and schemas written. */
	public static String encoding = "UTF-8";

	protected Communicator communicator;
	/** The kind of document written, the notation of a new schema (ResultToXML ...). */
	protected String outputName;
	protected XSSerializer serializer;
	protected OutputReport outputReport;

	protected String outputDir;
	protected String baseName;
	protected String fileExt = ".xml";
	protected String schemaExt = ".xsd";
	/** Where images go, and the path they are named by. */
	protected String exportPath;
	protected String imagePath;

	protected Stack outputs = new Stack();
	/**
	 * outFiles and pendingFiles hold the same Stack object as outputs, so a push through any of
	 * the three shows in all of them.
	 */
	protected Stack outFiles = outputs;
	protected Stack pendingFiles = outputs;

	/**
	 * The schema to follow: the one in file, or a new one (for a null file, or one that can't be
	 * read). The OutputReport is made here, on the first call.
	 */
	public void setExistXSFile(String file, boolean onlyData)
	{
		// Cleared first so that a file that cannot be read ends in a new schema rather than in the
		// one left by an earlier call.
		serializer = null;
		if( file != null && file.trim().length() > 0 )
		{
			try
			{
				serializer = XSSerializer.setExistXSFile( file, onlyData );
			}
			catch( IOException e )
			{
				// A read failure is only logged; serializer stays null and the new schema below is
				// used instead.
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, e );
			}
		}
		if( serializer == null )
			serializer = new XSSerializer( outputName, onlyData );
		if( outputReport == null )
			outputReport = new OutputReport( this );
		outputReport.serializer = serializer;
	}

	/** Whether only the data are written, without layout properties, shapes and charts. */
	public void setOnlyDataMode(boolean onlyData)
	{
		if( outputReport != null )
			outputReport.setOnlyData( onlyData );
	}

	/**
	 * The document to write: its folder becomes outputDir (and the folder of the images), its
	 * name less fileExt the baseName. Null keeps the defaults.
	 */
	public void setOutputFile(String file)
	{
		if( file == null || file.trim().length() == 0 )
			return;
		File f = new File( file );
		outputDir = f.getParent();
		String name = f.getName();
		// The extension is stripped case-insensitively, so "Sales.XML" gives the baseName "Sales";
		// a name that is only ".xml" leaves the earlier baseName in place.
		if( fileExt != null && name.toLowerCase().endsWith( fileExt.toLowerCase() ) )
			name = name.substring( 0, name.length() - fileExt.length() );
		if( name.length() > 0 )
			baseName = name;
		// A bare file name has no parent, so outputDir stays null while exportPath and imagePath
		// become "." (the working folder).
		exportPath = outputDir == null ? "." : outputDir;
		imagePath = exportPath;
		if( outputReport != null )
		{
			outputReport.exportPath = exportPath;
			outputReport.imagePath = imagePath;
		}
	}

	/** Writes the schema next to the document (baseName + schemaExt) and gives its path. */
	public String getSchemaFilePath() throws IOException
	{
		// With a null outputDir the schema lands in the working folder; an existing file of that
		// name is overwritten, and the writer is closed even when writing fails.
		File f = new File( outputDir, baseName + schemaExt );
		Writer out = new OutputStreamWriter( new FileOutputStream( f ), encoding );
		try
		{
			serializer.write( out );
		}
		finally
		{
			out.close();
		}
		return f.getPath();
	}

	/** The files written, the last on top. */
	public Vector getOutputs()
	{
		return outputs;
	}
}
