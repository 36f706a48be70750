/*
 * Fills the shared state of AQueryEngine from a dynamic query's info, so the concrete dynamic
 * engines start ready to execute.
 */
package jet.dataengine8.core.queryengine.impl;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.transform.DynamicQueryInfo;

/**
 * Base of the engines of dynamic queries: the engine takes its query info, fetch message,
 * special fields and id from the info the dynamic query was turned into.
 */
public abstract class ADynamicQueryEngine extends AQueryEngine {

	protected ADynamicQueryEngine(DynamicQueryInfo queryInfo) throws DSException {
		this.queryInfo = queryInfo;
		// When the info carries no fetch message, a new one is made, so progress reporting never
		// meets null.
		this.fetchMessage = queryInfo.getFetchMessage() == null ? new FetchMessage() : queryInfo.getFetchMessage();
		this.specialFields = queryInfo.getSpecialFields();
		// The raw data id becomes the engine id that tryCanceled puts into its error.
		this.queryEngineID = queryInfo.getRawDataId();
	}
}
