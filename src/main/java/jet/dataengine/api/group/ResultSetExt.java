/*
 * Hands relation data to the result-set adapter of its superclass; its only addition is a
 * constructor that declares DSException.
 */
package jet.dataengine.api.group;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import jet.dataengine.api.DSException;

/** The records of a part of a group tree, read as a JDBC result set. */
public class ResultSetExt extends ResultSetAdapterRelationData {

	public ResultSetExt(IRelationData data) throws DSException {
		super(data);
	}
}
