package jet.universe.businesslogic.impl;

/**
 * A FilterImpl that differs only in its element type and instance-name prefix.
 */
public class Prefilter extends FilterImpl {
	public Prefilter() {
			super();
			this.setElementType( PREFILTER );
	}
	/**
	 * prefix for the name of an instance of this class. 
	 */
	public String getInstancePrefix()
	{
		return "Prefilter";
	 }
}
