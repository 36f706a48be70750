/*
 * Stand-in for the JDK's java.security.acl.NotOwnerException, removed from the JDK in version 14.
 * At run time it is loaded into java.base with --patch-module (see the README).
 */
package java.security.acl;

public class NotOwnerException extends Exception {

    public NotOwnerException() {
    }
}
