/*
 * Builds and wires report event actions: JavaScript atomic actions with their parameters, custom
 * filter, sort and batch-set-parameter actions, constant and reference argument expressions, and
 * composite actions made of sub-action items. Every parent-child link is made or broken through
 * the shared BasicComponentLogic. When an action sits under a JetRptActionContainer, its atomic
 * actions are pooled in that container: an equal atomic action already there is reused instead of
 * adding a second one, and pooled entries are removed only while nothing references them. The
 * getters at the end walk a report tree and sort the objects a given custom action type can target
 * into fixed, numbered lists.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.mode.actions.JetRptAction;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.actions.JetRptAtomicAction;
import jet.report.mode.actions.JetRptSubActionItem;
import jet.report.mode.actions.argExp.JetRptAtomicParamConstArgExp;
import jet.report.mode.actions.argExp.JetRptAtomicParamRefArgExp;
import jet.report.mode.actions.cusAct.JetRptCusBatchSetParameterAction;
import jet.report.mode.actions.cusAct.JetRptCusBatchSetParameterActionParam;
import jet.report.mode.actions.cusAct.JetRptCusDoFilterAction;
import jet.report.mode.actions.cusAct.JetRptCusDoFilterActionParam;
import jet.report.mode.actions.cusAct.JetRptCusDoSortAction;
import jet.report.mode.actions.cusAct.JetRptCusDoSortActionParam;
import jet.report.mode.actions.jsAct.JetRptJSAction;
import jet.report.mode.actions.jsAct.JetRptJSActionParam;
import jet.report.mode.common.RptAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.RptSubActionItem;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.argExpression.AtomicParamConstArgExp;
import jet.report.mode.common.argExpression.AtomicParamRefArgExp;
import jet.report.mode.common.cusAction.CusBatchSetParameterAction;
import jet.report.mode.common.cusAction.CusBatchSetParameterActionParam;
import jet.report.mode.common.cusAction.CusDoFilterAction;
import jet.report.mode.common.cusAction.CusDoFilterActionParam;
import jet.report.mode.common.cusAction.CusDoSortAction;
import jet.report.mode.common.cusAction.CusDoSortActionParam;
import jet.report.mode.common.cusAction.CustomActionParam;
import jet.report.mode.common.cusAction.CustomAtomicAction;
import jet.report.mode.common.jsAction.JSAction;
import jet.report.mode.common.jsAction.JSActionParam;
import jet.report.table.JetRptNewTable;
import jet.reportset.JetRptReport;
import jet.util.TreeIterater;

/**
 * Holds no per-call state beyond the two logic helpers, so every method works only on the objects
 * passed in and on their parents and children.
 */
class EventActionLogicImpl implements EventActionLogic {

  /**
   * Every add and remove of a child in this class goes through this helper, so container
   * bookkeeping stays in one place.
   */
  private BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
  
  /**
   * Returns null when the function name is null or empty, so callers must check the result. Each
   * entry of params is attached as a child of the new action, in array order, and must be a
   * JetObject or the cast fails.
   */
  public JSAction createJSAction(String functionNameOfScript, String functionURIOfScript, AtomicParamArgExp argumentScope, JSActionParam params[]) {
    if (functionNameOfScript == null || functionNameOfScript.length() == 0) {
      return null;
    }
    // A null URI is stored as an empty string, so getters never see null here.
    if (functionURIOfScript == null) {
      functionURIOfScript = "";
    }
    JetRptJSAction js = new JetRptJSAction();
    js.setEditable();
    js.setArgumentScope(argumentScope);
    js.setFunctionName(functionNameOfScript);
    js.setFunctionURI(functionURIOfScript);
    js.setArgumentScope(argumentScope);
    // A null params array is treated like an empty one, which gives an action with no parameters.
    int length = params == null ? 0 : params.length;
    for (int i = 0; i < length; i++) {
      basicComponentLogic.add(js, (JetObject) params[i]);
    }
    return js;
  }

  /**
   * Returns null when the name is null or empty or when the argument expression is null; the type
   * string is stored as given, even if null.
   */
  public JSActionParam createJSActionParam(String argumentName, String argumentType, AtomicParamArgExp argument) {
    if (argumentName == null || argumentName.length() == 0) {
      return null;
    }
    if (argument == null) {
      return null;
    }
    JetRptJSActionParam param = new JetRptJSActionParam();
    param.setEditable();
    param.setArgumentName(argumentName);
    param.setArgumentType(argumentType);
    param.setArgumentValue(argument);
    return param;
  }

