/*
 * Creates JDataEngine instances through a concrete factory that loadFactory instantiates by class
 * name. Nothing in the class assigns instance, so each call creates a new factory. Reflection
 * failures become DSException codes 1001 to 1003.
 */
package jet.dataengine.api;

import jet.dataengine.util.DSLog;

public abstract class DataEngineFactory {
	private static final DSLog log = DSLog.getDSLog(DataEngineFactory.class.getName());
	private static DataEngineFactory instance = null;



	protected DataEngineFactory() {
	}

	public static synchronized JDataEngine createDataEngine() throws DSException {
		return createDataEngine(new DataEngineOption());
	}

	public static synchronized JDataEngine createDataEngine(final DataEngineOption option) throws DSException {
		DataEngineFactory factory = loadFactory();

		log.info(1012);
		return factory.create(option);
	}

	protected abstract JDataEngine create(DataEngineOption option) throws DSException;

	private static synchronized DataEngineFactory loadFactory() throws DSException {
		try {
			DataEngineFactory factory;
			factory = instance == null ? (DataEngineFactory) Class.forName("jet.dataengine8.core.DataEngineConcreteFactory").newInstance()
					: instance;

			return factory;

		} catch (InstantiationException ex) {
			throw new DSException(1001, ex);
		} catch (IllegalAccessException ex) {
			throw new DSException(1002, ex);
		} catch (ClassNotFoundException ex) {
			throw new DSException(1003, ex);
		}
	}
}
