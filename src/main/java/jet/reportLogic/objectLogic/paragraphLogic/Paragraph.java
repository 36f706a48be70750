/*
 * Paragraph object that sets its object type to OBJECT_TYPE in its constructor, so every instance
 * carries that type from creation.
 */
package jet.reportLogic.objectLogic.paragraphLogic;

import jet.report.paragraph.build.JetRptParagraph;

/**
 * A paragraph as the paragraph logic makes it: a paragraph object with the object type (262178)
 * under which the engine lays paragraphs out.
 */
public class Paragraph extends JetRptParagraph
{

	public static final int OBJECT_TYPE = 262178;

	public Paragraph()
	{
		setObjectType(OBJECT_TYPE);
	}
}
