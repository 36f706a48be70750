/*
 * Reuses DSBody's behaviour unchanged; clone only makes sure that a copy is again a DSSubBody.
 */
package jet.datastream;

/**
 * The body of a subreport page: the subreport's sections between its page header and footer,
 * placed below the header, with the values of the subreport's parent record.
 */
public class DSSubBody extends DSBody
{
	public Object clone()
	{
		return dup(new DSSubBody());
	}
}