  /**
   * Same as the six-argument form with applyToSelf false, so a null applyTo makes the filter, sort
   * and batch builders return null.
   */
  public CustomAtomicAction createCustomAction(int actionType, String actionHandler, AtomicParamArgExp scope, AtomicParamArgExp applyTo, CustomActionParam params[]) {
    return createCustomAction(actionType, actionHandler, scope, false, applyTo, params);
  }

  /**
   * Type 1 builds a filter action, 2 a sort action and 3 a batch-set-parameter action; any other
   * value returns null.
   */
  public CustomAtomicAction createCustomAction(int actionType, String actionHandler, AtomicParamArgExp scope, boolean applyToSelf, AtomicParamArgExp applyTo, CustomActionParam params[]) {
    switch (actionType) {
      case 1:
        return createCusDoFilterAction(actionHandler, scope, applyToSelf, applyTo, params);
      case 2:
        return createCusDoSortAction(actionHandler, scope, applyToSelf, applyTo, params);
      case 3:
        return createCusBatchSetParameterAction(actionHandler, scope, applyToSelf, applyTo, params);
      default:
        return null;
    }
  }

  /**
   * Needs a scope, a params array and, unless applying to self, an applyTo expression; otherwise
   * the result is null. An empty params array still gives an action, just with no children.
   */
  CusBatchSetParameterAction createCusBatchSetParameterAction(String actionHandler, AtomicParamArgExp scope, boolean applyToSelf, AtomicParamArgExp applyTo, CustomActionParam params[]) {
    if (scope == null || params == null || (!applyToSelf && applyTo == null)) {
      return null;
    }
    JetRptCusBatchSetParameterAction cda = new JetRptCusBatchSetParameterAction();
    cda.setEditable();
    for (int i = 0; i < params.length; i++) {
      // Entries of another parameter class are skipped silently instead of failing, so a mixed
      // array keeps only the batch-set entries.
      if (!(params[i] instanceof CusBatchSetParameterActionParam)) {
        continue;
      }
      this.basicComponentLogic.add(cda, (JetObject) params[i]);
    }
    // Handler, target and scope are set after the children are attached; the order does not depend
    // on the parameters.
    createConstArgExp(cda, actionHandler, scope, applyToSelf, applyTo);
    return cda;
  }

  /**
   * Follows the same checks as the batch builder, but keeps only sort parameters as children.
   */
  CusDoSortAction createCusDoSortAction(String actionHandler, AtomicParamArgExp scope, boolean applyToSelf, AtomicParamArgExp applyTo, CustomActionParam params[]) {
    if (scope == null || params == null || (!applyToSelf && applyTo == null)) {
      return null;
    }
    JetRptCusDoSortAction cda = new JetRptCusDoSortAction();
    cda.setEditable();
    for (int i = 0; i < params.length; i++) {
      if (!(params[i] instanceof CusDoSortActionParam)) {
        continue;
      }
      this.basicComponentLogic.add(cda, (JetObject) params[i]);
    }
    createConstArgExp(cda, actionHandler, scope, applyToSelf, applyTo);
    return cda;
  }

  /**
   * Follows the same checks as the batch builder, but keeps only filter parameters as children.
   */
  CusDoFilterAction createCusDoFilterAction(String actionHandler, AtomicParamArgExp scope, boolean applyToSelf, AtomicParamArgExp applyTo, CustomActionParam params[]) {
    if (scope == null || params == null || (!applyToSelf && applyTo == null)) {
      return null;
    }
    JetRptCusDoFilterAction cda = new JetRptCusDoFilterAction();
    cda.setEditable();
    for (int i = 0; i < params.length; i++) {
      if (!(params[i] instanceof CusDoFilterActionParam)) {
        continue;
      }
      this.basicComponentLogic.add(cda, (JetObject) params[i]);
    }
    createConstArgExp(cda, actionHandler, scope, applyToSelf, applyTo);
    return cda;
  }

  /**
   * Common tail of the three custom builders. applyTo is stored only when applyToSelf is false, so
   * with applyToSelf true any applyTo passed in is ignored.
   */
  void createConstArgExp(CustomAtomicAction cda, String actionHandler, AtomicParamArgExp scope, boolean applyToSelf, AtomicParamArgExp applyTo) {
    cda.setActionHandler(actionHandler);
    if (applyToSelf) {
      cda.setIsApplyToSelf(true);
    } else {
      cda.setIsApplyToSelf(false);
      cda.setApplyTo(applyTo);
    }
    cda.setScope(scope);
  }

  /**
   * Unlike the sort and set-parameter factories, this one makes no null checks, so null key or
   * value expressions are stored as they are.
   */
  public CusDoFilterActionParam createCustomFilterActParam(AtomicParamArgExp paramKey, int relation, AtomicParamArgExp paramValue, int logic) {
    JetRptCusDoFilterActionParam param = new JetRptCusDoFilterActionParam();
    param.setEditable();
    param.setParamName(paramKey);
    param.setParamValue(paramValue);
    param.setRelationOperator(relation);
    param.setLogicOperator(logic);
    return param;
  }

