/*
 * Two read-only questions about a single aggregate; each implementation supplies both answers.
 */
package jet.crosstab;

/**
 * An aggregate of a crosstab: its place among the aggregates and whether its totals can be
 * summed from the totals below them.
 */
public interface CTAggDef
{
	int getIndex();

	boolean isDistributive();
}
