/*
 * Used by a creator after it lays out a child. It puts the child's result into the layout manager
 * and keeps or drops the child as a pending child creator, according to the child's state code.
 * The boolean it returns tells the caller's loop to stop filling the page.
 */
package jet.rptengine.creator;

import jet.datastream.JRVisiableResult;
import jet.rptengine.layoutManager.LayoutManager;

/**
 * Hands on what a child creator's layout left: its result goes into the layout manager, and a
 * creator whose layout broke (state 3) is kept as a child creator, to go on in the next pass.
 */
public class BreakStateProcessor
{
	/** The state of a creator whose layout broke and goes on later. */
	public static final int BREAKED = 3;
	/** The state of a crosstab whose columns did not all fit: the next column block goes on later. */
	public static final int WIDTH_BREAKED = 4;

	/** The child got no space in this pass: it is kept, with the result it had, for the next. */
	public static void dealWithBreakedCode(JRVisiableResult result, AbstractCreator creator, LayoutManager layoutManager)
	{
		if (result != null)
			layoutManager.add(result);
		layoutManager.addChildCreator(creator);
	}

	/**
	 * Adds the result of a child's layout. Returns true when the caller's loop stops: the child
	 * broke and goes on in the next pass, or its result did not fit.
	 */
	public static boolean dealWithStateCode(JRVisiableResult result, AbstractCreator creator, LayoutManager layoutManager, boolean force)
	{
		// The result is added before the state is checked, so a broken child's partial result
		// still goes on this page.
		boolean added = layoutManager.add(result);
		// a crosstab that broke over its width (state 4) goes on with its next column block too
		if (creator.getStateCode() == BREAKED || creator.getStateCode() == WIDTH_BREAKED) {
			layoutManager.addChildCreator(creator);
			return true;
		}
		layoutManager.removeChildCreator(creator);
		return !added;
	}
}