  /**
   * Returns null if either expression is null.
   */
  public CusBatchSetParameterActionParam createCustomSetParamActParam(AtomicParamArgExp paramKey, AtomicParamArgExp paramValue) {
    if (paramKey == null || paramValue == null) {
      return null;
    }
    JetRptCusBatchSetParameterActionParam param = new JetRptCusBatchSetParameterActionParam();
    param.setEditable();
    param.setParameterName(paramKey);
    param.setParameterValue(paramValue);
    return param;
  }

  /**
   * Returns null if either expression is null; the orderBy expression is stored as the parameter
   * value.
   */
  public CusDoSortActionParam createCustomSortActParam(AtomicParamArgExp paramKey, AtomicParamArgExp orderBy) {
    if (paramKey == null || orderBy == null) {
      return null;
    }
    JetRptCusDoSortActionParam param = new JetRptCusDoSortActionParam();
    param.setEditable();
    param.setParamName(paramKey);
    param.setParamValue(orderBy);
    return param;
  }

  /**
   * The variable has the interface type, so it is cast to the concrete class to reach setConst.
   */
  public AtomicParamConstArgExp createConstArgExp(Object argValue) {
    AtomicParamConstArgExp constArgExp = new JetRptAtomicParamConstArgExp();
    ((JetRptAtomicParamConstArgExp) constArgExp).setConst(argValue);
    return constArgExp;
  }

  /**
   * The name is stored without a null or empty check.
   */
  public AtomicParamRefArgExp createRefrenceArgExp(String referenceName) {
    JetRptAtomicParamRefArgExp refArgExp = new JetRptAtomicParamRefArgExp();
    refArgExp.setRefValue(referenceName);
    return refArgExp;
  }

  /**
   * Returns the action it was given unchanged when either argument is null. A parameter is
   * attached only when the pair of type codes matches: atomic type 1 takes parameter type 2, and
   * atomic type 4 takes parameter type 1. Any other pair is ignored silently.
   */
  public RptAtomicAction appendParamterTo(RptAtomicAction atomicAction, RptAtomicParam param) {
    if (atomicAction == null || param == null) {
      return atomicAction;
    }
    int atomicType = atomicAction.getAtomicType();
    int paramType = param.getActionArgInfoType();
    if (atomicType == 1) {
      if (paramType == 2) {
        basicComponentLogic.add((JetContainable) atomicAction, (JetObject) param);
      }
    } else if (atomicType == 4) {
      if (paramType == 1) {
        basicComponentLogic.add((JetContainable) atomicAction, (JetObject) param);
      }
    }
    return atomicAction;
  }

  /**
   * Only atomic type 1 is handled, by building a JavaScript action with actionHandle as its URI.
   * Other types, or an empty name, give null.
   */
  public RptAtomicAction createAtomicAction(String name, int atomicType, String actionHandle) {
    RptAtomicAction atomicAction = null;
    if (atomicType == 1) {
      atomicAction = createJSAction(name, actionHandle, null, null);
    }
    return atomicAction;
  }

  /**
   * Atomic type 1 only. Argument i is made from argNames[i], argTypes[i] and a constant expression
   * wrapping argValues[i].
   */
  public RptAtomicAction createAtomicAction(String name, int atomicType, String actionHandler, String[] argNames, String[] argTypes, String[] argValues) {
    RptAtomicAction atomicAction = null;
    if (atomicType != 1) {
      return atomicAction;
    }
    JSAction jsAction = createJSAction(name, actionHandler, null, null);
    atomicAction = jsAction;
    if (jsAction == null) {
      return atomicAction;
    }
    // A null array counts as length 0, so three null arrays count as matching and give an action
    // with no parameters.
    int argNamesLength = argNames == null ? 0 : argNames.length;
    int argTypesLength = argTypes == null ? 0 : argTypes.length;
    int argValuesLength = argValues == null ? 0 : argValues.length;
    boolean isParamValid = argNamesLength == argTypesLength && argTypesLength == argValuesLength && argValuesLength == argNamesLength;
    // With lengths 2, 2 and 1 the check fails and a new bare JavaScript action is returned. The
    // one built above is left unused.
    if (!isParamValid) {
      return createJSAction(name, actionHandler, null, null);
    }
    // An argument whose name is null or empty makes createJSActionParam return null and is
    // skipped, so the action can end up with fewer parameters than the arrays hold.
    for (int i = 0; i < argNamesLength; i++) {
      AtomicParamConstArgExp valueExp = createConstArgExp(argValues[i]);
      JSActionParam param = createJSActionParam(argNames[i], argTypes[i], valueExp);
      if (param != null) {
        basicComponentLogic.add((JetContainable) jsAction, (JetObject) param);
      }
    }
    return jsAction;
  }

