/*
 * Builds an id string from the current time in milliseconds followed by a serial number from
 * SerialNoGenerator.
 */
package jet.rptservice.util;

public class RptSetIdGenerator
{
  public RptSetIdGenerator()
  {
  }

  public static String getRptSetId()
  {
    return (new StringBuffer()).append(String.valueOf(System.currentTimeMillis())).append(SerialNoGenerator.getSerialNo()).toString();
  }
}
