package jet.jetc;

/**
 * Used to indicate that the version of JetC expected does not equal the version of the JetC document being read.
 */
public class InvalidJetCVersionException extends JetRptReportIOException
	{


	/**
	 * Creates an exception that indicates that the version of JetC expected does not equal the version of the JetC document being read.
	 * @param foundVersion  The version found
	 * @param expectedVersion the version expected
	 */
	public InvalidJetCVersionException(int foundVersion,int expectedVersion)

		{
// Error code 65541, with the found version and then the expected version, each as a decimal
// string.
super(65541, new String[] { foundVersion+"", expectedVersion+""}, null);
		}


		/**
		 * The other constructors pass straight to the superclass and carry no version values.
		 */
		public InvalidJetCVersionException()
		{
		super();
		}


	public InvalidJetCVersionException(Throwable cause)
	{
		super(cause);
	}
	public InvalidJetCVersionException(int errorCode)
	{
		super(errorCode);
	}
	public InvalidJetCVersionException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}
	public InvalidJetCVersionException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
	}
