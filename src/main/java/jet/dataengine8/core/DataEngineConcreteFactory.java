/*
 * Hook that makes the data engine factory create a new DataEngineImpl for each given option.
 */
package jet.dataengine8.core;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.JDataEngine;

public class DataEngineConcreteFactory extends DataEngineFactory
{
	protected JDataEngine create(DataEngineOption option) throws DSException
	{
		return new DataEngineImpl(option);
	}

}
