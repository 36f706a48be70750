/*
 * Equality and hashing go by mapping name alone, so two instances made for the same name act as
 * one key in hash collections. The constructor is package-private, so only toolkit.db.api code
 * creates them.
 */
package toolkit.db.api;

/**
  * Class to hold column information
  * to create a SelectPhrase
  */
public class ColumnInfo {

	private String mappingName;

	//Sole constructor
	ColumnInfo( String mappingName ) {
		this.mappingName = mappingName;
	}

	/**
	 * @return mappingName
	 */
	public String getMappingName() {
		return mappingName;
	}

	/**
	 * Two columns are equal when they have the same mapping name.
	 */
	public boolean equals( Object obj ) {
		if ( obj == this ) return true;
		// A null mapping name equals nothing but the same instance, although hashCode gives every
		// such instance 0.
		return obj instanceof ColumnInfo && mappingName != null
				&& mappingName.equals( ((ColumnInfo) obj).mappingName );
	}

	public int hashCode() {
		return mappingName == null ? 0 : mappingName.hashCode();
	}
}
