/*
 * Drains an input stream on its own thread, reading it line by line until end of stream and
 * logging each line. With the append flag set, a line goes out as an error tagged "javac error".
 * Without it, a line goes out as a debug message tagged "javac stdout".
 */
package jet.universe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jet.log.JRLogger;

class StreamGobbler extends Thread
{
    InputStream stream;
    private boolean append = false;
    private static JRLogger logger = JRLogger.getLogger(JetUUniverse.class.getName());
  
    StreamGobbler(InputStream stream,boolean appendToErrorLog)
    {
        this.stream = stream;
        append = appendToErrorLog;
    }
    
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(stream); 
            BufferedReader br = new BufferedReader(isr);	
            String line=null;
            // readLine returns null at end of stream, which ends the loop. A line is dropped when
            // its log level is disabled.
            while ( (line = br.readLine()) != null)
                if (append) {
		    if (logger.isErrorEnabled()) {
		        logger.error("javac error : "+line);
		    }
                }    
                else  {
		    if (logger.isDebugEnabled()) {
		        logger.debug("javac stdout: "+line);
		    }
                }
        } catch (IOException ioe)
            {
                // A read failure prints its stack trace and ends the thread without rethrowing.
                ioe.printStackTrace();  
            }
    }
}
