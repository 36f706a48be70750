/*
 * Produces one positioned text result for a template and a record. It takes a DSTextObj from the
 * engine's recycler and ties it to its template. It then sets x, y, width and height each from the
 * template's fixed iN value, or, when the matching bF flag is on, from getInt on the cF formula
 * against the record, with the fixed value passed as the default.
 */
package jet.rptengine;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.report.JetRptTextObject;

/**
 * Makes the result of a text object: a DSTextObj standing where the template puts it, with the
 * size the template gives, its bound position and size read from the record.
 */
public class JTextObjCreater
{
	public JRObjectResult createJRObjectResult(JReportEngine engine, JetRptTextObject textObject, JRecord record, DSContainable parent)
	{
		DSTextObj result = (DSTextObj)engine.getRecycler().recycleADSObject(textObject.getObjectType());
		result.setTemplate(textObject);
		result.setTemplateIndex((short)textObject.getTemplateIndex());
		result.setX(textObject.bFX ? result.getInt(textObject.cFX, true, record, textObject.iNX) : textObject.iNX);
		result.setY(textObject.bFY ? result.getInt(textObject.cFY, true, record, textObject.iNY) : textObject.iNY);
		result.setWidth(textObject.bFWidth ? result.getInt(textObject.cFWidth, true, record, textObject.iNWidth) : textObject.iNWidth);
		result.setHeight(textObject.bFHeight ? result.getInt(textObject.cFHeight, true, record, textObject.iNHeight) : textObject.iNHeight);
		// With a null parent, setParent is not called at all.
		if (parent != null)
			result.setParent(parent);
		return result;
	}
}
