/*
 * Base of the page breakers. Each kind checks one row or a list of rows with isAvailable before
 * addRow or addRows counts them, and reset starts the next page. The shared available flag doubles
 * as the enabled state, so a switched-off breaker and one that refused a row look the same to
 * callers.
 */
package jet.table;

import java.util.List;

/**
 * Decides where a table breaks to a new page: each kind (row count, height, width, group) says
 * whether the next row or rows still fit and counts those laid out. A breaker that refuses a row,
 * or is switched off, ends the rows of the current object until reset() starts the next one.
 */
abstract class TableBreaker
{
	/** Whether the last row or rows asked about fit; reset sets it again. */
	protected boolean available = true;

	/** Starts a new page with the given limit (its meaning is the kind's). */
	abstract void reset( Object properties );

	abstract boolean isAvailable( RowInfo row );

	abstract boolean isAvailable( List rows );

	abstract void addRow( RowInfo row );

	abstract void addRows( List rows );

	/** False once this breaker has refused a row or been switched off: the object takes no more rows. */
	boolean isEnabled()
	{
		return available;
	}

	void setEnabled( boolean enabled )
	{
		available = enabled;
	}
}
