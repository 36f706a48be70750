/*
 * Performs undoable edits on report group panels: creating one; adding or inserting it into a
 * section object, detail panel or another group panel; removing it; drilling to a new group-by and
 * detail column; and pivoting it with another panel. A prepare method sets actionType (1 create, 2
 * insert, 3 remove, 4 edit) and captures what undo will need. doAtomicAction then runs create,
 * insert, remove or edit through the section object logic. undo reverses the step by actionType,
 * redo repeats it, and both flip the undoable and redoable flags.
 */
package jet.reportLogic.action;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * <p>Title:定义对JetRptGroupPanel的可 undo 的操作。</p>
 * <p>Description:目前的操作包括:
 * 新建GroupPanel,删除GroupPanel,加入GroupPanel,
 * 以及GroupPanel的钻取(drill)与旋转(pivot)。</p>
 */
public class GroupPanelAction
    extends AtomicAction
    implements Creatable, Insertable, Removable,Editable, UndoRedoable {

    /**
     * Values of operation that choose between drill and pivot when actionType is 4.
     */
    public final static int EDIT_DRILL = 109;
    public final static int EDIT_PIVOT = 110;
  //操作的目标
  private JetContainable target;
  private JetRptGroupPanel panel;
  private JetRptGroupPanel otherPanel;
  private int index;
  private int operation;
  private int pivotColumn;
  private String previousGroupBy,newGroupBy;
  private String previousDrillTo,newDrillTo;
  private Vector children;
  /**
   * When the target is a group panel, this chooses between addGroupPanel and insertGroupPanel.
   * resetState does not touch it, so it keeps whatever an earlier preparation set.
   */
  private boolean addedAsChild;
  private boolean keepChildren;
  private boolean undoable,redoable;

  /**
   * 构造子
   */
  public GroupPanelAction() {
    super(-1);
  }


  /**
   * Clears both flags, so nothing is undoable or redoable until the action runs.
   */
  private void resetState(int aActionType){
    actionType = aActionType;
    undoable = redoable = false;
  }

  public void prepareToCreate(String detail,String groupBy){
    resetState(1);
    this.newDrillTo = detail;
    this.newGroupBy = groupBy;
  }

  /**
   * 将一个组面板加入到指定的目标对象中
   * @param target 加入操作的目标对象
   * @param panel 待加入的组面板
   * @param index 组面板被加入时的位置
   * @param insertAsChild 组面板是加入为目标对象的子对象还是已有的子对象中
   */
  public void prepareToAdd(Object target, Object panel, int index, boolean insertAsChild) {
    // insertAsChild true means the target is a section object. False means the target is a group
    // panel and addedAsChild is set, so insert adds the panel at index.
    resetState(2);
    //解析参数
    if(insertAsChild){
      this.target = (JetRptSectionObject)target;
    }else{
      addedAsChild = true;
      this.target = (JetRptGroupPanel)target;
    }
    this.panel = (JetRptGroupPanel)panel;
    this.index = index;
  }


  /**
   * 将一个组面板插入到指定的目标对象中
   * @param target 插入操作的目标对象
   * @param panel 待插入的组面板
   * @param detailAsTarget 目标对象是否为明细面板
   */
  public void prepareToInsert(Object target, Object panel, boolean detailAsTarget) {
    // With detailAsTarget false, addedAsChild is cleared, so insert and undo take the
    // insertGroupPanel path for the group-panel target.
    resetState(2);
    if(detailAsTarget){
      this.target = (JetRptDetailPanel)target;
    }else{
      addedAsChild = false;
      this.target = (JetRptGroupPanel)target;
    }
    this.panel = (JetRptGroupPanel)panel;
  }

  /**
   * 准备从其父节中删除一个组面板
   * @param obj 待删除的组面板
   * @param keepChildren 是否要保留子节
   */
  public void prepareToRemove(Object obj, boolean keepChildren) {
    // Captures the parent, the position and a copy of the child list before removal, because undo
    // needs them after the panel is detached.
    resetState(3);
    panel = (JetRptGroupPanel)obj;
    target = panel.getParent();
    index = panel.getIndexInChildren();
    this.keepChildren = keepChildren;
    children = new Vector();
    children.addAll(panel.getChildren());
  }


  public void prepareToDrillToOther(Object obj, String groupBy, String detail) {
    resetState(4);
    operation = EDIT_DRILL;
    panel = (JetRptGroupPanel)obj;
    // Reads the current group-by and drill-to values as inspector strings so that undo can drill
    // back to them.
    previousGroupBy = panel.nameToProperty(panel.groupBy.getName()).getInspValue();
    newGroupBy = groupBy;
    previousDrillTo = panel.nameToProperty(panel.blColumnName.getName()).getInspValue();
    newDrillTo = detail;
  }


  public void prepareToPivot(Object original, Object newPanel, int fCol) {
    resetState(4);
    operation = EDIT_PIVOT;
    panel = (JetRptGroupPanel)original;
    otherPanel = (JetRptGroupPanel)newPanel;
    pivotColumn = fCol;
  }


  /**
   * 执行一个动作
   * @return Object 返回执行本动作的结果
   */

  protected Object doAtomicAction() {
    // Create is never marked undoable; the other types become undoable once they run. The panel is
    // returned in every case.
    switch(actionType){
      case 1:
        create();
        break;
      case 2:
        insert();
        undoable = true;
        break;
      case 3:
        remove();
        undoable = true;
        break;
      case 4:
        edit();
        undoable = true;
        break;
    }
    return panel;
  }

  /**
   * 以一种输出的形式表示本动作
   */
  protected void export() {
  }

  /**
   * 创建一个新组
   */
  public void create(){
     // Treats the new panel's first child as its header and that header's first child as a system
     // field, then sizes the field to 100 by 20.
     panel = ObjectLogicFactory.getSectionObjectLogic().createGroupPanel(newDrillTo,newGroupBy,true);
     JetRptSystemField sys =  (JetRptSystemField)((JetRptGroupHeaderPanel)(panel.getChildren().get(0))).getChildren().get(0);
     sys.width.set(100);
     sys.height.set(20);
  }
  /**
 * 返回创建好的组
 * @return 创建好的组面板
 */
public Object getCreation(){
  return panel;
}
  /**
   * 将组面板加入目标对象并应用样式
   */
  public void insert() {
      //添加对象
      if (target instanceof JetRptSectionObject) {
          // Each branch has a matching removeGroupPanel call in undo: the add paths remove with
          // true, and the insert paths remove with false.
          ObjectLogicFactory.getSectionObjectLogic().addGroupPanel(
                  (JetRptSectionObject) target, panel, index, false);
      } else if (target instanceof JetRptDetailPanel) {
          ObjectLogicFactory.getSectionObjectLogic().insertGroupPanel(
                  (JetRptDetailPanel) target, panel);
      } else if (target instanceof JetRptGroupPanel && addedAsChild) {
          ObjectLogicFactory.getSectionObjectLogic().addGroupPanel(
                  (JetRptGroupPanel) target, panel, index, false);
      } else {
          ObjectLogicFactory.getSectionObjectLogic().insertGroupPanel(
                  (JetRptGroupPanel) target, panel, 99);
      }
      //应用样式
      Vector applyObjects = new Vector(0);
      // Only the panel's header and footer children receive the style.
      Vector children = panel.getChildren() == null ? new Vector() : panel.getChildren();
      for (int i = 0; i < children.size(); i++) {
          Object o = children.elementAt(i);
          if (o instanceof JetRptGroupHeaderPanel || o instanceof JetRptGroupFooterPanel) {
              applyObjects.add(o);
          }
      }
      applyStyle(applyObjects);
  }


  /**
   * 对关联的子对象应用样式
   * @param applyObjects Vector
   */
  private void applyStyle(Vector applyObjects) {
      // If the target's style object inherits style, its parent's style list is used. Otherwise a
      // non-blank CSS name other than None*.css uses the style object's own list, and any other
      // name applies no style.
      String css = ObjectLogicFactory.getViewLogic().
              getCSSFileName(panel);
      JetRptObject parent = ObjectLogicFactory.getViewLogic().
              getApplyStyleObject( (JetRptObject) target);
      if (ObjectLogicFactory.getViewLogic().isStyleInherit(parent)) {
          //继承样式与父对象相同
          Vector styleList = ObjectLogicFactory.getViewLogic().
                  getStyleNameList( (JetRptObject) parent.getParent());
          //应用样式
          for (int i = 0; i < applyObjects.size(); i++) {
              ObjectLogicFactory.getViewLogic().applyStyle(
                      applyObjects.elementAt(i), styleList, true);
          }
      }
      else if (css != null && css.trim().length() != 0 && !css.equals("None*.css")) { //使用独立样式
          Vector styleList = ObjectLogicFactory.getViewLogic().
                  getStyleNameList(parent);
          //应用样式
          for (int i = 0; i < applyObjects.size(); i++) {
              ObjectLogicFactory.getViewLogic().applyStyle(
                      applyObjects.elementAt(i), styleList, true);
          }
      }
      else {
          return;
      }
  }


  /**
   * 从父节中删除组面板
   */
  public void remove() {
    //删除对象
    ObjectLogicFactory.getSectionObjectLogic().removeGroupPanel(panel,keepChildren);
  }



  public void edit(){
    // A drill applies the new group-by and drill-to values; any other operation value pivots panel
    // with otherPanel at pivotColumn.
    if(operation == EDIT_DRILL){
      ObjectLogicFactory.getSectionObjectLogic().drillTo(panel,newGroupBy,newDrillTo);
    }else{
      ObjectLogicFactory.getSectionObjectLogic().pivotGroupPanel(panel,otherPanel,pivotColumn);
    }
  }




  /**
   * 将操作撤销
   * @return Object 返回该操作所针对的对象
   */
  public Object undo() {
    switch(actionType){
      case 2:
        //删除对象
        if(target instanceof JetRptSectionObject){
          ObjectLogicFactory.getSectionObjectLogic().removeGroupPanel(panel, true);
        }else if(target instanceof JetRptDetailPanel){
          ObjectLogicFactory.getSectionObjectLogic().removeGroupPanel(panel, false);
        }else if(target instanceof JetRptGroupPanel && addedAsChild){
          ObjectLogicFactory.getSectionObjectLogic().removeGroupPanel(panel, true);
        }else{
          ObjectLogicFactory.getSectionObjectLogic().removeGroupPanel(panel, false);
        }
        break;

      case 3:
        //插入对象
        if(target instanceof JetRptSectionPagePanel){
          // A removed panel whose parent was a section page panel goes back into that page's
          // parent section object, at the saved index.
          ObjectLogicFactory.getSectionObjectLogic().addGroupPanel((JetRptSectionObject)((JetRptSectionPagePanel)target).getParent(),panel,index);
        }else if(target instanceof JetRptGroupPanel){
          ObjectLogicFactory.getSectionObjectLogic().addGroupPanel((JetRptGroupPanel)target,panel,index,false);
        }
        //恢复子对象
        if(!keepChildren){
          for(int i=0;i<children.size();i++){
            ObjectLogicFactory.getBasicComponentLogic().remove((JetObject)children.get(i));
            ObjectLogicFactory.getBasicComponentLogic().add(panel, (JetObject)children.get(i),-1,false);
          }
        }
        break;
      case 4:
        if(operation == EDIT_DRILL){
          ObjectLogicFactory.getSectionObjectLogic().drillTo(panel,previousGroupBy,previousDrillTo);
        }else{
          // A pivot is undone by pivoting again with the two panels swapped.
          ObjectLogicFactory.getSectionObjectLogic().pivotGroupPanel(otherPanel,panel,pivotColumn);
        }
        break;
    }
    // Undoing a create (type 1) changes nothing in the report but still flips the flags.
    undoable = false;
    redoable = true;
    return panel;
  }

  /**
   * 将被undo的操作重做
   * @return Object 返回被redo的操作针对的对象
   */
  public Object redo() {
    // Repeats the forward step for types 2 to 4; create is not repeated.
    switch(actionType){
      case 2:
        insert();
        break;
      case 3:
        remove();
        break;
      case 4:
        edit();
        break;
    }
    undoable = true;
    redoable = false;
    return panel;
  }

  /**
   * 获取本AtomicAction的undo/redo对应的AtomicAction.
   * @return AtomicAction 总是返回null
   */
  public AtomicAction getConverse() {
    return null;
  }


  /**
   * 判定一个操作是否可以在undo队列中
   *@return boolean 是否可以在undo队列中
   */
  public boolean isUndoable() {
    return undoable;
  }

  /**
   * 判定一个操作是否在redo队列中
   * @return boolean 判定一个操作是否在redo队列中
   */
  public boolean isRedoable() {
    return redoable;
  }

}
