/*
 * Builds one compound undoable action that places one or more existing report objects into a
 * container at an offset and then grows the container to fit them. For each object, build
 * classifies it into a numeric view-object type, and addObject queues property edits for its
 * shifted X and Y. For a plain geometry shape dropped into a section of a banded object,
 * attachToSections also queues the attach properties. addObject then queues the insert itself. The
 * per-object far edges are tracked as running maxima, and resizeContainer turns them into width
 * and height deltas for resetContainerSize. currentObject and viewObjectType are overwritten on
 * each loop pass and read by the helpers, so the helpers only make sense during build.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.editor.JetGuideline;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptForm;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptGroupControlImg;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextBox;
import jet.report.JetRptTextField;
import jet.report.chart.JetRptChartPlatform;
import jet.report.dhtmlView.JetRptBLNameNode;
import jet.report.dhtmlView.JetRptCategoryNode;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.AtomicAction;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportLogic.action.PropertyAction;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

public class InsertOtherObjectActionBuilder extends InsertingActionBuilder {

  private JetRptReport report;
  private JetContainable container;
  /**
   * The object being processed in the current pass of build; addObject and attachToSections read
   * it instead of taking it as a parameter.
   */
  private JetObject currentObject;
  /**
   * Objects to insert; the Vector constructors keep the caller's Vector itself, and the
   * single-object constructors wrap the object in a new one-element Vector.
   */
  private Vector objects;
  private int mode;
  private AtomicAction currentAction;
  /**
   * Last result of classifyViewObject; build reads it right after classifying each object to
   * choose how that object's extent is measured.
   */
  private int viewObjectType;
  private int xValue;
  private int yValue;
  /**
   * Passed on to resetContainerSize; resizeContainer clears it when a report body has no page.
   */
  private boolean useName;
  /**
   * Passed as the last argument of every OtherObjectAction insert; only the eight-argument
   * constructor can set it to true.
   */
  private boolean usePage = false;
  /**
   *
   * @param report Object
   * @param container Object
   * @param currentObject Object
   * @param mode int
   * @param xValue int
   * @param yValue int
   */
  public InsertOtherObjectActionBuilder(Object report, Object container,
                                        Object currentObject, int mode,
                                        int xValue, int yValue) {


    // Classifying here makes an unsupported object fail at construction with
    // ActionBuilderException, before any action is built.
    classifyViewObject(currentObject);
    this.report = (JetRptReport) report;
    this.container = (JetContainable) container;
    this.objects = new Vector(1);
    this.objects.add((JetRptObject) currentObject);
    this.mode = mode;
    this.xValue = xValue;
    this.yValue = yValue;
  }

  /**
   * No classification happens here; build classifies every element, so an unsupported element only
   * fails when build runs.
   */
  public InsertOtherObjectActionBuilder(Object report, Object container,
                                        Vector currentObjects, int mode,
                                        int xValue, int yValue) {


    this.report = (JetRptReport) report;
    this.container = (JetContainable) container;
    this.objects = currentObjects;
    this.mode = mode;
    this.xValue = xValue;
    this.yValue = yValue;

  }
  public InsertOtherObjectActionBuilder(Object report, Object container,
                                        Object currentObject, int mode,
                                        int xValue, int yValue, boolean useName) {
    classifyViewObject(currentObject);
    this.report = (JetRptReport) report;
    this.container = (JetContainable) container;
    this.objects = new Vector(1);
    this.objects.add((JetRptObject) currentObject);
    this.mode = mode;
    this.xValue = xValue;
    this.yValue = yValue;
    this.useName = useName;
  }

  public InsertOtherObjectActionBuilder(Object report, Object container,
                                        Vector currentObjects, int mode,
                                        int xValue, int yValue, boolean useName) {
    // Same as the eight-argument form with usePage left false.
    this (report, container, currentObjects, mode, xValue, yValue, useName, false);
  }
  
  public InsertOtherObjectActionBuilder(Object report, Object container,
          Vector currentObjects, int mode,
          int xValue, int yValue, boolean useName, boolean usePage) {


this.report = (JetRptReport) report;
this.container = (JetContainable) container;
this.objects = currentObjects;
this.mode = mode;
this.xValue = xValue;
this.yValue = yValue;
this.useName = useName;
this.usePage = usePage;

}
  /**
   *
   * @return Action
   */
  public Action build() {
    // The maxima start at 0, so with an empty object list the container is resized against 0 by 0.
    int maxW = 0, maxH = 0;

    for (int i = 0; i < objects.size(); i++) {
      currentObject = (JetObject) objects.get(i);

      // classifyViewObject also stores the type in viewObjectType, which the branches below test.
      addObject(xValue, yValue, classifyViewObject(currentObject));

      if (currentObject instanceof JRObjectTemplate) {
        int wid, hei;

        // A horizontal table is laid out rotated, so its height adds to the X extent and its width
        // to the Y extent; e.g. xValue 10, x 20, height 30 gives wid 60.
        if (viewObjectType == 23 &&
            ( (JetRptNewTable) currentObject).horizontal.get()) {
          wid = xValue + ( (JRObjectTemplate) currentObject).x.getUnit() +
              ( (JRObjectTemplate) currentObject).height.getUnit();
          hei = yValue + ( (JRObjectTemplate) currentObject).y.getUnit() +
              ( (JRObjectTemplate) currentObject).width.getUnit();
        }

        else if (viewObjectType == 19) {
          // A banded object's size comes from its sections, not from its width and height
          // properties; mm[0] is added to X and mm[1] to Y.
          int[] mm = ObjectLogicFactory.getSectionObjectLogic().
              getSectionObjectWidthHeight( (JetRptSectionObject) currentObject);
          wid = xValue + ( (JRObjectTemplate) currentObject).x.getUnit() + mm[0];
          hei = yValue + ( (JRObjectTemplate) currentObject).y.getUnit() + mm[1];

          // add a separator for every visible section
          int o = 0;
          Vector v = ( (JetRptSectionObject) currentObject).getSections();
          for (int j = 0, size = v.size(); j < size; j++) {
            JetRptSection currSec = (JetRptSection) v.get(j);
            if (!currSec.invisible.booleanValue() &&
                !currSec.suppressed.booleanValue()) {
              o += SectionObjectInfo.separatorWidth;
            }
          }

          // The separators run along the layout direction; e.g. three visible sections add 3 ×
          // separatorWidth to wid when horizontal, otherwise to hei.
          if ( ( (JetRptSectionObject) currentObject).horizontal.booleanValue()) {
            wid += o;
          }
          else {
            hei += o;
          }
        }
        else {
          // Default case: far edge is offset plus position plus size, e.g. xValue 5, x 10, width
          // 50 gives wid 65.
          wid = xValue + ( (JRObjectTemplate) currentObject).x.getUnit() +
              ( (JRObjectTemplate) currentObject).width.getUnit();
          hei = yValue + ( (JRObjectTemplate) currentObject).y.getUnit() +
              ( (JRObjectTemplate) currentObject).height.getUnit();
        }

        // Only the largest right and bottom edges across all objects are kept, so the container
        // grows enough for the farthest object.
        maxW = maxW < wid ? wid : maxW;
        maxH = maxH < hei ? hei : maxH;
      }
    }

    // The container is resized once, after every object's actions are queued.
    resizeContainer(maxW, maxH);
    return this.getAction();
  }

  /**
   *
   * @param object Object
   * @return int
   */
  private int classifyViewObject(Object object) {
    // Checks run in order and the first match wins, so the specific report types must stay ahead
    // of the JRObjectTemplate catch-all.
    if (object instanceof JetRptTextField) {
      this.viewObjectType = 37;
    }

    else if (object instanceof JetRptDBField) {
      this.viewObjectType = 26;

    }

    else if (object instanceof JetRptSystemField) {
      this.viewObjectType = 30;

    }

    else if (object instanceof JetRptNewTable) {
      this.viewObjectType = 23;
    }

    else if (object instanceof JetRptCTCrossTab) {
      this.viewObjectType = 22;

    }

    else if (object instanceof JetRptChartPlatform) {
      this.viewObjectType = 24;

    }

    else if (object instanceof JetRptTabular) {
      this.viewObjectType = 25;

    }

    else if (object instanceof JetRptSectionObject) {
      this.viewObjectType = 19;

    }
    else if (object instanceof JetRptParagraph) {
    	this.viewObjectType = 35;
    }

    else if (object instanceof JetRptPicture) {
      this.viewObjectType = 45;

    }else if (object instanceof JetRptMap) {
        this.viewObjectType = 46;
      }
    else if (object instanceof JetRptTextBox) {
        this.viewObjectType = 50;

      }
    else if (object instanceof JetRptForm) {
        this.viewObjectType = 51;

      }
    else if (object instanceof JetRptMultiValueContainer) {
    	this.viewObjectType = 52;
    }
    else if (object instanceof JetRptDHTMLView) {
    	this.viewObjectType = 54;
    }
    else if (object instanceof JetRptCategoryNode) {
    	this.viewObjectType = 55;
    }
    else if (object instanceof JetRptBLNameNode) {
    	this.viewObjectType = 56;
    }
    else if(object instanceof JetRptGroupControlImg){
    	this.viewObjectType = 53;
    }

    else if (object instanceof JRObjectTemplate) {
      this.viewObjectType = 67;

    }
    else if (object instanceof JetGuideline) {
      this.viewObjectType = 49;

    }
    else {
      // Objects that are neither templates nor guidelines are rejected by wrapping a
      // ClassCastException.
      throw new ActionBuilderException(new ClassCastException());
    }
    return this.viewObjectType;
  }

  /**
   *
   * @param x int
   * @param y int
   * @param type int
   */
  private void addObject(int x, int y, int type) {
    // With no report, no position or attach edits are queued, but the insert below is still added.
    if (this.report != null) {
      if (this.currentObject instanceof JRObjectTemplate) {
        // The new X is the object's current X plus the offset, passed as text; e.g. x 30 with
        // offset 5 gives "35".
        PropertyAction ax = new PropertyAction();
        ax.prepareToEditProperty(this.report.getCurrentViewObject(),
                                 this.currentObject,
                                 ( (JRObjectTemplate) this.currentObject).x.
                                 getName(),
                                 String.valueOf( ( (JRObjectTemplate)
            this.currentObject).x.getUnit() + x),
	                              false);
        getAction().addAtomicAction(ax);

        PropertyAction ay = new PropertyAction();
        ay.prepareToEditProperty(this.report.getCurrentViewObject(),
                                 this.currentObject,
                                 ( (JRObjectTemplate) this.currentObject).y.
                                 getName(),
                                 String.valueOf( ( (JRObjectTemplate)
            this.currentObject).y.getUnit() + y),false);
        getAction().addAtomicAction(ay);
        // Attach edits are queued after X and Y and before the insert action.
        attachToSections(x, y, type);
      }
    }

    // The insert is queued last for each object, after its property edits, and is kept in
    // currentAction.
    this.currentAction = new OtherObjectAction();
    ( (OtherObjectAction) this.currentAction).prepareToInsert(type,
        this.report, this.container, this.currentObject, this.mode, usePage);

    getAction().addAtomicAction(this.currentAction);
  }

  /**
   * A shape inserted into a section of a banded object is attached, as the run draws it, to the
   * section under its top (the container) and the one under its bottom, at its corners there.
   */
  private void attachToSections(int x, int y, int type) {
    // Finds the banded object owning the container; a container that is not a section gives null.
    JetRptSectionObject banded = this.container instanceof JetRptSection ? ObjectLogicFactory.
        getSectionObjectLogic().getSectionObject( (JetRptSection)this.container) : null;
    // Only type 67 geometry shapes inside a banded section are attached; everything else leaves
    // without queuing edits.
    if (type != 67 || !(this.currentObject instanceof JetRptGeometryObject) || banded == null)
      return;
    JRObjectTemplate shape = (JRObjectTemplate)this.currentObject;
    // Corners are taken in the container's coordinates, after applying the same offset as
    // addObject.
    int left = shape.x.getUnit() + x, top = shape.y.getUnit() + y;
    int bottom = top + shape.height.getUnit();
    Vector sections = new Vector();
    ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(banded, JetRptSection.class, sections);
    JetRptSection bottomSection = (JetRptSection)this.container;
    // Walks down the following sections until the bottom fits; e.g. container height 100, top 80,
    // shape height 50 gives bottom 130, so it moves to the next section with bottom 30.
    for (int i = sections.indexOf(bottomSection) + 1; i < sections.size() && bottom > bottomSection.height.getUnit(); i++) {
      bottom -= bottomSection.height.getUnit();
      bottomSection = (JetRptSection)sections.get(i);
    }
    // Property name and value pairs; the top corner stays in the container and the bottom corner
    // is relative to bottomSection.
    Object[] attach = {"TopAttach", this.container, "BottomAttach", bottomSection,
        "TopAttachPosX", String.valueOf(left), "TopAttachPosY", String.valueOf(top),
        "BottomAttachPosX", String.valueOf(left + shape.width.getUnit()), "BottomAttachPosY", String.valueOf(bottom)};
    // Steps by two over the name and value pairs, queuing one property edit per pair.
    for (int i = 0; i < attach.length; i += 2) {
      PropertyAction a = new PropertyAction();
      a.prepareToEditProperty(this.report.getCurrentViewObject(), this.currentObject, (String)attach[i], attach[i + 1], false);
      getAction().addAtomicAction(a);
    }
  }

  /**
   *
   * @param newW int
   * @param newH int
   */
  private void resizeContainer(int newW, int newH) {

    // Containers that are not templates have no size to adjust and are left untouched.
    if (this.container instanceof JRObjectTemplate) {

      int dw = 0, dh = 0; // dw delta width ; dh delta height;

      // A report body is measured against its page width and page height, not its own size.
      if (this.container instanceof JetRptReportBody) {

          // Without a page, useName is cleared and both deltas stay 0.
          if (getPage( (JetRptObject)this.container)==null) {
        	  this.useName = false;
          }else {
              dw = (newW - getPageWidth( (JetRptObject)this.container));
              dh = (newH - getPage( (JetRptObject) this.container).height.getUnit());   
          }

      }
      else
      if (isHorizontalTable( (JetRptObject) this.container)) {
        dw = newH - ( (JRObjectTemplate) this.container).width.getUnit();
        dh = newW - ( (JRObjectTemplate) this.container).height.getUnit();
      }
      else {
        // Deltas are extent minus current size; e.g. newW 300 with width 250 gives dw 50.
        dw = newW - ( (JRObjectTemplate) this.container).width.getUnit();
        dh = newH - ( (JRObjectTemplate) this.container).height.getUnit();
      }

      // Deltas of 0 or below are passed as computed; how they are applied is left to
      // resetContainerSize.
      this.resetContainerSize(this.report, this.container, dw, dh, this.useName);
    }

  }

  /**
  * tells whether the object is a cell of a horizontal table
  * @param jObject JetRptObject
  * @return boolean
  */
 private boolean isHorizontalTable(JetRptObject jObject) {
   // Climbs parents from the cell until it reaches the enclosing JetRptNewTable, then reports that
   // table's horizontal flag.
   JetRptNewTable table;
   if (jObject instanceof JetRptTableCell) {
     JetRptObject p = jObject;
     while (! (p instanceof JetRptNewTable)) {
       p = (JetRptObject) p.getParent();
     }

     table = (JetRptNewTable) p;
     if (table.horizontal.booleanValue()) {
       return true;
     }
     return false;
   }

   return false;

 }

}
