/*
 * A table column result that only adds a clone of its own type to the visible result it extends.
 */
package jet.datastream;

/**
 * One column of a columned table result (type 16386): its place and width in the table, the width
 * taken from the column widths the run measured for the table's fields when there are any.
 */
public class DSColumn extends JRVisiableResult
{
	public Object clone()
	{
		return dup(new DSColumn());
	}
}
