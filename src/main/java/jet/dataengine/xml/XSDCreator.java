/*
 * Builds the metadata model from an XML Schema file. The schema is loaded into an XSSerializer on
 * first use and then cached. setRootName checks a name against the schema's global elements.
 * process() then creates one global node for the root and one for each other global element, and
 * fills each through build(). build() and addExternalElement() walk referenced, inline and named
 * types, adding local elements, ref elements and non-prohibited attributes. Along the way they
 * skip children whose maxOccurs is 0 and flag name clashes. Nodes whose type needs a pattern have
 * their XPath collected, and process() hands that list to the container at the end.
 */
package jet.dataengine.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.InterNode;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.api.datasource.xml.XSDTypes;
import jet.dataengine.util.DSLog;
import jet.export.xml.XSSerializer;
import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.export.xml.xs.XSSimpleElement;
import jet.export.xml.xs.XSSimpleType;
import jet.naming.EnumerationConstant;
import jet.universe.xml.XMLAttribute;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;
import jet.universe.xml.XMLLocalAttribute;
import jet.universe.xml.XMLLocalElement;
import jet.universe.xml.XMLRefElement;

public class XSDCreator extends ModelCreatorImpl
{
	private MetadataContainerImpl container;

	private String schemaUri;
	/**
	 * Must be set, either by the constructor or by setRootName, before process() runs.
	 */
	private String rootElementName;

	private XSSerializer serializer = null;

	private static DSLog log = DSLog.getDSLog(XSDCreator.class.getName());

	/**
	 * Base value for the occurrence checks. A maxOccurs equal to it means a single child, one less
	 * means the child is dropped, and anything larger means multiple.
	 */
	static int singleOccurrence = 1;

	/**
	 * XPath expressions of elements and attributes whose resolved type XSDTypes.isNeedPattern
	 * reports. It is filled during building and passed to the container by process().
	 */
	private ArrayList patternPaths = new ArrayList();

	public XSDCreator(XMLModelSource xmlModelSource)
	{
		SchemaURIInfo uriInfo = xmlModelSource.getURIInfo();

		container = new MetadataContainerImpl();
		container.setModelSource(xmlModelSource);

		if (uriInfo != null)
		{
			schemaUri = uriInfo.getURI();
		}

	}

	public XSDCreator(String uri, String rootName)
	{
		container = new MetadataContainerImpl();
		schemaUri = uri;
		rootElementName = rootName;
	}

	public static void main(String[] args)
	{
		String uri = "H:/classV8/DataService/env/db/po.xsd";
		String root = "purchaseOrder";

		new XSDCreator(uri, root);
	}

	/**
	 * Loads the schema as a side effect. A blank name fails with 4107, and a name that is not a
	 * global element fails with 4106; either way the container's root is left unset.
	 */
	public void setRootName(String name) throws DSException
	{
		rootElementName = name;
		if (rootElementName != null && rootElementName.trim().length() > 0)
		{
			serializer = loadSchema();
			XSElement rootSchema = serializer.getElement(rootElementName);

			if (rootSchema != null)
			{
				container.rootName.set(rootElementName);
			}
			else
			{
				throw new DSException(4106, new Object[] { rootElementName });
			}

		}
		else
		{
			throw new DSException(4107, new Object[] { rootElementName });
		}

	}

	/**
	 * Cached after the first non-null load, so later calls reuse the same serializer. A blank URI
	 * fails with 4101.
	 */
	private XSSerializer loadSchema() throws DSException
	{
		if (serializer == null)
		{
			if (schemaUri != null && schemaUri.trim().length() > 0)
			{

				try
				{
					serializer = XSSerializer.setExistXSFile(schemaUri, false, false);
					if (serializer == null)
					{
						throw new DSException(4105, new Object[] { schemaUri });
					}

				}
				catch (Exception e)
				{
					throw new DSException(4094, e);
				}

			}
			else
			{
				throw new DSException(4101, new Object[] { schemaUri });
			}
		}

		return serializer;
	}

	public String[] getNameList() throws DSException
	{
		String[] nameList = null;
		Hashtable table = null;
		Enumeration en = null;

		serializer = loadSchema();

		// One entry per global element, in whatever order the Hashtable enumerates its keys.
		table = serializer.getElements();
		en = table.keys();

		nameList = new String[table.size()];
		for (int i = 0; i < nameList.length; i++)
		{
			nameList[i] = (String) en.nextElement();
		}

		return nameList;
	}

