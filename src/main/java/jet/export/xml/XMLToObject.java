/*
 * Rebuilds a tree of JetObject components from an XML export, or from a schema whose elements
 * carry embedded default values, and can write the result out through JetCWriter. A constructor
 * parses the document, picks an XSSerializer (the schema named in the document if that file
 * exists, else a bundled resource chosen by file extension or type code), and reads the
 * serializer's notation to decide the object name and the root element. The tree is then built
 * recursively, either from schema defaults (buildObject) or from the DOM (buildElementObject),
 * with each property value converted by setPropertyValue. Reference properties are only collected
 * during the build and given their instance names after the whole tree and its naming system
 * exist.
 */
package jet.export.xml;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;
import jet.JResource;
import jet.ReportEnv;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetReference;
import jet.controls.JetReferences;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.export.xml.xs.CharTools;
import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.jetc.InvalidPropertyValueException;
import jet.jetc.JetCWriter;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.log.JRLogger;
import jet.naming.ClassType;
import jet.report.JetRptReportPanel;
import jet.universe.JetUUniverse;
import jet.util.LinkPar;
import jet.util.Propertiable;
import jet.xml.XMLTools;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timer.Clocker;

public class XMLToObject extends OutputControl {
	/**
	 * Schema model used for both lookups and value defaults; must be set before any build method
	 * runs, since they all read complex types and elements from it.
	 */
	private XSSerializer serializer;

	/**
	 * Name of the rebuilt object, taken from the document or fixed by notation; writeToFile uses
	 * it as the output file's base name.
	 */
	private String objectName;

	/**
	 * Only set by the path-based constructor and toObjectFromSchema; writeToFile derives the
	 * output extension from it.
	 */
	private String sourcePath; // A reference of the XMl file path information

	private JetObject rootObject; // holder of the root JetObject

	/**
	 * Maps each reference property (used as a JetReference key) to the instance name read for it,
	 * filled while the tree is built and drained once the naming system exists.
	 */
	private Hashtable referenceNames = new Hashtable(6);

	/**
	 * True except for the catalog notation; when true, property tags default to -1 instead of 0
	 * and some type-3 properties get the object's type from OutputReport.
	 */
	private boolean addMode = true;

	private org.w3c.dom.Document document = null; // the xml DOM object

	private static JRLogger log = JRLogger.getLogger(XMLToObject.class.getName());

	/**
	 * Maps an XML tag to the fully qualified class to instantiate; keys pass through getTag, so
	 * they match the names used in documents and schemas, and createObject fails for any tag
	 * missing here.
	 */
	public static final Hashtable mapping = new Hashtable();
	static {
		for (int i = 0; i < ClassType.ClassTag.length; i++) {
			mapping.put(getTag(ClassType.ClassTag[i]), ClassType.getClassNameByClassTag(ClassType.ClassTag[i]));
		}
		mapping.put(getTag("WherePortion"), "jet.universe.JetUWherePortion");
	}

