/*
 * Hands out the expression, operator and operator-info factories. Each no-argument getter loads a
 * fixed implementation class by name through reflection on first use. It caches that instance in a
 * static field and returns the same instance on every later call. All getters are static
 * synchronized on the class, so concurrent first calls create only one instance. The two overloads
 * that take a universe build a new ExpressionFactoryImpl on every call and never touch the cache.
 * Loading failures are logged and rethrown as ConditionException.
 */
package jet.dataengine.api.expression;

import com.mirevo.dataservice.expression.ExpressionFactoryImpl;

import jet.dataengine.util.DSLog;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessLogic;

public final class ExpressionFactoryCreator {
	private static DSLog logger = DSLog.getDSLog(ExpressionFactoryCreator.class.getName());

	/**
	 * Lazily filled singletons. Each stays null until its getter succeeds, and a failed load
	 * leaves it null, so the next call tries again.
	 */
	private static IExpressionFactory expressionFactory;
	private static IOperatorFactory operatorFactory;
	private static IOperatorInforFactory operatorInfoFactory;

	private ExpressionFactoryCreator() {
	}

	public static synchronized IExpressionFactory getIExpressionFactory() throws ConditionException {
		if (expressionFactory == null) {
			try {
				String sImpl = "com.mirevo.dataservice.expression.ExpressionFactoryImpl";
				// Class.newInstance needs an accessible no-argument constructor. A loaded class
				// that does not implement IExpressionFactory fails the cast with an unchecked
				// ClassCastException, which none of the catch blocks handle.
				Class factory = Class.forName(sImpl);
				expressionFactory = (IExpressionFactory) factory.newInstance();
			} catch (InstantiationException e) {
				// Each failure kind gets its own log key and its own exception key (8200 to 8202
				// here), and ConditionException's constructor then logs the exception a second
				// time.
				logger.error(5130, new Object[] { "Instantiation Exception when ExpressionFactory class loading" }, e);
				throw new ConditionException(8200, new Object[] { new StringBuffer().append("Instantiation Exception ").append(e.getMessage()).toString() });
			} catch (IllegalAccessException e) {
				logger.error(5131, new Object[] { "Illegal Access Exception when ExpressionFactory class loading" }, e);
				throw new ConditionException(8201, new Object[] { new StringBuffer().append("Illegal Access Exception ").append(e.getMessage()).toString() });
			} catch (ClassNotFoundException e) {
				logger.error(5132, new Object[] { "Class Not Found Exception when ExpressionFactory class loading" }, e);
				throw new ConditionException(8202, new Object[] { new StringBuffer().append("Class Not Found Exception ").append(e.getMessage()).toString() });
			}
		}
		return expressionFactory;
	}

	/**
	 * Not cached: each call returns a new factory bound to the given universe and name, separate
	 * from the shared instance of the no-argument getter.
	 */
	public static synchronized IExpressionFactory getIExpressionFactory(JetUUniverse universe, String name) {
		return new ExpressionFactoryImpl(universe, name);
	}

	/**
	 * Same as the overload above, but the business logic object is also passed to the new factory.
	 */
	public static synchronized IExpressionFactory getIExpressionFactory(JetUUniverse universe, String name, JBusinessLogic businessLogic) {
		return new ExpressionFactoryImpl(universe, name, businessLogic);
	}

	/**
	 * Same lazy pattern as getIExpressionFactory(), with its own log keys 5133 to 5135 and
	 * exception keys 8203 to 8205.
	 */
	public static synchronized IOperatorFactory getIOperatorFactory() throws ConditionException {
		if (operatorFactory == null) {
			try {
				String sImpl = "com.mirevo.dataservice.expression.OperatorFactoryImpl";
				Class factory = Class.forName(sImpl);
				operatorFactory = (IOperatorFactory) factory.newInstance();
			} catch (InstantiationException e) {
				logger.error(5133, new Object[] { "Instantiation Exception when OperatorFactory class loading" }, e);
				throw new ConditionException(8203, new Object[] { new StringBuffer().append("Instantiation Exception ").append(e.getMessage()).toString() });
			} catch (IllegalAccessException e) {
				logger.error(5134, new Object[] { "Illegal Access Exception when OperatorFactory class loading" }, e);
				throw new ConditionException(8204, new Object[] { new StringBuffer().append("Illegal Access Exception ").append(e.getMessage()).toString() });
			} catch (ClassNotFoundException e) {
				logger.error(5135, new Object[] { "Class Not Found Exception when OperatorFactory class loading" }, e);
				throw new ConditionException(8205, new Object[] { new StringBuffer().append("Class Not Found Exception ").append(e.getMessage()).toString() });
			}
		}
		return operatorFactory;
	}

	/**
	 * Same lazy pattern again, with log keys 5136 to 5138 and exception keys 8206 to 8208.
	 */
	public static synchronized IOperatorInforFactory getIOperatorInforFactory() throws ConditionException {
		if (operatorInfoFactory == null) {
			try {
				String sImpl = "com.mirevo.dataservice.expression.OperatorInfoFactoryImpl";
				Class factory = Class.forName(sImpl);
				operatorInfoFactory = (IOperatorInforFactory) factory.newInstance();
			} catch (InstantiationException e) {
				logger.error(5136, new Object[] { "Instantiation Exception when OperatorInfoFactory class loading" }, e);
				throw new ConditionException(8206, new Object[] { new StringBuffer().append("Instantiation Exception ").append(e.getMessage()).toString() });
			} catch (IllegalAccessException e) {
				logger.error(5137, new Object[] { "Illegal Access Exception when OperatorInfoFactory class loading" }, e);
				throw new ConditionException(8207, new Object[] { new StringBuffer().append("Illegal Access Exception ").append(e.getMessage()).toString() });
			} catch (ClassNotFoundException e) {
				logger.error(5138, new Object[] { "Class Not Found Exception when OperatorInfoFactory class loading" }, e);
				throw new ConditionException(8208, new Object[] { new StringBuffer().append("Class Not Found Exception ").append(e.getMessage()).toString() });
			}
		}
		return operatorInfoFactory;
	}
}
