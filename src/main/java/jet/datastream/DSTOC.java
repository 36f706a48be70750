/*
 * Holds the table of contents' root entry next to its template; without a template, it reports
 * type 0 and no properties instead of asking the superclass.
 */
package jet.datastream;

/**
 * The table of contents of a result: its report object (the TOC template, whose properties give
 * its font and lines) and the root of its entries. A report without a TOC object gives a table
 * without template, which has no type and no properties: readers take their defaults.
 */
public class DSTOC extends JRObjectResult
{
	/**
	 * Created with the object and never replaced, so getTOCNode never returns null.
	 */
	private TOCNode root = new TOCNode();

	public TOCNode getTOCNode()
	{
		return root;
	}

	public int getObjectType()
	{
		return template == null ? 0 : super.getObjectType();
	}

	public jet.util.Propertiable getPropertyByName(String name, jet.connect.Record rec)
	{
		return template == null ? null : super.getPropertyByName(name, rec);
	}
}
