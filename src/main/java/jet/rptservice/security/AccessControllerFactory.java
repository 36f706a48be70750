/*
 * Static factory that cannot be instantiated and returns AccessController implementations as
 * anonymous classes. Both factory methods end in the denied-names controller; the user and catalog
 * variant passes it no names.
 */
package jet.rptservice.security;

import java.security.acl.Permission;

/**
 * Creates the access controllers of the business logic resources.
 */
public class AccessControllerFactory {

	private AccessControllerFactory() {
	}

	/**
	 * For a result file: the resources named in deniedNames (qualified names, as stored) are
	 * denied every permission; all others are granted.
	 */
	public static AccessController createAccessController(final String[] deniedNames) {
		return new AccessController() {
			public boolean hasPermission(String resourceName, Permission permission) {
				// A null array and null entries are skipped. The comparison is exact and
				// case-sensitive, so with deniedNames {"A.x"} a request for "a.x" is granted.
				for (int i = 0; deniedNames != null && i < deniedNames.length; i++) {
					if (deniedNames[i] != null && deniedNames[i].equals(resourceName)) {
						return false;
					}
				}
				return true;
			}
		};
	}

	/**
	 * For a user of a catalog file. The business logic permissions of users are kept by a report
	 * server, which hands in its own controller; without one no resource of the catalog is denied.
	 */
	public static AccessController createAccessController(String userName, String catalogFile) {
		return createAccessController((String[]) null);
	}
}
