/*
 * Builds the action that places a banded section object in a container and resizes the container
 * to fit it. It queues X and Y edits, then the insert with type 19. It then measures the object
 * from its section sizes plus one separator per visible section and passes width and height deltas
 * to resetContainerSize.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptView;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportLogic.action.PropertyAction;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

public class InsertSectionObjActionBuilder extends InsertingActionBuilder {

  private JetRptReport report;
  private JetContainable container;
  private JetRptSectionObject sectionObject;
  private int mode;
  /**
   * Coordinates are kept as text because the property edits take them that way; build parses them
   * back for the size arithmetic.
   */
  private String xValue;
  private String yValue;
  private boolean withName = false;

  /**
   *
   * @param report Object
   * @param container Object
   * @param sectionObject Object
   * @param mode int
   * @param xValue int
   * @param yValue int
   */
  public InsertSectionObjActionBuilder(Object report, Object container,
                                       Object sectionObject, int mode,
                                       int xValue, int yValue) {
	  // Same as the seven-argument form with withName false.
	  this(report,container,sectionObject,mode,xValue,yValue,false);
   }
  public InsertSectionObjActionBuilder(Object report, Object container,
          Object sectionObject, int mode,
          int xValue, int yValue, boolean withName) {
	  
	this.report = (JetRptReport) report;
	this.container = (JetContainable) container;
	this.sectionObject = (JetRptSectionObject) sectionObject;
	this.mode = mode;
	this.xValue = String.valueOf(xValue);
	this.yValue = String.valueOf(yValue);
	this.withName = withName;
  }
  /**
   *
   * @return Action
   */
  public Action build() {
    JetRptView view = (JetRptView) getCurrentViewObj(this.report);

    PropertyAction ax = new PropertyAction();
    // Position is set before the insert action is queued, so the object arrives already placed.
    ax.prepareToEditProperty(view, this.sectionObject, "X",
                             this.xValue,false);
    getAction().addAtomicAction(ax);

    PropertyAction ay = new PropertyAction();
    ay.prepareToEditProperty(view, this.sectionObject, "Y",
                             this.yValue,false);
    getAction().addAtomicAction(ay);

    OtherObjectAction axobj = new OtherObjectAction();
    // withName fills the last argument of prepareToInsert, the slot other builders use for
    // usePage.
    axobj.prepareToInsert(19, this.report,
    		this.container, this.sectionObject, this.mode, withName);
    getAction().addAtomicAction(axobj);

    // resize the container before return

    // get the width and height of the section object
    int a = 0, b = 0;

    int[] xy = ObjectLogicFactory.getSectionObjectLogic().getSectionObjectWidthHeight(this.
        sectionObject);

    // One separatorWidth per section that is neither invisible nor suppressed; e.g. two such
    // sections add 2 × separatorWidth.
    int o = 0;
    Vector v = this.sectionObject.getSections();
    for (int j = 0, size = v.size(); j < size; j++) {
      JetRptSection currSec = (JetRptSection) v.get(j);
      if (!currSec.invisible.booleanValue() && !currSec.suppressed.booleanValue()) {
        o += SectionObjectInfo.separatorWidth;
      }
    }

    // Separators lengthen a horizontal object along X and a vertical one along Y; e.g. xValue 10,
    // xy[0] 200 and container width 150 give a = 60 + o.
    if (this.sectionObject.horizontal.booleanValue()) {
      a = Integer.parseInt(this.xValue) + xy[0] + o -
          ( (JRObjectTemplate) this.container).width.getUnit();
      b = Integer.parseInt(this.yValue) + xy[1] -
          ( (JRObjectTemplate) this.container).height.getUnit();
    }
    else {
      a = Integer.parseInt(this.xValue) + xy[0] -
          ( (JRObjectTemplate) this.container).width.getUnit();
      b = Integer.parseInt(this.yValue) + xy[1] + o -
          ( (JRObjectTemplate) this.container).height.getUnit();
    }

    // The container is cast to JRObjectTemplate above, so a container of another type fails with
    // ClassCastException before this call.
    this.resetContainerSize(this.report, this.container, a, b);
    return getAction();
  }
}
