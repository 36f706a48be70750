package jet.xml;

import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jet.log.JRLogger;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;
import org.xml.sax.helpers.ParserFactory;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Validates an XML file against an XML Schema with several parser setups.
 */
public class Validate
{
  private int errorCount = 0;
  private final String indent = "  ";

  private String xmlPath = null;
  private String schemaPath = null;

  private static JRLogger logger = JRLogger.getLogger(Validate.class.getName());

  public String parserName = null;

  /** Features recognized by the parser. */
  protected static final String
    NAMESPACES_FEATURE_ID
    = "http://xml.org/sax/features/namespaces";
  protected static final String
    VALIDATION_FEATURE_ID
    = "http://xml.org/sax/features/validation";
  protected static final String
    SCHEMA_VALIDATION_FEATURE_ID
    = "http://apache.org/xml/features/validation/schema";
  protected static final String
    SCHEMA_FULL_CHECKING_FEATURE_ID
    = "http://apache.org/xml/features/validation/schema-full-checking";

  /**
   * The constructor
   *
   * @param filename base name of the XML and schema files, without extension
   */
  public Validate(String filename)
  {
    // Example: "report" gives report.xml and report.xsd.
    this(filename + ".xml", filename + ".xsd");
  }

  /**
   * The constructor
   *
   * @param filename file name of XML file to validate
   * @param schemaPath file name of the schema
   */
  public Validate(String filename, String schemaPath)
  {
    this.xmlPath = filename;
    this.schemaPath = schemaPath;
  }

