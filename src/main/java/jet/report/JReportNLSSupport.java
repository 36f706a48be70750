/*
 * Collects localizable texts from a report object tree into an NLS resource bundle, and later
 * swaps those texts for localized ones and back. abstractResources walks the tree recursively and
 * puts each text under a category key. saveNLSResources stores the result either alone or merged
 * into the bundle already stored for that name and locale. The doProcessNLS and
 * doParameterPromptNLS overloads walk the same tree or parameter map and replace each unflagged
 * source text with its bundle value. They record the original in a caller-supplied Hashtable,
 * which undoProcessNLS and undoParameterPromptNLS read back, so each do call should be paired with
 * an undo on the same table. Lookups come either from an NLSResourceBundle by category string or
 * from an NLSBundleInfo by numeric category, and the NLSBundleInfo path acts only when bit 0x100
 * of the bundle usage is set.
 */
package jet.report;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.formula.ParamDesc;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.udos.JHyperLinkTmpl;
import jet.util.NLSBundleInfo;
import jet.util.NLSResourceBundle;
import jet.util.NLSResourceBundleManager;
import jet.util.ValueToUnit;

/**
 * Every member is static and no state is kept between calls; data moves only through the bundle,
 * info and replace table passed in.
 */
public class JReportNLSSupport {

	/**
	 * Category keys for bundle entries; abstractResources puts under the same key that
	 * doProcessNLS later looks up, so a text only round-trips if both sides use the same category.
	 */
	public static String CATEGORY_LABEL_TEXT     = "LBL_TXT"   ;
	public static String CATEGORY_COLUMN_TEXT    = "COL_TXT"   ;
	public static String CATEGORY_PARAMETER_PROMPTTXT       = "PARAM_PROMPTTXT" ;
	public static String CATEGORY_TOC_TEXT       = "TOC_TXT" ;
	public static String CATEGORY_FORMAT_TEXT    = "FMT_TXT" ;
	public static String CATEGORY_FONT_TEXT      = "FONT_TXT";

	/**
	 * Slots of the four-element String[] recorded per field in a replace table; doProcessNLS and
	 * replaceFieldTexts build the array in this order and undoProcessNLS reads it back by these
	 * indices.
	 */
	private static int TEXT_INDEX = 0;
	private static int FORMAT_INDEX = 1;
	private static int FONT_NAME_INDEX = 2;
	private static int FONT_SIZE_INDEX = 3;

	/**
	 * Defaults pairTo to false, so a report set's entries are merged into the stored bundle rather
	 * than replacing it.
	 */
	public static void saveNLSResources(JetRptReportSet reportSet, String bundleName, Locale locale) throws IOException {
		saveNLSResources(reportSet, bundleName, locale, false);
	}

	/**
	 * With pairTo true only the newly gathered entries are stored; with false the stored bundle
	 * for the name and locale is loaded, the new entries are merged into it, and the merged bundle
	 * is stored.
	 */
	public static void saveNLSResources(JetRptReportSet reportSet, String bundleName, Locale locale, boolean pairTo) throws IOException {
		NLSResourceBundle rb = NLSResourceBundleManager.newNLSResourceBundleInstance();
		abstractResources(reportSet, rb);
		if (pairTo)
			rb.store(bundleName, locale);
		else{
			// The base bundle must be loaded before the merge so that entries already stored are
			// kept alongside the new ones.
			NLSResourceBundle baseBundle = NLSResourceBundleManager.loadReportNLS(bundleName, locale);
			NLSResourceBundleManager.mergeNLSResourceBundle(baseBundle, rb);
			baseBundle.store(bundleName, locale);
		}
	}

	/**
	 * Unlike the report set overload, this one defaults pairTo to true, storing only the panel's
	 * freshly gathered entries.
	 */
	public static void saveNLSResources(JetRptReportPanel panel, String bundleName, Locale locale) throws IOException {
		saveNLSResources(panel, bundleName, locale, true);
	}

	/**
	 * Same flow as the report set overload with the branches swapped: false merges into the loaded
	 * bundle, true stores the new bundle alone.
	 */
	public static void saveNLSResources(JetRptReportPanel panel, String bundleName, Locale locale, boolean pairTo) throws IOException {
		JRLog.trace(6, 6205000, new String[]{locale.getLanguage()});

		NLSResourceBundle rb = NLSResourceBundleManager.newNLSResourceBundleInstance();
		abstractResources(panel, rb);
		if (!pairTo) {
			NLSResourceBundle baseBundle = NLSResourceBundleManager.loadReportNLS(bundleName, locale);
			NLSResourceBundleManager.mergeNLSResourceBundle(baseBundle, rb);
			baseBundle.store(bundleName, locale);
		}else
			rb.store(bundleName, locale);
	}

