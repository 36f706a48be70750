/*
 * Defines the abstract base for report fields, holding text style properties (font, colors,
 * alignment, format) and master/detail link properties. Each style value lives in three forms: an
 * editable JetProperty wrapper, a static primitive (the sN, iN, bN and cN fields), and an optional
 * formula name (the cF fields) whose presence is flagged by a bF boolean. toPrimitive, setInt,
 * setPrimUnit and setChangeBy fill the primitives, writePrim serializes them, and the get
 * accessors resolve them against a JRObjectResult. Rich-text embedding uses two lazily built
 * ChrObj runs, the instruction and the result, whose character formatting is copied from the
 * primitives through the txtPropNames and jetPropNames maps. specialCaseOfPropGrps trims the
 * property groups an editor shows, depending on the parent template type and the render mode.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.Record;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.TextobjFieldable;
import jet.ie.WriterTool;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.textobj.ChrObj;
import jet.textobj.ExtGraphics;
import jet.textobj.Field;
import jet.textobj.FieldDest;
import jet.textobj.Obj;
import jet.textobj.RtfDest;
import jet.util.CharBuf;
import jet.util.HashVector;
import jet.util.JStringToolKit;
import jet.util.MiscTools;

/**
 * The super class for all kinds of report field/placeholder. All kinds of
 * field have style props such as FontFace, FontSize and etc. and the
 * properties of a link to a detail report.
 */
