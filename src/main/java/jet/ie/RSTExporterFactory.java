/*
 * Builds RSTExporter instances. When a file name is given, it checks that the file's directory
 * exists, so the failure shows at creation rather than at save.
 */
package jet.ie;

/**
 * Makes the exporters that save report results into result files (.rst).
 */
public class RSTExporterFactory
{
	/**
	 * An exporter whose file is named later (setFileName).
	 */
	public static RSTExporter createRSTExporter(int type)
	{
		return new RSTExporter(type, null);
	}

	/**
	 * An exporter that saves into the file; its directory must exist.
	 */
	public static RSTExporter createRSTExporter(int type, String fileName) throws VersionException
	{
		// The name is made absolute first, so a bare name such as "out.rst" is checked against the
		// working directory.
		java.io.File parent = new java.io.File(fileName).getAbsoluteFile().getParentFile();
		if (parent == null || !parent.isDirectory())
			throw new VersionException(407315, new Object[] {fileName}, null);
		return new RSTExporter(type, fileName);
	}
}
