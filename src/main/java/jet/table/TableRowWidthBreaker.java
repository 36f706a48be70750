/*
 * Caps the summed horizontal extent of rows: reset takes the maximum from an Integer, and the add
 * methods accumulate heightHorizontal. A maximum of zero or less never refuses.
 */
package jet.table;

import java.util.List;

import jet.datastream.DSGroup;

public class TableRowWidthBreaker extends TableBreaker {

	private int maxWidth;
	private int usedWidth;

	TableRowWidthBreaker() {
		// default
		maxWidth = -1;
	}
	
	void reset(Object properties) {
		maxWidth = ((Integer)properties).intValue();
		usedWidth = 0;
		available = true;
	}

	boolean isAvailable(RowInfo row) {
		// Example: with a maximum of 200 and 150 used, a row of 60 gives 210, so the result is
		// false.
		available = usedWidth + row.heightHorizontal <= maxWidth || maxWidth <= 0;
		
		return available;
	}
	
	boolean isAvailable(List rows) {
		if( maxWidth>0 ) {		
			float widthToCheck = usedWidth;
			for (int i = 0; i < rows.size(); i++) {
				// DSGroup entries add no width.
				if (!(rows.get(i) instanceof DSGroup)) {
					widthToCheck += ((RowInfo) rows.get(i)).heightHorizontal;
					if (widthToCheck > maxWidth)
                    {
						available = false;
                    }
				}
			}
		}
		return available;
	}

	void addRow(RowInfo row) {
		usedWidth += row.heightHorizontal;
	}

	void addRows(List rows) {
		float widthToAdd = 0;
		for( int i=0; i<rows.size(); i++ )
			widthToAdd += ((RowInfo) rows.get(i)).heightHorizontal;
		// Fractional widths are summed as float and truncated once when stored.
		usedWidth = (int)(usedWidth + widthToAdd);
	}
}
