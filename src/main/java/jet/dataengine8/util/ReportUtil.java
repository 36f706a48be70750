/*
 * Classifies an XML file as a report or a DSO by reading it line by line until some line holds one
 * of its markers. Report markers are tested before DSO markers on each line.
 */
package jet.dataengine8.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ReportUtil
{

	public static final int REPORT = 1;
	public static final int DSO = 2;
	public static final int UNKOWN = 0;

	public ReportUtil()
	{
	}

	public static int getXMLType(String filePath)
	{
		int ret = UNKOWN;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			for (String line = null; (line = reader.readLine()) != null;)
			{
				if ((line.indexOf("<reportSet ") != -1) || (line.indexOf("<report") != -1)
						|| (line.indexOf("=sfqpsuTfu!") != -1) || (line.indexOf("=sfqpsu") != -1))
				{
					ret = REPORT;
					break;
				}
				if ((line.indexOf("<DSO ") != -1) || (line.indexOf("=ETP!") != -1))
				{
					ret = DSO;
					break;
				}
			}
			reader.close();
			return ret;
		}
		catch (IOException e)
		{
			// A missing or unreadable file gives UNKOWN, the same as a file with no marker.
			return UNKOWN;
		}
	}

}
