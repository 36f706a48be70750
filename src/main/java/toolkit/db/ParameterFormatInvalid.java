package toolkit.db;

/** A parameter value given as text cannot be turned into its parameter's type. */
public class ParameterFormatInvalid extends Exception {

	public ParameterFormatInvalid(String message) {
		super(message);
	}
}
