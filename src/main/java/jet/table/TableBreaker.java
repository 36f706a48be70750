package jet.table;

import java.util.List;

/**
 * Decides where a table breaks to a new page: each kind (row count, height, width, group) says
 * whether the next row or rows still fit and counts those laid out. A disabled breaker takes no
 * part in the decision.
 */
abstract class TableBreaker
{
	/** Whether the last row or rows asked about fit; reset sets it again. */
	protected boolean available = true;

	private boolean enabled = true;

	/** Starts a new page with the given limit (its meaning is the kind's). */
	abstract void reset( Object properties );

	abstract boolean isAvailable( RowInfo row );

	abstract boolean isAvailable( List rows );

	abstract void addRow( RowInfo row );

	abstract void addRows( List rows );

	boolean isEnabled()
	{
		return enabled;
	}

	void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}
}
