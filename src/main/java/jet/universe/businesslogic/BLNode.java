/*
 * Gives each business-view node a name, a comment, a kind number and a parent container. setName
 * may fail on a duplicate or an illegal name, and the qualified name joins the names from the view
 * down with dots.
 */
package jet.universe.businesslogic;

/**
 * A node of a business view: the view itself, a category, a dimension, a measure, a detail, a
 * hierarchy or a filter. Its qualified name joins the names from the view down to it with '.'.
 */
public interface BLNode {

	/** Element types, as getElementType gives them. */
	public static final int BUSINESSLOGIC = 0;
	/**
	 * The numbers are fixed codes with gaps between them, not a range, so compare them one by one.
	 */
	public static final int DIMENSION = 4;
	public static final int MEASURE = 5;
	public static final int CATEGORY = 6;
	public static final int DETAILINFO = 7;
	public static final int HIERRACHY = 9;
	public static final int HIERRACHYCONTAINER = 15;
	public static final int BC_FILTER = 16;
	public static final int PREFILTER = 17;

	public String getName();

	public void setName(String name) throws BLDupleNameException, BLIlegalNameException;

	public String getComment();

	public int getElementType();

	public BLContainer getBLParent();

	public void setBLParent(BLContainer parent);

	public String getBLQualifyName();

	/** Same kind and name, and similar children. */
	public boolean isSimilar(BLNode other);
}
