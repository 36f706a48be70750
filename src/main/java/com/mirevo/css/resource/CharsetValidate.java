/*
 * Caches, when the class loads, the canonical name of every charset the JVM reports, in the sorted
 * order of Charset.availableCharsets, and answers name and index lookups against that array.
 * Lookups upper-case the argument and then compare exactly, so they can match only canonical names
 * written wholly in upper case. An index from getCharsetIndex is a position in the same array that
 * getCharsetIndext reads.
 */
package com.mirevo.css.resource;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import sun.io.Converters;

public class CharsetValidate
{
  private final static String[] charsetNames;

  /**
   * The array order follows the map's iteration order, which makes indexes stable only within one
   * JVM run.
   */
  static
  {
    Map map = Charset.availableCharsets();
    Set set = map.entrySet();
    Iterator iter = set.iterator();
    charsetNames = new String[map.size()];
    Charset tmpCharset = null;
    int index = 0;

    while (iter.hasNext())
    {
      tmpCharset = (Charset) ((Map.Entry) iter.next()).getValue();
      charsetNames[index] = tmpCharset.name();
      index++;
    }
  }

  /**
   * Copies into a new Vector so callers cannot change the cached array.
   */
  public final static Vector getSupportCharsets()
  {
    Vector result = new Vector();

    for (int i = 0; i < charsetNames.length; i++)
    {
      result.add(charsetNames[i]);
    }

    return result;
  }

  public final static String getDefaultCharset()
  {
    return Converters.getDefaultEncodingName();
  }

  public final static boolean isSupportCharset(String charset)
  {
    // A null argument throws NullPointerException here; an unknown name gives false.
    charset = charset.toUpperCase();

    for (int i = 0; i < charsetNames.length; i++)
    {
      if (charsetNames[i].compareTo(charset) == 0)
      {
        return true;
      }
    }

    return false;
  }

  public final static int getCharsetIndex(String charset)
  {
    // Returns -1 for an unknown name, the value getCharsetIndext rejects as out of range.
    charset = charset.toUpperCase();

    for (int i = 0; i < charsetNames.length; i++)
    {
      if (charsetNames[i].compareTo(charset) == 0)
      {
        return i;
      }
    }

    return -1;
  }

  public final static String getCharsetIndext(int index)
  {
    // Any index outside 0..length-1, including -1 from getCharsetIndex, yields null.
    if (index < 0 || index >= charsetNames.length)
    {
      return null;
    }

    return charsetNames[index];
  }
}