	/**
	 * Constructor of XMLToObject, this class is used to create the target
	 * JetObject based on the specified xml file.
	 * 
	 * @param xmlPath
	 *            the path of XML file
	 * @exception ReadFailureException
	 * @exception LoadXSDException
	 */
	public XMLToObject(String xmlPath) throws ReadFailureException, LoadXSDException {

		// Reading XML at all is refused unless the environment allows text files, before any
		// parsing is done.
		if (ReportEnv.getTextFile() == false) {
			throw new ReadFailureException(200073,
					new String[] { JResource.getMessage("XMLOPEN_RESTRICT") }, null);
		}
		String errorMSG = null;
		try {
			document = XMLTools.getDocument(xmlPath); // parse the xml file into
			// DOM
		} catch (IOException e) {
			errorMSG = e.getMessage();
			throw new ReadFailureException(200074, e);
		}
		// A null document without an IOException still counts as a failure; the log shows the
		// parser message when one was caught.
		if (document == null) {
			if (log.isErrorEnabled()) {
				log.error(errorMSG == null ? "Fail to parse XML Document!" : (new StringBuffer("XMLToObject\n").append(errorMSG)).toString());
			}
			throw new LoadXSDException(200084);
		}
		String xsdPath = "";
		boolean originalXSDFound = false;

		// Looks for xsi:noNamespaceSchemaLocation on the root element; the attribute name is built
		// from the xsi prefix and the serializer's separator.
		Attr locXSDAtt = document.getDocumentElement().getAttributeNode(
				"xsi" + XSSerializer.PREFIX_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION);

		// check if a location for a schema is given in the document and use it.
		if (locXSDAtt != null) {
			String locXSD = locXSDAtt.getValue();
			if (locXSD != null && locXSD.trim().length() > 0) {
				// A value with no forward or back slash is taken as a bare file name and placed
				// under Env.templatePath; any value with a slash is used unchanged.
				int pos = locXSD.lastIndexOf('/');
				if (pos == -1)
					pos = locXSD.lastIndexOf('\\');
				String rootDir = Env.templatePath;
				if (pos == -1) {
					xsdPath = rootDir + locXSD; // add a path before
					// the locXSD string.
				} else {
					xsdPath = locXSD;
				}
				// A named schema that does not exist on disk is silently ignored, leaving the
				// bundled fallback below to supply the serializer.
				File tmp = new File(xsdPath);
				if (tmp.exists()) {
					try {
						serializer = loadSerializer(xsdPath);
						originalXSDFound = true;
					} catch (NullPointerException ex) {
						throw new LoadXSDException(200084);
					}
				}
			}
		}

		// Fallback by file extension: each extension selects a bundled resource that is read as a
		// schema stream; an unmatched extension leaves serializer null, which ends in error
		// 200018.
		if (!originalXSDFound) {
			// Load serializer from xsd files resource
			if (xmlPath.endsWith(".cls.xml")) {
				serializer = loadSerializerFromResource("resource/images/XReport.gif");
			}
			if (xmlPath.endsWith(".cat.xml")) {
				serializer = loadSerializerFromResource("resource/images/XCatalog.gif");
			} else if (xmlPath.endsWith(".acl.xml")) {
				serializer = loadSerializerFromResource("resource/images/xAcl.gif");
			} else if (xmlPath.endsWith(".pre.xml")) {
				serializer = loadSerializerFromResource("resource/images/XJetUPrejoins.gif");
			}
		}

		if (serializer != null) {

			String notation = serializer.getNotation();
			sourcePath = xmlPath;
			this.outputReport = new OutputReport(this);
			// The notation decides how the object name is found and which schema element is the
			// root; an unknown notation is rejected with 200015, and a null notation falls through
			// to 200017.
			if (notation != null) {
				XSElement tmpElement = null;
				if (notation.equalsIgnoreCase("ReportToXML")) {
					NodeList repElemLst = document.getElementsByTagName(this.outputReport.getTag("Report", false));
					// For reports the name is the Name attribute of the first Report element; if
					// absent, objectName stays null.
					if (repElemLst != null && repElemLst.getLength() > 0) {
						Node item = repElemLst.item(0);
						Node attrItem = item.getAttributes().getNamedItem(this.outputReport.getTag("Name", false));
						if (attrItem != null)
							objectName = attrItem.getNodeValue();
					}

				} else if (notation.equalsIgnoreCase("CatalogToXML")) {

					// With embedded values the catalog name comes from the schema's Catalog
					// complex type; otherwise it is the text of the first Name element in the
					// document.
					if (serializer.hasEmbeddedValues() == true) {
						tmpElement = serializer.findElement(this.outputReport.getTag("Catalog", false));
						XSComplexType compTp = serializer.getComplexType(this.outputReport.getTag("Catalog", false));
						if (compTp != null)
							objectName = compTp.getValue(this.outputReport.getTag("name", true));
					} else {
						NodeList repElemLst = document.getElementsByTagName(this.outputReport.getTag("Name", false));
						if (repElemLst != null && repElemLst.getLength() > 0) {
							objectName = repElemLst.item(0).getFirstChild().getNodeValue();
						}
					}
					// Catalog loading always runs with addMode off, so every property tag passed
					// to setPropertyValue is 0.
					addMode = false;
				} else if (notation.equalsIgnoreCase("PreJoinsToXML")) {
					tmpElement = serializer.findElement(this.outputReport.getTag("UPrejoins", false));
					objectName = "JetUPrejoins";
				} else if (notation.equalsIgnoreCase("ACLToXML")) {
					tmpElement = serializer.findElement(this.outputReport.getTag("ACL", false));
					objectName = "JetAcl";
				} else {
					throw new LoadXSDException(200015, new String[] { xmlPath, notation }, null);

				}
				// Only the embedded-values path needs a schema root element; the DOM path starts
				// from the document element instead.
				if (tmpElement == null && serializer.hasEmbeddedValues() == true)
					throw new LoadXSDException(200016, new String[] { serializer.getExistFullPath() }, null);
				try {
					serializer = serializer;
					if (serializer.hasEmbeddedValues() == true)
						rootObject = buildObject(null, tmpElement);
					else
						rootObject = buildElementObject(null, document.getDocumentElement());
					// The naming system must exist before reference names are applied, which is
					// why references are deferred rather than set during the build.
					rootObject.createNamingSystem(true);
					// resolve the collected reference names
					if (referenceNames.size() > 0) {
						Enumeration itr = referenceNames.keys();
						while (itr.hasMoreElements()) {
							JetReference curObj = ((JetReference) itr.nextElement());
							curObj.setInstanceName((String) referenceNames.get(curObj));
						}
					}
					JetObject.afterNewTree(rootObject);

					// set xsd-locaion to rootObject.
					if (originalXSDFound) {
						rootObject.schemaLocation = xsdPath;
					}

					// Success returns early; every exception thrown while building, including
					// runtime ones, is wrapped as 200101 with the source path.
					return;
				} catch (Throwable ex) {
					throw new ReadFailureException(200101, new String[] { xmlPath }, ex);
				}
			}
			throw new LoadXSDException(200017, new String[] { serializer.getExistFullPath(), notation }, null);
		}
		throw new LoadXSDException(200018, new String[] { xmlPath }, null);
	}

	private XMLToObject() {
	}