  /**
   * Returns true only if parsing ends without an exception. MyErrorHandler throws on every
   * validation error, so invalid content gives false and a stack trace.
   */
  public boolean JAXPDOMCheck()
  {
    try
	{
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

      // Set namespaceAware to true to get a DOM Level 2 tree with nodes
      // containing namespace information.  This is necessary because the
      // default value from JAXP 1.0 was defined to be false.
      dbf.setNamespaceAware(true);

      // Turn on validation
      dbf.setValidating(true);

      // Set the schema language
    try
	{
        // Without this attribute a validating builder checks against a DTD rather than an XML
        // Schema.
        dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
        	"http://www.w3.org/2001/XMLSchema");
    }
    catch (IllegalArgumentException x)
    {
    	// This can happen if the parser does not support JAXP 1.2
    	System.err.println("Error: JAXP DocumentBuilderFactory attribute not recognized: http://java.sun.com/xml/jaxp/properties/schemaLanguage");
    	System.err.println("Check to see if parser conforms to JAXP 1.2 spec.");
    	// Ends the whole process with status 1; the method does not return.
    	System.exit(1);
    }

	// With no schema path, validation relies on schema locations given in the document.
	if(this.schemaPath != null)
		dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", new File(schemaPath));
      // Create the builder and parse the file
      DocumentBuilder db = dbf.newDocumentBuilder();
      db.setErrorHandler(new MyErrorHandler(System.err));
      Document doc = db.parse(new File(this.xmlPath));
    return doc != null;  
    }
    catch (Exception e)
	{
    	e.printStackTrace();
	 	return false;
	  }
  }

  /**
   * Validate the specified file.
   */
  public boolean JAXPSAXCheck()
  {
    // Same rule as the DOM check: true means the parse finished, because validation errors are
    // thrown.
    try
	{
      // Create default factory
      SAXParserFactory sFactory = SAXParserFactory.newInstance();

      // Namespace support is required for XML Schema validation.
      sFactory.setNamespaceAware(true);

      // Turn on validation
      sFactory.setValidating(true);

      // Make the SAX parser
      SAXParser SAXParser = sFactory.newSAXParser();

      // JAXP 1.2 compliant schema parsers should recognize and understand
      // the following property.
      try
	{
	  SAXParser.setProperty(
	    "http://java.sun.com/xml/jaxp/properties/schemaLanguage",
	    "http://www.w3.org/2001/XMLSchema");
	}
      catch (SAXNotRecognizedException x)
	{
	// This can happen if the parser does not support JAXP 1.2
	System.err.println("Error: JAXP SAXParser property not recognized: http://java.sun.com/xml/jaxp/properties/schemaLanguage");
	System.err.println("Check to see if parser conforms to JAXP 1.2 spec.");
	// Ends the whole process with status 1.
	System.exit(1);
	}
  	if(this.schemaPath != null)
  		SAXParser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", new File(this.schemaPath));
      // Create a SAX event handler
      XMLReader xmlReader = SAXParser.getXMLReader();
      // Drops content events; only the error handler affects the result.
      DefaultHandler defHandler = new DefaultHandler();
      xmlReader.setContentHandler(defHandler);
      // Set the ErrorHandler in order to manage unrecoverable/unacceptable
      // errors.
      xmlReader.setErrorHandler(new MyErrorHandler(System.err));
      // parse the document.
      xmlReader.parse(toFileUrl(this.xmlPath));
      return true;
	 
    }
    catch (Exception e)
	{
    	e.printStackTrace();
	 	return false;
	  }

  }

  /** Turns a file path into an absolute "file:" URL. */
  private static String toFileUrl(String path){

    // Example: C:\data\a.xml becomes file:/C:/data/a.xml, and /tmp/a.xml becomes file:/tmp/a.xml.
    String fileStr = new File(path).getAbsolutePath();
    if (File.separatorChar != '/')
      fileStr = fileStr.replace(File.separatorChar, '/');
    // Drive-letter paths gain a leading slash to keep the file:/ form.
    if (!fileStr.startsWith("/"))
      fileStr = "/" + fileStr;

    return "file:" + fileStr;
  }

  /**
   * Validate the specified file.
   */
  public boolean xercesSAXCheck()
  {
    // parserName is tried as a SAX2 reader, then as a SAX1 parser in an adapter. If both fail, or
    // no name is set, the Xerces SAX parser is used.
    XMLReader parser = null;

    if(parserName != null)
	{
      // Get an instance of the selected parser
      try
	  {
        parser = XMLReaderFactory.createXMLReader (parserName);
      }
      catch (Exception e1) //XMLReaderFactory threw Exception
	  {
	    // got to try the SAX1 framework before failing
	    // Get the specified class instance that implements the parser
	    // required by SAX1.
	    try
	    {
	    	Parser parser1 = ParserFactory.makeParser (parserName);
	    	// Wrap the SAX1 parser in a SAX2 adapter class
	    	parser = new ParserAdapter (parser1);
	    	// In this case, validation support is limited.
	    	System.err.println("warning: Features and properties not supported on SAX1 parsers.");
	    }
	    catch (Exception e)
		{
	    	// The check goes on with the Xerces default below instead of failing.
	    	parser = null;
	    	System.err.println ("error: Unable to instantiate parser (" + parserName + ")");
	    }
      }
    }


    try
	{
      if(parser == null)
	  {
        // if not specified by user, use the Xerces SAX parser
        parser  = XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
	  }

      // try to set parser features
      parser.setFeature(VALIDATION_FEATURE_ID, true);
      // A reader that does not recognize a feature throws SAXNotRecognizedException, which ends
      // the check with false.
      parser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
      parser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);

      parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", this.schemaPath);

      // It is good practice to specify a content handler which fills in
      // the implementation of each callback method in the ContentHandler
      // interface.
       parser.setContentHandler(new DefaultHandler());

      // Set the ErrorHandler in order to manage unrecoverable/unacceptable
      // errors.
      parser.setErrorHandler(new MyErrorHandler(System.err));

      // parse the document.
      parser.parse(this.xmlPath);

      return true;
    }

    catch (Exception ex)
	{
	  // Failures here go to the logger only, with no stack trace.
	  if(logger.isErrorEnabled())
			logger.error(ex.toString());
	  return false;
    }

  }




  /**
   * Validation errors are thrown by MyErrorHandler, so invalid content gives false.
   */
  public boolean xercesDomCheck()  {
	try {
	    DOMParser parser = new DOMParser();

	    parser.setFeature(VALIDATION_FEATURE_ID, true);
	    parser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
	    parser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);
	    if(this.schemaPath != null)
	    	parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", this.schemaPath);
	    parser.setErrorHandler(new MyErrorHandler(System.err));

	    parser.parse(this.xmlPath);

		return true;
	  }
	  catch (Exception ex)
	  {
        ex.printStackTrace();
        return false;
	  }

  }

  /**
   * Main program entry point.  Not necessary if called from another class.
   */

  public static void main(String[] args) throws Exception
  {
    // printUsage exits, so the code below runs only with one or two arguments.
    if(args.length != 1 && args.length != 2)
    {
       printUsage();
    }

    // One argument is a base name, as in the one-argument constructor: "order" gives order.xml and
    // order.xsd.
    boolean fileName = args.length == 1;
    String filepath = fileName ? args[0] + ".xml" : args[0];
    String schema = fileName ? args[0] + ".xsd" : args[1];
    System.err.println("++++++++++++" + filepath + ", " + schema);
    Validate v = new Validate(filepath, schema);
	// Number of passes over all four checks.
	int iCount = 1;
    long startTime = System.currentTimeMillis();
    // freeMemory gives only an approximate figure; a garbage collection in between can make the
    // difference negative.
    long startMem = Runtime.getRuntime().freeMemory();
	boolean result = true;
	for(int i = 0; i < iCount; i++){
	  // &= does not short-circuit, so every check runs even after one fails; result stays true
	  // only if all pass.
	  result &= v.xercesSAXCheck();
	  System.err.println("+++xercesSAXCheck+++++++++" + result);
      result &= v.xercesDomCheck();
	  System.err.println("+++xercesDomCheck+++++++++" + result);
      result &= v.JAXPDOMCheck();
	  System.err.println("+++JAXPDOMCheck+++++++++" + result);
      result &= v.JAXPSAXCheck();
	  System.err.println("+++JAXPSAXCheck+++++++++" + result);
	}
    long endMem = Runtime.getRuntime().freeMemory();
    long endTime = System.currentTimeMillis();

    // Time and memory span all four checks over every pass.
    System.err.println("xercesSAXCheck Check " + result + ", Time: " + (endTime - startTime) + ", memory: " + (startMem - endMem));
    System.err.println(args[0] + " parse end.");
  }



  /** Prints usage. */
  private static void printUsage()
  {
    System.err.println("Usage: Validate < file>.xml");
    System.err.println("Do not add .xml!");

    // Exits with status 1.
    System.exit(1);

  } // printUsage()

  //
  // Error handler to report errors and warnings
  //
  private static class MyErrorHandler implements ErrorHandler
  {
    /** Error handler output. */
    private PrintStream out;

    /** Constructs an error handler that prints warnings to the given stream. */
    MyErrorHandler(PrintStream out)
    {
      this.out = out;
    }

    /** Format a SAX parse exception. */
    private String formatMessage(SAXParseException e)
    {
      String systemId = e.getSystemId();
      if (systemId == null)
      {
        systemId = "null";
      }

      // Example: "URI=file:/tmp/a.xml Line=3: message".
      return "URI=" + systemId +
                     " Line=" + e.getLineNumber() + ": " +
                     e.getMessage();
    } // formatMessage(SAXParseException):String

    // ErrorHandler methods
    public void warning(SAXParseException e) throws SAXException
    {
      // Warnings are printed only and never fail a check.
      out.println("Warning: " + formatMessage(e));
    }

    /**
     * Throwing stops the parse at the first validation error; the check methods catch it and
     * return false.
     */
    public void error(SAXParseException e) throws SAXException
    {
      String message = "Error: " + formatMessage(e);
      throw new SAXException(message);

    }

    /**
     * Fatal errors are thrown the same way, so both kinds end the parse.
     */
    public void fatalError(SAXParseException e) throws SAXException
    {
      String message = "Fatal Error: " + formatMessage(e);
      throw new SAXException(message);


    }

  } // class MyErrorHandler

}
