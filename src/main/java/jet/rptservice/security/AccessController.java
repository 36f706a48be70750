package jet.rptservice.security;

import java.security.acl.Permission;

import com.mirevo.security.api.exception.InvalidResource;

/**
 * Answers whether the current user holds a permission on a business logic resource, named by
 * its qualified name. AccessControllerFactory creates one for a user and catalog, or for the
 * denied names of a result file.
 */
public interface AccessController {

	/**
	 * @param resourceName the qualified name of the business logic resource.
	 * @param permission the permission asked for, such as Permissions.P_VISIBLE.
	 * @throws InvalidResource when the resource is unknown.
	 */
	boolean hasPermission(String resourceName, Permission permission) throws InvalidResource;
}