  /**
   * Expects a non-null atomicAction, since its type is read first. Only type 1 actions get the new
   * constant-valued parameter; any other type is returned unchanged.
   */
  public RptAtomicAction appendParameterTo(RptAtomicAction atomicAction, String name, String argType, String argValue) {
    if (atomicAction.getAtomicType() == 1) {
      JSActionParam param = createJSActionParam(name, argType, createConstArgExp(argValue));
      if (param != null) {
        basicComponentLogic.add((JetContainable) atomicAction, (JetObject) param);
      }
    }
    return atomicAction;
  }

  /**
   * Returns null for a null or empty array. Otherwise the atomic actions of all source actions are
   * flattened in order into one new action; for example, sources holding 2 and 3 atomics give 5
   * sub-action items.
   */
  public RptAction createAction(RptAction[] rptActions) {
    JetRptAction action = null;
    if (rptActions == null || rptActions.length == 0) {
      return action;
    }

    action = new JetRptAction();
    action.setEditable();
    for (int i = 0, rptActionsLength = rptActions.length; i < rptActionsLength; i++) {
      // Each source is expanded into its atomic actions, so nested actions are flattened rather
      // than kept as one item.
      RptAtomicAction[] subActions = rptActions[i].expandAndGetAllAtomicAction();
      for (int j = 0, subActionsLength = subActions.length; j < subActionsLength; j++) {
        JetRptSubActionItem subAct = new JetRptSubActionItem(subActions[j]);
        subAct.setEditable();
        basicComponentLogic.add(action, subAct);
      }
    }
    return action;
  }

  /**
   * One sub-action item is made per atomic action, in array order. The new action has no parent
   * yet, so no pooling in a container happens here.
   */
  public RptAction createAction(RptAtomicAction atomicActions[]) {
    JetRptAction action = null;
    if (atomicActions == null || atomicActions.length == 0) {
      return action;
    }

    action = new JetRptAction();
    action.setEditable();
    for (int i = 0, rptActionsLength = atomicActions.length; i < rptActionsLength; i++) {
      JetRptSubActionItem subAct = new JetRptSubActionItem(atomicActions[i]);
      subAct.setEditable();
      basicComponentLogic.add(action, subAct);
    }
    return action;
  }

  /**
   * Returns null if the target action is null. A null actions array adds nothing.
   */
  public RptAction appendToAction(RptAction action, RptAction[] actions) {
    if (action == null) {
      return null;
    }
    int rptActionsLength = actions == null ? 0 : actions.length;
    for (int i = 0; i < rptActionsLength; i++) {
      // Each source action is flattened, and its atomic actions are appended through the same
      // pooling path as the single-array overload.
      RptAtomicAction[] atomicActions = actions[i].expandAndGetAllAtomicAction();
      createCustomAction(action, atomicActions);
    }
    return action;
  }

  public RptAction appendToAction(RptAction action, RptAtomicAction[] atomicActions) {
    if (action == null) {
      return null;
    }
    createCustomAction(action, atomicActions);
    return action;
  }

  /**
   * Appends one sub-action item per atomic action. If the action's parent is an action container,
   * each atomic action is first matched against the container's pool.
   */
  RptAction createCustomAction(RptAction action, RptAtomicAction[] atomicActions) {
    if (action == null) {
      return null;
    }
    int rptActionsLength = atomicActions == null ? 0 : atomicActions.length;
    JetRptActionContainer actionContainer = null;
    // The action must be a JetRptObject for the parent lookup. Without a container parent,
    // actionContainer stays null and the atomic actions are used as given.
    JetContainable parent = ((JetRptObject) action).getParent();
    if (parent != null && parent instanceof JetRptActionContainer) {
      actionContainer = (JetRptActionContainer) parent;
    }

    for (int i = 0; i < rptActionsLength; i++) {
      JetRptSubActionItem item = new JetRptSubActionItem(atomicActions[i]);
      RptAtomicAction atomicAction = atomicActions[i];
      item.setEditable();
      // Replaces the item's atomic action with the pooled equal one when it exists; otherwise the
      // given one is added to the container and kept.
      item.setAtomicAction(createJSAction(actionContainer, atomicAction));
      basicComponentLogic.add((JetContainable) action, item);
    }
    return action;
  }