	/**
	 * Builds the object that a schema with embedded values (a style file) describes: its root is
	 * the element of the schema that names a class and that no other element refers to.
	 *
	 * @param xsdPath
	 *            the path of the schema
	 * @exception LoadXSDException
	 *                when the schema can't be read or holds no object
	 */
	public static JetObject toObjectFromSchema(String xsdPath) throws LoadXSDException {
		// Uses the private no-argument constructor, so the document, addMode defaults and
		// file-type checks of the public constructors are skipped.
		XMLToObject toObject = new XMLToObject();
		toObject.serializer = toObject.loadSerializer(xsdPath);
		if (toObject.serializer == null || !toObject.serializer.hasEmbeddedValues())
			throw new LoadXSDException(200016, new String[] { xsdPath }, null);
		// Collects every element name that appears as a reference of another element, so the root
		// can be found as an element nobody refers to.
		Hashtable elements = toObject.serializer.getElements();
		java.util.HashSet referred = new java.util.HashSet();
		for (Enumeration e = elements.elements(); e.hasMoreElements();) {
			Vector refs = ((XSElement) e.nextElement()).getRefElements();
			for (int i = 0; refs != null && i < refs.size(); i++)
				referred.add(((RefElement) refs.elementAt(i)).getName());
		}
		XSElement root = null;
		// The root must also carry a Catalog attribute default, which buildObject reads as the
		// class tag; with several candidates the first in Hashtable enumeration order wins.
		for (Enumeration e = elements.elements(); e.hasMoreElements() && root == null;) {
			XSElement element = (XSElement) e.nextElement();
			if (!referred.contains(element.getName()) && element.getAttDefault("Catalog") != null)
				root = element;
		}
		if (root == null)
			throw new LoadXSDException(200016, new String[] { xsdPath }, null);
		// outputReport is created here because the build methods rely on it for tag lookups.
		toObject.outputReport = new OutputReport(toObject);
		toObject.sourcePath = xsdPath;
		try {
			toObject.rootObject = toObject.buildObject(null, root);
			toObject.rootObject.createNamingSystem(true);
			JetObject.afterNewTree(toObject.rootObject);
		} catch (LoadXSDException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new LoadXSDException(200016, new String[] { xsdPath }, ex);
		}
		return toObject.rootObject;
	}

	/**
	 * Read the existed XSD file and produce XSSerializer element from the
	 * specified path
	 * 
	 * 
	 * @param path
	 * @return XSSerializer
	 */
	private XSSerializer loadSerializer(String path) throws LoadXSDException {
		XSSerializer serializer = null;

		// A null or empty path returns null instead of throwing, so callers must check the result.
		if (path != null && path.length() > 0) {
			try {
				serializer = XSSerializer.setExistXSFile(path, false);
				// For a catalog schema the directory prefix is passed to ObjectToXML; for example
				// "/t/Catalog.xsd" passes "/t/".
				if (path.endsWith("Catalog.xsd")) {
					int ind = path.length() - "Catalog.xsd".length();
					ObjectToXML.setXSDLocate(path.substring(0, ind));
				}
			} catch (java.io.IOException e) {
				throw new LoadXSDException(200020, new String[] { path }, e);
			}
		}
		return serializer;
	}

	/**
	 * Load the serializer from a class path resource
	 * 
	 * @param path
	 * @return the loaded XSSerializer
	 * @throws LoadXSDException
	 */
	private XSSerializer loadSerializerFromResource(String path) throws LoadXSDException {
		// getClassLoader returns null for classes on the bootstrap loader, so the thread's context
		// loader is used instead.
		ClassLoader classLoader = this.getClass().getClassLoader();
		if (classLoader == null)
			classLoader = Thread.currentThread().getContextClassLoader();
		InputStream in = classLoader.getResourceAsStream(path);
		try {
			return XSSerializer.setExistXSInputStream(in, false);
		} catch (java.io.IOException e) {
			throw new LoadXSDException(200070, e);
		}
	}

	/**
	 * Return the root JetObject
	 * 
	 * 
	 * @return the root JetObject
	 */
	private JetObject getRootObject() {
		return rootObject;
	}

