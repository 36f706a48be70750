/*
 * Common base for the model creators. Subclasses fill a MetadataContainer in process(), and the
 * helpers here turn XSD type names into valid types, using "string" as the fallback.
 */
package jet.dataengine.xml;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.XSDTypes;
import jet.export.xml.xs.XSObject;

public abstract class ModelCreatorImpl implements ModelCreator
{

	public abstract MetadataContainer getMetadataContainer();

	public abstract void process() throws DSException;

	String nullToEmpty(String value)
	{
		return value != null ? value : "";
	}

	String resolveTypeOrString(String value)
	{
		return resolveXsdType(value, true);
	}

	/**
	 * For example, "xs:date" becomes "date" if XSDTypes accepts it, and "string" if not. Null or
	 * blank input becomes "string" only when fallbackToString is true; otherwise it is returned
	 * unchanged.
	 */
	String resolveXsdType(String value, boolean fallbackToString)
	{
		boolean needWash = false;

		if (value != null && value.trim().length() > 0)
		{
			// strip the namespace prefix
			int idx = value.indexOf(XSObject.COLON);
			if (idx > -1)
			{
				value = value.substring(idx + 1);
			}

			needWash = XSDTypes.isValidType(value) == false;
			fallbackToString = false;
		}

		if (needWash || fallbackToString)
		{
			value = "string";
		}

		return value;
	}

}
