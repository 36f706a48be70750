/*
 * Reads the property names once from a throwaway text field when the class loads; isStyleName then
 * compares a name against those six names.
 */
package jet.reportLogic.objectLogic.paragraphLogic;

import jet.report.JetRptTextField;

/**
 * The text styles of a paragraph: the names of the properties a text run of a paragraph carries
 * its style in (font, size, color, bold, italic, underline). The names are those the text field
 * gives its properties.
 */
public class StyleTypeDef
{

	public static final String[] TYPE_NAME;

	static
	{
		JetRptTextField run = new JetRptTextField();
		TYPE_NAME = new String[] {
			run.fontName.getName(),
			run.fontSize.getName(),
			run.fontColor.getName(),
			run.bold.getName(),
			run.italic.getName(),
			run.underline.getName()
		};
	}

	private StyleTypeDef()
	{
	}

	/**
	 * A case-sensitive linear scan with String.equals over the six names.
	 */
	public static boolean isStyleName(String name)
	{
		for(int i = 0; i < TYPE_NAME.length; i++)
			if(TYPE_NAME[i].equals(name))
				return true;
		return false;
	}
}
