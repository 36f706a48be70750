/*
 * Builds the action that inserts a geometry shape into a container and then applies a set of
 * property values to it. The constructor maps the shape's class to a numeric shape type, which is
 * passed to the insert. build queues the insert first, then one property edit per entry in the
 * given Hashtable, all against the report's current view.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetContainable;
import jet.report.JetRptArcShape;
import jet.report.JetRptGTBox;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptLine;
import jet.report.JetRptOvalShape;
import jet.report.JetRptRoundBoxShape;
import jet.report.JetRptView;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

public class InsertShapeActionBuilder extends InsertingActionBuilder {

  private JetRptReport report;
  private JetContainable container;
  private JetRptGeometryObject geometry;
  /**
   * Keys must be Strings, since build casts each one; each value is handed to the property edit
   * unconverted.
   */
  private Hashtable properties;
  private int shapeType;
  private boolean insertFlag= false;
  public InsertShapeActionBuilder(Object report, Object container,
                                  Object geometryObject, Hashtable properties) {
    
	  this(report,container,geometryObject,properties,false);
  }
  
  public InsertShapeActionBuilder(Object report, Object container,
          Object geometryObject, Hashtable properties, boolean insertFlag) {

this.report = (JetRptReport) report;
this.container = (JetContainable) container;
this.geometry = (JetRptGeometryObject) geometryObject;
this.properties = properties;

// First matching class wins; a shape of none of these classes leaves shapeType at 0.
if (geometryObject instanceof JetRptLine) {
this.shapeType = 41;
}
else if (geometryObject instanceof JetRptGTBox) {
this.shapeType = 40;
}
else if (geometryObject instanceof JetRptOvalShape) {
this.shapeType = 42;
}
else if (geometryObject instanceof JetRptArcShape) {
this.shapeType = 39;
}
else if (geometryObject instanceof JetRptRoundBoxShape) {
this.shapeType = 43;
}
this.insertFlag = insertFlag;
}

  /**
   *
   * @return Action
   */
  public Action build() {
    JetRptView view = report.getCurrentViewObject();
    OtherObjectAction axobj = new OtherObjectAction();

    // Passes -1 as the mode and insertFlag as the last argument.
    axobj.prepareToInsert(this.shapeType, this.report, this.container, this.geometry, -1, insertFlag);
    getAction().addAtomicAction(axobj);

    // Property edits follow the insert in Hashtable enumeration order, which is not the order the
    // entries were added; an empty table adds no edits.
    for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      PropertyAction ax = new PropertyAction();
      ax.prepareToEditProperty(view, this.geometry, key, this.properties.get(key),false);
      getAction().addAtomicAction(ax);
    }

    return getAction();
  }
}
