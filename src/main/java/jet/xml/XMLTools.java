/*
 * Turns an XML file or stream into a DOM document, using a fresh namespace-aware builder on each
 * call. Malformed XML is logged and gives null, while read errors and builder configuration
 * failures surface as IOException.
 */
package jet.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses XML files into DOM documents.
 */
public class XMLTools {

	private static final Logger LOG = Logger.getLogger(XMLTools.class);

	/**
	 * The document of the XML file at path, or null when it is not well-formed XML.
	 */
	public static Document getDocument(String path) throws IOException {
		try {
			// The path is resolved as a File, so a relative path is taken from the working
			// directory.
			return builder().parse(new File(path));
		} catch (SAXException e) {
			LOG.error(path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The document that the stream holds, or null when it is not well-formed XML.
	 */
	public static Document getDocument(InputStream in) throws IOException {
		try {
			return builder().parse(in);
		} catch (SAXException e) {
			LOG.error(e.getMessage());
			return null;
		}
	}

	private static DocumentBuilder builder() throws IOException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try {
			return f.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Wrapped so that callers handle only one checked exception type.
			throw new IOException(e.toString());
		}
	}
}
