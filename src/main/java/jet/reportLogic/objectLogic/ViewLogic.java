/*
 * Declares report view operations as signatures only, with no behavior. They set and reset
 * properties on report objects and take stylesheets given by name, by Reader or as a parsed
 * CSSStyleSheet. Other methods produce JetRptReport instances from a Locale, resource Properties,
 * a bundle name, an NLSBundleInfo or a style name. Implementations supply all of the work. This
 * interface fixes only the parameter lists, the return types and the checked JCSSException on two
 * of the lookups.
 */
package jet.reportLogic.objectLogic;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.report.JetRptObject;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;
import jet.util.NLSBundleInfo;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * The logic of a report view: its header, body and footer panels.
 */
public interface ViewLogic {

	/**
	 * Both overloads take the object and the property and hand back a JetProperty; the second also
	 * takes a String mapping value.
	 */
	public JetProperty setProperty(JetRptObject obj, JetProperty prop);
	public JetProperty setProperty(JetRptObject obj, JetProperty prop, String propMappingValue);
	public JetProperty setPropToDefaultValue(JetRptView view, JetRptObject obj, JetProperty prop);
	public JetRptView changeStyle(JetRptView v, String styleFileName);
	public JetRptObject getApplyStyleObject(JetRptObject obj);
	public Vector getApplyStyleObject(JetRptObject obj, boolean recur);
	public boolean isApplyStyleObject(JetRptObject obj);
	public JetRptObject getOriginalObject(JetRptView v, JetRptObject obj);
	public void refreshObject(JetRptObject source, JetRptObject dest);
	/**
	 * Of the three getModifingProperty overloads, those taking the style as a name with an
	 * isURLPath flag or as a Reader declare the checked JCSSException; the one taking an already
	 * parsed CSSStyleSheet declares none, so its callers need no handler.
	 */
	public Hashtable getModifingProperty(JetRptObject obj, String resStyle, boolean isURLPath , boolean isView) throws JCSSException;
	public Hashtable getModifingProperty(JetRptObject parentObj,Reader stylereader, boolean isView) throws JCSSException;
	public Hashtable getModifingProperty(JetRptObject parentObj,CSSStyleSheet stylesheet, boolean isView);
	public void applyStyle(Reader reader, JetRptObject obj, boolean isView);
	public String getCSSFileName(JetRptObject obj);
	public Vector getStyleNameList(JetRptObject obj);
	public void setCSSFileName(JetRptObject obj,String stylename);
	public void setStyleList(JetRptObject obj,Vector stylevector);
	public boolean isStyleInherit(JetObject obj);
	public JetRptReport getReportNLSView(JetRptReport report, Locale locale);
	public boolean isNationalLanguageSupport(JetRptReport existed);
	/**
	 * The getReportViewForNLSOrDynamicStyle overloads widen step by step: first style name,
	 * Properties and bundle name, then a Locale, an NLSBundleInfo, an int pattern and finally a
	 * boolean needApply are appended in that order.
	 */
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, Locale locale, String styleName);
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, String styleName, Properties properties, String bundleName);
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, String styleName, Properties properties, String bundleName, Locale locale);
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, String styleName, Properties properties, String bundleName, Locale locale, NLSBundleInfo nlsInfo);
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, String styleName, Properties properties, String bundleName, Locale locale, NLSBundleInfo nlsInfo, int pattern);
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, String styleName, Properties properties, String bundleName, Locale locale, NLSBundleInfo nlsInfo, int pattern, boolean needApply);
	public JetRptReport applyDynamicStyle(JetRptReport existed,String styleName, boolean isClone);
	public JetRptReport applyNLSNeedCheck(JetRptReport existed, Properties properties, String bundleName, Locale locale, NLSBundleInfo nlsInfo, int pattern);
	public JetRptReport applyNLS(JetRptReport existed, Properties properties, String bundleName, Locale locale, NLSBundleInfo nlsInfo, boolean couldDoProcessNLS);
	public Hashtable getViewCompProps(JetRptReport existed, String viewName);
	public void applyViewCompProps(Hashtable tabs);
	/**
	 * Takes the same values as the Locale-and-style-name form plus Properties and a bundle name,
	 * but with the Locale before the style name.
	 */
	public JetRptReport getReportViewForNLSOrDynamicStyle( JetRptReport existed, Locale locale, String styleName, Properties properties, String bundleName);
	public boolean canApplyNLS(JetRptReport existed, String fullPath, Locale locale);
	public boolean isCanApplyDynamicStyle(JetRptReport existed, String styleName);
	public String getFullFileName(String styleNameOriginal);
	public void mergeRenderProperty(JetObject report);
	public Vector removeViewComponent(JetRptReport report, JetRptObject obj, boolean isRecurse);
	public void removeViewProperty(JetRptObject object, JetProperty property);
	public Vector addViewComponent(JetRptReport report, JetRptObject inObj);
	public void changePropertyValue(JetRptObject tobj, String propertyName, String value);
	/**
	 * applyStyle comes in three forms: from a Reader with no result, and on an Object target from
	 * one style name with an isUrl flag or from a Vector of names, both returning a boolean.
	 */
	public boolean applyStyle(Object target, String styleName , boolean isUrl, boolean isView);
	public String getRelativeStyleName(String styleName);
	public boolean applyStyle(Object target, Vector styleNames,boolean isView);
	public void setProperties(Object target, Hashtable needSetProps, boolean isView);
	public boolean applyNoStyle(JetRptObject obj);
	public Hashtable getInitialProps(JetRptObject obj);
}
