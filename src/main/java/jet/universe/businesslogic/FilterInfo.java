/*
 * Declares a view filter's title, its condition as a data-engine expression, and the names the
 * condition depends on, split into catalog resources and view elements, which updateReferenceName
 * keeps in step with renames.
 */
package jet.universe.businesslogic;

import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;

/**
 * A filter of a business view: a condition on its resources.
 */
public interface FilterInfo extends BLNode {

	public String getTitle();

	public IExpression getFilter() throws ConditionException;

	/** Names of the catalog resources the condition uses. */
	public Vector getReferredResourceEntities();

	/** Qualified names of the business-view elements the condition uses. */
	public Vector getReferredDataElements();

	/** Renames a resource or element the condition uses. */
	public void updateReferenceName(String oldName, String newName);
}
