package jet.reportLogic.objectLogic;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.css.CSSHandler;
import jet.css.CSSStyleManager;
import jet.css.CssStyleSheetManager;
import jet.export.excel.ColumnedRptTool;
import jet.naming.ClassType;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBox;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.report.JetRptTextField;
import jet.report.JetRptVirtualNode;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.table.JetRptTableCell;
import jet.reportset.JetRptReport;
import jet.util.TreeIterater;

/**
 * Adds, removes and looks up the components of a report tree.
 */
public interface BasicComponentLogic {

	public JetObject add(JetContainable parentCon, JetObject sub);
	public JetObject add(JetContainable parentCon, JetObject sub, int pos);
	public JetObject add(JetContainable parentCon, JetObject sub, int pos, boolean needScan);
	public JetObject remove(JetObject sub);
	public JetObject remove(JetObject root, String path);
	public boolean isSibling(JetObject obj1, JetObject obj2);
	public void getAllPosterityComponentByClass(JetObject obj, Class componentClass, List listToSave);
	public void getAllPosterityComponentByClass(JetObject obj, String componentClassName, List listToSave);
	public JetObject getAncestorComponentByClass(JetObject obj, Class componentClass);
	public JetObject getAncestorComponentByClass(JetObject obj, String componentClassName);
	public JetObject applyCSSFromFile(JetObject subComponent, String whFile);
	public JetObject getNearParent(Vector recipient);
	public Vector getObjectsOnDeepTravelTree(JetObject toVisit, Class componentClass, Vector recorder);
	public String getTagOfJetObject(JetObject object);
	public JetObject getAncestorComponentByClass( JetObject obj, Class[] componentClass );
	public JetObject getAncestorComponentByClass( JetObject obj, String[] componentClassName );
	public JetObject getRelatedComponentOf(JetObject jetObject);
	public JetObject getRelatedComponentOf(JetContainable object, JetObject jetObject);
}
