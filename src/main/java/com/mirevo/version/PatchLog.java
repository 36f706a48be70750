package com.mirevo.version;

import com.mirevo.util.JRLog;
import com.mirevo.util.JRLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads patch lines from a class-path resource and writes each line to a log.
 */
public class PatchLog
{



  private static String patchInfoResource =
    "com/mirevo/version/PatchInfo.dat";
  
  public static String LOG_EVENT_NAME = "com.mirevo.server.logEvent";
  private static String noPatchMessage = "No patch.";

/**
 * log the patch info to the log file
 * @return boolean
 */
  public static boolean ServerPatchLog()
  {
    // Each line is traced at level 4 on the server log event logger. When there is no resource,
    // GetLog returns the "No patch." line, and that line is logged.
    JRLogger log = (JRLogger) JRLogger.getLogger(LOG_EVENT_NAME);
    String s[] = GetLog();
    if (s == null || s.length <= 0)
    { //there is no patch.
      return true;
    }
    else
    {
      for (int i = 0; i < s.length; i++)
      {
        log.trace(s[i], 4);
      }
      return true;
    }

  }
/**
 * trace the patch info through JRLog
 * @return boolean
 */
  public static boolean DesignerPatchLog()
  {
    // The designer and the engine both trace through JRLog rather than the server logger.
    return tracePatchLog();
  }
/**
 * trace the patch info through JRLog
 * @return boolean
 */
  public static boolean EnginePatchLog()
  {
    return tracePatchLog();

  }
/**
 * trace the patch info through JRLog
 * @return boolean
 */
  private static boolean tracePatchLog()
  {
    String s[] = GetLog();
    if (s == null || s.length <= 0)
    { //there is no patch.
      return true;
    }
    else
    {
      for (int i = 0; i < s.length; i++)
      {
        JRLog.trace(4, s[i]);

      }
      return true;
    }
  }

/**
 * read the info from resource, and return it to the string array.
 * @return String[]
 */
  public static String[] GetLog()
  {
    PatchLog instance = new PatchLog();
    InputStream is;
    Class cls = instance.getClass();
    ClassLoader cl = cls.getClassLoader();

    // A class loaded by the bootstrap loader reports a null loader, so the thread context loader
    // is used instead.
    if (cl == null)
    {
      cl = Thread.currentThread().getContextClassLoader();
    }

    is = cl.getResourceAsStream(patchInfoResource);

    Vector v = new Vector();

    if (is != null)
    {

      BufferedReader br = null;
      try
      {
        // The resource is read as ISO-8859-1, one array entry per line.
        br = new BufferedReader(new InputStreamReader(is,
          "8859_1"));

        String line = "";

        while ( (line = br.readLine()) != null)
        {
          v.add(line);
        }

        br.close();

        if (v.size() <= 0)
        {
          v.add(noPatchMessage);
        }

      }
      catch (IOException e)
      {
        // On a read failure, lines already read are kept and the no-patch message is appended
        // after them.
        v.add(noPatchMessage);
      }

    }
    else
    {
      v.add(noPatchMessage);
    }

    // The result always holds at least one entry.
    String[] result = new String[v.size()];
    for (int i = 0; i < v.size(); i++)
    {
      result[i] = (String) v.get(i);
    }
    return result;

  }

}
