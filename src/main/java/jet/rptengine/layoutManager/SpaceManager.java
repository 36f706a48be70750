/*
 * BasicFlowLayoutManager calls init for each new area, fits to test a flowing result, and occupy
 * after placing one. All child coordinates are relative to the corner (x, y).
 */
package jet.rptengine.layoutManager;

/**
 * The space of one container that a flow layout fills: its top left corner (x, y), its width and
 * height, the flow position (how far down the flowing children reach, relative to y) and the box
 * that the placed children cover, [width, height] from the corner.
 */
public class SpaceManager
{
	protected int x;
	protected int y;
	protected int containerWidth;
	protected int containerHeight;
	protected int flowPosition;
	protected int[] maxBox = new int[2];

	/** Starts a new area: nothing is placed in it yet. */
	public void init(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.containerWidth = width;
		this.containerHeight = height;
		this.flowPosition = 0;
		// A new array is made, so an array returned earlier by getMaxBox keeps the old box.
		this.maxBox = new int[2];
	}

	/** Gives the container back the size it had, keeping what is placed in it. */
	public void rollbackSpace(int width, int height)
	{
		// The flow position and the covered box are left as they are.
		this.containerWidth = width;
		this.containerHeight = height;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getContainerWidth()
	{
		return containerWidth;
	}

	public int getContainerHeight()
	{
		return containerHeight;
	}

	public int getFlowPosition()
	{
		return flowPosition;
	}

	public void setFlowPosition(int flowPosition)
	{
		this.flowPosition = flowPosition;
	}

	/** [width, height] that the placed children cover. */
	public int[] getMaxBox()
	{
		return maxBox;
	}

	/** Whether a child of this height still fits below the flow position. */
	public boolean fits(int height)
	{
		// For example, with the flow at 300 in a 400-high container, a height of 100 fits and 101
		// does not.
		return flowPosition + height <= containerHeight;
	}

	/**
	 * Records a child placed at (childX, childY), relative to the corner, with the given size; a
	 * flowing child moves the flow position below it.
	 */
	public void occupy(int childX, int childY, int width, int height, boolean flowing)
	{
		// occupy only moves the flow down; only setFlowPosition moves it back. For example, a
		// child at 50 that is 30 high moves a flow of 40 to 80.
		if (flowing && childY + height > flowPosition)
			flowPosition = childY + height;
		// The covered box counts flowing and absolute children alike.
		if (childX + width > maxBox[0])
			maxBox[0] = childX + width;
		if (childY + height > maxBox[1])
			maxBox[1] = childY + height;
	}
}
