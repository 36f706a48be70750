/*
 * Defines permissions as named constants of the java.security.acl Permission type, equal by name
 * alone, so two Permissions named VISIBLE compare equal and hash alike. The private constructor
 * limits instances to the constants declared here.
 */
package com.mirevo.security.api;

import java.security.acl.Permission;

/**
 * The permissions a user may hold on a business logic resource. A permission is known by its
 * name; two permissions of the same name are equal.
 */
public final class Permissions implements Permission {

	/** Seeing the resource: it is listed and its data can be read. */
	public static final Permission P_VISIBLE = new Permissions("VISIBLE");

	private final String name;

	private Permissions(String name) {
		this.name = name;
	}

	public boolean equals(Object another) {
		return another instanceof Permissions && ((Permissions) another).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
