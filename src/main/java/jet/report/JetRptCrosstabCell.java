/*
 * Lays out the fields of a crosstab cell area in a row-major grid. getCellInfo sizes each grid row
 * to its tallest field and each column to its widest field. It then writes size and position back
 * into every field and returns the totals along with the per-row and per-column sizes. updateSize
 * later resets field sizes from those arrays and shifts every field by an offset.
 */
package jet.report;

import jet.JResource;

public class JetRptCrosstabCell extends JetRptCrosstabNode{

public String getInstancePrefix()
{
    return "CTCell";
}

public String getPrefix()
{
    return JResource.getMessage("CTCell");
}

/*
 *	layout cell according to column
 */
public CrosstabCellInfo getCellInfo(int x, int y, int colNum, boolean verticalLayout)
{
	int size = children.size(), width = 0, height = 0, tmp = y;

	// An out-of-range column count, including one equal to the field count, falls back to one
	// column for vertical layout or to all fields in one row otherwise. Math.max keeps colNum at
	// least 1 when there are no fields, so the division below never divides by zero.
	if (colNum <= 0 || colNum >= size)
		colNum = verticalLayout ? 1 : Math.max(size, 1);

	// Ceiling division: for example, 5 fields in 2 columns gives 3 rows, with the last row holding
	// only field 4.
	int rowNum = size / colNum + (size % colNum == 0 ? 0 : 1);

	int[] rows = new int[rowNum];
	int[] cols = new int[colNum];

	for(int i=0; i<rowNum; i++)
	{
		rows[i] = getRowHeight(i, colNum);
		height += rows[i];
	}

	for(int i=0; i<colNum; i++)
	{
		cols[i] = getColumnWidth(i, colNum);
		width += cols[i];
	}

	// Positions accumulate left to right within a row and top to bottom across rows; a short last
	// row simply leaves its trailing columns empty.
	for(int i=0; i<rowNum; i++)
	{
		int tmpx = x;
		for(int j=0; j<colNum; j++)
		{
			int k = i*colNum + j;

			if (k < size)
			{
				JetRptField current = (JetRptField)children.elementAt(k);

				current.height.set(rows[i]);
				current.width.set(cols[j]);

				current.y.set(tmp);
				current.x.set(tmpx);

				tmpx += cols[j];
			}
		}

		tmp += rows[i];
	}

	// x and y are each counted twice, as a margin on both sides of the grid.
	CrosstabCellInfo cci = new CrosstabCellInfo(width + 2*x, height + 2*y, cols, rows);
	return cci;
}

/**
 * Uses the same row-major indexing as getCellInfo, and adds x and y to each field's current
 * position rather than replacing it.
 */
public void updateSize(int x, int y, int[] cols, int[] rows)
{
	int len = children.size();

	int rowNum = rows.length;
	int colNum = cols.length;

	for(int i=0; i<rowNum; i++)
	{
		for(int j=0; j<colNum; j++)
		{
			int k = i*colNum + j;

			if (k < len)
			{
				JetRptField current = (JetRptField)children.elementAt(k);

				current.height.set(rows[i]);
				current.width.set(cols[j]);

				int xtmp = current.x.get();
				int ytmp = current.y.get();

				current.y.set(y + ytmp);
				current.x.set(x + xtmp);
			}
		}
	}
}

// widest field in the given column
int getColumnWidth(int index, int colNum)
{
	int len = children.size(), max = 0;
	int rowNum = len / colNum + (len % colNum == 0 ? 0 : 1);

	for(int i=0; i<rowNum; i++)
	{
		int k = i*colNum+index;
		
		if (k < len)
		{
		    int t = ((JetRptField)getChild(i*colNum+index)).width.get();
			if (max < t) max = t;
		}
	}

	return max;
}

// tallest field in the given row
int getRowHeight(int i, int colNum)
{
	int len = children.size(), max = 0, rowNum = len / colNum + (len % colNum == 0 ? 0 : 1);
	for(int h=0; h<colNum; h++)
	{
		int k = i*colNum+h;

		if (k < len)
		{
			int t = ((JetRptField)getChild(i*colNum+h)).height.get();
			if (max < t) max = t;
		}
	}

	return max;
}
}
