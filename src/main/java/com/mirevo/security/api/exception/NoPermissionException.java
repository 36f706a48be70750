/*
 * A checked exception that carries the missing permission's name, as given, as its message.
 */
package com.mirevo.security.api.exception;

/**
 * Thrown when the user lacks the named permission on a resource.
 */
public class NoPermissionException extends Exception {

    public NoPermissionException(String permission) {
        super(permission);
    }
}
