/*
 * Holds the state every engine shares and the checks built on it. Subclasses fill the relation,
 * info and fetch message, mark failure through isError or setBreakDown, and call tryCanceled
 * between steps to stop a canceled run. cancel records the event before forwarding it, so a run
 * that checks tryCanceled stops even while no listener is set.
 */
package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.JQueryEngine;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;

/**
 * Base of the query engines: the relation data the engine makes, its query info, the fetch
 * message it reports progress on, and its error, finished and cancel state. A cancel is passed on
 * to the listener set (the relation data being fetched).
 */
public abstract class AQueryEngine implements JQueryEngine {

	protected final DSLog log = DSLog.getDSLog(getClass().getName());

	protected FetchMessage fetchMessage;

	protected IRelationData relationData;

	protected AQueryInfo queryInfo;

	protected SpecialFields specialFields;

	protected int queryEngineID;

	/**
	 * These flags are volatile, so a write made on one thread is seen by readers on another.
	 */
	protected volatile boolean isError = false;

	protected volatile boolean isFinished = false;

	/**
	 * Non-null once cancel has been called. Nothing here clears it, so a canceled engine stays
	 * canceled.
	 */
	protected volatile CancelEvent cancelEvent;

	/**
	 * The receiver that cancel forwards to; it is null until a subclass calls setCancelListener.
	 */
	private JCancelListener cancelListener;

	/**
	 * Changed only through setBreakDown. Together with isError, it makes getRelation throw.
	 */
	private boolean breakDown = false;

	protected AQueryEngine() {
	}

	/** The engine's relation data; DSException 1085 once the engine failed. */
	public IRelationData getRelation() throws DSException {
		// Either failure flag blocks the relation, so a half-built relation is never handed out.
		if (isError || breakDown) {
			throw new DSException(1085);
		}
		return relationData;
	}

	public AQueryInfo getQueryInfo() throws DSException {
		return queryInfo;
	}

	public void cancel(CancelEvent event) throws DSException {
		// Recorded before forwarding, so tryCanceled sees the cancel even when no listener is set
		// yet.
		cancelEvent = event;
		// The field is read once into a local, so the null test and the call use the same listener
		// even if it is replaced meanwhile.
		JCancelListener listener = cancelListener;
		if (listener != null) {
			listener.cancel(event);
		}
	}

	protected void setCancelListener(JCancelListener listener) {
		this.cancelListener = listener;
	}

	/** DSException 1086 once the engine was canceled. */
	protected void tryCanceled() throws DSException {
		if (cancelEvent != null) {
			// The engine id is passed as text into the error's arguments.
			throw new DSException(1086, new Object[] { String.valueOf(queryEngineID) });
		}
	}

	/** Marks the engine as broken down: opening it failed, it has no relation. */
	protected void setBreakDown(boolean breakDown) {
		this.breakDown = breakDown;
	}

	protected boolean isBreakDown() {
		return breakDown;
	}

	/** The record-level condition of a local expression: the tuple expression under its sets. */
	protected ITupleExpression getFilterExpression(IExpression exp) {
		// Unwraps nested set expressions down to their inner expression. For example, a set
		// holding a set holding a tuple condition yields that condition after two steps.
		while (exp != null && ExpressionToolKit.isSetExp(exp.expressionType())) {
			exp = ((ISetExpression) exp).getExpression();
		}
		// A null input, or an unwrapping that ends on anything but a tuple expression, gives null.
		return exp != null && ExpressionToolKit.isTupleExp(exp.expressionType()) ? (ITupleExpression) exp : null;
	}

	/** The local sort of an expression; null when it is no set expression. */
	protected ISetExpression getSetExpression(IExpression exp) {
		// Unlike getFilterExpression, this does not unwrap and returns the outer set as it is.
		return exp != null && ExpressionToolKit.isSetExp(exp.expressionType()) ? (ISetExpression) exp : null;
	}

	/** The kind of engine, as a bit of the query types. */
	public abstract int type();
}
