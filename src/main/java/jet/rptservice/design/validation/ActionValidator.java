/*
 * Implements the two hooks of Validator. check picks its test by the context's runtime type and
 * returns a ResourceError for the first failing resource, or else NoError.getInstance().
 * handleValidationError throws that error's message, which is the resource name, as a
 * ValidationException.
 */
package jet.rptservice.design.validation;

import java.util.HashMap;

import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.validation.NoError;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.Validator;

/**
 * Checks an action of the designer against a RSDValidationContext (every added resource must be
 * a column the result file keeps for the data set) and a BLSecurityValidationContext (the user
 * must hold the permission on every business logic resource). A failed check stops the action:
 * its error is thrown as a ValidationException naming the resource.
 */
public class ActionValidator extends Validator {

	/** The resource an action may not use. */
	public static class ResourceError extends ValidationError {
		public ResourceError(String resourceName) {
			errorMessage = resourceName;
		}
	}

	protected ValidationError check(ValidationContext context) {
		if (context instanceof RSDValidationContext) {
			RSDValidationContext c = (RSDValidationContext) context;
			String[] names = c.getResourceNames();
			// A missing rsd info, bind info map or data set entry leaves bindInfo null, and kept
			// then refuses every name.
			HashMap bindInfos = c.getRsdInfo() == null ? null : c.getRsdInfo().getBindInfo();
			String[][] bindInfo = bindInfos == null ? null : (String[][]) bindInfos.get(c.getDataSetName());
			// A null or empty name list passes.
			for (int i = 0; names != null && i < names.length; i++) {
				if (!kept(bindInfo, names[i])) {
					return new ResourceError(names[i]);
				}
			}
		} else if (context instanceof BLSecurityValidationContext) {
			BLSecurityValidationContext c = (BLSecurityValidationContext) context;
			String[] names = c.getBLNames();
			for (int i = 0; names != null && i < names.length; i++) {
				try {
					if (!c.getController().hasPermission(names[i], c.getPermission())) {
						return new ResourceError(names[i]);
					}
				} catch (InvalidResource e) {
					return new ResourceError(names[i]);
				}
			}
		}
		// Any other kind of context passes unchecked.
		return NoError.getInstance();
	}

	/** The mapping names of the bind info are in its first row; case is ignored. */
	private static boolean kept(String[][] bindInfo, String name) {
		// With a first row of {"Region", "Sales"}, "sales" is kept and "Cost" is not; a null name
		// or an empty bindInfo is never kept.
		for (int i = 0; name != null && bindInfo != null && bindInfo.length > 0 && i < bindInfo[0].length; i++) {
			if (name.equalsIgnoreCase(bindInfo[0][i])) {
				return true;
			}
		}
		return false;
	}

	protected void handleValidationError(ValidationError error) throws ValidationException {
		throw new ValidationException(error.getErrorMessgage());
	}
}