  /**
   * Returns the action as given in every case.
   */
  public RptAction removeAtomicActionFromAction(RptAction action, RptAtomicAction atomicAction) {
    if (action == null || atomicAction == null) {
      return action;
    }

    // Nothing happens unless the action holds this atomic action.
    int index = action.indexOf(atomicAction);
    if (index < 0) {
      return action;
    }

    // Pooled atomic actions exist only in a parent action container, so without one there is
    // nothing to remove.
    JetContainable parent = ((JetRptObject) action).getParent();
    if (parent == null || !(parent instanceof JetRptActionContainer)) {
      return action;
    }
    JetRptActionContainer jsActCnt = (JetRptActionContainer) parent;
    // Removes the equal atomic action from the container pool, but only when it has no references.
    // The action's own sub-action items are not changed here.
    createJSActionParam(jsActCnt, atomicAction);

    return action;
  }

  /**
   * With a null container the action is returned without being added.
   */
  public RptAction addActionToActionContainer(JetRptActionContainer actionContainer, RptAction action) {
    if (actionContainer == null) {
      return action;
    }
    Vector children = actionContainer.getChildren();
    int childrenCount = children.size();
    RptAction targetAct = null;
    // The first child that is an equal RptAction according to isEqual wins.
    for (int i = 0; i < childrenCount; i++) {
      if (children.get(i) instanceof RptAction) {
        RptAction tmpAction = (RptAction) children.get(i);
        if (tmpAction.isEqual(action)) {
          targetAct = tmpAction;
          break;
        }
      }
    }
    // No equal action exists yet, so this one is added and then its items are pooled. The action
    // must be a JetRptAction, and its children must be RptSubActionItem.
    if (targetAct == null) {
      basicComponentLogic.add(actionContainer, (JetRptAction) action);
      Vector v = ((JetRptAction) action).getChildren();
      int size = v.size();
      for (int i = 0; i < size; i++) {
        RptSubActionItem item = (RptSubActionItem) v.get(i);
        // Only items of type 2 have their atomic action swapped for the container's shared
        // instance, or added to the pool when no equal one exists.
        if (item.getType() == 2) {
          RptAtomicAction jsAction = null;
          jsAction = createJSAction(actionContainer, item.getAtomicAction());
          item.setAtomicAction(jsAction);
        }
      }
      return action;
    } else {
      // An equal action already exists, so the argument is not added. Callers must use the
      // returned action in place of the one they passed.
      return targetAct;
    }
  }

  /**
   * Returns false, and changes nothing, for null input or when the action is still referenced.
   */
  public boolean removeActionFromActionContainer(JetRptActionContainer actionContainer,
                                                 RptAction action) {
    if (action == null || actionContainer == null) {
      return false;
    }
    if (((JetRptObject) action).getRefObjects() != null && ((JetRptObject) action).getRefObjects().size() > 0) {
      return false; //can not remove, the action is referenced.
    }
    Vector children = ((JetContainable)action).getChildren();
    for(int i = 0; i < children.size(); i ++){
      RptSubActionItem item = (RptSubActionItem)children.get(i);
      // Items of type 1 are left as they are.
      if(item.getType() == 1){
        continue;
      }
      RptAtomicAction atomicAction = item.getAtomicAction();
      // The item first gets its own clone, so it keeps a copy even if the shared pooled instance
      // is removed next.
      item.setAtomicAction(atomicAction.cloneThis());
      // Drops the shared atomic action from the container only if nothing references it.
      removeAtomicActionFromAction(action, atomicAction);
    }
    // The action itself is removed only after all of its items have been detached from the pool.
    basicComponentLogic.remove((JetRptObject) action);
    return true;
  }

  /**
   * Pooling step: with a null container the input is returned unchanged. Otherwise the first child
   * that isEqual to the input is returned. If none matches, the input is added to the container
   * and returned.
   */
  private RptAtomicAction createJSAction(JetRptActionContainer actionContainer, RptAtomicAction atomicAction) {
    if (actionContainer == null) {
      return atomicAction;
    }

    RptAtomicAction targetJSAct = null;
    //find one equal with the RptAtomicAction, if have return reference else return the atomicAction.
    Vector children = actionContainer.getChildren();
    int childrenCount = children.size();
    // Only children that are RptAtomicAction are compared. Any actions in the same container are
    // skipped.
    for (int i = 0; i < childrenCount; i++) {
      if (children.get(i) instanceof RptAtomicAction) {
        RptAtomicAction tmpAction = (RptAtomicAction) children.get(i);
        if (tmpAction.isEqual(atomicAction)) {
          targetJSAct = tmpAction;
          break;
        }
      }
    }
    // Setting the parameter to null affects only this local variable, not the caller.
    if (targetJSAct != null) {
      atomicAction = null;
      return targetJSAct; //reference;
    } else {
      // On a miss the given action joins the pool, so it must be a JetRptAtomicAction.
      basicComponentLogic.add(actionContainer, (JetRptAtomicAction) atomicAction);
    }
    return atomicAction;
  }

