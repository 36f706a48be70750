/*
 * Normalizes a color to "#" plus six hex digits. A value starting with "#" is returned unchanged,
 * one of 17 color names in any case gets its hex from the parallel table, and a bare hex string
 * from that table gets a "#" prefix. Anything else comes back unchanged.
 */
package com.mirevo.css.resource;

public class SupportColor
{
  /**
   * Parallel to colorNames by index; entries are returned exactly as stored, mixed case included.
   */
  private final static String[] hexValues =
  { "800000", "ff0000", "ffA500", "ffff00", "808000", "800080", "ff00ff", "ffffff", "00ff00", "008000", "000080", "0000ff", "00ffff", "008080", "000000", "c0c0c0", "808080" };

  private final static String[] colorNames =
  { "MAROON", "RED", "ORANGE", "YELLOW", "OLIVE", "PURPLE", "FUCHSIA", "WHITE", "LIME", "GREEN", "NAVY", "BLUE", "AQUA", "TEAL", "BLACK", "SILVER", "GRAY" };

  public final static String toRGBHex(String colorName)
  {
    if (colorName.startsWith("#")) return colorName;

    String upperName = colorName.toUpperCase();

    for (int i = 0; i < colorNames.length; i++)
    {
      if (colorNames[i].compareTo(upperName) == 0)
      {
        return "#" + hexValues[i];
      }
    }

    // The hex match ignores case, so "FF0000" returns "#ff0000". A null input throws
    // NullPointerException earlier, at startsWith.
    for (int i = 0; i < hexValues.length; i++)
    {
      if (hexValues[i].compareToIgnoreCase(upperName) == 0)
      {
        return "#" + hexValues[i];
      }
    }

    return colorName;
  }
}
