/*
 * Keeps named global formula variables in a Hashtable, each entry a two-slot array holding the
 * DbValue made for its type and a Boolean flag saying whether it has been initialized. Lookups on
 * an unknown name give false or null, and setting the flag on an unknown name is ignored.
 */
package jet.rptservice.engine.accessor.group;

import java.util.Hashtable;

import jet.connect.DbValue;
import jet.formula.DataTypeDef;
import jet.formula.IGlobalVariableScope;

public class IGlobalVariableScopeImpl implements IGlobalVariableScope
{
	Hashtable variables = new Hashtable();
	
	int flag = 0;
	
	/**
	 * Creating a name that already exists replaces its value with a fresh one and resets its flag
	 * to false.
	 */
	public void createGlobalVariable(String name, int type)
	{
		DbValue value = DataTypeDef.makeData( type );
		
		Object[] values = new Object[2];
		
		values[0] = value;
		values[1] = new Boolean( false );
		//存放变量不否初始化过。
	
		variables.put(name, values);
	}
	
	public boolean isGlobalVariableCreated(String name)
	{
		return variables.containsKey( name );
	}
	
	//检查某个变量是否初始化过
	public boolean isGlobalVarInitiated( String name )
	{
		boolean init = false;
		Object[] values = (Object[])variables.get( name );
		
		if ( values != null )
			init = ((Boolean)values[1]).booleanValue();  

		return init;
	}
	
	//设定变量已经初始化过
	public void setGlobalVarInitiated( String name, boolean initiated )
	{
		Object[] values = (Object[])variables.get( name );

		if ( values != null )
			values[1] = new Boolean( initiated );
	}

	public DbValue getGlobalVariable(String name) 
	{
		DbValue value = null;
		Object[] values = (Object[])variables.get(name);
		
		if ( values != null )
			return (DbValue)values[0];
		
		return value;
	}
}