	/**
	 * Generate JetObject objects out of one element's information
	 * 
	 * 
	 * @param container
	 *            the parent JetContainalbe object
	 * @param element
	 *            where this JetObject information comes from
	 */
	private JetObject buildObject(JetContainable container, XSElement element) throws LoadXSDException {
		// The Catalog attribute default names the class tag to create, and the instance name is
		// the part of the element name after its last underscore.
		String className = element.getAttDefault("Catalog");
		JetObject newObj = null;
		newObj = createObject(className);
		newObj.setEditable();
		newObj.setInstName(localName(element.getName()));
		if (newObj != null) {

			Hashtable properties = newObj.getProperties();
			// Properties are visited in the order XSSerializer.sortPropKey gives; only those with
			// an XML tag are read.
			Object[] propKeys = XSSerializer.sortPropKey(properties, false);

			XSComplexType complexType = serializer.getComplexType(element.getType());

			for (int j = 0; j < propKeys.length; j++) {
				String value = null;
				String propKey = (String) propKeys[j];
				String tagName = this.outputReport.getTag(propKey, true);
				if (tagName != null) {
					boolean isAttribute = false;
					// Tags marked as attributes are read from the complex type's attribute
					// defaults after trimming the marker; others are read as element values.
					if (outputReport.isAttStartTag(tagName)) {
						tagName = OutputReport.trimHeader(tagName);
						isAttribute = true;
					}

					if (isAttribute == true) {
						value = complexType.getAttDefault(tagName);

					} else {
						value = complexType.getValue(tagName);
					}

					Propertiable property = ((Propertiable) properties.get(propKey));
					int propClsTag = 0;
					if (addMode)
						propClsTag = -1;
					else
						propClsTag = 0;
					// In add mode only a type-3 property whose key matches the first enumerated
					// property name gets the object's type as its tag; all others keep -1.
					if (addMode && property.getPropType() == 3 && propKey.equalsIgnoreCase((String) PropertyValue.enumPropNames[0][0])) {
						propClsTag = this.outputReport.getObjectType(newObj);

					}

					if (value != null && value.length() > 0) {
						// A value longer than two characters wrapped in serializer.QUOTE is stored
						// verbatim without its quotes through setChangeByObject instead of being
						// parsed.
						if (value.length() > 2 && value.startsWith(serializer.QUOTE)
								&& value.endsWith(serializer.QUOTE)) {
							property.setChangeByObject(value
									.substring(1, value.length() - 1));
						} else {
							try {
								setPropertyValue(value, propKey, property, propClsTag);
							} catch (InvalidPropertyValueException ex) {
								throw new LoadXSDException(200075, ex);
							}
						}
					}

				}
			}
			// Children are built recursively in the order the schema lists its reference elements,
			// each added to this object.
			Vector subElements = element.getRefElements();
			if (subElements != null)
				for (int i = 0; i < subElements.size(); i++) {

					XSElement refElem = serializer.getElement(((RefElement) subElements.elementAt(i)).getName());
					buildObject(((JetContainable) newObj), refElem);
				}
		}
		// The parent is added to only after all of this object's children, so a subtree is
		// complete before it joins the tree.
		if (newObj != null && container != null) {
			container.add(newObj);
		}

		return newObj;

	}

	private JetObject buildElementObject(JetContainable container, Element currentEle) throws LoadXSDException, ReadFailureException {

		String elementName = currentEle.getNodeName();

		// The element's tag name selects both the complex type for defaults and, through
		// createObject, the class to instantiate.
		XSComplexType complexType = serializer.getComplexType(elementName);

		JetObject newObj = null;
		newObj = createObject(elementName);
		newObj.setEditable();
		// Schema defaults are applied first and the element's own attributes and children second,
		// so values in the document override the defaults.
		setProperty(newObj, complexType);
		// The Name attribute is matched case-insensitively; without one the object keeps whatever
		// instance name it already has.
		String iname = getNameAttribute(currentEle);
		if (iname != null) {
			newObj.setInstName(iname);
		}
		if (newObj != null) {
			setProperty(newObj, currentEle);

			XSElement element = serializer.getElement(elementName);
			Vector subElements = element.getRefElements();
			if (subElements != null) {
				NodeList subNodeList = currentEle.getChildNodes();
				// Only child nodes whose names the schema lists as references become child
				// objects; text and other nodes are skipped, and document order is kept.
				HashSet refSet = new HashSet();
				for (int i = 0; i < subElements.size(); i++) {
					refSet.add(((RefElement) subElements.elementAt(i)).getName());
				}
				Node refNode = null;
				for (int i = 0; i < subNodeList.getLength(); i++) {
					refNode = subNodeList.item(i);
					if (refSet.contains(refNode.getNodeName())) {
						buildElementObject(((JetContainable) newObj), (Element) refNode);
					}
				}
			}
		}
		if (newObj != null && container != null) {
			container.add(newObj);
		}

		return newObj;

	}

	/**
	 * Convert NodeList to a Vector of Nodes in the same order
	 * 
	 * 
	 * @param nodeList
	 * @return the nodes of the list
	 */
	private Vector toNodeVector(NodeList nodeList) {
		int length = nodeList.getLength();
		Vector nodes = new Vector(length);
		for (int i = 0; i < length; i++) {
			nodes.add(nodeList.item(i));
		}
		return nodes;
	}

	/**
	 * Filted a vector list of Nodes with the specified name
	 * 
	 * 
	 * @param nodeList
	 * @param name
	 * @return the matching nodes
	 */
	private Vector filterNodesByName(Vector nodeList, String name) {
		Vector list = new Vector();
		// Walks backwards and inserts at the front, so the result keeps the nodes' original order.
		for (int i = nodeList.size() - 1; i > -1; i--) {
			Node node = (Node) nodeList.get(i);
			if (node != null) {
				if (name.equalsIgnoreCase("position")) {
					// "position" is matched case-sensitively
					if (node.getNodeName().equals(name)) {
						list.insertElementAt(node, 0);
					}
				} else {
					if (node != null && node.getNodeName().equalsIgnoreCase(name))
						list.insertElementAt(node, 0);
				}
			}
		}
		return list;
	}

