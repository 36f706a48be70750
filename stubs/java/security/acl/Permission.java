/*
 * Stand-in for the JDK's java.security.acl.Permission, removed from the JDK in version 14.
 * At run time it is loaded into java.base with --patch-module (see the README).
 */
package java.security.acl;

public interface Permission {

    boolean equals(Object another);

    String toString();
}
