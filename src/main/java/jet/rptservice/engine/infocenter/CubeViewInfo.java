/*
 * Holds the four descriptor lists of one data container's cube view, stored without copying. The
 * getters return those same list objects, so a change made through one caller is seen by all.
 */
package jet.rptservice.engine.infocenter;

import java.util.List;

/**
 * The cube view of a data container: its row dimensions and column dimensions (DimensionDesc),
 * its measures (MDimensionDesc) and the additional dimensions of its DHTML views.
 */
public class CubeViewInfo
{
	private List rowDimDescs;
	private List colDimDescs;
	private List mDimDescs;
	private List addDimDescs;

	public CubeViewInfo( List rowDimDescs, List colDimDescs, List mDimDescs, List addDimDescs )
	{
		this.rowDimDescs = rowDimDescs;
		this.colDimDescs = colDimDescs;
		this.mDimDescs = mDimDescs;
		this.addDimDescs = addDimDescs;
	}

	public List getRowDimDescs()
	{
		return rowDimDescs;
	}

	public List getColDimDescs()
	{
		return colDimDescs;
	}

	public List getMDimDescs()
	{
		return mDimDescs;
	}

	public List getAddDimDescs()
	{
		return addDimDescs;
	}
}
