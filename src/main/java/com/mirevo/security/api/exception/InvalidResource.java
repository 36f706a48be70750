/*
 * A checked exception that carries the given resource string as its message.
 */
package com.mirevo.security.api.exception;

/**
 * Thrown when a permission is asked for a resource the security settings do not know.
 */
public class InvalidResource extends Exception {

    public InvalidResource(String resource) {
        super(resource);
    }
}
