/*
 * CTCrossTabDef gives one instance per header level of each axis.
 */
package jet.crosstab;

/**
 * What a header level of a crosstab axis tells the header tree: how its values are ordered
 * (0 ascending, 1 descending, 3 in the order met) and what its total is called.
 */
public interface CTHdrDef
{
	int getOrder();

	Object getTotalDesc();
}
