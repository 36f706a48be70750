/*
 * Serializes a DOM tree recursively into the writer set by setOutput, which must be called before
 * any writing. Each node type is written by its own case: text and attribute values go through
 * escape, while CDATA sections, comments and processing instructions are written verbatim. The
 * leaveOpen flag is passed on only to a document's root element. This lets a caller write the
 * opening part of a document and append more content before closing the root itself.
 */
package jet.xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML text to a writer, as they are, without adding white space.
 */
public class XMLWriter {

	private Writer out;

	public void setOutput(Writer out) {
		this.out = out;
	}

	public void writeNode(Node node) throws IOException {
		writeNode(node, false);
	}

	/**
	 * Writes the node and all below it. A document begins with the XML declaration, naming the
	 * writer's encoding when it is known. With leaveOpen, the end tag of the node (of a document:
	 * of its root element) is not written, so that more nodes can follow inside it.
	 */
	public void writeNode(Node node, boolean leaveOpen) throws IOException {
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			out.write("<?xml version=\"1.0\"");
			// Only an OutputStreamWriter reveals its encoding; getEncoding gives a historical name
			// such as UTF8, which Charset.forName(...).name() turns into the standard UTF-8.
			if (out instanceof OutputStreamWriter) {
				String enc = ((OutputStreamWriter) out).getEncoding();
				out.write(" encoding=\"" + Charset.forName(enc).name() + "\"");
			}
			out.write("?>\n");
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				writeNode(n, leaveOpen && n == ((Document) node).getDocumentElement());
			}
			break;
		case Node.ELEMENT_NODE:
			out.write("<" + node.getNodeName());
			NamedNodeMap atts = node.getAttributes();
			for (int i = 0; i < atts.getLength(); i++) {
				Attr a = (Attr) atts.item(i);
				out.write(" " + a.getName() + "=\"" + escape(a.getValue(), true) + "\"");
			}
			// With leaveOpen, an empty element still gets '>' rather than '/>', so children can be
			// written into it later.
			if (node.getFirstChild() == null && !leaveOpen) {
				out.write("/>");
				break;
			}
			out.write(">");
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				writeNode(n, false);
			}
			if (!leaveOpen) {
				out.write("</" + node.getNodeName() + ">");
			}
			break;
		case Node.TEXT_NODE:
			out.write(escape(node.getNodeValue(), false));
			break;
		case Node.CDATA_SECTION_NODE:
			out.write("<![CDATA[" + node.getNodeValue() + "]]>");
			break;
		case Node.COMMENT_NODE:
			out.write("<!--" + node.getNodeValue() + "-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			out.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
			break;
		case Node.ENTITY_REFERENCE_NODE:
			out.write("&" + node.getNodeName() + ";");
			break;
		default:
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				writeNode(n, false);
			}
		}
	}

	private static String escape(String s, boolean attribute) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			// In attributes, raw line feeds and tabs would become spaces under attribute-value
			// normalization, so they are written as references; in text they survive and stay raw.
			case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
			// A carriage return is always written as a reference, since XML parsers turn a raw one
			// into a line feed.
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
