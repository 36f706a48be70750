/*
 * A DataQuery for XML sources with no query string and query type 2.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import com.mirevo.dataservice.relational.DataQuery;

public class XMLQuery extends DataQuery {

	public String getQueryString() {
		return null;
	}

	public int getQueryType() {
		return 2;
	}

}
