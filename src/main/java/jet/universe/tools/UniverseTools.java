/*
 * Answers three lookups against a JetUUniverse, and each gives null or an empty Vector for a null
 * universe instead of throwing. The parameter lookup that names a data source falls back to the
 * lookup over the whole universe.
 */
package jet.universe.tools;

import java.util.Vector;

import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/** Look-ups on a catalog that several parts of the engine share. */
public class UniverseTools {

	/** The description of the parameter of that name in any data source, or null. */
	public static ParamDesc getParamDesc(String name, JetUUniverse universe) {
		JetUResourceEntity e = universe == null ? null : universe.getAnyResourceByName(name);
		// A resource of that name that is not a JetUParameter gives null, the same as no resource
		// at all.
		return e instanceof JetUParameter ? ((JetUParameter) e).getParamDesc() : null;
	}

	/**
	 * The description of the parameter of that name in the data source named, or, when it has
	 * none, in any data source; null when there is none.
	 */
	public static ParamDesc getParamDesc(String name, JetUUniverse universe, String dataSource) {
		JetUDatabase db = universe == null ? null : universe.getDatabase(dataSource);
		JetUParameter p = db == null ? null : db.getParameterByResourceName(name);
		// When the data source is unknown or lacks the parameter, the search widens to the whole
		// universe, so a parameter of that name in another data source is still returned.
		return p != null ? p.getParamDesc() : getParamDesc(name, universe);
	}

	/** The resource names of the fields of the query, in order; empty when there is no such query. */
	public static Vector getFieldResourceNames(JetUUniverse universe, String dataSource, String query) {
		Vector names = new Vector();
		JetUQueriable q = universe == null ? null : universe.getQueriableByResourceName(dataSource, query);
		if (q != null) {
			Vector fields = q.getFields();
			for (int i = 0; i < fields.size(); i++) {
				// Each field is cast to JetUResourceEntity, so a field of any other type throws
				// ClassCastException.
				names.addElement(((JetUResourceEntity) fields.elementAt(i)).getResourceName());
			}
		}
		return names;
	}
}
