/*
 * A task with a blocking doing step and a cancel request.
 */
package guitools.toolkit;

/**
 * A piece of work that can run in the background and be cancelled.
 */
public interface DoingObject {

	void doing() throws Exception;

	void cancel();
}
