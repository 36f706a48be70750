/*
 * Holds per-data-set settings: data driver name, result set, bind info, and a lazily created list
 * of used parameter names with a flag saying the parameters were initialized.
 */
package jet.rptservice.engine.infocenter;

import java.util.Vector;

import jet.rptservice.pub.RSDResultSet;

public class DataSetInfo
{
	private String dataDriver;
	private Vector usedParameters = null;
	private boolean initParam = false;
	private RSDResultSet rsdResultSet;
	private String[][] bindInfo = null;
	
	public DataSetInfo()
	{
		
	}
	
	public void setDataDriver(String dataDriver)
	{
		this.dataDriver = dataDriver;
	}
	
	public String getDataDriver()
	{
		return this.dataDriver;
	}
	
	public void setHasInitParam()
	{
		this.initParam = true;
	}
	
	public boolean hasInitParam()
	{
		return initParam;
	}
	
	public boolean containsUsedParameter( String paraName )
	{
		if ( usedParameters != null && usedParameters.contains( paraName ) )
			return true;
		return false;
	}
	
	/**
	 * The list is created on the first add, and repeated names are kept.
	 */
	public void addUsedParameter( String paraName )
	{
		if ( this.usedParameters == null )
			usedParameters = new Vector();
		usedParameters.addElement( paraName );
	}
	
	/**
	 * Returns a shallow copy so callers cannot change the stored list, or null if no name was
	 * added.
	 */
	public Vector getUsedParameter()
	{
		return usedParameters == null ? null : (Vector)usedParameters.clone();
	}
	
	public void	setRsdResultSet( RSDResultSet rsdResultSet )
	{
		this.rsdResultSet = rsdResultSet;
	}
	
	public RSDResultSet getRsdResultSet()
	{
		return this.rsdResultSet;
	}
	
	
	public void	setBindInfo( String[][] bindInfo ) {
        this.bindInfo = bindInfo;
	}
	
	public String[][] getBindInfo()
	{
		return bindInfo;
	}
	
    /**
     * Clears the init flag and drops the list, so containsUsedParameter gives false until names
     * are added again.
     */
    public void resetInitUsedParameter()
    {
        initParam = false;
        if( usedParameters != null )
        {
            usedParameters.clear();
            usedParameters = null;
        }
    }
    
}
