package com.mirevo.css.resource;

import java.util.Hashtable;

/**
 * The regulation library: for each selector keyword ("*" and every report component tag of
 * SelectorKeyWord), the CSSRegulationV8 listing the properties a style rule may set on it. The
 * program holds no table that narrows the properties per component, so each selector allows every
 * property that PropertyKeyWord knows. Built once.
 */
public class CSSRegulationLibV8
{
  private static Hashtable regulationLib = null;

  public static synchronized Hashtable getRegulationLibHash()
  {
    if (regulationLib == null)
    {
      Hashtable lib = new Hashtable();
      String[] selectors = SelectorKeyWord.getSelectorKwdArray();
      for (int i = 0; i < selectors.length; i++)
      {
        int selectorIndex = SelectorKeyWord.getSelectorIndex(selectors[i]);
        CSSRegulationV8 regulation = new CSSRegulationV8(selectorIndex);
        for (int p = 0; p < PropertyKeyWord.getPropertyCount(); p++)
        {
          regulation.appendDeclaration(p);
        }
        lib.put(new Integer(selectorIndex), regulation);
      }
      regulationLib = lib;
    }
    return regulationLib;
  }
}