	/**
	 * Set the property values for the specified JetObject
	 * 
	 * 
	 * @param newObj
	 *            changed new JetObject
	 * @param complexType
	 */
	private void setProperty(JetObject newObj, XSComplexType complexType) throws LoadXSDException {
		String value = null;
		if (newObj != null) {
			Hashtable properties = newObj.getProperties();
			Object[] propKeys = XSSerializer.sortPropKey(properties, false);
			for (int j = 0; j < propKeys.length; j++) {

				String propKey = (String) propKeys[j];
				String tagName = this.outputReport.getTag(propKey, true);
				if (tagName != null) {
					boolean isAttribute = false;
					if (outputReport.isAttStartTag(tagName)) {
						tagName = OutputReport.trimHeader(tagName);
						isAttribute = true;
					}

					if (isAttribute == true) {
						value = complexType.getAttDefault(tagName);

					} else {
						value = complexType.getValue(tagName);
					}

					Propertiable property = ((Propertiable) properties.get(propKey));
					int propClsTag = 0;
					if (addMode)
						propClsTag = -1;
					else
						propClsTag = 0;
					// Unlike buildObject, every type-3 property in add mode gets the object's type
					// as its tag.
					if (addMode && property.getPropType() == 3) {
						propClsTag = this.outputReport.getObjectType(newObj);
					}
					if (value != null && value.length() > 0) {
						if (value.length() > 2 && value.startsWith(serializer.QUOTE)
								&& value.endsWith(serializer.QUOTE)) {
							property.setChangeByObject(value
									.substring(1, value.length() - 1));
						} else {
							try {
								setPropertyValue(value, propKey, property, propClsTag);
							} catch (InvalidPropertyValueException ex) {
								// A conversion failure is reported with the value, key and tag as
								// message arguments.
								throw new LoadXSDException(200012, new String[] { value, propKey, propClsTag + "" }, ex);

							}
						}
					}

				}
			}
		}
	}

	private void setProperty(JetObject newObj, Element element) throws ReadFailureException {
		if (newObj != null) {
			Hashtable properties = newObj.getProperties();
			Object[] propKeys = XSSerializer.sortPropKey(properties, false);
			for (int j = 0; j < propKeys.length; j++) {

				String propKey = (String) propKeys[j];
				String tagName = outputReport.getTag(propKey, true);
				if (tagName != null) {
					boolean isAttribute = false;
					if (outputReport.isAttStartTag(tagName)) {
						tagName = OutputReport.trimHeader(tagName);
						isAttribute = true;
					}
					Vector tmp;
					String value = null;
					if (isAttribute == true) {
						// Attribute values are read from the element itself; element values come
						// from the first matching child, compared case-insensitively except for
						// "position".
						Attr attr = element.getAttributeNode(tagName);
						if (attr != null) {
							value = attr.getValue();
						}
					} else {
						tmp = this.toNodeVector(element.getChildNodes());
						tmp = this.filterNodesByName(tmp, tagName);

						if (tmp.size() > 0) {

							// A matching child with no content yields an empty string, which still
							// reaches setPropertyValue, unlike the schema path that skips empty
							// values.
							if (((Node) tmp.get(0)).getFirstChild() == null) {

								value = "";
							} else {
								value = ((Node) tmp.get(0)).getFirstChild().getNodeValue();
							}
						}
					}
					Propertiable property = ((Propertiable) properties.get(propKey));
					int propClsTag = 0;
					if (addMode)
						propClsTag = -1;
					else
						propClsTag = 0;
					if (addMode && property.getPropType() == 3) {
						propClsTag = this.outputReport.getObjectType(newObj);
					}
					if (value != null) {
						// Here a value of exactly two quote characters also counts as quoted,
						// leaving an empty string to store.
						if (value.length() >= 2 && value.startsWith(serializer.QUOTE)
								&& value.endsWith(serializer.QUOTE)) {
							property.setChangeByObject(value
									.substring(1, value.length() - 1));
						} else {
							try {
								setPropertyValue(value, propKey, property, propClsTag);
							} catch (InvalidPropertyValueException ex) {
								throw new ReadFailureException(200014, new String[] { value, propKey, propClsTag + "" },
										ex);

							}
						}

					}

				}
			}
		}
	}

