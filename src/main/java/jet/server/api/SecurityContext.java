/*
 * One-method view of a request's caller: the name of the user who asks.
 */
package jet.server.api;

/**
 * The security context of a request, handed in by the report server: who is asking.
 */
public interface SecurityContext {

	String getUserName();
}
