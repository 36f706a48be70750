package toolkit.db.api;

/**
  * Class to hold information about a sub-link condition
  * in a sub-query within the specified query
  *
  */
public class SubLinkInfo {

	private ColumnInfo  subColumn;
	private String      operator;
	private String      value;

	//Sole constructor
	SubLinkInfo(ColumnInfo subColumn, String operator, String value ) {
		this.subColumn = subColumn;
		this.operator = operator;
		this.value = value;
	}


	/**
	 * @return the sub column in this sub link
	 */
	public ColumnInfo getSubColumn() {
		return subColumn;
	}

	/**
	 * @return the operator used in this sub link
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * @return the value used in this sub link
	 */
	public String getValue() {
		return value;
	}

	/**
	 * set a new value in this sub link
	 * @param value the new value
	 */
	void setValue( String value ) {
		// Package-private, so only classes in toolkit.db.api can replace the value after
		// construction.
		this.value = value;
	}


	/**
	 * Equality compares the column with its own equals, but the operator and the value ignoring
	 * case, so "like" and "LIKE" match.
	 */
	public boolean equals( Object obj ) {

		if ( obj == this ) return true;

		if ( obj instanceof SubLinkInfo ) {
			SubLinkInfo ci = (SubLinkInfo) obj;
			return ( subColumn.equals( ci.subColumn ) &&
					 operator.equalsIgnoreCase( ci.operator ) && 
					 value.equalsIgnoreCase( ci.value ) );
		}

		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( super.toString() );
		sb.append( "[ " );
		// A null column is printed as "null" instead of its mapping name.
		sb.append( (subColumn == null ? null : subColumn.getMappingName()) );
		sb.append( " | " );
		sb.append( operator );
		sb.append( " | " );
		sb.append( value );
		sb.append( " ]" );
		return sb.toString();
	}


}