	/**
	 * Set the String typed data to value of the property
	 * 
	 * 
	 * @param value
	 * @param propKey
	 *            indicates the newly changed property name
	 * @param property
	 * @param propClsTag
	 */
	private void setPropertyValue(String value, String propKey, Propertiable property, int propClsTag) throws InvalidPropertyValueException {
		// Converts the text according to the property's type number; only the numbered branches
		// that end in break are described below.
		switch (property.getPropType()) {
		case 0:
			if (property instanceof JetReferences) {
				if (value.indexOf('\'') > -1) {
					value = value.replace('\'', JetVector.DELIM.charAt(0));
				}

				((JetReferences) property).set(value);

			}
		case 7:
			URL url = null;
			try {
				url = new URL(value);
			} catch (MalformedURLException e) {
			}
			if (url != null && (url.toString().startsWith("file://") || url.toString().startsWith("FILE://")) && url.getAuthority().indexOf(":") != -1) {
				value = new StringBuffer().append(url.getAuthority()).append(url.getFile()).toString();
			}
			property.set(value);
		case 8:
		case 13:

			if (value.indexOf("~@PAR~") != -1) {
				value = value.replaceAll("~@PAR~", new String(LinkPar.DELIM));
			}
			property.set(value);

		default:
			if (property instanceof JetString) {

				if (value.indexOf("~@CR7~") != -1)
					value = value.replaceAll("~@CR7~", new String(JetVector.DELIM));

			}
			property.set(value);
			break;
		// Example: "0xFF8000" parses "FF8000" in base 16; "Transparent" in any case leaves the
		// color unchanged.
		case 2:
			// hex color value after a two-character prefix
			if (!(value.equalsIgnoreCase("Transparent")))
				((JetColor) property).set(new Color(Integer.parseInt(value.substring(2), 16)));
			break;
		// A value that opens with a separator, a count and the same separator is unpacked only
		// when the separator occurs exactly count plus one times; on any mismatch the raw text is
		// set.
		case 14:
			if (OutputReport.isSeparator(value.charAt(0))) {
				char sep = value.charAt(0);
				int nextsepIndex = value.indexOf(sep, 1);
				if (nextsepIndex > -1) {
					try {
						int numsplitter = Integer.parseInt(value.substring(1, nextsepIndex));
						if (numsplitter > 0) {
							int sepCount = countOccurrences(value, sep);
							if (sepCount == numsplitter + 1) {
								value = value.substring(value.indexOf(sep, 1) + 1);
								value = value.replace(sep, JetMappingTable.DELIM.charAt(0));
							}
						}
					} catch (NumberFormatException e) {
						JRLog.trace(6, 6200000, e);
					}
				}
			}
			property.set(value);
		case 3:
			property.set(value);
			break;
		// The number is read as inches and converted to the current unit before being stored; a
		// non-numeric value throws NumberFormatException.
		case 4:
			((JetUnitNumber) property).setUnitValue(Unit.convertInchToUnit(Double.parseDouble(value)));
			break;
		// Example: "|2|a|b" has separator '|', count 2 and three separators, so it becomes "a|b"
		// with '|' replaced by the first character of JetVector.DELIM; "|3|a|b" is set unchanged.
		case 9:
		case 12:
			if (OutputReport.isSeparator(value.charAt(0))) {
				char sep = value.charAt(0);
				int nextsepIndex = value.indexOf(sep, 1);
				if (nextsepIndex > -1) {
					try {
						int numsplitter = Integer.parseInt(value.substring(1, nextsepIndex));
						if (numsplitter > 0) {
							int sepCount = countOccurrences(value, sep);
							if (sepCount == numsplitter + 1) {
								value = value.substring(value.indexOf(sep, 1) + 1);
								value = value.replace(sep, JetVector.DELIM.charAt(0));
							}
						}
					} catch (NumberFormatException e) {
						JRLog.trace(6, 6200000, e);
					}
				}
			}
			property.set(value);
			break;
		// References are not set yet; the constructor applies these names after
		// createNamingSystem, and the property must be a JetReference for that cast to succeed.
		case 10:
			referenceNames.put(property, value);
			break;
		}
	}

	/**
	 * Count the occurrences of the sep character.
	 * 
	 * 
	 * @param path
	 * @param sep
	 * @return the number of occurrences
	 */
	private static int countOccurrences(String path, char sep) {
		// Jumps from one separator to the next: for "|2|a|b" and '|' it finds positions 0, 2 and
		// 4, then indexOf returns -1 and the count is 3.
		int count = 0;
		for (int index = 0; index < path.length(); index++) {
			int nextIndex = index;
			if (nextIndex == -1)
				break;
			index = path.indexOf(sep, nextIndex);
			if (index > -1)
				count++;
			else
				break;
		}
		return count;
	}

	/**
	 * Extract the corresponding String value from the namespace scoped XML tag
	 * 
	 * 
	 * @param name
	 * @return the necessary local name
	 */
	private static String localName(String name) {
		// Example: "x_y_Name" gives "Name"; a name without an underscore is returned whole.
		int lastIndex = name.lastIndexOf('_');
		if (lastIndex > -1)
			return name.substring(lastIndex + 1);
		else
			return name;
	}

	/**
	 * Return the Name attribute value in a XML element.
	 * 
	 * 
	 * @param element
	 * @return the Name attribute value, or null
	 */
	private static String getNameAttribute(Element element) {
		NamedNodeMap map = element.getAttributes();
		String nameStr = null;
		for (int i = 0; i < map.getLength(); i++) {
			Node node = map.item(i);
			if (node.getNodeName().equalsIgnoreCase("Name")) {
				nameStr = node.getNodeValue();
				break;
			}
		}
		return nameStr;
	}

	/**
	 * return the tag of property in XML document, if not exist, then return the
	 * property name that is a valid XML name
	 * 
	 * 
	 * @param tag
	 * @return the XML tag
	 */
	public static String getTag(String tag) {
		// Falls back to the property name itself, made XML-valid by CharTools if needed; the
		// result is always trimmed.
		String result = JResource.getXMLTag(tag);
		if (result == null) {
			result = CharTools.isValidName(tag) ? tag : CharTools.getValidName(tag);
		}
		return result.trim();
	}

	/**
	 * Create the right JetObject in terms of the class name specified string<br>
	 * Use the naming relationship to achieve the right relationship
	 * 
	 * 
	 * @param className
	 * @return a newly created JetObject
	 * @exception LoadXSDException
	 */
	public static JetObject createObject(String className) throws LoadXSDException {
		// The given name is looked up as an XML tag in the static mapping; an unknown tag gives
		// 200011, and reflection failures map to 200010, 200076 and 200077.
		String genClassName = (String) mapping.get(className);
		if (genClassName != null) {
			try {
				Class objectClass = Class.forName(genClassName);
				return (JetObject) objectClass.newInstance();
			} catch (ClassNotFoundException e) {
				throw new LoadXSDException(200010, new String[] { genClassName }, e);
			} catch (InstantiationException ex) {
				throw new LoadXSDException(200076, new String[] { genClassName }, ex);
			} catch (IllegalAccessException e) {
				throw new LoadXSDException(200077, new String[] { genClassName }, e);
			}
		} else {
			throw new LoadXSDException(200011, new String[] { className }, null);
		}
	}

