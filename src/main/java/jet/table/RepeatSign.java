/*
 * Mutable pair kept for each repeating header row; value stays 0 until it is assigned.
 */
package jet.table;

/**
 * Marks a header row that repeats on every page of a table: index is the place of the row
 * among those laid out (-1 for one that always repeats), value the detail row of its group
 * (Integer.MIN_VALUE once the group has ended).
 */
class RepeatSign
{
	int index;
	int value;

	RepeatSign( int index )
	{
		this.index = index;
	}
}