	/**
	 * Recursively walks obj and its children, putting each localizable text into rb. For most
	 * texts the source text is both key and value; chart labels use their instance name as key and
	 * parameters use their name. A text is skipped when its locking flag (isChangeByOther or a bF
	 * field) is set, because that value is not plain text.
	 */
	public static void abstractResources(JetRptObject obj, NLSResourceBundle rb) {
		String instName;
		String instValue;

		// An anchor text is gathered only when the object exposes the AnchorDispValue property, is
		// a JRObjectTemplate, is non-empty and is not flagged.
		if(obj.nameToProperty("AnchorDispValue")!=null  && (obj instanceof JRObjectTemplate)){
			boolean anchorFlag = ((JRObjectTemplate)obj).anchorDispValue.isChangeByOther();
			String anchorName = ((JRObjectTemplate)obj).anchorDispValue.get();
			if(anchorName.length()>0 && !anchorFlag)
				rb.put(CATEGORY_TOC_TEXT, anchorName, anchorName);
		}

		// Only parameters the report set uses are gathered, keyed by parameter name with the
		// current prompt text as value.
		if (obj instanceof JetRptReportSet) {
			Map map = ObjectLogicFactory.getReportSetLogic().getUsedParameters((JetRptReportSet)obj);
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry entry = (Map.Entry)iter.next();
				rb.put(CATEGORY_PARAMETER_PROMPTTXT,
						(String)entry.getKey(), ((ParamDesc)entry.getValue()).promptText);
			}
		}

