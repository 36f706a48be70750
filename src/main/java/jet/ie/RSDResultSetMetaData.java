package jet.ie;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import jet.dataengine.api.DSException;

/**
 * Holds the meta data for RSD interface
 */

public class RSDResultSetMetaData implements ResultSetMetaData {

	/**
	 * Every indexed call is forwarded with the index unchanged, so this object must number its
	 * columns from 1 in the same way.
	 */
	private JRelationMetaData metaData;
	
	/**
	 * metaData must be non-null. Only the methods with a fixed answer avoid it, so a null one
	 * fails at the first real lookup rather than here.
	 */
	public RSDResultSetMetaData(JRelationMetaData metaData){
		this.metaData = metaData;
	}
	/**
	 * returns the number of columns in the Column Metadata
	 * for this ResultSetMetaData object.
	 * 
	 * @exception SQLException an invalid usage like calling a method on the
	 * Java object that was called after it was closed.
	 * 
	 */
	public int getColumnCount() throws SQLException{
                try{
        		// Every index-checked method calls this first, so each lookup costs two calls on
        		// the delegate: one for the count and one for the value.
        		return metaData.getColumnCount();
  		} catch (DSException e){
			// Only the message of the DSException is carried over. It is not attached as the
			// cause, so the SQLException carries only this wrapper's own stack trace.
			throw new SQLException(e.getMessage());
		}
	}
	/**
	 * returns the column's normal maximum width in chars.
	 * 
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return int, the normal maximum number of characters allowed 
	 * as the width of the designated column
	 * @exception SQLException an invalid usage like calling a method on the
	 * Java object that was called after it was closed, or 
	 * @exception index beyond bounds
	 */
	public int getColumnDisplaySize(int column) throws SQLException {
		// Valid indexes run from 1 to getColumnCount(). With 3 columns, 1 to 3 pass, while 0, -1
		// and 4 throw before the delegate is asked. A failure while fetching the count surfaces as
		// that SQLException, not as the out-of-bound one.
		if (column > 0 && column <= this.getColumnCount()){
                    try{  
        		return metaData.getColumnDisplaySize(column);
  		    }catch(DSException e){
			throw new SQLException(e.getMessage());    
		    }	
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * return the sql type of the column, converted from the
	 * column's internal type.
	 *        
	 * @param int column, first column is 1, the second 2, ...
	 * @return int
	 * @exception SQLException an invalid usage like calling
	 * a method on closed Java object, an invalid column index
	 */
	public int getColumnType(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
                    try{
		        // The delegate reports its internal type code. Types.typeToSQLType converts it, so
		        // callers get the SQL type and never the internal code.
		        return Types.typeToSQLType(metaData.getColumnType(column));
  		    }catch(DSException e){
			throw new SQLException(e.getMessage());    
		    }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * Return the column's number of decimal digits
	 *  
	 * @param int column, first column is 1, the second 2, ...
	 * @return int, the column's number of decimal digits
	 * @exception SQLException an invalid usage like calling a method on closed 
         * Java object, an invalid column index
	 */
	public int getPrecision(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
                      try{
		          return metaData.getPrecision(column);
                      }catch(DSException e){
                           throw new SQLException(e.getMessage());
                      }                       
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * Return the column's number of digits to right of decimal
	 *  
	 * @param int column, first column is 1, the second 2, ...
	 * @return int, the column's number of digits to right of decimal
	 * @exception SQLException an invalid usage like calling a method on closed Java
         * object, an invalid column index.	 
	 */
	public int getScale(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
                        try{
	        	    return metaData.getScale(column);
                        }catch(DSException e){
                            throw new SQLException(e.getMessage());
                        }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * is the column nullable.
	 * 
	 * @param int column, the column index, 
         * first column is 1, second is 2
	 * @return int, the nullability of the column
	 * 
	 */
	public int isNullable(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
                        try{
	        	    return metaData.isNullable(column);
                        }catch(DSException e){
                            throw new SQLException(e.getMessage());
                        }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * Is the column's auto Increment feature in effect?
	 *   
	 * @param int column, the first column is 1, the second is 2, ...
	 * 
	 * @return boolean, always false.
	 */
	public boolean isAutoIncrement(int column) throws SQLException {
                /**
                 * return false because the property is not supported
                 */
		return false;
	}
	/**
	 * Is the column case sensitive?
	 *
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return boolean, value returned is true if the designated 
         * column is case sensitive, otherwise false is returned.
	 * @exception SQLException an invalid usage like calling a method on closed 
     * Java object, an invalid column index
	 */
	public boolean isCaseSensitive(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
                       try{
	        	  return metaData.isCaseSensitive(column);
                        }catch(DSException e){
                           throw new SQLException(e.getMessage());
                        }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * Does the column identify a currency?
	 * 
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return boolean, value returned will be true if the designated 
         * column identifies a currency, otherwise false is returned.
	 * @exception SQLException an invalid usage like calling a method
     * on closed Java object, an invalid column index
	 */
	public boolean isCurrency(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
			try{
	        	  return metaData.isCurrency(column);
                        }catch(DSException e){
                          throw new SQLException(e.getMessage());
                        }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * Is it possible for a write on this column to succeed?
	 * Not supported.
	 * 
	 * @param  int column, the first column is 1, 2 is second, ...
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException {
		// This is an unchecked exception, so a caller catching only SQLException does not catch
		// it. The index is not checked first. isSearchable and isWritable behave the same way.
		throw new UnsupportedOperationException();	
	}
	/**
	 * Is the column readonly?
	 *  
	 * @param int int column, the column sequence, first column is 1, 
         *        second is 2, ...
	 * @return boolean, true if the column is read only, otherwise return 
         * false.
	 * 
	 * @exception SQLException an invalid column index
	 */
	public boolean isReadOnly(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
		   // Read-only is answered for the whole relation. The index is only range-checked, and
		   // every valid column gets the same value. The delegate call is outside any try block
		   // because it declares no DSException.
		   return metaData.isReadOnly();
		}else{
		   throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * Can the column be used in a WHERE clause after a select operation?
	 * Not supported.
	 * 
	 * @param int column, the first column is 1, the second is 2, ...
	 */
	public boolean isSearchable(int column) throws SQLException {
		// Throws UnsupportedOperationException for every index, including out-of-range ones.
		throw new UnsupportedOperationException();
	}
	/**
	 * Is the column a signed number?
	 * 
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return boolean, value returned will be true if the designated column 
         * contains a signed number, otherwise false is returned.
	 * @exception SQLException an invalid usage like calling a method on closed 
     * Java object, an invalid column index
	 */
	public boolean isSigned(int column) throws SQLException {
		if (column > 0 && column <= getColumnCount()){
                        try{
		          return metaData.isSigned(column);
                        }catch(DSException e){
                           throw new SQLException(e.getMessage());
                        }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}	
	/**
	 * Is it possible for a write on this column to succeed?
	 * Not supported.
	 * 
	 * @param int column, first column is 1, the second is 2, ...
	 */
	public boolean isWritable(int column) throws SQLException {
		// Throws UnsupportedOperationException for every index, including out-of-range ones.
		throw new UnsupportedOperationException();		
	}

	/**
	 * Returns "" for any index, with no range check. getSchemaName and getTableName do the same,
	 * so an index that the other methods reject still gets an empty string here.
	 */
	public String getCatalogName(int column) throws SQLException {
		return "";
	}
	/**
	 * gets java class name of the column
	 *
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return String, Java class name of the column
	 */
	public String getColumnClassName(int column) throws SQLException{
		if (column > 0 && column <= this.getColumnCount()){
                       try{
        		   return metaData.getColumnClassName(column);
                       }catch(DSException e){
                           throw new SQLException(e.getMessage());
                       }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * returns the suggested column title for use in printouts 
         * and displays.
	 *   
	 * @param int column, first is 1, the second is 2, ...
	 * @return String, the suggested column title
	 * @exception SQLException an invalid usage like calling a method 
         * on closed Java object
         * an invalid column index
	 */
	public String getColumnLabel(int column) throws SQLException {
		if (column > 0 && column <= this.getColumnCount()){
                       try{
        		   // The label comes from the delegate and is not derived from getColumnName. The
        		   // two can differ, and callers that want the display title should use this one.
        		   return metaData.getColumnLabel(column);
                       }catch(DSException e){
                             throw new SQLException(e.getMessage());
                       }
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**	
	 * get a column's name
	 * 
	 * @param int column, the first column is 1,
         * the second is 2, ...
	 * 
	 * @return String, column name
	 * 
	 * @exception SQLException an invalid usage like calling a method on 
         * closed Java object, an invalid column index
	 */
	public String getColumnName(int column) throws SQLException {
		if (column > 0 && column <= this.getColumnCount()){
                       try{
			  return metaData.getColumnName(column);
                       }catch(DSException e){
                           throw new SQLException(e.getMessage());
                       }
		}else{
			throw new SQLException("The index is out of bound");
		}	
	}
	/**
	 * get a column's type name
	 * 
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return String
	 * @exception SQLException an invalid usage like calling a method 
         * on closed Java object, an invalid column index
	 */
	public String getColumnTypeName(int column) throws SQLException {
		if (column > 0 && column <= this.getColumnCount()){
		    try{
        		return metaData.getColumnTypeName(column);
                    }catch(DSException e){
                        throw new SQLException(e.getMessage());
                    }		
		}else{
			throw new SQLException("The index is out of bound");
		}
	}
	/**
	 * gets the designated column's table's schema
	 * 
	 * @param int column, the first column is 1, the second is 2, ...
	 * @return String, always empty
	 */
	public String getSchemaName(int column) throws SQLException {
		return "";
	}
	/**
	 * get the table name from which the colums comes
	 * 
	 * @param int column, first column is 1, the second 2,  ...
	 * 
	 * @return String, always empty
	 */
	public String getTableName(int column) throws SQLException {
		return "";
	}


	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this))
			return this;
		throw new SQLException("not a wrapper for " + iface.getName());
	}
}