  /**
   * Returns true only when an equal pooled atomic action was found with no references and was
   * removed. A missing match, a reference or a null container give false.
   */
  private boolean createJSActionParam(JetRptActionContainer actionContainer, RptAtomicAction atomicAction) {
    if (actionContainer == null) {
      return false;
    }

    // Finds the pooled entry by isEqual, not by identity, so an equal copy finds the shared
    // instance.
    RptAtomicAction targetJSAct = expandAndGetAllAtomicAction(actionContainer, atomicAction);
    if (targetJSAct == null) {
      return false;
    }
    // Assumes getRefObjects returns a list, not null, for pooled actions.
    int referenceCount = ((JetRptObject) targetJSAct).getRefObjects().size();
    if (referenceCount > 0) {
      return false;
    }
    basicComponentLogic.remove((JetRptObject) targetJSAct);
    return true;
  }

  /**
   * Pure lookup that adds nothing. It returns the first equal pooled atomic action, or null when
   * there is none or either argument is null.
   */
  private RptAtomicAction expandAndGetAllAtomicAction(JetRptActionContainer actionContainer, RptAtomicAction atomicAction) {
    if (actionContainer == null || atomicAction == null) {
      return null;
    }

    RptAtomicAction targetJSAct = null;
    //find one equal with the RptAtomicAction, if have return it else return null.
    Vector children = actionContainer.getChildren();
    int childrenCount = children.size();
    for (int i = 0; i < childrenCount; i++) {
      if (children.get(i) instanceof RptAtomicAction) {
        RptAtomicAction tmpAction = (RptAtomicAction) children.get(i);
        if (tmpAction.isEqual(atomicAction)) {
          targetJSAct = tmpAction;
          break;
        }
      }
    }
    if (targetJSAct != null) {
      return targetJSAct;
    } else {
      return null;
    }
  }

  /**
   * Swaps only the atomic actions held by the two sub-action items. The items stay where they are.
   */
  public boolean exchangeActomicActionOnAction(RptAction rptAction, RptAtomicAction act1, RptAtomicAction act2) {
    if (rptAction == null || act1 == null || act2 == null) {
      return false;
    }

    int act1Index = rptAction.indexOf(act1);
    int act2Index = rptAction.indexOf(act2);
    if (act1Index == -1 || act2Index == -1) {
      return false;
    }

    // Swapping an item with itself is treated as success with no change.
    if (act1Index == act2Index) {
      return true;
    }

    RptSubActionItem item1 = rptAction.getSubActionAt(act1Index);
    RptSubActionItem item2 = rptAction.getSubActionAt(act2Index);
    // Both atomic actions are read before either item is written, so neither value is lost.
    RptAtomicAction atomic1 = item1.getAtomicAction();
    RptAtomicAction atomic2 = item2.getAtomicAction();
    item1.setAtomicAction(atomic2);
    item2.setAtomicAction(atomic1);
    return true;

  }

  /**
   * Moves an atomic action to toIndex by shifting the atomic actions held by the items in between.
   * The items themselves stay in place.
   */
  public boolean moveAtomicAction(RptAction rptAction, RptAtomicAction atomicAction, int toIndex) {
    if (rptAction == null || atomicAction == null) {
      return false;
    }
    int length = ((JetContainable)rptAction).getChildren().size();
    // toIndex must lie in [0, number of children); otherwise the result is false and nothing
    // moves.
    if (toIndex < 0 || toIndex >= length) {
      return false;
    }
    int currIndex = rptAction.indexOf(atomicAction);
    if (toIndex == currIndex) {
      return true;
    }
    // min and max bound the range of items that shift.
    int i, min = 0, max = 0;
    if (currIndex < toIndex) {
      min = currIndex;
      max = toIndex;
    } else {
      min = toIndex;
      max = currIndex;
    }

    // Moving back: with atomics [A,B,C,D], moving D from 3 to 1 gives item3=C and item2=B, then
    // item1=D, which yields [A,D,B,C].
    if (currIndex > toIndex) {
      // Moving back: the actions from toIndex on shift one item towards the end.
      for (i = max; i > min; i--)
        rptAction.getSubActionAt(i).setAtomicAction(rptAction.getSubActionAt(i - 1).getAtomicAction());
      rptAction.getSubActionAt(min).setAtomicAction(atomicAction);
      return true;
    }
    // Moving forward: the atomic action at min is saved before it is overwritten.
    RptSubActionItem item1 = rptAction.getSubActionAt(min);
    RptAtomicAction tmp = item1.getAtomicAction();

    // Each item takes its successor's atomic action. With [A,B,C,D], moving A from 0 to 2 gives
    // [B,C,C,D] before the last step.
    for (i = min+1; i <= max; i++) {
      RptSubActionItem item2 = rptAction.getSubActionAt(i);
      RptSubActionItem item0 = rptAction.getSubActionAt(i-1);
      RptAtomicAction atomic2 = item2.getAtomicAction();
      item0.setAtomicAction(atomic2);
    }

    // The saved action goes to max, which completes [B,C,A,D].
    RptSubActionItem item3 = rptAction.getSubActionAt(max);
    item3.setAtomicAction(tmp);
    return true;
  }

