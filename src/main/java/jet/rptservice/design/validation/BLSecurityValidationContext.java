/*
 * Carries the access controller, the names to check and the permission to ActionValidator, which
 * asks the controller about each name in turn. The class itself only stores the three references
 * as given.
 */
package jet.rptservice.design.validation;

import java.security.acl.Permission;

import com.mirevo.validation.ValidationContext;

import jet.rptservice.security.AccessController;

/**
 * An action may use only the business logic resources (qualified names) for which the user holds
 * the permission.
 */
public class BLSecurityValidationContext implements ValidationContext {

	private AccessController controller;
	private String[] blNames;
	private Permission permission;

	public BLSecurityValidationContext(AccessController controller, String[] blNames, Permission permission) {
		this.controller = controller;
		this.blNames = blNames;
		this.permission = permission;
	}

	public AccessController getController() {
		return controller;
	}

	public String[] getBLNames() {
		return blNames;
	}

	public Permission getPermission() {
		return permission;
	}
}