		// All format and font values are read up front; the subtype branches below decide which of
		// them are put.
		if (obj instanceof JetRptField) {
			boolean altStat = true;
			String altValue = "";
			boolean formatStat = ((JetRptField)obj).bFFormat;
			String formatValue = ((JetRptField)obj).sNFormat;
			boolean fontNameStat = ((JetRptField)obj).bFFontFace;
	        String fontNameValue = ((JetRptField)obj).sNFontFace;
	        // Integer.toString never yields null or an empty string, so the size check further
	        // down always passes; for example, iNFontSize 12 gives "12".
	        String fontSizeValue = Integer.toString(((JetRptField)obj).iNFontSize);

			// For a text field, the label is its sNText; non-empty, unflagged text becomes a label
			// entry.
			if (obj instanceof JetRptTextField) {
				altStat = ((JetRptTextField)obj).bFText;
				altValue = ((JetRptTextField)obj).sNText;
				if (!altStat && altValue.length() > 0)
					rb.put(CATEGORY_LABEL_TEXT, altValue, altValue);
			} else if (obj instanceof JetRptDBField) {

				// A media field takes its alt from its own fields; other DB fields take it from
				// the current renderer's Alt property, but only when the renderer type is 3.
				if (obj instanceof JetRptMediaField) {
					altStat = ((JetRptMediaField)obj).bFalt;
					altValue = ((JetRptMediaField)obj).sNalt;
				} else {
					RptMode rm = ((JetRptDBField)obj).getJetRptMode();
					if (rm != null) {
						RptRenderer rr = rm.getCurrentRender();
						if (rr != null && rr.getRenderType() == 3) {
							JetString jAlt = (JetString)rr.getRenderPropertyByName("Alt");
							altStat = jAlt.isChangeByOther();
				            altValue = jAlt.get();
						}
					}
				}
				if (!altStat && altValue.length() > 0)
					rb.put(CATEGORY_LABEL_TEXT, altValue, altValue);

				// DB, parameter and system fields each contribute their format string when it is
				// unflagged and non-empty.
				if (!formatStat && formatValue.length() > 0)
					rb.put(CATEGORY_FORMAT_TEXT, formatValue, formatValue);
			} else if (obj instanceof JetRptParameterField) {
				if (!formatStat && formatValue.length() > 0)
					rb.put(CATEGORY_FORMAT_TEXT, formatValue, formatValue);
			} else if (obj instanceof JetRptSystemField) {
				if (!formatStat && formatValue.length() > 0)
					rb.put(CATEGORY_FORMAT_TEXT, formatValue, formatValue);
			}

			// Because fontSizeValue is always non-empty, putFontText is called for every field
			// whose face flag is clear, even when the face name is empty.
			if (!fontNameStat) {
				if (fontNameValue == null || fontNameValue.length() == 0)
					fontNameValue = "";
				if (fontSizeValue == null || fontSizeValue.length() == 0)
					fontSizeValue = "";
				if (fontNameValue.length() > 0 || fontSizeValue.length() > 0)
					rb.putFontText(CATEGORY_FONT_TEXT, fontNameValue, fontSizeValue);
			}
		} else if (obj instanceof JetRptPicture) {
			boolean altStat = ((JetRptPicture)obj).bFalt;
			String altValue = ((JetRptPicture)obj).sNalt;
			if (!altStat)
				rb.put(CATEGORY_LABEL_TEXT, altValue, altValue);
		} else if (obj instanceof JHyperLinkTmpl) {
			boolean altStat;
			String altValue;
			String hlinkValue = ((JHyperLinkTmpl)obj).displayImage.get();
			if (!hlinkValue.equalsIgnoreCase("")) {
				altStat = ((JHyperLinkTmpl)obj).bFalt;
				altValue = ((JHyperLinkTmpl)obj).sNalt;
			} else {
				altStat = ((JHyperLinkTmpl)obj).displayValue.isChangeByOther();
				altValue = ((JHyperLinkTmpl)obj).displayValue.get();
			}
			if (!altStat)
				rb.put(CATEGORY_LABEL_TEXT, altValue, altValue);
		} else if (obj instanceof JetRptColAttr) {
			if (!((JetRptColAttr)obj).displayName.isChangeByOther()) {
				instName = ((JetRptColAttr)obj).displayName.get();
				rb.put(CATEGORY_COLUMN_TEXT, instName, instName);
			}
		} else if (obj instanceof JetRptChartLabel) {
			boolean changedByOtherFlag = ((JetRptChartLabel)obj).text.isChangeByOther();
			instValue = ((JetRptChartLabel)obj).text.get();
			instName = ((JetRptChartLabel)obj).getInstName();
			if (!changedByOtherFlag)
				rb.put(CATEGORY_LABEL_TEXT, instName, instValue);
		} else if (obj instanceof JetRptTOC) {
			instValue = ((JetRptTOC)obj).rootLabel.get();
			rb.put(CATEGORY_LABEL_TEXT, instValue, instValue);
		} else if (obj instanceof jet.report.chart.JetRptChartLabel) {
			boolean changedByOtherFlag = ((jet.report.chart.JetRptChartLabel)obj).text.isChangeByOther();
			instValue = ((jet.report.chart.JetRptChartLabel)obj).text.get();
			instName = ((jet.report.chart.JetRptChartLabel)obj).getInstName();
			if (!changedByOtherFlag)
				rb.put(CATEGORY_LABEL_TEXT, instName, instValue);
		} else if (obj instanceof JetContainable) {
			if (obj instanceof JetRptReport) {
				List dsets = ObjectLogicFactory.getReportLogic().getUsedDataSet((JetRptReport)obj);
				for (int i = 0, size = dsets.size(); i < size; i++)
					abstractResources((JetRptObject)dsets.get(i), rb);
			}
			if (obj instanceof JetRptReportPanel) {
		        instValue = ((JetRptReportPanel)obj).sNRootLabel;
				if (instValue.length() > 0)
					rb.put(CATEGORY_LABEL_TEXT, instValue, instValue);
			}
			Vector list = ((JetContainable)obj).getChildren();
			for (int i = 0; i < list.size(); i++) {
				JetObject jetObj = (JetObject)list.elementAt(i);
				if (jetObj instanceof JetRptObject)
					abstractResources((JetRptObject)jetObj, rb);
			}
		}
	}

	/**
	 * Logs the locale's language and loads the report bundle for the name and locale.
	 */
	public static NLSResourceBundle loadNLSResources(String bundleName,Locale locale) throws IOException {
		JRLog.trace(6, 6205001, new String[]{locale.getLanguage()});
		return NLSResourceBundleManager.loadReportNLS(bundleName, locale);
	}

	public static boolean isNLSResourceBundleReady(String resName, Locale locale) throws IOException {
		return NLSResourceBundleManager.isReportNLSReady(resName, locale);
	}

	/**
	 * Loads the bundle by name and locale and applies its parameter prompts to parameterMap.
	 */
	public static void doParameterPromptNLS(String bundleName,Locale locale,
			Map parameterMap, Hashtable replaceTable) throws IOException {
		NLSResourceBundle rb = loadNLSResources(bundleName, locale);
		doParameterPromptNLS(rb, parameterMap, replaceTable);
	}

	/**
	 * Each parameter whose name has a prompt entry gets that prompt; parameters without one are
	 * untouched. The original prompt is recorded per ParamDesc, so calling this twice on one table
	 * before an undo leaves the first localized prompt in the table instead of the original.
	 */
	public static void doParameterPromptNLS(NLSResourceBundle rb,
			Map parameterMap, Hashtable replaceTable) {
		for (Iterator iter = parameterMap.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iter.next();
			String pValue = rb.get(CATEGORY_PARAMETER_PROMPTTXT,
					(String)entry.getKey());
			if (pValue != null) {
				ParamDesc desc = (ParamDesc)entry.getValue();
				String oValue = desc.promptText;
				desc.promptText = pValue;
				if (replaceTable != null)
					replaceTable.put(desc, oValue);
			}
		}
	}

	/**
	 * Restores every recorded prompt, then clears the table so it can be reused for the next do
	 * call.
	 */
	public static void undoParameterPromptNLS(Hashtable replaceTable) {
		for (Iterator iter = replaceTable.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iter.next();
			((ParamDesc)entry.getKey()).promptText = (String)entry.getValue();
		}
		replaceTable.clear();
	}

	/**
	 * Loads the bundle from storage by name and locale before applying it.
	 */
	public static void doProcessNLS(JetRptObject jro, String bundleName,
			Locale locale, Hashtable replaceTable) throws IOException {
		NLSResourceBundle rb = loadNLSResources(bundleName, locale);
		doProcessNLS(jro, rb, replaceTable);
	}

	/**
	 * Builds the bundle from the given properties and bundle name instead of loading it from
	 * storage.
	 */
	public static void doProcessNLS(JetRptObject jro, Properties defProp, String bundleName, Hashtable replaceTable) {
		NLSResourceBundle rb = NLSResourceBundleManager.buildNLSResourceBundle(defProp, bundleName);
		doProcessNLS(jro, rb, replaceTable);
	}

	/**
	 * When defProp is null the bundle is loaded by reportName, not bundleName. Otherwise jro is
	 * cast to JetRptReportPanel, so it must be one or the cast throws ClassCastException.
	 */
	public static void doProcessNLS(JetRptObject jro, Properties defProp, String bundleName,
			String reportName, Locale locale, Hashtable replaceTable) throws IOException {
		if (defProp == null) {
			doProcessNLS(jro, reportName, locale, replaceTable);
		} else {
			NLSResourceBundle rb = NLSResourceBundleManager.buildNLSResourceBundle(defProp, bundleName, (JetRptReportPanel)jro, reportName, locale);
			doProcessNLS(jro, rb, replaceTable);
		}
	}

	/**
	 * Mirrors abstractResources: looks up each unflagged source text by the same category and key,
	 * sets the localized value, and records what undoProcessNLS needs to restore it. Entries with
	 * no translation are left unchanged and are not recorded.
	 */
	public static void doProcessNLS(JetRptObject jro,
			NLSResourceBundle rb, Hashtable replaceTable) {
		String altInst;
		boolean altStat;

		if(jro.nameToProperty("AnchorDispValue")!=null  && (jro instanceof JRObjectTemplate)){
			boolean anchorFlag = ((JRObjectTemplate)jro).anchorDispValue.isChangeByOther();
			String anchorName = ((JRObjectTemplate)jro).anchorDispValue.get();
			if(!anchorFlag){
				String newValue = rb.get(CATEGORY_TOC_TEXT, anchorName);
				if(newValue!=null){
					if(replaceTable!=null)
						replaceTable.put(jro,anchorName);
					((JRObjectTemplate)jro).anchorDispValue.set(newValue);
				}
			}
		}

		// Each flag marks which part of the field was replaced; the matching value is the
		// original, recorded so undo can restore only those parts.
		if (jro instanceof JetRptField) {
			boolean textIsSet = false;
			boolean formatIsSet = false;
	        boolean fontNameIsSet = false;
	        boolean fontSizeIsSet = false;

			String textValue = "";
			String formatValue = "";
			String fontNameValue = "";
	        String fontSizeValue = "";
	        String newValue;

			// The label is read from sNText but written through the text property.
			if (jro instanceof JetRptTextField) {
				altStat = ((JetRptTextField)jro).bFText;
				altInst = ((JetRptTextField)jro).sNText;
				textValue = altInst;
				if (!altStat) {
					newValue = rb.get(CATEGORY_LABEL_TEXT, altInst);
					if (newValue != null) {
						((JetRptTextField)jro).text.set(newValue);
						textIsSet = true;
						textValue = altInst;
					}
				}
			} else if (jro instanceof JetRptDBField) {
				altStat = ((JetRptDBField)jro).bFFormat;
				altInst = ((JetRptDBField)jro).sNFormat;
				formatValue = altInst;
				if (!altStat) {
					newValue = rb.get(CATEGORY_FORMAT_TEXT, altInst);
					if (newValue != null) {
						((JetRptDBField)jro).format.set(newValue);
						formatIsSet = true;
						formatValue = altInst;
					}
				}
				if (jro instanceof JetRptMediaField) {
					altStat = ((JetRptMediaField)jro).alt.isChangeByOther();
					altInst = ((JetRptMediaField)jro).alt.get();
					textValue = altInst;
					if (!altStat) {
						newValue = rb.get(CATEGORY_LABEL_TEXT, altInst);
						if (newValue != null) {
							((JetRptMediaField)jro).alt.set(newValue);
							textIsSet = true;
							textValue = altInst;
						}
					}
				}
				// When both a media alt and a type 3 renderer Alt are replaced, textValue ends up
				// holding the renderer's original, and undo writes that one value back to both.
				RptMode rm = ((JetRptDBField)jro).getJetRptMode();
				if (rm != null) {
					RptRenderer rr = rm.getCurrentRender();
					if (rr != null && rr.getRenderType() == 3) {
						JetString jAlt = (JetString)rr.getRenderPropertyByName("Alt");
						altStat = jAlt.isChangeByOther();
			            altInst = jAlt.get();
			            textValue = altInst;
						if (!altStat) {
							newValue = rb.get(CATEGORY_LABEL_TEXT, altInst);
							if (newValue != null) {
								rr.setRenderValueByProperty("Alt", newValue, false);
								textIsSet = true;
								textValue = altInst;
							}
						}
					}
				}
			} else if (jro instanceof JetRptParameterField) {
				altStat = ((JetRptParameterField)jro).bFFormat;
				altInst = ((JetRptParameterField)jro).sNFormat;
				formatValue = altInst;
				if (!altStat) {
					newValue = rb.get(CATEGORY_FORMAT_TEXT, altInst);
					if (newValue != null) {
						((JetRptParameterField)jro).format.set(newValue);
						formatIsSet = true;
						formatValue = altInst;
					}
				}
			} else if (jro instanceof JetRptSystemField) {
				altStat = ((JetRptSystemField)jro).bFFormat;
				altInst = ((JetRptSystemField)jro).sNFormat;
				formatValue = altInst;
				if (!altStat) {
					newValue = rb.get(CATEGORY_FORMAT_TEXT, altInst);
					if (newValue != null) {
						((JetRptSystemField)jro).format.set(newValue);
						formatIsSet = true;
						formatValue = altInst;
					}
				}
			}

			// The font entry is looked up by the current face and the size as a string;
			// parseFontContext splits the stored value into name at index 0 and size at index 1,
			// and an empty part leaves that attribute alone.
			String face = ((JetRptField)jro).sNFontFace;
			String size = Integer.toString(((JetRptField)jro).iNFontSize);
			if (!(((JetRptField)jro).bFFontFace)) {
				newValue = rb.getFontText(CATEGORY_FONT_TEXT, face, size);
				if (newValue != null) {
					String[] newFontStyle = NLSResourceBundle.parseFontContext(newValue);
					if (newFontStyle[0] != null && newFontStyle[0].length() > 0) {
						((JetRptField)jro).fontName.set(newFontStyle[0]);
						fontNameIsSet = true;
		                fontNameValue = face;
					}
					if (newFontStyle[1] != null && newFontStyle[1].length() > 0) {
						((JetRptField)jro).fontSize.setUnitValue(newFontStyle[1]);
						fontSizeIsSet = true;
		                fontSizeValue = size;
					}
				}
			}

			// Slots not replaced stay null; for example, a system field whose format alone was
			// replaced records {null, originalFormat, null, null}.
			if (replaceTable != null && (textIsSet || formatIsSet || fontNameIsSet || fontSizeIsSet))
				replaceTable.put(jro, new String[] {
		            textIsSet ? textValue : null,
		            formatIsSet ? formatValue : null,
	                fontNameIsSet ? fontNameValue : null,
	                fontSizeIsSet ? fontSizeValue : null});
		} else if (jro instanceof JetRptPicture) {
			altStat = ((JetRptPicture)jro).bFalt;
			altInst = ((JetRptPicture)jro).sNalt;
			if (!altStat) {
				String newValue = rb.get(CATEGORY_LABEL_TEXT, altInst);
				if (newValue != null) {
					if (replaceTable != null)
						replaceTable.put(jro, altInst);
					((JetRptPicture)jro).alt.set(newValue);
				}
			}
		} else if (jro instanceof JHyperLinkTmpl) {
			if (!((JHyperLinkTmpl)jro).displayImage.get().equalsIgnoreCase("")) {
				altStat = ((JHyperLinkTmpl)jro).bFalt;
				altInst = ((JHyperLinkTmpl)jro).sNalt;
			} else {
				altStat = ((JHyperLinkTmpl)jro).displayValue.isChangeByOther();
				altInst = ((JHyperLinkTmpl)jro).displayValue.get();
			}
			if (!altStat) {
				String newValue = rb.get(CATEGORY_LABEL_TEXT, altInst);
				if (newValue != null) {
					if (replaceTable != null)
						replaceTable.put(jro, altInst);
					if (!((JHyperLinkTmpl)jro).displayImage.get().equalsIgnoreCase(""))
						((JHyperLinkTmpl)jro).alt.set(newValue);
					else
						((JHyperLinkTmpl)jro).displayValue.set(newValue);
				}
			}
		} else if (jro instanceof JetRptColAttr) {
			if (!((JetRptColAttr)jro).displayName.isChangeByOther()) {
				String newValue = ((JetRptColAttr)jro).displayName.get();
				String newValue2 = rb.get(CATEGORY_COLUMN_TEXT, newValue);
				if (newValue2 != null) {
					if (replaceTable != null)
						replaceTable.put(jro, newValue);
					((JetRptColAttr)jro).displayName.set(newValue2);
				}
			}
		} else if (jro instanceof JetRptChartLabel) {
			boolean changedByOtherFlag = ((JetRptChartLabel)jro).text.isChangeByOther();
			String oldValue = ((JetRptChartLabel)jro).text.get();
			String instName = ((JetRptChartLabel)jro).getInstName();
			if (!changedByOtherFlag) {
				String newValue = rb.get(CATEGORY_LABEL_TEXT, instName);
				if (newValue != null) {
					if (replaceTable != null)
						replaceTable.put(jro, oldValue);
					((JetRptChartLabel)jro).text.set(newValue);
				}
			}
		} else if (jro instanceof JetRptTOC) {
			String newValue = ((JetRptTOC)jro).rootLabel.get();
			String newValue2 = rb.get(CATEGORY_LABEL_TEXT, newValue);
			if (newValue2 != null) {
				if (replaceTable != null)
					replaceTable.put(jro, newValue);
				((JetRptTOC)jro).rootLabel.set(newValue2);
			}
		} else if (jro instanceof jet.report.chart.JetRptChartLabel) {
			boolean changedByOtherFlag = ((jet.report.chart.JetRptChartLabel)jro).text.isChangeByOther();
			String oldValue = ((jet.report.chart.JetRptChartLabel)jro).text.get();
			String instName = ((jet.report.chart.JetRptChartLabel)jro).getInstName();
			if (!changedByOtherFlag) {
				String newValue = rb.get(CATEGORY_LABEL_TEXT, instName);
				if (newValue != null) {
					if (replaceTable != null)
						replaceTable.put(jro, oldValue);
					((jet.report.chart.JetRptChartLabel)jro).text.set(newValue);
				}
			}
		} else if (jro instanceof JetContainable) {
			if (jro instanceof JetRptReport) {
				List dsets = ObjectLogicFactory.getReportLogic().getUsedDataSet((JetRptReport)jro);
				for (int i = 0, size = dsets.size(); i < size; i++) {
					doProcessNLS((JetRptObject)dsets.get(i), rb, replaceTable);
				}
			}
			if (jro instanceof JetRptReportPanel) {
		        // The root label is looked up by sNRootLabel but written through rootLabel; the
		        // original sNRootLabel is what gets recorded.
		        String newValue = ((JetRptReportPanel)jro).sNRootLabel;
		        newValue = rb.get(CATEGORY_LABEL_TEXT, newValue);
				if (newValue != null) {
					if (replaceTable != null)
						replaceTable.put(jro, ((JetRptReportPanel)jro).sNRootLabel);
					((JetRptReportPanel)jro).rootLabel.set(newValue);
				}
			}
			Vector list = ((JetContainable)jro).getChildren();
			for (int i = 0; i < list.size(); i++) {
				JetObject jetObj = (JetObject)list.elementAt(i);
				if (jetObj instanceof JetRptObject)
					doProcessNLS((JetRptObject)jetObj, rb, replaceTable);
			}
		}
	}

	/**
	 * Restores each recorded object from its stored value; a String value restores a single text,
	 * while a String[] restores a field part by part.
	 */
	public static void undoProcessNLS(Hashtable replaceTable) {
		if (replaceTable != null) {
		    Object value;
			for (Iterator iter = replaceTable.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry entry = (Map.Entry)iter.next();
				JetRptObject jro = (JetRptObject)entry.getKey();
				
				// Field entries hold a String[], so the String check keeps them out of the anchor
				// restore.
				if(jro.nameToProperty("AnchorDispValue")!=null  && (jro instanceof JRObjectTemplate) && entry.getValue() instanceof String){
					String anchorName = (String)replaceTable.get(jro);
					((JRObjectTemplate)jro).anchorDispValue.set(anchorName);
				}
				
				// The branch is chosen by object type, and the string is written back to the same
				// property the do call replaced.
				if (jro instanceof JetRptReportPanel) {
					value = (String)entry.getValue();
					((JetRptReportPanel)jro).rootLabel.set((String)value);
				}else if (jro instanceof JetRptPicture) {
					value = (String)entry.getValue();
					((JetRptPicture)jro).alt.set((String)value);
				} else if (jro instanceof JHyperLinkTmpl) {
					value = (String)entry.getValue();
					if (!((JHyperLinkTmpl)jro).displayImage.get().equalsIgnoreCase(""))
						((JHyperLinkTmpl)jro).alt.set((String)value);
					else
						((JHyperLinkTmpl)jro).displayValue.set((String)value);
				} else if (jro instanceof JetRptChartLabel) {
					value = (String)entry.getValue();
					((JetRptChartLabel)jro).text.set((String)value);
				} else if (jro instanceof jet.report.chart.JetRptChartLabel) {
					value = (String)entry.getValue();
					((jet.report.chart.JetRptChartLabel)jro).text.set((String)value);
				} else if (jro instanceof JetRptColAttr) {
					value = (String)entry.getValue();
					((JetRptColAttr)jro).displayName.set((String)value);
				} else if (jro instanceof JetRptTOC) {
					value = (String)entry.getValue();
					((JetRptTOC)jro).rootLabel.set((String)value);
				} else if (jro instanceof JetRptField && entry.getValue() instanceof String[]) {
					value = (String[])entry.getValue();
					/* font name and size are restored first */
	            	if (((String[])value)[FONT_NAME_INDEX] != null &&
	            			((String[])value)[FONT_NAME_INDEX].length() > 0) {
	            		((JetRptField)jro).fontName.set(((String[])value)[FONT_NAME_INDEX]);
	            	}
	            	if (((String[])value)[FONT_SIZE_INDEX] != null &&
	            			((String[])value)[FONT_SIZE_INDEX].length() > 0) {
	            		((JetRptField)jro).fontSize.setUnitValue(((String[])value)[FONT_SIZE_INDEX]);
	            	}

	            	// A null slot means that part was not replaced, so it is left as it is.
	            	if (jro instanceof JetRptTextField) {
	            		if (((String[])value)[TEXT_INDEX] != null) {
	            			((JetRptTextField)jro).text.set(((String[])value)[TEXT_INDEX]);
	            		}
	            	} else if (jro instanceof JetRptDBField) {
	            		if (((String[])value)[FORMAT_INDEX] != null) {
	            			((JetRptDBField)jro).format.set(((String[])value)[FORMAT_INDEX]);
	            		}
	            		// The stored text goes to both the media alt and any type 3 renderer Alt,
	            		// matching every place the do call could have replaced it.
	            		if (((String[])value)[TEXT_INDEX] != null) {
	            			if (jro instanceof JetRptMediaField)
	            				((JetRptMediaField)jro).alt.set(((String[])value)[TEXT_INDEX]);
	    					RptMode rm = ((JetRptDBField)jro).getJetRptMode();
	    					if (rm != null) {
	    						RptRenderer rr = rm.getCurrentRender();
	    						if (rr != null && rr.getRenderType() == 3) {
	    							rr.setRenderValueByProperty("Alt", ((String[])value)[TEXT_INDEX], false);
	    						}
	    					}
	            		}
	            	} else if (jro instanceof JetRptParameterField) {
	            		if (((String[])value)[FORMAT_INDEX] != null) {
	            			((JetRptParameterField)jro).format.set(((String[])value)[FORMAT_INDEX]);
	            		}
	            	} else if (jro instanceof JetRptSystemField) {
	            		if (((String[])value)[FORMAT_INDEX] != null) {
	            			((JetRptSystemField)jro).format.set(((String[])value)[FORMAT_INDEX]);
	            		}
	            	}
				}
			}
		}
	}

	/**
	 * Returns null and leaves the field unchanged when it is flagged or has no replacement;
	 * otherwise sets the replacement and returns the old value for the caller to record.
	 */
	private static String replaceJetString(int category, JetString field, NLSBundleInfo info) {
        if (field.isChangeByOther()) return null;

        String old = field.get();
        String replace = info.getTextReplace(category, old);
        if (replace == null) return null;
        field.set(replace);
        return old;
	}

	/**
	 * Only looks up the replacement and changes nothing; a set flag short-circuits to null.
	 */
	private static String replaceText(int category, String old, boolean bIsSet, NLSBundleInfo info) {
        if (bIsSet) return null;

		return info.getTextReplace(category, old);
	}

	private static String[] replaceFontStyle(String fontname, int size, boolean bIsSet, NLSBundleInfo info) {
        if (bIsSet) return null;

        String[] result = info.getFontStyleReplace(fontname, ValueToUnit.convertUnitToInch(size));
        if (result == null) return null;

        // The replacement size is in inches; convert back to the original unit.
        int sz = ValueToUnit.convertInchToUnit(Double.parseDouble(result[1]));
        // result[1] must be a numeric string, since Double.parseDouble throws otherwise; the size
        // comes back as whole units in string form.
        return new String[] {result[0], String.valueOf(sz)};
	}

	/**
	 * NLSBundleInfo counterpart of the field branch of doProcessNLS: replaces font, text or
	 * format, and the renderer alt, then records the originals as a four-slot array in records.
	 */
	private static void replaceFieldTexts(JetRptField field, NLSBundleInfo info, Hashtable records) {
        boolean textIsSet = false;
        boolean formatIsSet = false;
        boolean fontNameIsSet = false;
        boolean fontSizeIsSet = false;

        String textValue = "";
        String formatValue = "";
        /* NLS Support for font name and font size */
        String fontNameValue = field.sNFontFace;
        String fontSizeValue = Integer.toString(field.iNFontSize);

        // When a JetString property is null, the replacement is written straight into the plain
        // field instead.
        String[] newFontStyle = replaceFontStyle(fontNameValue, field.iNFontSize, field.bFFontFace, info);
        if (newFontStyle != null) {
            if (newFontStyle[0] != null && newFontStyle[0].length() > 0) {
            	if (field.fontName != null)
            		field.fontName.set(newFontStyle[0]);
            	else
            		field.sNFontFace = newFontStyle[0];
                fontNameIsSet = true;
            }
            if (newFontStyle[1] != null && newFontStyle[1].length() > 0) {
            	if (field.fontSize != null)
            		field.fontSize.setUnitValue(newFontStyle[1]);
            	else
            		field.iNFontSize = Integer.parseInt(newFontStyle[1]);
                fontSizeIsSet = true;
            }
        }

        String newValue;

        // Object type 257 takes the text path; types 258, 260 and 261 take the format path, which
        // always looks up category 260, and only type 258 is cast to JetRptDBField for the
        // renderer alt.
        if (field.getObjectType() == 257) {
            textValue = ((JetRptTextField)field).sNText;
            newValue = replaceText(257, textValue,
            		((JetRptTextField)field).bFText, info);
			if (newValue != null) {
            	if (((JetRptTextField)field).text != null)
            		((JetRptTextField)field).text.set(newValue);
            	else
            		((JetRptTextField)field).sNText = newValue;
                textIsSet = true;
			}
        } else if (field.getObjectType() == 258 ||
				field.getObjectType() == 261 ||
				field.getObjectType() == 260) {
        	formatValue = field.sNFormat;
			newValue = replaceText(260, formatValue,
					field.bFFormat, info);
			if (newValue != null) {
            	if (field.format != null)
            		field.format.set(newValue);
            	else
            		field.sNFormat = newValue;
                formatIsSet = true;
			}

			if (field.getObjectType() == 258) {
				RptMode rm = ((JetRptDBField)field).getJetRptMode();
				if (rm != null) {
					RptRenderer rr = rm.getCurrentRender();
					if (rr != null && rr.getRenderType() == 3) {
						JetString jAlt = (JetString)rr.getRenderPropertyByName("Alt");
						// replaceJetString returns the old Alt value, so textValue records the
						// original text for undo.
						newValue = replaceJetString(257, jAlt, info);
						if (newValue != null) {
							textIsSet = true;
				            textValue = newValue;
						}
					}
				}
			}
        }

        // Unlike doProcessNLS with a bundle, the font slots record the field's original face and
        // size whether or not the text or format changed.
        if (records != null && (textIsSet || formatIsSet || fontNameIsSet || fontSizeIsSet))
        	records.put(field, new String[] {
	            textIsSet ? textValue : null,
	            formatIsSet ? formatValue : null,
                fontNameIsSet ? fontNameValue : null,
                fontSizeIsSet ? fontSizeValue : null});
	}

	/**
	 * Same tree walk as the bundle-based doProcessNLS, but each text is looked up by a numeric
	 * category through NLSBundleInfo.
	 */
	public static void doProcessNLS(JetRptObject jro, NLSBundleInfo info, Hashtable replaceTable) {
		// Only bit 0x100 matters: usage 0x101 gives 0x100, which equals 256, and processing
		// continues; usage 0x0FF gives 0, and the method returns.
		if ((info.getBundleUsage() & 0x100) != 256)
			return;

		String newValue;

        // for anchor value
        newValue = replaceJetString(258, jro.anchorDispValue, info);
        if(newValue != null && replaceTable != null) replaceTable.put(jro, newValue);

		if (jro instanceof JetRptField) {
			replaceFieldTexts((JetRptField)jro, info, replaceTable);
		} else if (jro instanceof JetRptPicture) {
            String value = ((JetRptPicture)jro).sNalt;
			newValue = replaceText(257, value,
					((JetRptPicture)jro).bFalt, info);
			if (newValue != null) {
            	if (((JetRptPicture)jro).alt != null)
            		((JetRptPicture)jro).alt.set(newValue);
            	else
            		((JetRptPicture)jro).sNalt = newValue;
				if (replaceTable != null)
					replaceTable.put(jro, value);
			}
		} else if (jro instanceof JHyperLinkTmpl) {
			boolean altStat;
			String altInst;
			boolean ALTfound = !((JHyperLinkTmpl)jro).displayImage.get().equalsIgnoreCase("");
			if (ALTfound) {
				altStat = ((JHyperLinkTmpl)jro).bFalt;
				altInst = ((JHyperLinkTmpl)jro).sNalt;
			} else {
				altStat = ((JHyperLinkTmpl)jro).displayValue.isChangeByOther();
				altInst = ((JHyperLinkTmpl)jro).displayValue.get();
			}
			newValue = replaceText(257, altInst,
					altStat, info);
			if (newValue != null) {
				if (ALTfound) {
	            	if (((JHyperLinkTmpl)jro).alt != null)
	            		((JHyperLinkTmpl)jro).alt.set(newValue);
	            	else
	            		((JHyperLinkTmpl)jro).sNalt = newValue;
				} else {
	            	((JHyperLinkTmpl)jro).displayValue.set(newValue);
				}
				if (replaceTable != null)
					replaceTable.put(jro, altInst);
			}
		} else if (jro instanceof JetRptColAttr) {
            // Column names use category 261 and TOC root labels use 257, both through
            // replaceJetString, which also performs the set.
            newValue = replaceJetString(261, ((JetRptColAttr)jro).displayName, info);
            if(newValue != null && replaceTable != null) replaceTable.put(jro, newValue);
		} else if (jro instanceof JetRptTOC) {
            newValue = replaceJetString(257, ((JetRptTOC)jro).rootLabel, info);
            if(newValue != null && replaceTable != null) replaceTable.put(jro, newValue);
		} else if (jro instanceof jet.report.chart.JetRptChartLabel) {
			// The lookup key is the instance name, and the original label text is what gets
			// recorded.
			boolean bFText = ((jet.report.chart.JetRptChartLabel)jro).text.isChangeByOther();
			String text = ((jet.report.chart.JetRptChartLabel)jro).text.get();
			String labelType = ((jet.report.chart.JetRptChartLabel)jro).getInstName();
			if (!bFText) {
				newValue = info.getTextReplace(257, labelType);
				if (newValue != null) {
					if (replaceTable != null)
						replaceTable.put(jro, text);
					((jet.report.chart.JetRptChartLabel)jro).text.set(newValue);
				}
			}
		} else if (jro instanceof JetContainable) {
			if (jro instanceof JetRptReport) {
				List dsets = ObjectLogicFactory.getReportLogic().getUsedDataSet((JetRptReport)jro);
				for (int i = 0, size = dsets.size(); i < size; i++) {
					doProcessNLS((JetRptObject)dsets.get(i), info, replaceTable);
				}
			}

			// Here newValue holds the current root label and oldValue the replacement; passing
			// false means no flag ever blocks this lookup.
			if (jro instanceof JetRptReportPanel) {
				newValue = ((JetRptReportPanel)jro).sNRootLabel;
				String oldValue = replaceText(257, newValue, false, info);
				if (oldValue != null) {
					if (((JetRptReportPanel)jro).rootLabel != null)
						((JetRptReportPanel)jro).rootLabel.set(oldValue);
					else
						((JetRptReportPanel)jro).sNRootLabel = oldValue;

					if (replaceTable != null)
						replaceTable.put(jro, newValue);
				}
			}

			Vector list = ((JetContainable)jro).getChildren();
			for (int i = 0; i < list.size(); i++) {
				JetObject jetObj = (JetObject)list.elementAt(i);
				// Views, mode containers and action containers are not descended into.
				if (jetObj instanceof JetRptViews) continue;
				if (jetObj instanceof JetRptModeContainer ||
						jetObj instanceof JetRptActionContainer) continue;

				if (jetObj instanceof JetRptObject) {
					doProcessNLS((JetRptObject)jetObj, info, replaceTable);
				}
			}
		}
	}

	/**
	 * Same as the bundle-based prompt localization, but uses category 259 and does nothing unless
	 * bit 0x100 of the bundle usage is set.
	 */
	public static void doParameterPromptNLS(NLSBundleInfo info,
			Map parameterMap, Hashtable replaceTable) {
		if ((info.getBundleUsage() & 0x100) != 256)
			return;

		for (Iterator iter = parameterMap.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iter.next();
			String pValue = info.getTextReplace(259,
					(String)entry.getKey());
			if (pValue != null) {
				ParamDesc desc = (ParamDesc)entry.getValue();
				String oValue = desc.promptText;
				desc.promptText = pValue;
				if (replaceTable != null)
					replaceTable.put(desc, oValue);
			}
		}
	}

}
