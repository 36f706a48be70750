/*
 * Holds the five names that identify one table for building a select phrase: a mapping name, the
 * table name, a correlation name, and schema and catalog names. The package-private constructor
 * sets the values and there are no setters, so code outside the package can only read them.
 */
package toolkit.db.api;

/**
  * Class to hold table information
  * to create a SelectPhrase
  */
public class TableInfo {

	private String mappingName;
	private String tableName;
	private String correlationName;
	private String schemaName;
	private String catalogName;

	//Sole constructor
	TableInfo( String mappingName, String tableName, String correlationName,
			   String schemaName, String catalogName ) {
		this.mappingName = mappingName;
		this.tableName = tableName;
		this.correlationName = correlationName;
		this.schemaName = schemaName;
		this.catalogName = catalogName;
	}


	/**
	 * @return mappingName
	 */
	public String getMappingName() {
		return mappingName;
	}

	/**
	 * @return tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @return correlationName
	 */
	public String getCorrelationName() {
		return correlationName;
	}

	/**
	 * @return schemaName
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @return catalogName
	 */
	public String getCatalogName() {
		return catalogName;
	}

	public boolean equals( Object obj ) {

		if ( obj == this ) return true;

		if ( obj instanceof TableInfo ) {
			TableInfo ti = (TableInfo) obj;
			// Two instances are equal when all five names match ignoring case, so a table Orders
			// in schema dbo equals one named ORDERS in schema DBO. Each check calls
			// equalsIgnoreCase on this object's field.
			return ( mappingName.equalsIgnoreCase( ti.mappingName ) &&
					 tableName.equalsIgnoreCase( ti.tableName ) &&
					 correlationName.equalsIgnoreCase( ti.correlationName ) &&
					 schemaName.equalsIgnoreCase( ti.schemaName ) &&
					 catalogName.equalsIgnoreCase( ti.catalogName ) );
		}

		return false;
	}

	public String toString() {
		// Prints the default Object identity, then the five names in constructor order separated
		// by bars.
		StringBuffer sb = new StringBuffer();
		sb.append( super.toString() );
		sb.append( "[ " );
		sb.append( mappingName );
		sb.append( " | " );
		sb.append( tableName );
		sb.append( " | " );
		sb.append( correlationName );
		sb.append( " | " );
		sb.append( schemaName );
		sb.append( " | " );
		sb.append( catalogName );
		sb.append( " ]" );
		return sb.toString();
	}
}