  /**
   * Returns false only for null input. Otherwise a new sub-action item is inserted and the result
   * is true.
   */
  public boolean addAtomicActionToAction(RptAction rptAction,
                                         RptAtomicAction atomicAction,
                                         int index) {
    if(rptAction == null || atomicAction == null){
      return false;
    }
    JetRptSubActionItem subActionItem = new JetRptSubActionItem(atomicAction);
    subActionItem.setEditable();
    int length = ((JetContainable)rptAction).getChildren().size();
    // Any index outside [0, size) is replaced by -1 before it is passed to add, and that includes
    // index equal to the size.
    if(index < 0 || index >= length){
      index = -1;
    }
    // Inside an action container, the new item gets the pooled equal atomic action, or the given
    // one once it has been added to the pool.
    JetContainable parent = ((JetRptObject)rptAction).getParent();
    if(parent != null && parent instanceof JetRptActionContainer){
      RptAtomicAction jsAction = null;
      JetRptActionContainer actionContainer = (JetRptActionContainer)parent;
      jsAction = createJSAction(actionContainer, atomicAction);
      subActionItem.setAtomicAction(jsAction);
    }
    // The item is inserted after pooling, so it already holds its final atomic action.
    basicComponentLogic.add((JetContainable)rptAction, subActionItem, index);
    return true;
  }

  /**
   * Set lazily by getCustomizedActionCanApplyTo. The protected getters that call getUsedDataSet
   * rely on that method having set it first.
   */
  protected ReportLogic rLogic = null;

  /**
   * Maps types 1 to 8 to getters whose returned lists have a fixed layout for each type. For
   * example, type 2 returns four lists: used datasets, sections, tables and group panels.
   */
  public List[] getCustomizedActionCanApplyTo(JetRptReport report, int type) {
    if (rLogic == null) {
      rLogic = ObjectLogicFactory.getReportLogic();
    }
    switch (type) {
      case 1:
        return getCusFilterActCanApplyTo(report);
      case 2:
        return getCusSortActCanApplyTo(report);
      case 3:
        return getCusSetParamActCanApplyTo(report);
      case 4:
        return getCusSetPropActCanApplyTo(report);
      case 5:
        return getCusGotoPageActCanApplyTo(report);
      case 6:
        return getCusChgStyleActCanApplyTo(report);
      case 7:
        return getCusRotateActApplyTo(report);
      case 8:
        return getChgChartTypeActApplyTo(report);
      // An unknown type gives a zero-length array, not null.
      default:
        return new Vector[0];
    }
  }

  /**
   * Slot 0 holds the report's used datasets, slot 1 section objects and slot 2 tables, each list
   * in iterator order.
   */
  protected List[] getCusFilterActCanApplyTo(JetRptReport report) {
    // Slot 0 starts as an empty Vector but is replaced by the list that getUsedDataSet returns.
    List[] filterItems = new List[]{new Vector(), new Vector(), new Vector()};
    //0: dataset, 1:section, 2:table
    filterItems[0] = rLogic.getUsedDataSet(report);
    // Each getter walks the report tree with the same TreeIterater settings.
    TreeIterater it = new TreeIterater(report, false);
    // The first object the iterator yields is read and dropped; only the objects after it are
    // sorted into lists.
    it.next();
    Object obj = it.next();
    // The walk ends when next returns null. An object that matches no listed class is skipped.
    while (obj != null) {
      if (obj instanceof JetRptSectionObject) {
        filterItems[1].add(obj);
      } else if (obj instanceof JetRptNewTable) {
        filterItems[2].add(obj);
      }
      obj = it.next();
    }
    return filterItems;
  }

  /**
   * Same walk as the filter getter, plus slot 3 for group panels. The else-if chain puts each
   * object in at most one slot.
   */
  protected List[] getCusSortActCanApplyTo(JetRptReport report) {
    List[] sortItems = new List[]{new Vector(), new Vector(), new Vector(), new Vector()};
    //0: dataset, 1:section, 2:table, 3:groupPanel
    sortItems[0] = rLogic.getUsedDataSet(report);
    TreeIterater it = new TreeIterater(report, false);
    it.next();
    Object obj = it.next();
    while (obj != null) {
      if (obj instanceof JetRptSectionObject) {
        sortItems[1].add(obj);
      } else if (obj instanceof JetRptNewTable) {
        sortItems[2].add(obj);
      } else if (obj instanceof JetRptGroupPanel){
        sortItems[3].add(obj);
      }
      obj = it.next();
    }
    return sortItems;
  }

