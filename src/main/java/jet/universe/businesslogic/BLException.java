/*
 * Serves as the base of every business-view error. A coded exception builds its message from the
 * number and the texts it names; a plain one keeps code 0 and no args.
 */
package jet.universe.businesslogic;

/** A change to a business view cannot be made. A coded one carries the code and its arguments. */
public class BLException extends Exception {

	private int code;
	private String[] args;

	public BLException() {
	}

	public BLException(String message) {
		super(message);
	}

	/** A problem known by its number, with the texts it names. */
	public BLException(int code, String[] args) {
		super(codeText(code, args));
		this.code = code;
		this.args = args;
	}

	public int getCode() {
		return code;
	}

	public String[] getArgs() {
		return args;
	}

	/**
	 * Turns code 3 with texts x and y into 3: x, y; a null or empty array gives just 3.
	 */
	private static String codeText(int code, String[] args) {
		StringBuffer sb = new StringBuffer(String.valueOf(code));
		for (int i = 0; args != null && i < args.length; i++) {
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		}
		return sb.toString();
	}
}
