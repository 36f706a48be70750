package jet.export.html;

/**
 * Fixed values of the HTML export: the navigator bar, the border property names and the link
 * target frames.
 */
public interface HtmlConstant
{
	/** The height of the page navigator bar, in pixels. */
	int NavigatorBarHeight = 30;

	/** The CSS class of the navigator bar. */
	String hyperlinkID = "hyperlink";

	/** The CSS border names, in the order top, left, bottom, right. */
	String[] HtmlBorderName = {"border-top", "border-left", "border-bottom", "border-right"};

	/** The target of a link, by the field's LinkURLTargetFrame value. */
	String[] LINKTAGET = {"_self", "_blank", "_parent", "_top"};
}
