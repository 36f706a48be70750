/*
 * Maps selector keywords to integer tags and back. Each value in selectorTags indexes the name
 * array ClassType.ClassTag, and "*" is added with tag SELECTOR_GOBAL. getSelectorIndex builds the
 * name-to-tag table lazily on first use, getSelectorName reads the name array directly, and
 * getSelectorKwdArray lists "*" followed by the names in selectorTags order.
 */
package com.mirevo.css.resource;

import java.util.Hashtable;

import jet.naming.ClassType;

public class SelectorKeyWord
{

  // constant values
  private static final int[] selectorTags =
  { 3, 62, 20, 130, 42, 22, 131, 129, 43, 10, 34, 241, 4, 242, 44, 39, 5, 58, 60, 59, 239, 6, 35, 33, 41, 45, 12, 141, 7, 276, 270, 271, 272, 273, 274, 0, 37, 61, 182, 9, 232, 231, 230, 229, 236, 183, 184, 187, 188, 191, 192, 193, 198, 199, 57, 56, 280 };

  /**
   * -1 lies below every array index and stands for the universal "*".
   */
  public final static int SELECTOR_GOBAL = -1;

  /**
   * Each constant takes its value from selectorTags by position, so reordering the array changes
   * the constants.
   */
  public final static int SELECTOR_ARCSHAPE = selectorTags[0];

  public final static int SELECTOR_AREA = selectorTags[1];

  public final static int SELECTOR_CTAGGFIELD = selectorTags[2];

  public final static int SELECTOR_CTAGGSPECIALFIELD = selectorTags[3];

  public final static int SELECTOR_CTCROSSTAB = selectorTags[4];

  public final static int SELECTOR_CTDBFIELD = selectorTags[5];

  public final static int SELECTOR_CTDBTITLEFIELD = selectorTags[6];

  public final static int SELECTOR_CTLABELFIELD = selectorTags[7];

  public final static int SELECTOR_CTTEXTFIELD = selectorTags[8];

  public final static int SELECTOR_DBFIELD = selectorTags[9];

  public final static int SELECTOR_DETAILPANEL = selectorTags[10];

  public final static int SELECTOR_FORM = selectorTags[11];

  public final static int SELECTOR_BOX = selectorTags[12];

  public final static int SELECTOR_GROUPCONTROLIMG = selectorTags[13];

  public final static int SELECTOR_GROUPFOOTERPANEL = selectorTags[14];

  public final static int SELECTOR_GROUPHEADERPANEL = selectorTags[15];

  public final static int SELECTOR_LINE = selectorTags[16];

  public final static int SELECTOR_MAP = selectorTags[17];

  public final static int SELECTOR_MAPDBFIELD = selectorTags[18];

  public final static int SELECTOR_MAPTEXTFIELD = selectorTags[19];

  public final static int SELECTOR_MULTIVALUECONTAINER = selectorTags[20];

  public final static int SELECTOR_OVALSHAPE = selectorTags[21];

  public final static int SELECTOR_PAGEFOOTERPANEL = selectorTags[22];

  public final static int SELECTOR_PAGEHEADERPANEL = selectorTags[23];

  public final static int SELECTOR_PARALLELDETAILPANEL = selectorTags[24];

  public final static int SELECTOR_PARAMETERFIELD = selectorTags[25];

  public final static int SELECTOR_IMAGE = selectorTags[26];

  public final static int SELECTOR_REPORTBODY = selectorTags[27];

  public final static int SELECTOR_ROUNDBOXSHAPE = selectorTags[28];

  public final static int SELECTOR_BANDEDCOLUMNINFOS = selectorTags[29];

  public final static int SELECTOR_BANDEDFOOTER = selectorTags[30];

  public final static int SELECTOR_BANDEDHEADER = selectorTags[31];

  public final static int SELECTOR_BANDEDOBJECT = selectorTags[32];

  public final static int SELECTOR_BANDEDPAGEFOOTER = selectorTags[33];