public abstract class JetRptField extends JetRptBox implements Field,
		TextobjFieldable {

	// constants to specify conditions to join master/detail reports
	public static final String[] JOINOP = new String[] { "=", ">", ">=",
			"<", "<=", "<>" };

	/**
	 * Connectives that can follow each join condition, used together with the JOINOP operators
	 * above.
	 */
	public static final String[] LOGIC = new String[] { "AND", "OR",
			"END" };

	/**
	 * The following values are used to describe type of report object.
	 */
	/** Report set */
	public static final int REPORTDES_REPORSET = 0;
	/** Report template */
	public static final int REPORTDES_REPORT = 1;
	/** View */
	public static final int REPORTDES_VIEW = 2;

	/**
	 * Constants to define filter options
	 */
	/** Options - All */
	public static final int FILTEROPTIONS_ALL = 0;
	/** Options - TopN */
	public static final int FILTEROPTIONS_TOPN = 1;
	/** Options - BottomN */
	public static final int FILTEROPTIONS_BOTTOMN = 2;
	/** Options - More... */
	public static final int FILTEROPTIONS_MORE = 3;
	/** Options - default */
	public static final int FILTEROPTIONS_DEFAULT = 4;

	// Constants for the three values of state PopUpNewWindow.
	/** Default value */
	public static final int POPUP_WINDOW_VALUE_DEFAULT = 0;
	/** The linked report will pop up in a new window. */
	public static final int POPUP_WINDOW_VALUE_TRUE = 1;
	/** The linked report will replace the original report. */
	public static final int POPUP_WINDOW_VALUE_FALSE = 2;
	/**
	 * The legal values for state <code>PopUpNewWindow</code>: Default, True
	 * and False.
	 */
	public static final String POPUP_WINDOW_KEY_DEFAULT = EnumerationConstant.POPUP_WINDOW[POPUP_WINDOW_VALUE_DEFAULT];
	/**
	 * The linked report will pop up in a new window.
	 * 
	 * @see #POPUP_WINDOW_VALUE_TRUE
	 */
	public static final String POPUP_WINDOW_KEY_TRUE = EnumerationConstant.POPUP_WINDOW[POPUP_WINDOW_VALUE_TRUE];
	/**
	 * The linked report will replace the original report.
	 * 
	 * @see #POPUP_WINDOW_VALUE_FALSE
	 */
	public static final String POPUP_WINDOW_KEY_FALSE = EnumerationConstant.POPUP_WINDOW[POPUP_WINDOW_VALUE_FALSE];

	/**
	 * Editable style properties. All of them stay null until setEditable calls initStyleFields,
	 * and toPrimitive copies them into the primitive fields below.
	 */
	public JetColor patternColor;

	public JetColor fontColor;

	public JetFont fontName;

	public JetUnitNumber fontSize;

	public JetBoolean bold;

	public JetBoolean italic;

	public JetBoolean strikeout;

	public JetBoolean underline;

	public JetEnumeration align;

	public JetEnumeration patternStyle;

	public JetStringList format;

	public JetUnitNumber maxWidth;

	public JetBoolean autoFit;

	public JetBoolean wordWrap;

	/**
	 * Created last in initStyleFields, so toPrimitive treats a null value here as a sign that the
	 * style properties were never built.
	 */
	public JetBoolean transWhileToHtml;

	// those are the static values of the style props.
	public String sNFontFace = "Default";

	/**
	 * Font size in internal units rather than points; copyJetPropToTxt divides it by 80 to get the
	 * rich-text size.
	 */
	public int iNFontSize;

	/**
	 * Index into EnumerationConstant.ALIGNMENT_ALL_STR_NAMES. 5 is the default set by the
	 * constructor and the fallback setPrimUnit uses for an unknown name.
	 */
	public int iNAlignment;

	/**
	 * Index into EnumerationConstant.PATTERN_STYLE_STR_NAMES; setPrimUnit falls back to 0 when the
	 * name is unknown.
	 */
	public int iNPatternStyle;

	/**
	 * Filled from maxWidth or setInt. getMaxWidth returns it unchanged because this property has
	 * no formula form.
	 */
	public int iNMaxWidth = 0;

	public boolean bNBold = false;

	public boolean bNItalic = false;

	public boolean bNStrikeOut = false;

	public boolean bNUnderline = false;

	public boolean bNAutoFit = false;

	public boolean bNWordWrap = false;

	/**
	 * Defaults to true, matching the default that initStyleFields gives the transWhileToHtml
	 * property.
	 */
	public boolean bNTransWhileToHtml = true;

	// those indicate if there is dyn value of some names
	public boolean bFFontFace = false;

	/**
	 * Each bF flag is true when the matching cF field holds a formula name. The get accessors
	 * consult jrResult only while the flag is set.
	 */
	public boolean bFBold = false;

	public boolean bFItalic = false;

	public boolean bFStrikeOut = false;

	public boolean bFUnderline = false;

	public boolean bFPatternColor = false;

	public boolean bFForeground = false;

	public boolean bFAutoFit = false;

	public boolean bFWordWrap = false;

	public boolean bFTransWhileToHtml = false;

	public boolean bFFormat = false;

	// those hold the dyn values of some names
	public String cFFontFace;

	/**
	 * Set by toPrimitive from getChangeByObject or by setChangeBy. While the matching flag is
	 * clear, the accessors do not read it.
	 */
	public String cFBold;

	public String cFItalic;

	public String cFStrikeOut;

	public String cFUnderline;

	public String cFPatternColor;

	public String cFForeground;

	public String cFAutoFit;

	public String cFWordWrap;

	public String cFTransWhileToHtml;

	/**
	 * Static format text. buildRsltObj also shows it as the visible result text and falls back to
	 * a placeholder when it is empty.
	 */
	public String sNFormat = "";

	public String cFFormat;

	/**
	 * Guard so that getPrimProp adds the style entries to the inherited table only on its first
	 * call.
	 */
	private boolean primPropsInitialized = false;

	/**
	 * getPrimProp replaces this initial empty table with the one super returns.
	 */
	private Hashtable primPropMap = new Hashtable();

	/**
	 * Static name-to-id table shared by toPrimitive, setInt, setPrimUnit and setChangeBy, and
	 * filled in the static block below.
	 */
	private static Hashtable propIdByName = new Hashtable();

	/** The color of the pattern. */
	public Color cNPatternColor = Color.black;

	/** The color of the text. */
	public Color cNForeground = Color.black;

	// hyperlink control
	public JetBoolean enableHyperlinkOnPDF;

	public JetBoolean enableHyperlinkOnExcel;

	public JetBoolean enableHyperlinkOnHTML;

	/**
	 * Marked transient in initLinkFields. isLinkable reports whether it has any content.
	 */
	public JetLink link;

	public JetString detailRpt;

	public JetString detailJoin;

	public JetString joinOp;

	public JetColumnName masterJoin;

	public JetVector detailCols;

	public JetVector ops;

	public JetVector logics;

	public JetVector paraInDetail;

	public JetColumnVector masterCols;

	public JetColumnVector paraValInMaster;

	public JetBoolean sameEnc;// if two reports(master/detail)'s encode are same.

	public JetString linkCatalog;

	public JetBoolean gotoDetail;

	// business logic link
	public JetBLColumnName blDetailJoin;

	public JetBLColumnName blMasterJoin;

	public JetBLColumnVector blDetailCols;

	public JetBLColumnVector blMasterCols;

	/**
	 * The horizontal alignment of the contents.
	 * 
	 * @see #VAlignment
	 */
	public JetEnumeration HAlignment;

	/**
	 * The vertical alignment of the contents.
	 * 
	 * @see #HAlignment
	 */
	public JetEnumeration VAlignment;

	public JetVector linkTargetCompInst;

	public JetVector detailTargetCompInst;

	/**
	 * The target frame of the URL that will be linked to.
	 */
	public JetEnumeration linkURLTargetFrame;

	/**
	 * Indicate whether the Linked Report will pop up in a new window.
	 */
	public JetEnumeration popUpNewWindow;

	public JetBoolean transferStyle;

	private JetString hrefLang; // for accessibility

	private JetString externalAccessKey;

	private JetString externalDir;

	private JetString longDesc;

	private JetString externalTitle;

	private JetNumber externalTabIndex;

	private Color foreColor;

	private String formatName;

	private Font font;

	private boolean fontByOther;

	private boolean formatByOther;

	private boolean foreByOther;

	/**
	 * Read and written through the TextobjFieldable methods below. It is package-private, so other
	 * classes in jet.report can also set it directly.
	 */
	boolean fieldUpdated = false;

	/**
	 * Rich-text container told about changes through fieldUpdated. propsUpdated does nothing while
	 * it is null.
	 */
	private FieldDest txtOwner;

	/**
	 * Extends the inherited name-to-id table with the style properties. The ids equal those in
	 * propIdByName, so the case labels in toPrimitive, setInt and setPrimUnit agree with this
	 * table. The flag is raised before super is asked for its table, and later calls return the
	 * stored map untouched.
	 */
	@Override
	public Hashtable getPrimProp() {

		if (!primPropsInitialized) {
			primPropsInitialized = true;

			primPropMap = super.getPrimProp();

			primPropMap.put("FontFace", new Integer(30));
			primPropMap.put("FontSize", new Integer(20));
			primPropMap.put("Bold", new Integer(21));
			primPropMap.put("Italic", new Integer(22));
			primPropMap.put("StrikeOut", new Integer(23));
			primPropMap.put("Underline", new Integer(24));

			primPropMap.put("Alignment", new Integer(37));
			primPropMap.put("PatternStyle", new Integer(38));
			primPropMap.put("PatternColor", new Integer(39));
			primPropMap.put("Foreground", new Integer(40));
			primPropMap.put("MaxWidth", new Integer(25));
			primPropMap.put("AutoFit", new Integer(26));
			primPropMap.put("WordWrap", new Integer(27));
			primPropMap.put("TransWhileToHtml", new Integer(28));
			primPropMap.put("Format", new Integer(41));
		}

		return primPropMap;
	}

	/**
	 * Creates only the link properties here; the style properties wait for setEditable.
	 * primProSize is raised by 13 for the style primitives this class adds.
	 */
	public JetRptField() {

		initLinkFields();

		primProSize += 13;
		iNPatternStyle = 0;
		iNTopLine = 0;
		iNBottomLine = 0;
		iNLeftLine = 0;
		iNRightLine = 0;

		iNFontSize = JRObjectTemplate.DEFAULT_FONTSIZE;
		// Same default that initStyleFields sets on align and that setPrimUnit uses for unknown
		// names.
		iNAlignment = 5;

		setObjectType(256);
	}

	/**
	 * super runs first, then the style properties are created. toPrimitive relies on them
	 * existing.
	 */
	@Override
	public void setEditable() {
		super.setEditable();
		initStyleFields();
	}

	/**
	 * Copies one editable property into its primitive fields. Names absent from propIdByName go to
	 * super. For properties that allow a formula, getChangeByObject supplies the formula name,
	 * which sets the cF field and its bF flag and is then registered with addPrimByF under the
	 * property id. Example: Bold with formula "f1" leaves bNBold taken from the property, sets
	 * cFBold to "f1" and bFBold to true, then calls addPrimByF("f1", 21).
	 */
	@Override
	public void toPrimitive(final String name) {

		if (transWhileToHtml == null) {

			return;
		}

		// One-slot holder that lets each case pass its formula name to the single addPrimByF call
		// after the switch. It stays null for properties without a formula.
		final String[] oldVal = new String[1];
		int id = 0;
		final Integer tmp = (Integer) propIdByName.get(name);

		if (tmp == null) {
			// maybe the name is a prop in JetObject.
			super.toPrimitive(name);
			return;
		}

		id = tmp.intValue();
		switch (((Integer) propIdByName.get(name)).intValue()) {

		case 20:
			// fontSize is never dynamic
			iNFontSize = fontSize.getUnit();
			break;
		case 21:
			bNBold = bold.get();
			cFBold = (String) bold.getChangeByObject();
			bFBold = (cFBold == null) ? false : true;

			if (bFBold) {

				oldVal[0] = cFBold;
			}
			break;
		case 22:

			bNItalic = italic.get();
			cFItalic = (String) italic.getChangeByObject();
			bFItalic = (cFItalic == null) ? false : true;

			if (bFItalic) {

				oldVal[0] = cFItalic;
			}

			break;
		case 23:

			bNStrikeOut = strikeout.get();
			cFStrikeOut = (String) strikeout.getChangeByObject();
			bFStrikeOut = (cFStrikeOut == null) ? false : true;

			if (bFStrikeOut) {

				oldVal[0] = cFStrikeOut;
			}
			break;
		case 24:

			bNUnderline = underline.get();
			cFUnderline = (String) underline.getChangeByObject();
			bFUnderline = (cFUnderline == null) ? false : true;

			if (bFUnderline) {

				oldVal[0] = cFUnderline;
			}

			break;
		case 25:

			iNMaxWidth = maxWidth.getUnit();
			break;
		case 26:

			bNAutoFit = autoFit.get();
			cFAutoFit = (String) autoFit.getChangeByObject();
			bFAutoFit = (cFAutoFit == null) ? false : true;

			if (bFAutoFit) {

				oldVal[0] = cFAutoFit;
			}

			break;
		case 27:

			bNWordWrap = wordWrap.get();
			cFWordWrap = (String) wordWrap.getChangeByObject();
			bFWordWrap = (cFWordWrap == null) ? false : true;

			if (bFWordWrap) {

				oldVal[0] = cFWordWrap;
			}
			break;
		case 28:
			bNTransWhileToHtml = transWhileToHtml.get();
			cFTransWhileToHtml = (String) transWhileToHtml.getChangeByObject();
			bFTransWhileToHtml = (cFTransWhileToHtml == null) ? false : true;

			if (bFTransWhileToHtml) {

				oldVal[0] = cFTransWhileToHtml;
			}

			break;

		case 30:

			sNFontFace = fontName.get();
			cFFontFace = (String) fontName.getChangeByObject();
			bFFontFace = (cFFontFace == null) ? false : true;

			if (bFFontFace) {

				oldVal[0] = cFFontFace;
			}

			break;
		// Alignment and PatternStyle keep only their static value, so nothing is passed to
		// addPrimByF for them.
		case 37:
			iNAlignment = align.intValue();
			break;
		case 38:
			iNPatternStyle = patternStyle.intValue();
			break;
		case 39:
			cNPatternColor = patternColor.get();
			cFPatternColor = (String) patternColor.getChangeByObject();
			bFPatternColor = (cFPatternColor == null) ? false : true;

			if (bFPatternColor) {

				oldVal[0] = cFPatternColor;
			}

			break;
		case 40:
			cNForeground = fontColor.get();

			cFForeground = (String) fontColor.getChangeByObject();
			bFForeground = (cFForeground == null) ? false : true;

			if (bFForeground) {

				oldVal[0] = cFForeground;
			}

			break;
		case 41:
			sNFormat = format.get();
			cFFormat = (String) format.getChangeByObject();
			bFFormat = (cFFormat == null) ? false : true;

			if (bFFormat) {

				oldVal[0] = cFFormat;
			}

			break;

		default:
			break;

		} // end of switch

		if (oldVal[0] != null) {

			addPrimByF(oldVal[0], id);
		}

	} // end of toPrimitive

	private boolean fixedField = false;

	/**
	 * Destination passed to every setPropValue and getPropValue call on the rich-text runs. It is
	 * set by setRtf and may be null until then.
	 */
	private RtfDest rtf;

	/**
	 * Instruction run holding the field code text. getInst builds it lazily, and propsUpdated and
	 * refreshField rebuild it.
	 */
	private ChrObj inst;

	/**
	 * Result run showing the format text. getRslt builds it lazily, and propsUpdated and
	 * refreshField rebuild it.
	 */
	private ChrObj rslt;

	public void setTxtOwner(final FieldDest value) {

		txtOwner = value;
	}

	public FieldDest getTxtOwner() {

		return txtOwner;
	}

	public void setRtf(final RtfDest value) {

		rtf = value;
	}

	public RtfDest getRtf() {

		return rtf;
	}

	/**
	 * Empty here. The Field callbacks paint and setSize below are also empty, and getSize returns
	 * null.
	 */
	public void ownerUpdated() {

	}

	public boolean isFixedField() {

		return fixedField;
	}

	public void paint(final ExtGraphics g) {

	}

	public Dimension getSize() {

		return null;
	}

	public void setSize(final Dimension value) {

	}

	public static int getJetRtfId(final String id) {

		// The offset 9 is the length of JET_FIELD_INST_HEADER. The id must be digits followed by "
		// \*", as buildInstObj writes it, so "JetField_42 \* " gives 42; text that is not a
		// number throws NumberFormatException.
		final int start = id.indexOf(JET_FIELD_INST_HEADER) + 9;
		final int end = id.indexOf(" \\*");

		return Integer.valueOf(id.substring(start, end)).intValue();
	}

	/**
	 * Prefix of the instruction text. The offset 9 in getJetRtfId depends on its length, so
	 * changing this prefix requires changing that offset too.
	 */
	public static final String JET_FIELD_INST_HEADER = "JetField_";

	/**
	 * Later calls return the cached run as it is; propsUpdated and refreshField are what keep it
	 * in step with property changes.
	 */
	public ChrObj getInst() {

		if (inst == null) {

			buildInstObj();

			// halve the font size after copyJetProps...
			if (inst.hasProp("chrfmt.fs")) {

				// copyJetPropToTxt wrote iNFontSize / 80, so 1920 units becomes "24" and is stored
				// here as "12.0". Only this lazy path halves the size; later calls to
				// buildInstObj from propsUpdated or refreshField keep the size as
				// copyJetPropsToTxt wrote it.
				final int v = inst.getIntValue("chrfmt.fs");
				final String fs = "" + (v / 2.0d);

				inst.setPropValue("chrfmt.fs", fs, rtf);
			}
		}

		return inst;
	}

	/**
	 * Replaces inst with a new run whose text is the header, the inherited rtfId value and the
	 * suffix that getJetRtfId searches for. It then copies every registered style onto the run.
	 */
	void buildInstObj() {

		inst = ChrObj.newChrObj(null,
				new CharBuf(JET_FIELD_INST_HEADER + rtfId.get() + " \\* "));

		copyJetPropsToTxt(this, inst, rtf);
	}

	/**
	 * Same lazy pattern as getInst. getIntValue reads the size that copyJetPropsToTxt just wrote,
	 * and the halved value is written back as a decimal string.
	 */
	public ChrObj getRslt() {

		if (rslt == null) {

			buildRsltObj();
			// halve the font size after copyJetProps...
			if (rslt.hasProp("chrfmt.fs")) {

				final int v = rslt.getIntValue("chrfmt.fs");
				final String fs = "" + (v / 2.0d);

				rslt.setPropValue("chrfmt.fs", fs, rtf);
			}
		}

		return rslt;
	}

	/**
	 * Builds the result run from the static format text, or from the fixed placeholder when
	 * sNFormat is null or empty, then copies the styles on. A formula in cFFormat is not consulted
	 * here.
	 */
	void buildRsltObj() {

		String text = sNFormat;

		if (text == null || text.length() == 0) {

			text = "[Null Field]";
		}

		rslt = ChrObj.newChrObj(null,
				new CharBuf(text));

		copyJetPropsToTxt(this, rslt, rtf);
	}

	/**
	 * Brings the rich-text runs in line after the named properties changed, then notifies the
	 * owner once. A name in txtPropNames is copied into each existing run one property at a time.
	 * Format rebuilds only the result run, and RTFID rebuilds only the instruction run. Other
	 * names are ignored, and when none match the owner is not notified. formatChanged tells the
	 * owner whether the result text itself was rebuilt.
	 */
	public void propsUpdated(final Vector updated) {

		if (txtOwner == null) {

			return;
		}

		boolean change = false;
		boolean formatChanged = false;

		for (int i = 0; i < updated.size(); i++) {

			final String c = (String) updated.elementAt(i);

			if (txtPropNames.get(c) != null) {

				change = true;

				// A missing run is built whole, and that build already includes this property.
				if (inst == null) {

					buildInstObj();
				} else {

					copyJetPropToTxt(this, c, inst, rtf);
				}

				if (rslt == null) {

					buildRsltObj();
				} else {

					copyJetPropToTxt(this, c, rslt, rtf);
				}

			} else if (c.equalsIgnoreCase("Format")) {

				formatChanged = true;
				buildRsltObj();
				change = true;
			}

			else if (c.equalsIgnoreCase("RTFID")) {
				buildInstObj();
				change = true;

			}

		}

		if (change) {

			txtOwner.fieldUpdated(formatChanged);
		}
	}

	/**
	 * Rebuilds both runs unconditionally. Unlike propsUpdated it does not check txtOwner, so
	 * setTxtOwner must have been called first.
	 */
	public void refreshField() {

		buildInstObj();
		buildRsltObj();

		txtOwner.fieldUpdated(false);
	}

	/**
	 * Writes one Jet property into one rich-text run. pn must be a key of txtPropNames, because
	 * rpn is looked up there and used without a null check. The registered names read the static
	 * primitives of jet cast to JetRptField; any other name falls back to getPropertyByName and
	 * its toString.
	 */
	public static final void copyJetPropToTxt(final DSTemplatible jet,
			final String pn, final Obj obj, final RtfDest rtf) {

		final String rpn = (String) txtPropNames.get(pn);
		String s = null;

		// The size branch tests the rich-text name, while the others test the Jet name. Integer
		// division truncates, so iNFontSize 1000 is written as "12".
		if (rpn.equals("chrfmt.fs")) {

			s = Integer.toString(((JetRptField) jet).iNFontSize / 80);
		} else if (pn.equals("FontFace")) {

			s = ((JetRptField) jet).sNFontFace;
		} else if (pn.equals("Background")) {

			// A null background is written as the literal Transparent, which copyTxtPropToJet
			// turns back into a color through _mapStringToColor.
			if (((JetRptField) jet).cNBackground == null) {

				s = "Transparent";
			} else {

				s = MiscTools.mapColorToString(((JetRptField) jet).cNBackground);
			}
		} else if (pn.equals("Italic")) {

			if (!((JetRptField) jet).bNItalic) {

				s = "false";
			} else {

				s = "true";
			}

		} else if (pn.equals("Bold")) {

			if (!((JetRptField) jet).bNBold) {

				s = "false";
			} else {

				s = "true";
			}
		} else if (pn.equals("Foreground")) {

			s = MiscTools.mapColorToString(((JetRptField) jet).cNForeground);
		} else if (pn.equals("StrikeOut")) {

			if (!((JetRptField) jet).bNStrikeOut) {

				s = "false";
			} else {

				s = "true";
			}

		} else if (pn.equals("Underline")) {

			if (!((JetRptField) jet).bNUnderline) {

				s = "false";
			} else {

				s = "true";
			}

		} else {

			// Reached only by names registered without a branch above; the property's toString is
			// written.
			s = jet.getPropertyByName(pn).toString();
		}

		// Runs that do not declare the property are left untouched, and s is dropped.
		if (s != null && obj.hasProp(rpn)) {

			obj.setPropValue(rpn, s, rtf);
		}
	}

	/**
	 * Reverse of copyJetPropToTxt. It reads one rich-text property and stores it into jet, which
	 * must be a JetRptTextField. Nothing happens when the run does not declare name. For names
	 * other than the size, rpn comes from jetPropNames and is used without a null check, so name
	 * must be registered there.
	 */
	public static final void copyTxtPropToJet(final Obj obj, final String name,
			final JetObject jet, final RtfDest rtf) {

		final String rpn = (String) jetPropNames.get(name);
		final String val;

		if (obj.hasProp(name)) {// It has that prop's definition, but

			// maybe not be set!!!
			val = obj.getPropValue(name, rtf);
		} else {

			return;
		}

		// A null or empty value matters only for the background: a name ending in cb resets it to
		// Transparent, and every other property keeps its value.
		if (val != null && val.length() > 0) {

			// "fs" is integer type so correct it first
			if (name.equals("chrfmt.fs")) {

				try {

					// A whole number is taken as the rich-text size and multiplied by 80, so 12
					// gives 960. A decimal such as "12.5" fails parseInt and goes through
					// Unit.convertPixelToUnit instead. Text that is not numeric makes parseDouble
					// throw.
					final int fs = Integer.parseInt(val);
					((JetRptTextField) jet).iNFontSize = fs * 80;
				} catch (final NumberFormatException nfe) {

					((JetRptTextField) jet).iNFontSize = Unit.convertPixelToUnit(Double.parseDouble(val));
				}
			} else if (rpn.equals("FontFace")) {

				((JetRptTextField) jet).sNFontFace = mapFontFaceName(val);
			} else if (rpn.equals("Background")) {

				((JetRptTextField) jet).cNBackground = MiscTools._mapStringToColor(val);
			} else if (rpn.equals("Italic")) {

				// Booleans count as true when the lower-cased text starts with t, so "true" and
				// "T" set the flag and any other text clears it.
				if (val.toLowerCase().startsWith("t")) {

					((JetRptTextField) jet).bNItalic = true;
				} else {

					((JetRptTextField) jet).bNItalic = false;
				}
			} else if (rpn.equals("Bold")) {

				if (val.toLowerCase().startsWith("t")) {

					((JetRptTextField) jet).bNBold = true;
				} else {

					((JetRptTextField) jet).bNBold = false;
				}
			} else if (rpn.equals("Foreground")) {

				// When Foreground already carries a formula, the text replaces the formula name
				// instead of the static color.
				if (!((JetRptTextField) jet).bFForeground) {

					((JetRptTextField) jet).cNForeground = MiscTools._mapStringToColor(val);
				} else {

					((JetRptTextField) jet).cFForeground = val;
				}
			} else if (rpn.equals("StrikeOut")) {

				// Besides the static flag, the raw text is also stored in cFStrikeOut, while
				// bFStrikeOut keeps its current value.
				if (val.toLowerCase().startsWith("t")) {

					((JetRptTextField) jet).bNStrikeOut = true;
				} else {

					((JetRptTextField) jet).bNStrikeOut = false;
				}
				((JetRptTextField) jet).cFStrikeOut = val;
			} else if (rpn.equals("Underline")) {

				if (val.toLowerCase().startsWith("t")) {

					((JetRptTextField) jet).bNUnderline = true;
				} else {

					((JetRptTextField) jet).bNUnderline = false;
				}
			}
		} else {
			if (name.endsWith("cb")) {

				((JetRptTextField) jet).cNBackground = MiscTools._mapStringToColor("Transparent");
			}

		}
	}

	/**
	 * Applies every registered Jet style to obj. Each key writes a different rich-text property,
	 * so the Hashtable enumeration order does not change the result.
	 */
	public static void copyJetPropsToTxt(final DSTemplatible jet, final Obj obj,
			final RtfDest rtf) {

		for (final Enumeration e = txtPropNames.keys(); e.hasMoreElements();) {

			copyJetPropToTxt(jet, (String) e.nextElement(), obj, rtf);
		}
	}

	/**
	 * Iterates the rich-text names, so every mapped property is pulled back into jet. A background
	 * that the run declares but leaves empty becomes Transparent.
	 */
	public static void copyTxtPropsToJet(final Obj obj, final JetObject jet,
			final RtfDest rtf) {

		for (final Enumeration e = jetPropNames.keys(); e.hasMoreElements();) {

			copyTxtPropToJet(obj, (String) e.nextElement(), jet, rtf);
		}
	}

	static {
		// These ids must match getPrimProp's table and the case labels in toPrimitive, setInt,
		// setPrimUnit and setChangeBy.
		propIdByName.put("FontFace", new Integer(30));
		propIdByName.put("FontSize", new Integer(20));
		propIdByName.put("Bold", new Integer(21));
		propIdByName.put("Italic", new Integer(22));
		propIdByName.put("StrikeOut", new Integer(23));
		propIdByName.put("Underline", new Integer(24));
		propIdByName.put("Alignment", new Integer(37));
		propIdByName.put("PatternStyle", new Integer(38));
		propIdByName.put("PatternColor", new Integer(39));
		propIdByName.put("Foreground", new Integer(40));
		propIdByName.put("MaxWidth", new Integer(25));
		propIdByName.put("AutoFit", new Integer(26));
		propIdByName.put("WordWrap", new Integer(27));
		propIdByName.put("TransWhileToHtml", new Integer(28));
		propIdByName.put("Format", new Integer(41));

	}

	/**
	 * Maps Jet names to rich-text names; jetPropNames holds the reverse. They are declared above
	 * the registering block because static initializers run in textual order, and moving them
	 * below it would leave them null during registration.
	 */
	static Hashtable txtPropNames = new Hashtable();

	static Hashtable jetPropNames = new Hashtable();

	static {
		// These registrations decide which properties propsUpdated copies one at a time and which
		// ones copyJetPropsToTxt writes.
		registerPropName("Background", "chrfmt.cb");
		registerPropName("Foreground", "chrfmt.cf");
		registerPropName("FontFace", "chrfmt.f");
		registerPropName("FontSize", "chrfmt.fs");
		registerPropName("Bold", "chrfmt.b");
		registerPropName("Italic", "chrfmt.i");
		registerPropName("StrikeOut", "chrfmt.strike");
		registerPropName("Underline", "chrfmt.ul");
	}

	/**
	 * Fills both maps in one step so that each stays the inverse of the other.
	 */
	static void registerPropName(final String jetPropName,
			final String txtPropName) {

		txtPropNames.put(jetPropName, txtPropName);
		jetPropNames.put(txtPropName, jetPropName);
	}

	/**
	 * Returns null for a rich-text name that was never registered; getTxtPropName behaves the same
	 * in the other direction.
	 */
	public static String getJetPropName(final String txtPropName) {

		return (String) jetPropNames.get(txtPropName);
	}

	public static String getTxtPropName(final String jetPropName) {

		return (String) txtPropNames.get(jetPropName);
	}

	/**
	 * Returns dup() instead of calling Object.clone.
	 */
	public Object clone() {

		return dup();
	}

	// implements TextobjFieldable
	@Override
	public boolean isTextobjFieldable() {

		return fieldUpdated;
	}

	@Override
	public void setTextobjFieldable(final boolean isFieldable) {

		fieldUpdated = isFieldable;
	}

	/**
	 * link is created in the constructor through initLinkFields, so it is not null here.
	 */
	public boolean isLinkable() {
		return !link.isEmpty();
	}

	public JetProperty getLinkProperty() {
		return link;
	}

	public Color getForeColor() {
		return foreColor;
	}

	public String getFormat() {
		return formatName;
	}

	public Font getFont() {
		return font;
	}

	public boolean getForeByOther() {
		return foreByOther;
	}

	public boolean getFormatByOther() {
		return formatByOther;
	}

	public boolean getFontByOther() {
		return fontByOther;
	}

	/**
	 * Returns the static face unless a formula is set. In that case jrResult evaluates cFFontFace
	 * with sNFontFace as the fallback, and the other accessors below follow the same pattern.
	 */
	public String getFontFace(final JRObjectResult jrResult) {
		if (!bFFontFace) {

			return sNFontFace;
		}

		return jrResult.getString(cFFontFace, sNFontFace);
	}

	/**
	 * Ignores jrResult. getMaxWidth, getAlignment and getPatternStyle work the same way, because
	 * these properties have no formula form.
	 */
	public int getFontSize(final JRObjectResult jrResult) {
		return iNFontSize;
	} // No dyn allowed

	public boolean getBold(final JRObjectResult jrResult) {
		if (!bFBold) {

			return bNBold;
		}

		return jrResult.getBoolean(cFBold, bNBold);
	}

	public boolean getItalic(final JRObjectResult jrResult) {
		if (!bFItalic) {

			return bNItalic;
		}

		return jrResult.getBoolean(cFItalic, bNItalic);
	}

	public boolean getStrikeOut(final JRObjectResult jrResult) {
		if (!bFStrikeOut) {

			return bNStrikeOut;
		}

		return jrResult.getBoolean(cFStrikeOut, bNStrikeOut);
	}

	public boolean getUnderline(final JRObjectResult jrResult) {
		if (!bFUnderline) {

			return bNUnderline;
		}

		return jrResult.getBoolean(cFUnderline, bNUnderline);
	}

	public int getMaxWidth(final JRObjectResult jrResult) {
		return iNMaxWidth;
	} // no dyn allowed

	public boolean getAutoFit(final JRObjectResult jrResult) {
		if (!bFAutoFit) {

			return bNAutoFit;
		}

		return jrResult.getBoolean(cFAutoFit, bNAutoFit);
	}

	public boolean getWordWrap(final JRObjectResult jrResult) {
		if (!bFWordWrap) {

			return bNWordWrap;
		}

		return jrResult.getBoolean(cFWordWrap, bNWordWrap);
	}

	public boolean getTransWhileToHtml(final JRObjectResult jrResult) {
		if (!bFTransWhileToHtml) {

			return bNTransWhileToHtml;
		}

		return jrResult
				.getBoolean(cFTransWhileToHtml, bNTransWhileToHtml);
	}

	public int getAlignment(final JRObjectResult jrResult) {
		return iNAlignment;
	}

	public int getPatternStyle(final JRObjectResult jrResult) {

		return iNPatternStyle;
	}

	public Color getPatternColor(final JRObjectResult jrResult) {

		if (!bFPatternColor) {

			return cNPatternColor;
		}

		return jrResult.getColor(cFPatternColor, cNPatternColor);
	}

	public Color getForeground(final JRObjectResult jrResult) {
		if (!bFForeground) {

			return cNForeground;
		}

		return jrResult.getColor(cFForeground, cNForeground);
	}

	public String getFormat(final JRObjectResult jrResult) {
		if (!bFFormat) {

			return sNFormat;
		}

		return jrResult.getString(cFFormat, sNFormat);
	}

	/**
	 * The Record overloads pass rd along to jrResult and otherwise behave like the overloads
	 * above.
	 */
	public String getFontFace(final JRObjectResult jrResult, final Record rd) {
		if (!bFFontFace) {

			return sNFontFace;
		}

		return jrResult.getString(cFFontFace, rd, sNFontFace);
	}

	public boolean getBold(final JRObjectResult jrResult, final Record rd) {
		if (!bFBold) {

			return bNBold;
		}

		return jrResult.getBoolean(cFBold, rd, bNBold);
	}

	public boolean getItalic(final JRObjectResult jrResult, final Record rd) {
		if (!bFItalic) {

			return bNItalic;
		}

		return jrResult.getBoolean(cFItalic, rd, bNItalic);
	}

	public boolean getStrikeOut(final JRObjectResult jrResult, final Record rd) {

		if (!bFStrikeOut) {

			return bNStrikeOut;
		}

		return jrResult.getBoolean(cFStrikeOut, rd, bNStrikeOut);
	}

	public boolean getUnderline(final JRObjectResult jrResult, final Record rd) {

		if (!bFUnderline) {

			return bNUnderline;
		}

		return jrResult.getBoolean(cFUnderline, rd, bNUnderline);
	}

	public boolean getAutoFit(final JRObjectResult jrResult, final Record rd) {

		if (!bFAutoFit) {

			return bNAutoFit;
		}

		return jrResult.getBoolean(cFAutoFit, rd, bNAutoFit);
	}

	public boolean getWordWrap(final JRObjectResult jrResult, final Record rd) {

		if (!bFWordWrap) {

			return bNWordWrap;
		}

		return jrResult.getBoolean(cFWordWrap, rd, bNWordWrap);
	}

	public boolean getTransWhileToHtml(final JRObjectResult jrResult,
			final Record rd) {
		if (!bFTransWhileToHtml) {

			return bNTransWhileToHtml;
		}

		return jrResult.getBoolean(cFTransWhileToHtml, rd,
				bNTransWhileToHtml);
	}

	public Color getPatternColor(final JRObjectResult jrResult, final Record rd) {

		if (!bFPatternColor) {

			return cNPatternColor;
		}

		return jrResult.getColor(cFPatternColor, rd, cNPatternColor);
	}

	public Color getForeground(final JRObjectResult jrResult, final Record rd) {
		if (!bFForeground) {

			return cNForeground;
		}

		return jrResult.getColor(cFForeground, rd, cNForeground);
	}

	public String getFormat(final JRObjectResult jrResult, final Record rd) {
		if (!bFFormat) {

			return sNFormat;
		}

		return jrResult.getString(cFFormat, rd, sNFormat);
	}

	// to check if changed by others
	public boolean getFontFaceChBy() {

		return bFFontFace;
	}

	/**
	 * Font size and alignment never take a formula, so their ChBy answers are always false.
	 */
	public boolean getFontSizeChBy() {

		return false;
	}

	public boolean getBoldChBy() {

		return bFBold;
	}

	public boolean getItalicChBy() {

		return bFItalic;
	}

	public boolean getStrikeOutChBy() {

		return bFStrikeOut;
	}

	public boolean getUnderlineChBy() {

		return bFUnderline;
	}

	public boolean getForegroundChBy() {

		return bFForeground;
	}

	public boolean getAlignmentChBy() {

		return false;
	}

	/**
	 * Sets a primitive from an integer and its unit. Sizes go through Unit.upgrade (true for
	 * FontSize, false for MaxWidth), and booleans become true for any non-zero value. Names
	 * outside propIdByName go to super. Known names without a case here, such as FontFace or
	 * Format, change nothing.
	 */
	@Override
	public void setInt(final String name, final int value, final int unit) {

		boolean isOK = false;
		if ((Integer) propIdByName.get(name) != null) {

			switch (((Integer) propIdByName.get(name)).intValue()) {
			case 20:
				iNFontSize = Unit.upgrade(value, unit, true);
				isOK = true;
				break;
			case 21:
				bNBold = (value != 0);
				isOK = true;
				break;
			case 22:
				bNItalic = (value != 0);
				isOK = true;
				break;
			case 23:
				bNStrikeOut = (value != 0);
				isOK = true;
				break;
			case 24:
				bNUnderline = (value != 0);
				isOK = true;
				break;
			case 25:
				iNMaxWidth = Unit.upgrade(value, unit, false);
				isOK = true;
				break;
			case 26:
				bNAutoFit = (value != 0);
				isOK = true;
				break;
			case 27:
				bNWordWrap = (value != 0);
				isOK = true;
				break;
			case 28:
				bNTransWhileToHtml = (value != 0);
				isOK = true;
				break;
			}
		} else if (!isOK) {

			super.setInt(name, value, unit);
		}
	}

	/**
	 * Sets a primitive from text. FontFace passes through mapFontFaceName, Alignment and
	 * PatternStyle take the index of the matching enumeration name, colors go through
	 * _mapStringToColor, and Format stores the text as it is. Names outside propIdByName go to
	 * super.
	 */
	@Override
	public void setPrimUnit(final String name, final String val) {

		boolean isOK = false;
		if ((Integer) propIdByName.get(name) != null) {

			switch (((Integer) propIdByName.get(name)).intValue()) {
			case 30:
				isOK = true;
				sNFontFace = mapFontFaceName(val);
				break;

			case 37:
				isOK = true;
				boolean found = false;

				// Exact, case-sensitive match. If val equals the third name, iNAlignment becomes
				// 2; if nothing matches, the default 5 is used.
				for (int i = 0; i < EnumerationConstant.ALIGNMENT_ALL_STR_NAMES.length; i++) {

					if (val.equals(EnumerationConstant.ALIGNMENT_ALL_STR_NAMES[i])) {

						iNAlignment = i;
						found = true;
						break;
					}
				}
				if (!found) {

					iNAlignment = 5;
				}

				break;
			case 38:
				isOK = true;
				int i = 0;
				found = false;

				// The found test ends the loop after the first match. i is incremented once more
				// afterwards, but only iNPatternStyle is kept.
				for (; !found
						&& i < EnumerationConstant.PATTERN_STYLE_STR_NAMES.length; i++) {

					if (val.equals(EnumerationConstant.PATTERN_STYLE_STR_NAMES[i])) {

						iNPatternStyle = i;
						found = true;
					}
				}

				if (!found) {

					iNPatternStyle = 0;
				}

				break;

			case 39:
				isOK = true;
				cNPatternColor = MiscTools._mapStringToColor(val);
				break;

			case 40:
				isOK = true;
				cNForeground = MiscTools._mapStringToColor(val);
				break;

			case 41:
				isOK = true;
				sNFormat = val;
				break;
			}
		} else if (!isOK) {

			super.setPrimUnit(name, val);
		}
	}

	/**
	 * Maps three AWT font names to Java logical font names, ignoring case, so "helvetica" gives
	 * SansSerif. Any other name passes through unchanged.
	 */
	private static String mapFontFaceName(final String fontName) {

		String res = fontName;
		if (fontName.equalsIgnoreCase("TimesRoman")) {

			res = "Serif";
		} else if (fontName.equalsIgnoreCase("Helvetica")) {

			res = "SansSerif";
		} else if (fontName.equalsIgnoreCase("Courier")) {

			res = "Monospaced";
		}

		return res;
	}

	/**
	 * Records a formula name for a property and sets its flag. FontSize, MaxWidth, Alignment and
	 * PatternStyle have no case here, so only addPrimByF sees their formula. Names outside
	 * propIdByName go to super, and addPrimByF is then called with id 0.
	 */
	@Override
	public void setChangeBy(final String name, final String val) {

		boolean isOK = false;
		int id = 0;
		if ((Integer) propIdByName.get(name) != null) {
			id = ((Integer) propIdByName.get(name)).intValue();

			switch (id) {
			case 21:
				isOK = true;
				bFBold = true;
				cFBold = val;
				break;
			case 22:
				isOK = true;
				bFItalic = true;
				cFItalic = val;
				break;
			case 23:
				isOK = true;
				bFStrikeOut = true;
				cFStrikeOut = val;
				break;
			case 24:
				isOK = true;
				bFUnderline = true;
				cFUnderline = val;
				break;
			case 26:
				isOK = true;
				bFAutoFit = true;
				cFAutoFit = val;
				break;
			case 27:
				isOK = true;
				bFWordWrap = true;
				cFWordWrap = val;
				break;
			case 28:
				isOK = true;
				bFTransWhileToHtml = true;
				cFTransWhileToHtml = val;
				break;
			case 30:
				isOK = true;
				bFFontFace = true;
				cFFontFace = val;
				break;

			case 39:
				isOK = true;
				bFPatternColor = true;
				cFPatternColor = val;
				break;
			case 40:
				isOK = true;
				bFForeground = true;
				cFForeground = val;
				break;
			case 41:
				isOK = true;
				bFFormat = true;
				cFFormat = val;
				break;
			}
		} else if (!isOK) {

			super.setChangeBy(name, val);
		}

		// add to change vector
		addPrimByF(val, id);
	}

	/**
	 * Writes every style primitive after the inherited ones, in the order of the calls below. Each
	 * name takes its short id from props, or the next free id when props lacks it, so objects
	 * sharing props reuse the same ids. MaxWidth and AutoFit are not among the written values.
	 * Returns the next free id so a subclass can continue from it.
	 */
	@Override
	public short writePrim(final short parent, final HashVector props,
			final DataOutput d) throws IOException {
		// ids continue from the returned value of super.writePrim(...)
		short id = super.writePrim(parent, props, d);
		Short me = null;

		me = (Short) props.get("FontFace");

		if (me == null) {
			// Post-increment: the new name takes the current id and the counter moves on. If super
			// returned 10, FontFace gets 10 and the next new name gets 11.
			me = new Short(id++);
			props.put("FontFace", me);
		}

		WriterTool.writePrimString(me, bFFontFace, sNFontFace, cFFontFace, d);

		me = (Short) props.get("FontSize");

		if (me == null) {
			me = new Short(id++);
			props.put("FontSize", me);
		}
		// FontSize, Alignment and PatternStyle are written through writePrimUnit with the dynamic
		// flag false and no formula name, in line with their lack of formula support.
		WriterTool.writePrimUnit(me, false,
				iNFontSize, null, d, 4);

		me = (Short) props.get("Bold");

		if (me == null) {
			me = new Short(id++);
			props.put("Bold", me);
		}

		WriterTool.writePrimBool(me, bFBold, bNBold, cFBold, d);

		me = (Short) props.get("Italic");

		if (me == null) {
			me = new Short(id++);
			props.put("Italic", me);
		}

		WriterTool.writePrimBool(me, bFItalic, bNItalic, cFItalic, d);

		me = (Short) props.get("StrikeOut");

		if (me == null) {
			me = new Short(id++);
			props.put("StrikeOut", me);
		}

		WriterTool.writePrimBool(me, bFStrikeOut, bNStrikeOut, cFStrikeOut, d);

		me = (Short) props.get("Underline");

		if (me == null) {
			me = new Short(id++);
			props.put("Underline", me);
		}

		WriterTool.writePrimBool(me, bFUnderline, bNUnderline, cFUnderline, d);

		me = (Short) props.get("WordWrap");

		if (me == null) {
			me = new Short(id++);
			props.put("WordWrap", me);
		}

		WriterTool.writePrimBool(me, bFWordWrap, bNWordWrap, cFWordWrap, d);

		me = (Short) props.get("TransWhileToHtml");

		if (me == null) {
			me = new Short(id++);
			props.put("TransWhileToHtml", me);
		}

		WriterTool.writePrimBool(me, bFTransWhileToHtml, bNTransWhileToHtml,
				cFTransWhileToHtml, d);

		me = (Short) props.get("Alignment");

		if (me == null) {
			me = new Short(id++);
			props.put("Alignment", me);
		}

		WriterTool.writePrimUnit(me,
				false, iNAlignment, null, d, 3);

		me = (Short) props.get("PatternStyle");

		if (me == null) {
			me = new Short(id++);
			props.put("PatternStyle", me);
		}

		WriterTool.writePrimUnit(me, false, iNPatternStyle, null, d,
				3);

		me = (Short) props.get("PatternColor");

		if (me == null) {
			me = new Short(id++);
			props.put("PatternColor", me);
		}

		WriterTool.writePrimColor(me, bFPatternColor, cNPatternColor,
				cFPatternColor, d);

		me = (Short) props.get("Foreground");

		if (me == null) {
			me = new Short(id++);
			props.put("Foreground", me);
		}

		WriterTool.writePrimColor(me, bFForeground, cNForeground,
				cFForeground, d);

		me = (Short) props.get("Format");

		if (me == null) {
			me = new Short(id++);
			props.put("Format", me);
		}

		WriterTool.writePrimString(me, bFFormat, sNFormat, cFFormat, d);

		return id;
	}

	/**
	 * separate an object's name into its RPT file path, object name and page
	 * number respectively.
	 */
	public static final String[] parseRptName(String objName) {

		// Splits on the ~'@~ separator and keeps at most three parts; missing parts stay null and
		// extra parts are ignored. For example, "r.rpt~'@~Obj~'@~3" gives {"r.rpt", "Obj", "3"}.
		final String[] objNameInRpt = new String[3]; // 3 items should be
		// collected
		int idx = 0;

		final String[] tmpStr = JStringToolKit.splitString(objName, "~'@~");

		for (int i = 0; i < tmpStr.length; i++) {

			if (idx != 3) {
				objNameInRpt[i] = tmpStr[i];
				idx++;

			} else {

				break;
			}
		}

		return objNameInRpt;
	}

	/**
	 * Assemble an object's RPT file path, object name and page number into
	 * one name.
	 */
	public static final String assembleRptName(String pathName, String objName,
			String pageNum) {

		// Null parts become empty strings, so both separators are always present. For example,
		// (null, "Obj", "2") gives "~'@~Obj~'@~2".
		String fullName = "";

		if (pathName == null) {

			pathName = "";
		}

		fullName = fullName + pathName;

		if (objName == null) {

			objName = "";
		}

		fullName = fullName + "~'@~" + objName + "~'@~";

		if (pageNum == null) {

			pageNum = "";
		}

		fullName = fullName + pageNum;

		return fullName;
	}

	/**
	 * Creates the link and accessibility properties, which exist even if the field is never made
	 * editable. It also sets defaults: padding 2 on each side, frame and pop-up index 0,
	 * HAlignment 2 and VAlignment 0. The inherited padding properties must already exist when the
	 * constructor calls this.
	 */
	private void initLinkFields() {
		enableHyperlinkOnPDF = new JetBoolean(this, "EnableHyperlinkOnPDF", true);
		enableHyperlinkOnExcel = new JetBoolean(this, "EnableHyperlinkOnExcel",
				true);
		enableHyperlinkOnHTML = new JetBoolean(this, "EnableHyperlinkOnHTML", true);
		link = new JetLink(this, "Link");
		detailRpt = new JetString(this, "DetailReport");
		detailJoin = new JetString(this, "DetailJoin");
		joinOp = new JetString(this, "JoinOP");
		masterJoin = new JetColumnName(this, "MasterJoin");
		detailCols = new JetVector(this, "DetailCols");
		ops = new JetVector(this, "Operators");
		masterCols = new JetColumnVector(this, "MasterCols");
		logics = new JetVector(this, "Logics");
		sameEnc = new JetBoolean(this, "SameEncode", true);
		paraInDetail = new JetVector(this, "ParaInDetail");
		paraValInMaster = new JetColumnVector(this, "ParaValueInMaster");
		linkCatalog = new JetString(this, "LinkCatalog");
		gotoDetail = new JetBoolean(this, "GotoDetail", true);
		blDetailJoin = new JetBLColumnName(this, "BLDetailJoin");
		blMasterJoin = new JetBLColumnName(this, "BLMasterJoin");
		blDetailCols = new JetBLColumnVector(this, "BLDetailCols");
		blMasterCols = new JetBLColumnVector(this, "BLMasterCols");

		HAlignment = new JetEnumeration(this,
				PropertyNameConstant.getNameByID(979),
				2);
		VAlignment = new JetEnumeration(this,
				PropertyNameConstant.getNameByID(1760),
				6);

		linkTargetCompInst = new JetVector(this, "LinkTargetComponent");
		detailTargetCompInst = new JetVector(this, "DetailTargetComponent");
		linkURLTargetFrame = new JetEnumeration(this, "LinkURLTargetFrame",
				65);

		popUpNewWindow = new JetEnumeration(this, "PopUpNewWindow",
				79);

		transferStyle = new JetBoolean(this, "TransferStyle");
		detailRpt.setEditorType(JetProperty.DETAIL_REPORT_EDITOR);
		link.setTransient(true);
		topPadding.set(2);
		bottomPadding.set(2);
		leftPadding.set(2);
		rightPadding.set(2);

		linkURLTargetFrame.set(new Integer(0));
		popUpNewWindow.set(new Integer(0));
		HAlignment.set(new Integer(2));
		VAlignment.set(new Integer(0));

		hrefLang = new JetString(this, "HrefLang");
		externalAccessKey = new JetString(this, "ExternalAccessKey");
		externalDir = new JetString(this, "ExternalDir");
		externalTabIndex = new JetNumber(this, "ExternalTabIndex");
		longDesc = new JetString(this, "LongDesc");
		externalTitle = new JetString(this, "ExternalTitle");
	}

	/**
	 * Creates the editable style properties with the same defaults as their primitives:
	 * DEFAULT_FONTSIZE for size, 5 for alignment and 0 for pattern. AutoFit and MaxWidth are
	 * marked transient. It also zeroes the inherited top, bottom, left and right properties and
	 * lets x, y, width and height take formulas.
	 */
	private void initStyleFields() {

		patternColor = new JetColor(this, "PatternColor", Color.black, false);
		fontColor = new JetColor(this, "Foreground", Color.black);
		fontName = new JetFont(this, "FontFace");
		fontSize = new JetUnitNumber(this, "FontSize");
		bold = new JetBoolean(this, "Bold", false);
		italic = new JetBoolean(this, "Italic", false);
		strikeout = new JetBoolean(this, "StrikeOut", false);
		underline = new JetBoolean(this, "Underline", false);
		align = new JetEnumeration(this, "Alignment", 0);
		patternStyle = new JetEnumeration(this, "PatternStyle", 78);
		format = new JetStringList(this, "Format");
		maxWidth = new JetUnitNumber(this, "MaxWidth", 0);
		autoFit = new JetBoolean(this, "AutoFit", false);
		wordWrap = new JetBoolean(this, "WordWrap", false);
		transWhileToHtml = new JetBoolean(this, "TransWhileToHtml", true);

		patternStyle.set(new Integer(0));
		top.set(new Integer(0));
		bottom.set(new Integer(0));
		left.set(new Integer(0));
		right.set(new Integer(0));
		fontSize.setUnitValue(JRObjectTemplate.DEFAULT_FONTSIZE);
		align.set(new Integer(5));
		autoFit.setTransient(true);
		maxWidth.setTransient(true);

		x.setCanChangeByOthers(true);
		y.setCanChangeByOthers(true);
		width.setCanChangeByOthers(true);
		height.setCanChangeByOthers(true);

	}

	/**
	 * Returns the property groups an editor should show, or null for a field that is not editable.
	 * Under a template parent, three object types get a trimmed copy. Any other parent is trimmed
	 * only when a render mode is present and its type is not 0. Each branch removes groups from
	 * the result of duplicatePropGrpsDesc, never from allPropGrpsDesc itself.
	 */
	@Override
	protected HashVector specialCaseOfPropGrps(final HashVector allPropGrpsDesc) {

		if (!bEditable) {

			return null;
		}

		final JetObject ppt = (JetObject) getParent(); // maybe null

		if (ppt != null && ppt instanceof JRObjectTemplate) {

			final JRObjectTemplate jot = (JRObjectTemplate) ppt;

			// For this parent type only the TOC group is hidden.
			if (jot.getObjectType() == 262180) {

				final HashVector res = JetObject.duplicatePropGrpsDesc(allPropGrpsDesc);
				res.remove("TOC");
				return res;
			}

			// text tag of a canvas
			if (jot.getObjectType() == 262183) {
				HashVector res = JetObject.duplicatePropGrpsDesc(allPropGrpsDesc);
				res.remove("Border");
				res.remove("Color");
				res.remove("Pattern");
				res.remove("Geometry");
				res.remove("Excel");
				res.remove("TOC");

				// TextFormat and Others must exist in the groups for this parent type; otherwise
				// the cast yields null and remove throws.
				Vector<String> textF = (Vector<String>) res.get("TextFormat");
				textF.remove("AutoFit");
				textF.remove("Bold");
				textF.remove("FontFace");
				textF.remove("FontSize");
				textF.remove("Italic");
				textF.remove("MaxWidth");
				textF.remove("StrikeOut");
				textF.remove("Underline");
				textF.remove("WordWrap");
				textF.remove("TransWhileToHtml");

				Vector<String> other = (Vector<String>) res.get("Others");
				other.remove("clear");
				other.remove("display");
				other.remove("float");
				other.remove("position");
				other.remove("id");
				other.remove("class");
				other.remove("SuppressedIfNull");
				other.remove("Invisible");

				return res;
			}

			if (jot.getObjectType() == 524293) {

				final HashVector res = JetObject.duplicatePropGrpsDesc(allPropGrpsDesc);

				// At position 0, X and Y are hidden. Render type 0 also hides size and both
				// alignments, and display 1 hides Border and Padding. WordWrap is always hidden,
				// and AutoFit is hidden unless the render type is 3.
				if (position.intValue() == 0) {
					final Vector v = (Vector) res.get("Geometry");
					v.remove("X");
					v.remove("Y");

					res.remove("TOC");

					if (getJetRptMode() != null
							&& getJetRptMode().getCurrentRender().getRenderType() == 0) {

						final Vector v2 = (Vector) res.get("Geometry");
						v2.remove("Width");
						v2.remove("Height");
						final Vector v3 = (Vector) res.get("TextFormat");
						v3.remove("HorizontalAlignment");
						v3.remove("VerticalAlignment");
					}

					if (display.intValue() == 1) {
						res.remove("Border");
						res.remove("Padding");
					}

					final Vector v4 = (Vector) res.get("TextFormat");
					v4.remove("WordWrap");
					if (getJetRptMode() != null
							&& getJetRptMode().getCurrentRender().getRenderType() != 3) {
						v4.remove("AutoFit");
					}
				} else {
					// Other positions keep their geometry. Padding is hidden unless the render
					// type is 0, and WordWrap stays visible only for position 2 under render type
					// 0.
					res.remove("TOC");
					if (getJetRptMode() != null
							&& getJetRptMode().getCurrentRender().getRenderType() != 0) {
						res.remove("Padding");
					}

					if (position.intValue() == 2) {
						if (getJetRptMode() == null
								|| getJetRptMode().getCurrentRender().getRenderType() != 0) {
							((Vector) res.get("TextFormat")).remove("WordWrap");
						}
					} else {
						((Vector) res.get("TextFormat")).remove("WordWrap");
					}
				}

				return res;
			}

			// Without a render mode the full description is returned unchanged.
			if (getJetRptMode() == null) {
				return allPropGrpsDesc;
			}

			final int type = getJetRptMode().getCurrentRender().getRenderType();

			// A non-zero render type hides Padding and WordWrap, and also AutoFit unless the type
			// is 3.
			if (type != 0) {
				final HashVector res = JetObject.duplicatePropGrpsDesc(allPropGrpsDesc);
				res.remove("Padding");
				final Vector v = (Vector) res.get("TextFormat");
				v.remove("WordWrap");
				if (type != 3) {
					v.remove("AutoFit");
				}
				return res;
			}
		}

		return allPropGrpsDesc;
	}

}
