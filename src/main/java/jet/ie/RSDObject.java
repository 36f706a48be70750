/*
 * Every step but getSrc and setSrc reports failure as VersionException, the one checked exception
 * the contract allows.
 */
package jet.ie;

import java.io.DataInput;
import java.io.DataOutputStream;

/**
 * One section of a result data (RSD) file: it is handed its contents (setSrc), may prepare them
 * (manage), writes them at the current position of the file (save) and reads them back from
 * there (load, which returns what getSrc then gives).
 */
public interface RSDObject
{
	Object getSrc();

	void setSrc(Object src);

	/** Prepares the contents before save; true when it changed them. */
	boolean manage() throws VersionException;

	/**
	 * save and load of one section must use the same layout, since load starts where save started
	 * and the next section follows at once.
	 */
	void save(DataOutputStream out) throws VersionException;

	Object load(DataInput in) throws VersionException;
}