  public final static int SELECTOR_BANDEDPAGEHEADER = selectorTags[34];

  public final static int SELECTOR_SUBREPORT = selectorTags[35];

  public final static int SELECTOR_SPECIALFIELD = selectorTags[36];

  public final static int SELECTOR_TOC = selectorTags[37];

  public final static int SELECTOR_TEXTBOX = selectorTags[38];

  public final static int SELECTOR_TEXTFIELD = selectorTags[39];

  public final static int SELECTOR_CHARTLABELOBJECT = selectorTags[40];

  public final static int SELECTOR_CHARTLEGENDOBJECT = selectorTags[41];

  public final static int SELECTOR_CHARTPAPEROBJECT = selectorTags[42];

  public final static int SELECTOR_CHARTOBJECT = selectorTags[43];

  public final static int SELECTOR_OLEOBJECT = selectorTags[44];

  public final static int SELECTOR_TABLECOMP = selectorTags[45];

  public final static int SELECTOR_TABLECELL = selectorTags[46];

  public final static int SELECTOR_TABLEDETAIL = selectorTags[47];

  public final static int SELECTOR_TABLEFOOTER = selectorTags[48];

  public final static int SELECTOR_TABLEGROUPFOOTER = selectorTags[49];

  public final static int SELECTOR_TABLEGROUPHEADER = selectorTags[50];

  public final static int SELECTOR_TABLEHEADER = selectorTags[51];

  public final static int SELECTOR_TABULAR = selectorTags[52];

  public final static int SELECTOR_TABULARCELL = selectorTags[53];

  public final static int SELECTOR_JBROWSER = selectorTags[54];

  public final static int SELECTOR_JHYPERLINK = selectorTags[55];

  public final static int SELECTOR_JROTATOR = selectorTags[56];

  // get keyword list size
  public static final int getSelectorCount()
  {
    // 57 tags plus "*" gives 58.
    return selectorTags.length + 1; // includes '*'
  }

  // a hashtable for selector keyword lookups
  private static Hashtable selectorLookup = null;

  /**
   * Keys are names from ClassType.ClassTag; "*" is added last with tag -1.
   */
  private final static void buildSelectorLookup()
  {
    selectorLookup = new Hashtable(selectorTags.length);

    for (int i = 0; i < selectorTags.length; i++)
    {
      selectorLookup.put(ClassType.ClassTag[selectorTags[i]], new Integer(selectorTags[i]));
    }

    selectorLookup.put("*", new Integer(SELECTOR_GOBAL));
  }

  // get keyword tag by keyword string
  public static final int getSelectorIndex(String selector)
  {
    // The table is built on the first call, so getSelectorIndex works without any setup call.
    if (selectorLookup == null)
    {
      buildSelectorLookup();
    }

    Integer tag = (Integer) selectorLookup.get(selector);

    if (tag == null)
    {
      // Lookup is case-sensitive, so any unmatched name, including one that differs only in case,
      // gets Integer.MIN_VALUE, which getSelectorName rejects because it is below -1.
      return Integer.MIN_VALUE;
    }

    return tag.intValue();
  }

  // get keyword string by keyword tag
  public static final String getSelectorName(int tag)
  {
    // Any tag from -1 up to the array length passes this check, including tags that are not in
    // selectorTags.
    if (tag < SELECTOR_GOBAL || tag >= ClassType.ClassTag.length)
    {
      return null;
    }

    if (tag == SELECTOR_GOBAL)
    {
      return "*";
    }

    return ClassType.ClassTag[tag];
  }

  // get full keyword array
  public static final String[] getSelectorKwdArray()
  {
    // Slot 0 holds "*", so the names shift by one: result[i] comes from selectorTags[i - 1], and
    // result[1] is the name for tag 3.
    int length = getSelectorCount();
    String[] result = new String[length];
    result[0] = "*";

    for (int i = 1; i < length; i++)
    {
      result[i] = ClassType.ClassTag[selectorTags[i - 1]];
    }

    return result;
  }
}