  /**
   * No tree walk: slot 0 holds the reportset's catalog name and slot 1 stays empty.
   */
  protected List[] getCusSetParamActCanApplyTo(JetRptReport report) {
    List[] paramItems = new List[]{new Vector(), new Vector()};
    //0: catalog name, 1: empty.
    paramItems[0].add(report.getReportset().getCatalogName());
    return paramItems;
  }

  /**
   * Slots hold datasets, sections, tables, crosstabs and charts, in that order, with the same
   * first-match rule.
   */
  protected List[] getCusGotoPageActCanApplyTo(JetRptReport report){
    List[] applyToItems = new List[]{new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};
    //0: dataset, 1:section, 2:table, 3:crosstab, 4:chart
    applyToItems[0] = rLogic.getUsedDataSet(report);
    TreeIterater it = new TreeIterater(report, false);
    it.next();
    Object obj = it.next();
    while (obj != null) {
      if (obj instanceof JetRptSectionObject) {
        applyToItems[1].add(obj);
      } else if (obj instanceof JetRptNewTable) {
        applyToItems[2].add(obj);
      } else if (obj instanceof JetRptCTCrossTab){
        applyToItems[3].add(obj);
      } else if (obj instanceof JetRptChartPlatform){
        applyToItems[4].add(obj);
      }
      obj = it.next();
    }
     return applyToItems;
  }

  /**
   * A single slot holding only the report itself.
   */
  protected List[] getCusChgStyleActCanApplyTo(JetRptReport report){
    List[] applyToItems = new List[]{new Vector()};
    //0: itself.
    applyToItems[0].add(report);
    return applyToItems;
  }

  /**
   * Slot 0 stays empty; slot 1 collects every JRObjectTemplate found after the first object the
   * iterator yields.
   */
  protected List[] getCusSetPropActCanApplyTo(JetRptReport report) {
    List[] propItems = new List[]{new Vector(), new Vector()};
    //0: empty, 1: object templates.
    TreeIterater it = new TreeIterater(report, false);
    it.next();
    Object obj = it.next();
    while (obj != null) {
      if (obj instanceof JRObjectTemplate) {
        propItems[1].add(obj);
      }
      obj = it.next();
    }
    return propItems;
  }

  /**
   * Slot 0 collects tables and slot 1 crosstabs.
   */
  protected List[] getCusRotateActApplyTo(JetRptReport report){
    List[] applyToItems = new List[]{new Vector(), new Vector()};
    //0: NewTable, 1:CTCrossTab.
    TreeIterater it = new TreeIterater(report, false);
    it.next();
    Object obj = it.next();
    while (obj != null) {
      if (obj instanceof JetRptNewTable) {
        applyToItems[0].add(obj);
      } else if (obj instanceof JetRptCTCrossTab) {
       applyToItems[1].add(obj);
      }
      obj = it.next();
    }
    return applyToItems;
  }

  /**
   * A single slot that collects every chart platform in the report.
   */
  protected List[] getChgChartTypeActApplyTo(JetRptReport report){
    List [] applyToItems = new List[]{new Vector()};
    //0: JetRptChartPlatform.
    TreeIterater it = new TreeIterater(report, false);
    it.next();
    Object obj = it.next();
    while (obj != null) {
      if (obj instanceof JetRptChartPlatform) {
        applyToItems[0].add(obj);
      }
      obj = it.next();
    }
    return applyToItems;
  }

  /**
   * Slots hold tables, crosstabs and chart platforms, filled by the same walk and the same
   * first-match rule.
   */
  protected List[] getConvertToActApplyTo(JetRptReport report){
    List [] applyToItems = new List[]{new Vector(),new Vector(),new Vector()};
    //0: JetRptNewTable,1: JetRptCTCrossTab,2:JetRptChartPlatform
    TreeIterater it = new TreeIterater(report, false);
    it.next();
    Object obj = it.next();
    while (obj != null) {
      if (obj instanceof JetRptNewTable) {
        applyToItems[0].add(obj);
      } else if (obj instanceof JetRptCTCrossTab) {
        applyToItems[1].add(obj);
      } else if (obj instanceof JetRptChartPlatform){
        applyToItems[2].add(obj);
      }
      obj = it.next();
    }
    return applyToItems;
  }

}
