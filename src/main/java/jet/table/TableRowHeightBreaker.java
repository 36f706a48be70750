/*
 * Caps the summed body height of rows: reset takes the maximum from an Integer and clears the used
 * height, and the add methods accumulate heightInBody. A maximum of zero or less never refuses.
 */
package jet.table;

import java.util.List;

import jet.datastream.DSGroup;

public class TableRowHeightBreaker extends TableBreaker {

	private int maxHeight;
	private int usedHeight;

	TableRowHeightBreaker() {
		// default
		maxHeight = -1;
	}
	
	void reset(Object properties) {
		maxHeight = ((Integer) properties).intValue();
		usedHeight = 0;
		available = true;
	}

	boolean isAvailable(RowInfo row) {
		// Example: with a maximum of 100 and 80 used, a row of 25 gives 105, so the result is
		// false.
		available = usedHeight + row.heightInBody <= maxHeight || maxHeight<=0;
		return available;
	}
	
	boolean isAvailable(List rows) {
		if( maxHeight>0 ) {		
			float heightToCheck = usedHeight;
			for (int i = 0; i < rows.size(); i++) {
				// DSGroup entries add no height.
				if (!(rows.get(i) instanceof DSGroup)) {
					heightToCheck += ((RowInfo) rows.get(i)).heightInBody;
					if (heightToCheck > maxHeight)
                    {
						available = false;
                    }
				}
			}
		}
		return available;
	}
	
	void addRow(RowInfo row) {
		usedHeight += row.heightInBody;
	}

	void addRows(List rows) {
		float heightToAdd = 0;
		for( int i=0; i<rows.size(); i++ )
			heightToAdd += ((RowInfo) rows.get(i)).heightInBody;
		// Fractional heights are summed as float and truncated once when stored.
		usedHeight = (int)(usedHeight + heightToAdd);
	}
}