	public MetadataContainer getMetadataContainer()
	{
		return container;
	}

	/**
	 * create metadataContainer
	 * 
	 * @throws DSException
	 */
	public void process() throws DSException
	{
		if (rootElementName != null && rootElementName.trim().length() > 0)
		{
			serializer = loadSchema();
			XMLGlobalElement gEle = null;

			XSElement rootSchema = serializer.getElement(rootElementName);
			// Cloned so that removing the root below leaves the serializer's own element table
			// unchanged.
			Hashtable elementTable = (Hashtable) serializer.getElements().clone();
			// remove root
			elementTable.remove(rootElementName);

			// Pairs each new model node with its schema element, so that all of them, root
			// included, are filled in a single pass below. Build order follows the HashMap's
			// iteration order.
			Map globalElements = new HashMap();

			if (rootSchema != null)
			{
				gEle = new XMLGlobalElement(rootElementName, EnumerationConstant.DATATYPE_STR_NAMES[17], "", "Default", false, false,
						InterNode.delims[0], false);

				container.add(gEle);
				globalElements.put(gEle, rootSchema);

				Enumeration en = elementTable.elements();
				while (en.hasMoreElements())
				{
					XSElement ele = (XSElement) en.nextElement();
					XMLGlobalElement otherEle = new XMLGlobalElement(ele.getName());
					container.add(otherEle);
					globalElements.put(otherEle, ele);
				}

			}
			else
			{
				throw new DSException(4093, new Object[] { rootElementName });
			}

			XMLElement key = null;
			XSElement value = null;

			Set keys = globalElements.keySet();
			Iterator it = keys.iterator();

			while (it.hasNext())
			{
				key = (XMLElement) it.next();
				value = (XSElement) globalElements.get(key);

				// Passing false makes an external type fill the global node itself instead of
				// adding a child under it.
				build(key, value, false);
				key.setDefault(value.getDefault());
				key.setFixed(value.getFixed());
			}

			gEle.setDefault(rootSchema.getDefault());
			gEle.setFixed(rootSchema.getFixed());

			// Runs only after every global element has been built, so the pattern paths from all
			// of them are included.
			container.setPatternPaths((String[]) patternPaths.toArray(new String[0]), true);

		}
		else
		{
			throw new DSException(4107, new Object[] { rootElementName });
		}

	}

	// ---------------------------------------------------------
	// private methods

	private void build(XMLElement eltNode, XSElement schemaNode, boolean simpleElementListOnly)
	{
		// Children come first from an external named type, then from ref elements, then from
		// inline simple elements, then from attributes. The node's own type is set last.
		if (schemaNode.isExternalType())
		{
			addExternalElement(eltNode, schemaNode, simpleElementListOnly);
		}

		if (schemaNode.getRefElements().size() > 0)
		{
			addRefElements(eltNode, schemaNode.getRefElements().elements());
		}

		if (schemaNode.simpleElements.size() > 0)
		{
			addSimpleElements(eltNode, schemaNode.simpleElements.elements());
		}

		// set attributes;
		Enumeration attrElements = schemaNode.getAttElements().elements();
		while (attrElements.hasMoreElements())
		{
			XSAttribute schemaAttribute = (XSAttribute) attrElements.nextElement();

			if (!schemaAttribute.isProhibit())
			{
				String attrName = schemaAttribute.getName();
				XMLLocalAttribute eltAttribute = new XMLLocalAttribute(attrName);

				eltNode.add(eltAttribute);
				setAttributeDetails(eltAttribute, schemaAttribute);
			}
		}

		String type = null;

		// For an external type, the schema type name is not used here. resolveXsdType then gives
		// "string" if the node reports itself simple, and null otherwise.
		if (schemaNode.isExternalType())
		{
			type = null;
		}
		else
		{
			type = schemaNode.getType();
		}

		type = resolveXsdType(type, eltNode.isSimple());
		setElementDetails(type, eltNode, schemaNode);
	}

