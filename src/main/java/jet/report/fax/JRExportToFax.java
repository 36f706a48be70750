/*
 * Sends a report to a fax server chosen by class name. It loads and instantiates that class by
 * reflection, passes it the connection and server-specific parameters, connects, and builds the
 * TIFF export. It then retries the send until one attempt succeeds or the retry count runs out,
 * and finally disconnects and removes the temp file. Each failure is reported as a
 * JRFaxServerException.
 */
package jet.report.fax;

import java.io.IOException;

import jet.bean.JRCoverInfo;
import jet.bean.JRFaxServer;
import jet.bean.JRFaxServerException;
import jet.bean.JRFaxServerInfo;
import jet.datastream.Communicator;

public class JRExportToFax
{
	public static void exportToFaxServer(Communicator communicator, String faxClassName, JRFaxServerInfo info, JRCoverInfo coverInfo)throws JRFaxServerException{

		// Only this one server class is refused on a runtime older than 1.5.0. Any other class
		// skips the check.
		if(!isJava15OrLater() && faxClassName.equalsIgnoreCase("jet.report.fax.HylaFax.JRHylaFaxServer"))
			throw new JRFaxServerException("JDK version less than 1.5.0");
		
		Object fax = null;
		try{
			Class clazz = Class.forName(faxClassName);
			// newInstance needs an accessible no-argument constructor. Each reflection failure is
			// mapped to its own message.
			fax = clazz.newInstance();
		}catch(ClassNotFoundException cfe){
			throw new JRFaxServerException("can't find class " + faxClassName);
		}catch(IllegalAccessException iae){
			throw new JRFaxServerException("Illegal access");
		}catch(InstantiationException ise){
			throw new JRFaxServerException("can't instance class " + faxClassName);
		}catch(Exception ex){
			throw new JRFaxServerException(ex.getMessage());
		}

		if(fax instanceof JRFaxServer){
			JRFaxServer faxServer = (JRFaxServer)fax;
			faxServer.setBasicParameters(info);
			faxServer.setSpecParameters(info.specPars);
			
			boolean loginSuccess = false;
			try{
				loginSuccess = faxServer.connect(info.host, info.port, info.userid, info.password);
			
				// If connect returns false, nothing is sent and no exception is raised.
				if(loginSuccess){
					// info.faxnumber goes into the company argument, which buildCover passes on as
					// the cover's fax number.
					ExportReportToStream ers = new ExportReportToStream(communicator, info.faxnumber, coverInfo);
					
					int i = 0;  // retry start in 0
					// A negative retry count is treated as 0, so there is always at least one
					// attempt.
					if(info.retry < 0)
						info.retry = 0;
					// Allows retry + 1 attempts. With retry = 2, attempts run for i = 0, 1 and 2.
					// A success jumps i past the limit, and a failure at i = 2 disconnects and
					// throws. Each attempt calls create again, which rewrites the temp file.
					while(i <= info.retry){
						try{
							faxServer.send(info.faxnumber, ers.create());
							i = info.retry + 1;
						}catch(Exception ex){
							if(i == info.retry){
								faxServer.disconnect();
								throw new JRFaxServerException(ex.getMessage());
							}
							i++;
						}
					}
					faxServer.disconnect();
					ers.deleteTempfile();
				}
			}catch(IOException ioe){
				throw new JRFaxServerException("io exception");
			}
		}else{
			throw new JRFaxServerException("Class is not a JRFaxServer");
		}
	}

	private static boolean isJava15OrLater()
	{
		// The string is compared lexicographically to "1.5.0". For example, "1.8.0_292" passes and
		// "1.4.2" fails. "11.0.2" passes because its second character '1' sorts after '.'.
		String javaVersion = System.getProperty("java.version");

		int versionIndex = javaVersion.indexOf("version");
		// If the text contains "version", everything before that word is dropped ahead of the
		// comparison.
		if(versionIndex != -1)
			javaVersion = javaVersion.substring(versionIndex);

		return javaVersion.compareTo("1.5.0") >= 0;
	}
}
