/*
 * Each createJRObjectResult call returns one DSCrossTab part. layoutMachine lives across calls
 * until setLayoutMachine(null). blockDone marks that the last part finished a column block, so the
 * next call resets the row and column positions and rebuilds the blocks. newSpaceAsked ensures the
 * machine asks for new space at most once. After each call the caller reads isBreaked,
 * isWidthBreaked or isCallAgain.
 */
package jet.rptengine.layoutManager;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.Group;
import jet.datastream.DSCrossTab;
import jet.exception.UserException;
import jet.report.JetRptCTCrossTab;
import jet.rptengine.JCrossTabCreater;
import jet.rptengine.JDSCrossTab;
import jet.rptengine.JReportEngine;

/**
 * Places a crosstab in the space its parent gives it, one part per call. The crosstab's result
 * (the layout machine) is made on the first call for the width of the parent from the crosstab's
 * place on; each call cuts the next part of the current column block to the height left. When
 * the block's rows are not all placed the crosstab broke (isBreaked); when they are and column
 * blocks are left it broke over its width (isWidthBreaked); either way it is called again. A
 * crosstab that may go on in new space and whose rows do not fit at all asks once for new space
 * (isNeedNewSpace) before it is cut.
 */
public class CrosstabLayoutManager extends BasicFlowLayoutManager
{
	private JDSCrossTab layoutMachine;
	private LayoutManager parentManager;
	private boolean logicModeSplit = false;
	private boolean dhtml = false;
	private boolean needNewSpace = false;
	private boolean newSpaceAsked = false;
	private boolean absolute = false;
	private boolean breaked = false;
	private boolean widthBreaked = false;
	private boolean blockDone = false;
	/** The y below an earlier part in the same space a part is placed at; -1 or 0 for the top. */
	private int addedY = 0;

	public void setLayoutMachine(JDSCrossTab machine)
	{
		layoutMachine = machine;
		// Dropping the machine also resets the block and new-space flags, so the next call starts
		// the crosstab fresh.
		if (machine == null) {
			blockDone = false;
			newSpaceAsked = false;
		}
	}

	public void setParentManager(LayoutManager parentManager)
	{
		this.parentManager = parentManager;
		// The parent's environment is used when it has one; otherwise the current one is kept.
		if (parentManager != null)
			env = parentManager.getEnv() != null ? parentManager.getEnv() : env;
	}

	public void setGroupTree(Group groupTree)
	{
		this.groupTree = groupTree;
	}

	public void setLogicModeSplit(boolean logicModeSplit)
	{
		this.logicModeSplit = logicModeSplit;
	}

	public void setDhtml(boolean dhtml)
	{
		this.dhtml = dhtml;
	}

	public void setNeedNewSpace(boolean needNewSpace)
	{
		this.needNewSpace = needNewSpace;
	}

	public boolean isNeedNewSpace()
	{
		return needNewSpace;
	}

	public void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
	}

	public void setAddedY(int addedY)
	{
		this.addedY = addedY;
	}

	public boolean isBreaked()
	{
		return breaked;
	}

	public boolean isWidthBreaked()
	{
		return widthBreaked;
	}

	/** Whether more parts of the crosstab are to come. */
	public boolean isCallAgain()
	{
		return breaked || widthBreaked;
	}

	public DSCrossTab createJRObjectResult(JReportEngine engine, JetRptCTCrossTab crossTab, JCrossTabCreater creater)
		throws UserException, JRStopEngineException
	{
		// Both flags are reset on every call so that they describe only the part this call
		// returns; a null creator gives null with both flags false.
		breaked = false;
		widthBreaked = false;
		if (creater == null)
			return null;
		int width = spaceManager.getContainerWidth() > 0 ? spaceManager.getContainerWidth() : crossTab.iNWidth;
		// a crosstab grows with its data: it has the width of its parent from its place on
		if (parentManager != null && parentManager.spaceManager != null && parentManager.spaceManager.getContainerWidth() > 0)
			width = parentManager.spaceManager.getContainerWidth() - spaceManager.getX();
		// top is addedY measured from this space's top: addedY 250 with the space at y 200 gives
		// 50. An addedY of 0 or -1, or one above the space, gives 0.
		int top = addedY > 0 ? addedY - spaceManager.getY() : 0;
		if (top < 0)
			top = 0;
		// Without a container height the height is taken as effectively unbounded.
		int height = spaceManager.getContainerHeight() > 0 ? spaceManager.getContainerHeight() - top : Integer.MAX_VALUE / 2;
		if (layoutMachine == null) {
			// The machine asks for new space only on its first build. If it needs new space, it is
			// dropped and null is returned, and the next call rebuilds it without asking.
			boolean ask = needNewSpace && !newSpaceAsked;
			layoutMachine = creater.createLayoutMachine(engine, crossTab, getCurrentRecord(), width, height, dhtml, logicModeSplit, ask);
			blockDone = false;
			if (ask && layoutMachine.isNeedNewSpace()) {
				newSpaceAsked = true;
				layoutMachine = null;
				return null;
			}
		}
		else if (blockDone) {
			// Both positions go back to 0 so that the next column block starts from its first row.
			layoutMachine.setYHeaderAndBodyPosition(0);
			layoutMachine.setXHeaderPosition(0);
			layoutMachine.buildBlocks();
			blockDone = false;
		}
		// Cleared here so that later parts never ask for new space.
		needNewSpace = false;
		layoutMachine.setUseableHeight(height);
		int x = spaceManager.getX();
		int y = spaceManager.getY() + top;
		layoutMachine.blockSplit(0, 0, 0, false);
		Vector parts = layoutMachine.getSplittedParts();
		if (parts.size() == 0)
			return null;
		// The part for this call is taken as the last of the split parts; an empty list gives null
		// and leaves both flags false.
		DSCrossTab part = (DSCrossTab)parts.lastElement();
		// The part's coordinates are relative to this space; adding x and y + top makes them
		// absolute.
		part.setX(x + part.getX());
		part.setY(y + part.getY());
		// Rows left in the block mean a break; otherwise, columns left mean a width break and a
		// rebuild on the next call. For example, row position 25 of 40 expected rows sets breaked.
		if (layoutMachine.getYHeaderAndBodyPosition() < layoutMachine.getExpRow())
			breaked = true;
		else if (layoutMachine.getColPositionOfBlock() < layoutMachine.getExpCol()) {
			widthBreaked = true;
			blockDone = true;
		}
		// occupy takes coordinates relative to the space, so the corner is subtracted back; the
		// flow moves below the part.
		spaceManager.occupy(part.getX() - spaceManager.getX(), part.getY() - spaceManager.getY(), part.getWidth(), part.getHeight(), true);
		return part;
	}
}