	/**
	 * Add simple elements to the target element node
	 * 
	 * @param targetNode
	 * @param simpleElements
	 */
	private void addSimpleElements(XMLElement targetNode, Enumeration simpleElements)
	{
		while (simpleElements.hasMoreElements())
		{
			XSSimpleElement schemaSubNode = (XSSimpleElement) simpleElements.nextElement();
			String maxOcc = schemaSubNode.getMaxOccurs();

			// A maxOccurs of "0" means the element can never appear, so no node is created for it.
			if (isZeroOccurs(maxOcc))
			{
				continue;
			}
			else if (schemaSubNode.isExternalType())
			{
				addExternalElement(targetNode, schemaSubNode, true);
			}
			else
			{
				XMLLocalElement tmpXMLElementNode = new XMLLocalElement(schemaSubNode.getName());

				String simpleElementDatatype = schemaSubNode.getType();
				String type = resolveXsdType(simpleElementDatatype, tmpXMLElementNode.isSimple());
				tmpXMLElementNode.setMulti(isMultiple(maxOcc));

				// check for name conflict here,
				markConflicts(targetNode, tmpXMLElementNode);
				// The node is added only after markConflicts runs, so the parent lookup there sees
				// earlier siblings and not this node.
				targetNode.add(tmpXMLElementNode);
				setElementDetails(type, tmpXMLElementNode, schemaSubNode);
			}
		}
	}

	private void addRefElements(XMLElement eltNode, Enumeration en)
	{
		// Each ref becomes an XMLRefElement that carries only the referenced name and its
		// multiplicity. Refs with maxOccurs 0 are skipped, and no conflict check is made.
		while (en.hasMoreElements())
		{
			RefElement schemaRefNode = (RefElement) en.nextElement();
			String maxOccurs = schemaRefNode.getMaxOccurs();

			if (isZeroOccurs(maxOccurs))
			{
				continue;
			}

			String refElementName = schemaRefNode.getName();
			XMLRefElement refNode = new XMLRefElement(refElementName);
			refNode.setMulti(isMultiple(maxOccurs));

			eltNode.add(refNode);
		}
	}

	/**
	 * Fills content from a named type. As a sub-element, it adds a new local child and fills that
	 * child, adding nothing when maxOccurs is 0; otherwise it fills eltNode itself. A complex type
	 * contributes refs, the simple elements of its extension base, its own simple elements and its
	 * attributes. A simple type is looked up as a list type, then an enum type, then a plain
	 * simple type.
	 */
	private void addExternalElement(XMLElement eltNode, XSSimpleElement schemaElement, boolean isSubElement)
	{
		XMLElement parent = null;
		XMLLocalElement tmpXMLElementNode = new XMLLocalElement(schemaElement.getName());

		if (isSubElement)
		{
			String maxOcc = schemaElement.getMaxOccurs();

			if (isZeroOccurs(maxOcc))
			{
				return;
			}

			tmpXMLElementNode.setMulti(isMultiple(maxOcc));

			String name = schemaElement.getName();
			markConflicts(eltNode, tmpXMLElementNode);
			eltNode.add(tmpXMLElementNode);
			parent = tmpXMLElementNode;
		}
		else
		{
			parent = eltNode;
		}

		XSComplexType schemaComplexType = serializer.getComplexType(schemaElement.getType());
		if (schemaComplexType != null)
		{
			if (schemaComplexType.getRefElements().size() > 0)
			{
				addRefElements(parent, schemaComplexType.getRefElements().elements());
			}

			if (schemaComplexType.isExternalType() && schemaComplexType.isExtension())
			{
				// Only one level of base type is merged. The base's own simple elements are added,
				// but not its refs, attributes or further bases.
				XSComplexType baseComplexType = serializer.getComplexType(schemaComplexType.getType());

				if (baseComplexType != null && baseComplexType.simpleElements.size() > 0)
				{
					addSimpleElements(parent, baseComplexType.simpleElements.elements());
				}
			}

			if (schemaComplexType.simpleElements.size() > 0)
			{
				addSimpleElements(parent, schemaComplexType.simpleElements.elements());
			}

			Enumeration attrElements = schemaComplexType.getAttElements().elements();
			while (attrElements.hasMoreElements())
			{
				XSAttribute schemaAttribute = (XSAttribute) attrElements.nextElement();

				if (!schemaAttribute.isProhibit())
				{
					String attrName = schemaAttribute.getName();
					XMLLocalAttribute eltAttribute = new XMLLocalAttribute(attrName);

					parent.add(eltAttribute);
					setAttributeDetails(eltAttribute, schemaAttribute);
				}
			}

		}
		else
		{
			String dataType = schemaElement.getType();
			String type = null;

			XSSimpleElement listType = serializer.getListType(dataType);
			XSSimpleElement schemaSimpleElement = listType;
			// An enum type is looked up only when no list type exists, and a plain simple type
			// only when neither exists.
			if (schemaSimpleElement == null)
			{
				schemaSimpleElement = serializer.getEnumType(dataType);
			}

			if (schemaSimpleElement != null)
			{
				type = schemaSimpleElement.getType();
				// only a list type makes an array
				parent.setArray(listType != null);
			}
			else
			{
				XSSimpleType simpleType = serializer.getSimpleType(dataType);
				if (simpleType != null)
				{
					type = simpleType.getType();
				}

			}

			// The list flag is recorded on the schema element because setElementDetails sets the
			// node's array flag from it, replacing the setArray value above. For example, an enum
			// type leaves the array flag false.
			schemaElement.setListType(listType != null);
			type = resolveXsdType(type, parent.isSimple());
			setElementDetails(type, parent, schemaElement);
		}

	}

