/*
 * isAbsolute decides by object type against a fixed list, and ABSCompManager.getABSPosterity uses
 * it to pick out the children that are laid out by position.
 */
package jet.rptengine.layoutManager;

import jet.report.JRObjectTemplate;

/**
 * Tells how a template is placed in its container. Subreports, crosstabs, section objects,
 * tabulars, tables, paragraphs, text boxes and charts flow: they are placed one below the other
 * and may go on over pages. Every other object stands where its x and y put it.
 */
public class FlowPropertyProcessor
{
	/**
	 * The object types that flow: the set a section hands to its flow layout, with paragraphs and
	 * charts, which a subreport's flow lays out too.
	 */
	private static final int[] FLOW_TYPES = { 33, 34, 45, 46, 71, 262178, 262179, 262181 };

	public static boolean isAbsolute(JRObjectTemplate template)
	{
		// The list is scanned in order; any type not in it, including a type added later, counts
		// as absolute.
		int type = template.getObjectType();
		for (int i = 0; i < FLOW_TYPES.length; i++) {
			if (FLOW_TYPES[i] == type)
				return false;
		}
		return true;
	}
}
