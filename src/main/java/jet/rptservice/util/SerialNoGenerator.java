/*
 * A static counter shared by every caller; the synchronized increment gives each call a distinct
 * number, starting at 1.
 */
package jet.rptservice.util;

/**
 * Serial numbers that make ids made in the same millisecond differ.
 */
public class SerialNoGenerator
{
  private static long serialNo = 0;

  private SerialNoGenerator()
  {
  }

  public static synchronized long getSerialNo()
  {
    return ++serialNo;
  }
}
