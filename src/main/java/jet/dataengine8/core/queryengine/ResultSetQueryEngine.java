package jet.dataengine8.core.queryengine;

import com.mirevo.dataservice.relational.CloseResourceListener;

import jet.dataengine.api.DSException;

/**
 * The engine of a dynamic query whose rows come from a result set (given, or got from a
 * connection or driver with its SQL).
 */
public interface ResultSetQueryEngine extends JQueryEngine, CloseResourceListener {

}
