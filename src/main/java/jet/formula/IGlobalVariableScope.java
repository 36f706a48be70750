/*
 * A contract for a store of global variables, for the whole report or for one data container,
 * which JavaFormula reads through global and initGlobal.
 */
package jet.formula;

import jet.connect.DbValue;

/**
 * Keeps the global variables of formulas for one scope: the whole report or one data container.
 * A variable is created once with its type and initialised once.
 */
public interface IGlobalVariableScope
{
	/**
	 * Used as indexes into JavaFormula's array of scopes.
	 */
	int SCOPE_REPORT = 0;
	int SCOPE_DATA_CONTAINER = 1;

	void createGlobalVariable(String name, int type);

	boolean isGlobalVariableCreated(String name);

	boolean isGlobalVarInitiated(String name);

	void setGlobalVarInitiated(String name, boolean initiated);

	DbValue getGlobalVariable(String name);
}
