/*
 * Groups categories, dimensions, measures and details under one container. Each add method returns
 * the added node and throws BLDupleNameException when the name is taken, and each getter gives one
 * kind of child as an array.
 */
package jet.universe.businesslogic;

/** A category of a business view, holding categories, dimensions, measures and details. */
public interface CategoryInfo extends BLContainer {

	/** Name of the category's display-name property. */
	public static final String DISPLAYNAME = "DisplayName";

	/**
	 * Nested categories can go to any depth, each one a container of its own.
	 */
	public CategoryInfo addCategory(CategoryInfo category) throws BLDupleNameException;

	public DimensionInfo addDimension(DimensionInfo dimension) throws BLDupleNameException;

	public MeasureInfo addMeasure(MeasureInfo measure) throws BLDupleNameException;

	public DetailInformation addDetailInformation(DetailInformation detail) throws BLDupleNameException;

	public CategoryInfo[] getCategories();

	public DimensionInfo[] getDimensions();

	public MeasureInfo[] getMeasures();

	public DetailInformation[] getDetailInfos();

	public String getDisplayName();
}
