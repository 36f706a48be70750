package jet.dataengine8;

import java.io.File;
import java.util.Properties;

import jet.Env;
import jet.dataengine.api.DataCacheOption;
import jet.dataengine.api.JEnvironmentProperties;

public class EnvironmentProperties implements JEnvironmentProperties
{

	private static final Properties systemProperties = System.getProperties();
	private static String homePath;
	private static String tempPath;
	
	static
	{
		// Home falls back to the user.dir system property when Env gives no report home. Temp
		// falls back to home plus /temp, so a home of /opt/rpt gives /opt/rpt/temp. The directory
		// is created when absent.
		Env.checkEnv(null);
		String path = Env.getReportHome();
		// Resolves the home and temporary directories once, at class load, and answers fixed
		// values from them, including a data cache option that uses the temporary directory for
		// both of its paths.
		if(path == null) homePath = (String) systemProperties.get("user.dir");
		else homePath = path;

		if(Env.temporaryPath == null)
		{
			tempPath = homePath + "/temp";
		}
		else tempPath = Env.temporaryPath;
		
		File temp = new File(tempPath);
		if(!temp.exists()) temp.mkdirs();
	}

	public String getHomePath()
	{
		return homePath;
	}

	public String getTemporaryPath()
	{
		return tempPath;
	}

	public String getRdbCapabilityResourcePath()
	{
		assert false;
		return null;
	}

	public DataCacheOption getDataCacheOption()
	{
		// The trailing long literal makes the last multiplication long, giving 2147483648 without
		// int overflow.
		return new DataCacheOption(tempPath, tempPath, 2048, 0, 1, 100,
				2 * 1024 * 1024 * 1024l);
	}
	
}