	/**
	 * A same-named sibling marks both that sibling and the new node. A same-named node already in
	 * the container marks only the existing node.
	 */
	private void markConflicts(XMLElement parent, XMLElement current)
	{
		XMLElement conflict = null;
		String currentName = current.getName();
		
		conflict = parent.getSubEltByName(currentName);
		if (conflict != null)
		{
			conflict.setConflict(true);
			current.setConflict(true);
		}
		
		conflict = container.getEltNodeByName(currentName);
		if(conflict != null)
		{
			conflict.setConflict(true);
		}
	}

	private boolean isZeroOccurs(String maxOcc)
	{
		boolean zeroOccurs = false;

		if (maxOcc != null)
		{
			if (maxOcc.equalsIgnoreCase("unbounded"))
			{
				zeroOccurs = false;
			}
			else
			{
				try
				{
					// With singleOccurrence at 1, only "0" counts as zero. "unbounded", null and
					// unparsable text (logged as 4097) all give false.
					zeroOccurs = Integer.parseInt(maxOcc) == (singleOccurrence - 1);
				}
				catch (NumberFormatException e)
				{
					log.error(4097, e);
				}
			}
		}
		return zeroOccurs;
	}

	private boolean isMultiple(String maxOcc)
	{
		boolean multiple = false;

		if (maxOcc != null)
		{
			if (maxOcc.equalsIgnoreCase("unbounded"))
			{
				multiple = true;
			}
			else
			{
				try
				{
					// "unbounded" and "3" give true, while "1" and "0" give false. Text that is
					// not a number is logged as 4096 and treated as single.
					int tmp = Integer.parseInt(maxOcc);
					if (tmp == singleOccurrence)
					{
						multiple = false;
					}
					else if (tmp > singleOccurrence)
					{
						multiple = true;
					}
				}
				catch (NumberFormatException e)
				{
					log.error(4096, e);
				}
			}
		}

		return multiple;

	}

	/**
	 * The array flag comes from the schema element's list flag, and the default and fixed values
	 * are copied from it. The node's XPath is recorded when the resolved type needs a pattern.
	 */
	private void setElementDetails(String type, XMLElement targetNode, XSSimpleElement schemaSimpleElement)
	{
		targetNode.setArray(schemaSimpleElement.isListType());
		targetNode.setType(type);
		
		if(XSDTypes.isNeedPattern(type))
		{
			patternPaths.add(targetNode.getXPathExpression());
		}

		targetNode.setDefault(schemaSimpleElement.getDefault());
		targetNode.setFixed(schemaSimpleElement.getFixed());

	}

	private void setAttributeDetails(XMLAttribute targetNode, XSAttribute schemaAttribute)
	{
		String dataType = schemaAttribute.getType();
		// Attribute types fall back to "string" whenever they are missing, unlike elements, whose
		// fallback depends on isSimple.
		String type = resolveTypeOrString(dataType);
		targetNode.setType(type);
		targetNode.setArray(schemaAttribute.isListType());
		
		if(XSDTypes.isNeedPattern(type))
		{
			patternPaths.add(targetNode.getXPathExpression());
		}

		targetNode.setDefault(schemaAttribute.getDefault());
		targetNode.setFixed(schemaAttribute.getFixed());

	}

}