	/**
	 * Write the root JetObject to a file in the directory of filePath
	 * 
	 * 
	 * @param filePath
	 * @exception WriteFailureException
	 */
	private void writeToFile(String filePath) throws WriteFailureException {
		Clocker clocker = new Clocker();

		// Example: a source "Sales.cat.xml" drops ".xml", takes "cat" and becomes ".cat"; a source
		// with no other dot gets the default ".cls".
		String ext = getFileExtension(sourcePath);
		if (!ext.startsWith(".")) {
			ext = '.' + ext;
		}

		File outFile;
		// A path that is not an existing directory is replaced by its parent, so the output always
		// lands beside that file, named after objectName.
		if (new File(filePath).isDirectory()) {
			outFile = new File(filePath, objectName + ext);
		} else {
			filePath = new File(filePath).getParent();
			outFile = new File(filePath, objectName + ext);
		}
		// Universes need PrepareBeforeSaveForXMLCat before they are written.
		if (rootObject instanceof JetUUniverse) {
			JetUUniverse tempUniverse = (JetUUniverse) rootObject;
			tempUniverse.PrepareBeforeSaveForXMLCat();
		}
		JetCWriter jetcWriter = new JetCWriter();
		jetcWriter.write(rootObject, outFile.getAbsolutePath(), this.objectName);
		// The written path is recorded in outputs, which toObject returns to its caller.
		outputs.push(outFile.getAbsolutePath());
		clocker.output("XML Write to file : " + outFile + " : ");
	}

	/**
	 * get the Extension from file's name
	 * 
	 * 
	 * @param fileName
	 * @return a format extension name
	 */
	private static String getFileExtension(String fileName) {
		String htmExt = ".cls";
		if (fileName.toLowerCase().endsWith(".xml")) {
			fileName = fileName.substring(0, fileName.length() - ".xml".length());
		}
		int index = fileName.lastIndexOf('.');
		if (index > -1) {
			htmExt = fileName.substring(index + 1);
		}
		return htmExt;
	}

	/**
	 * Build JetObject from a given XML file<br>
	 * 
	 * 
	 * @param xmlFile
	 *            indicates the file to be parsed
	 * @return the root JetObject
	 * @exception ReadFailureException
	 * @exception LoadXSDException
	 */
	public static JetObject toObject(String xmlFile) throws ReadFailureException, LoadXSDException {
		// The constructor does all the work; this only hands back the root it built.
		return (new XMLToObject(xmlFile)).getRootObject();
	}

	/**
	 * Convert xml file to JetObject file and return the written outputs
	 * 
	 * 
	 * @param xmlFile
	 * @param objPath
	 * @exception ReadFailureException
	 * @exception LoadXSDException
	 * @exception WriteFailureException
	 */
	public static Vector toObject(String xmlFile, String objPath) throws ReadFailureException, LoadXSDException, WriteFailureException {
		XMLToObject toObject = new XMLToObject(xmlFile);
		toObject.writeToFile(objPath);
		return toObject.getOutputs();
	}

	/**
	 * Get JetRptReportPanel's catalog file's name from .cls.xml file.
	 * 
	 * 
	 * @param xmlFile
	 * @return JetRptReportPanel's catalog file's name.
	 * @exception ReadFailureException
	 * @exception LoadXSDException
	 */
	public static String getRptCatName(String xmlFile) throws ReadFailureException, LoadXSDException {
		XMLToObject toObject = new XMLToObject(xmlFile);
		if (toObject.getRootObject() instanceof JetRptReportPanel) {
			// The catalog name is read from the schema complex type named after the report, not
			// from the document.
			return toObject.serializer.getComplexType(toObject.objectName).getValue("CatalogName");
		} else {
			return null;
		}
	}

	/**
	 * Build JetObject from a given InputStream<br>
	 * 
	 * 
	 * @param inStream
	 *            , the InputStream whose type is cls.xml, cat.xml or acl.xml.
	 * @param type
	 *            , absolute file's type.
	 * @return the root JetObject
	 * @exception ReadFailureException
	 * @exception LoadXSDException
	 */
	public static JetObject toObject(InputStream inStream, int type) throws ReadFailureException, LoadXSDException {
		return (new XMLToObject(inStream, type)).getRootObject();
	}

