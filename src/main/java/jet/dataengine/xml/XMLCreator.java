/*
 * Builds a metadata model from a sample XML document instead of a schema. The root element node is
 * fetched once from the URI and cached. process() adds that root as the only global element, and
 * build() walks its children recursively. setRootName accepts only that same root name. Every
 * attribute and leaf element gets the type "string", because no type information is read.
 */
package jet.dataengine.xml;

import java.util.Enumeration;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;
import jet.universe.xml.XMLLocalAttribute;
import jet.universe.xml.XMLLocalElement;
import jet.xml.model.ElementNode;

public class XMLCreator extends ModelCreatorImpl
{
	private MetadataContainerImpl container;

	private String schemaUri;

	ElementNode rootNode;

	public XMLCreator(XMLModelSource xmlModelSource)
	{
		container = new MetadataContainerImpl();

		SchemaURIInfo uriInfo = xmlModelSource.getURIInfo();
		container.setModelSource(xmlModelSource);

		if (uriInfo != null)
		{
			schemaUri = uriInfo.getURI();
		}
	}

	public XMLCreator(String uri)
	{
		container = new MetadataContainerImpl();
		schemaUri = uri;
	}

	/**
	 * Fetches the root on first use and caches it. A blank URI fails with 4102 and a fetch that
	 * returns null fails with 4104, so each public method here can throw before any model exists.
	 */
	private ElementNode getRoot() throws DSException
	{
		if (rootNode == null)
		{
			if (schemaUri != null && schemaUri.trim().length() > 0)
			{
				rootNode = FetchXMLSchema.fetchRoot(schemaUri);
				if (rootNode == null)
				{
					throw new DSException(4104, new Object[] { schemaUri });
				}
			}
			else
			{
				throw new DSException(4102, new Object[] { schemaUri });
			}
		}

		return rootNode;
	}

	public String[] getNameList() throws DSException
	{
		String[] nameList = new String[1];

		rootNode = getRoot();
		nameList[0] = rootNode.getName();

		return nameList;
	}

	public void setRootName(String name) throws DSException
	{
		rootNode = getRoot();

		// The match ignores case, but the caller's spelling is what gets stored. For example,
		// "ORDER" is accepted for a root named "order" and stored as "ORDER".
		if (name != null && name.trim().length() > 0 && name.equalsIgnoreCase(rootNode.getName()))
		{
			container.rootName.set(name);
		}
		else
		{
			throw new DSException(4103, new Object[] { name });
		}
	}

	public void process() throws DSException
	{
		XMLGlobalElement gEle = null;

		rootNode = getRoot();

		gEle = new XMLGlobalElement(rootNode.getName());
		container.add(gEle);

		build(rootNode, gEle);
	}

	// ---------------------------------------------------------
	// private methods

	private void build(ElementNode elementNode, XMLElement eltNode)
	{
		XMLLocalAttribute attr = null;

		// set attributes;
		for (Enumeration attrNames = elementNode.getAttNames(); attrNames.hasMoreElements();)
		{
			String attrName = (String) attrNames.nextElement();
			attr = new XMLLocalAttribute(attrName);

			// With a null value and fallback set to true, this always yields "string".
			String type = resolveXsdType(null, true);
			attr.setType(type);

			attr.setPattern(nullToEmpty(null));
			eltNode.add(attr);
		}

		Vector vec = elementNode.getChildren();
		for (int i = 0; i < vec.size(); i++)
		{
			ElementNode eltNext = (ElementNode) vec.elementAt(i);
			String eleName = eltNext.getName();
			// A child with no children and no attributes is a leaf typed "string". Any other child
			// gets a null type, because the fallback is false, and is expanded recursively.
			boolean bSimple = eltNext.getChildren().size() == 0 && eltNext.getAttributs().size() == 0;

			XMLLocalElement ele = new XMLLocalElement(eleName);

			String type = resolveXsdType(null, bSimple);
			ele.setPattern(null);

			ele.setType(type);

			eltNode.add(ele);

			if (!bSimple)
			{
				build(eltNext, ele);
			}
		}
	}

	public MetadataContainer getMetadataContainer()
	{
		return container;
	}

}
