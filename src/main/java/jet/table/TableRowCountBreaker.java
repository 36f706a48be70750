/*
 * Caps rows per page: reset takes the limit from an Integer and zeroes the count, and a limit of
 * zero or less never refuses.
 */
package jet.table;

import java.util.List;

public class TableRowCountBreaker extends TableBreaker {

	private int limit;
	private int count;

	TableRowCountBreaker() {
		// default maxcount
        limit = -1;
	}
	
	void reset(Object properties) {
		limit = ((Integer) properties).intValue();
		count = 0;
		available = true;
	}

	boolean isAvailable(RowInfo row) {
		// Example: with limit 3, a count of 2 admits one more row and a count of 3 refuses.
		available = count < limit || limit<=0;
		
		return available;
	}
	
	boolean isAvailable(List rows) {
		available = count + rows.size() <= limit || limit<=0;
		return available;
	}
	
	void addRow(RowInfo row) {
		count ++;
	}

	void addRows(List rows) {
		count += rows.size();
	}
}