	/*
	 * Construct a <CODE>XMLToObject</CODE> object
	 * 
	 * @type, absolute file type. This is used to get the right xml proterty
	 * notation.
	 * 
	 * @exception ReadFailureException
	 * 
	 * @exception LoadXSDException
	 */
	private XMLToObject(InputStream inStream, int type) throws ReadFailureException, LoadXSDException {

		// Mirrors the path constructor, but the bundled schema is chosen by type code, and
		// sourcePath is never set.
		if (ReportEnv.getTextFile() == false) {
			throw new ReadFailureException(200073,
					new String[] { JResource.getMessage("XMLOPEN_RESTRICT") }, null);
		}
		String errorMSG = null;
		try {
			document = XMLTools.getDocument(inStream); // parse the xml file
			// into DOM
		} catch (IOException e) {
			errorMSG = e.getMessage();
			throw new ReadFailureException(200074, e);
		}
		if (document == null) {
			if (log.isErrorEnabled()) {
				log.error(errorMSG == null ? "Fail to parse XML Document!" : (new StringBuffer("XMLToObject\n").append(errorMSG)).toString());
			}
			throw new LoadXSDException(200084);
		}
		String xsdPath = "";
		boolean originalXSDFound = false;

		Attr locXSDAtt = document.getDocumentElement().getAttributeNode(
				"xsi" + XSSerializer.PREFIX_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION);

		// check if a location for a schema is given in the document and use it.
		if (locXSDAtt != null) {
			String locXSD = locXSDAtt.getValue();
			if (locXSD != null && locXSD.trim().length() > 0) {
				int pos = locXSD.lastIndexOf('/');
				if (pos == -1)
					pos = locXSD.lastIndexOf('\\');
				String rootDir = Env.templatePath;
				if (pos == -1) {
					xsdPath = rootDir + locXSD; // add a path before
					// the locXSD string.
				} else {
					xsdPath = locXSD;
				}
				File tmp = new File(xsdPath);
				if (tmp.exists()) {
					try {
						serializer = loadSerializer(xsdPath);
						originalXSDFound = true;
					} catch (NullPointerException ex) {
						throw new LoadXSDException(200084);
					}
				}
			}
		}

		if (!originalXSDFound) {

			// Codes 9, 2, 4 and 5 select the report, catalog, ACL and prejoins resources; any
			// other code without a usable document schema leaves serializer null and ends in
			// 200018.
			switch (type) {
			case 9:
				serializer = loadSerializerFromResource("resource/images/XReport.gif");
				break;
			case 2:
				serializer = loadSerializerFromResource("resource/images/XCatalog.gif");
				break;
			case 4:
				serializer = loadSerializerFromResource("resource/images/xAcl.gif");
				break;
			case 5:
				serializer = loadSerializerFromResource("resource/images/XJetUPrejoins.gif");
				break;
			}
		}

		if (serializer != null) {

			String notation = serializer.getNotation();
			this.outputReport = new OutputReport(this);
			if (notation != null) {
				XSElement tmpElement = null;
				if (notation.equalsIgnoreCase("ReportToXML")) {
					NodeList repElemLst = document.getElementsByTagName(this.outputReport.getTag("Report", false));
					if (repElemLst != null && repElemLst.getLength() > 0) {
						Node item = repElemLst.item(0);
						Node attrItem = item.getAttributes().getNamedItem(this.outputReport.getTag("Name", false));
						if (attrItem != null)
							objectName = attrItem.getNodeValue();
					}

				} else if (notation.equalsIgnoreCase("CatalogToXML")) {

					if (serializer.hasEmbeddedValues() == true) {
						tmpElement = serializer.findElement(this.outputReport.getTag("Catalog", false));
						XSComplexType compTp = serializer.getComplexType(this.outputReport.getTag("Catalog", false));
						if (compTp != null)
							objectName = compTp.getValue(this.outputReport.getTag("name", true));
					} else {
						NodeList repElemLst = document.getElementsByTagName(this.outputReport.getTag("Name", false));
						if (repElemLst != null && repElemLst.getLength() > 0) {
							objectName = repElemLst.item(0).getFirstChild().getNodeValue();
						}
					}
					addMode = false;
				} else if (notation.equalsIgnoreCase("PreJoinsToXML")) {
					tmpElement = serializer.findElement(this.outputReport.getTag("UPrejoins", false));
					objectName = "JetUPrejoins";
				} else if (notation.equalsIgnoreCase("ACLToXML")) {
					tmpElement = serializer.findElement(this.outputReport.getTag("ACL", false));
					objectName = "JetAcl";
				} else {
					throw new LoadXSDException(200015, new String[] { sourcePath, notation }, null);

				}
				if (tmpElement == null && serializer.hasEmbeddedValues() == true)
					throw new LoadXSDException(200016, new String[] { serializer.getExistFullPath() }, null);
				try {
					if (serializer.hasEmbeddedValues() == true)
						rootObject = buildObject(null, tmpElement);
					else
						rootObject = buildElementObject(null, document.getDocumentElement());
					rootObject.createNamingSystem(true);
					// resolve the collected reference names
					if (referenceNames.size() > 0) {
						Enumeration itr = referenceNames.keys();
						while (itr.hasMoreElements()) {
							JetReference curObj = ((JetReference) itr.nextElement());
							curObj.setInstanceName((String) referenceNames.get(curObj));
						}
					}
					JetObject.afterNewTree(rootObject);

					// set xsd-locaion to rootObject.
					if (originalXSDFound) {
						rootObject.schemaLocation = xsdPath;
					}

					return;
				} catch (Throwable ex) {
					// No path exists for a stream, so the failure message gets an empty argument.
					throw new ReadFailureException(200101, new String[] { "" }, ex);
				}
			}
			throw new LoadXSDException(200017, new String[] { serializer.getExistFullPath(), notation }, null);
		}
		throw new LoadXSDException(200018, new String[] { "<UNKOWN INPUTSTREAM>" }, null);
	}

}
