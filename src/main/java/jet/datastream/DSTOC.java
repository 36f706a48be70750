package jet.datastream;

/**
 * The table of contents of a result: its report object (the TOC template, whose properties give
 * its font and lines) and the root of its entries.
 */
public class DSTOC extends JRObjectResult
{
	private TOCNode root = new TOCNode();

	public TOCNode getTOCNode()
	{
		return root;
	}
}
