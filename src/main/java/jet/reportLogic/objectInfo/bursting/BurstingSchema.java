/*
 * Declares read access to the names of bursting data sets and shared data sets, and to the
 * recipient schema.
 */
package jet.reportLogic.objectInfo.bursting;

public interface BurstingSchema {
	public String[] getBurstingDataSetNames();
	public String[] getSharedDataSetNames();
	public BurstingRecipientSchema getBurstingRecipientSchema();
}
