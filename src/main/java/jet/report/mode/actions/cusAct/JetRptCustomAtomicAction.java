/*
 * Defines an abstract custom atomic action that keeps its argument parameters, one optional scope
 * expression and one optional apply-to expression as children of the same node, and records where
 * the two special children sit in the scopeIndex and applyToIndex fields. setScope and setApplyTo
 * detach the old special child through the shared component logic, move the other index down by
 * one when it sat after the removed child, then append the new child and store its index as the
 * last position. getAtomicParams, getAtomicParamsSize and getAtomicParamAt step over both stored
 * indices so that parameters are numbered without gaps, and they reset an index to -1 once it no
 * longer finds a matching child. isEqual builds on these accessors and compares the action type,
 * handler, scope, apply-to and parameter list.
 */
package jet.report.mode.actions.cusAct;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.naming.PropertyNameConstant;
import jet.report.mode.actions.JetRptAtomicAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.cusAction.CustomAtomicAction;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/** 
 * @Description: 实现<code>CustomAtomicAction</code>接口
 */
public abstract class JetRptCustomAtomicAction extends JetRptAtomicAction implements CustomAtomicAction {

    /**
     * Stores the handler as a string in which "" means no handler: the getter turns "" into null
     * and the setter turns null into "".
     */
    protected JetString actionHander = new JetString(this, PropertyNameConstant.getNameByID(610));
    /**
     * Child position of the scope expression; -1 when there is none.
     */
    protected JetNumber scopeIndex = new JetNumber(this, PropertyNameConstant.getNameByID(611),-1);
    /**
     * Child position of the apply-to expression; -1 when there is none.
     */
    protected JetNumber applyToIndex = new JetNumber(this, PropertyNameConstant.getNameByID(609),-1);
    protected JetString funcName = new JetString(this, PropertyNameConstant.getNameByID(1871));
    /**
     * While this is true, getApplyTo reports no apply-to and setApplyTo does nothing.
     */
    protected JetBoolean applyToSelf = new JetBoolean(this, "IsApplyToSelf", false);

    /**
     * Returns null instead of "", so callers and isSameActionHandler treat an empty handler and a
     * missing one the same way.
     */
    public String getActionHandler() {
        String hander = actionHander.get();
        if (hander.equals(""))
            return null;
        else
            return hander;
    }

    public void setActionHandler(String hander) {
        if (hander == null){
            hander = "";
        }
        actionHander.set(hander);
    }
    /**
     * <code>CustomAtomicAction</code>的参数作用域，可以为null
     */
    public AtomicParamArgExp getScope(){
        // The stored index is checked against the current child count and the child's type, so an
        // index that has gone stale gives null rather than an exception or a wrong cast.
        int index = scopeIndex.intValue();
        if (index >= 0 && index < getChildren().size()){
            Object child = getChildren().get(index);
            if (child instanceof AtomicParamArgExp)
                return (AtomicParamArgExp)child;
            else
                return null;
        }else
            return null;
    }
    public AtomicParamArgExp setScope(AtomicParamArgExp scope){
        // A null argument is ignored and returns null, so this method cannot clear an existing
        // scope.
        if (scope == null)
            return null;
        BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
        AtomicParamArgExp oldScope = this.getScope();
        //清除Tree的对该节点的存在的所有关系
        if (oldScope != null){
            // The old position is saved before removal because getScope can no longer find the
            // child once it is detached.
            int oldScopeIdx = scopeIndex.intValue();
            basicComponentLogic.remove((JetObject)oldScope);
            scopeIndex.set(-1);
            // Keeps applyToIndex on the same child after the removal moves later children up; for
            // example, with the scope at 1 and the apply-to at 3, the apply-to moves to 2.
            if (applyToIndex.intValue() > oldScopeIdx)
                applyToIndex.set(applyToIndex.intValue() - 1);
        }
        //建立新的Link
        basicComponentLogic.add(this, (JetObject)scope);
        // The new scope is appended, so its position is the last one after the add.
        scopeIndex.set(this.getChildren().size() - 1);
        // Returns the scope that was detached, or null if there was none.
        return oldScope;
    }
    /**
     * <code>CustomAtomicAction</code>的ApplyTo表达式，可以为null；
     * 作用于自身时返回null
     */
    public AtomicParamArgExp getApplyTo(){
        // While the action applies to itself, any stored apply-to child is reported as absent.
        if (this.isApplyToSelf())
            return null;
        
        int index = applyToIndex.intValue();
        if (index >= 0 && index < getChildren().size()){
            Object child = getChildren().get(index);
            if (child instanceof AtomicParamArgExp)
                return (AtomicParamArgExp)child;
            else
                return null;
        }else
            return null;
    }
    public AtomicParamArgExp setApplyTo(AtomicParamArgExp applyTo){
        // Does nothing and returns null when the argument is null or the action applies to itself.
        if (applyTo == null || isApplyToSelf())
            return null;
        BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
        AtomicParamArgExp oldApplyTo = this.getApplyTo();
        //清除Tree的对该节点的存在的所有关系
        if (oldApplyTo != null){
            int oldApplyIdx = applyToIndex.intValue();
            basicComponentLogic.remove((JetObject)oldApplyTo);
            applyToIndex.set(-1);
            // Same correction as in setScope: with the apply-to at 0 and the scope at 2, the scope
            // index becomes 1 after the removal.
            if (scopeIndex.intValue() > oldApplyIdx)
                scopeIndex.set(scopeIndex.intValue() - 1);
        }
        //建立新的Link
        basicComponentLogic.add(this, (JetObject)applyTo);
        applyToIndex.set(this.getChildren().size() - 1);
        return oldApplyTo;        
    }
    /**
     * 
     * @return 是否作用于所在的可执行的对象中
     */
    public boolean isApplyToSelf() {
        return applyToSelf.get();
    }
    /**
     * 同apply相同，是否作用于所在的可执行的对象中
     * @param applyToSelf
     */
    public void setIsApplyToSelf(boolean applyToSelf) {
        this.applyToSelf.set(applyToSelf);
    }

    /* (non-Javadoc)
     * @see jet.report.mode.common.RptAtomicAction#getAtomicType()
     */
    public int getAtomicType() {
        // Type code 4; isEqual uses it to reject other kinds of action before the cast.
        return 4;
    }
    /**
     * 判断是否和另一个<code>CustomAtomicAction<code>相同，比较其对应的两个属性是否相同
     * <li>自身已经是同样的类型</li>
     * <li>ActionApplyTo ? <code>AtomicParamArgExp.isEquals(AtomicParamArgExp)</code> : null</li>
     * <li>ActionScope ? <code>AtomicParamArgExp.isEquals(AtomicParamArgExp)</code> : null</li>
     * <li>ActionHandler ? <code>String.equalsIgnoreCase()</code> : null</li>
     * 
     * 
     * @param action
     * @return
     */
    public boolean isEqual(RptAtomicAction action) {
        // The type check guards the cast to CustomAtomicAction on the next line.
        if (action == null || action.getAtomicType() != getAtomicType())
            return false;
        
        CustomAtomicAction rptAction = (CustomAtomicAction)action;
        // The parameter lists are compared with List.equals, which uses each element's equals
        // method and not isEqual.
        return ( isSameActionType(rptAction) && isSameActionHandler(rptAction) && 
                isSameScope(rptAction) && isSameApplyTo(rptAction) && 
                getAtomicParams().equals(rptAction.getAtomicParams()) );
    }
    /**
     * 判断ActionType相同
     *
     * @see #getCustomizeActionType()
     * 
     * @param rptAction
     * @return
     */
    private boolean isSameActionType(CustomAtomicAction rptAction){
        return this.getCustomizeActionType() == rptAction.getCustomizeActionType();
    }
    
    /**
     * Two handlers match when both are null, or when both are set and equal ignoring case; an
     * empty handler counts as null because getActionHandler maps "" to null.
     */
    private boolean isSameActionHandler(CustomAtomicAction rptAction){
        String handler = this.getActionHandler();
        String rptAtionHander = rptAction.getActionHandler();
        if (handler == null ){
            if (rptAtionHander == null){
                return true;
            }else {
                return false;
            }
        }else{
            if ( rptAtionHander == null)
                return false;
            else{
                return handler.equalsIgnoreCase(rptAtionHander);
            }
        }
    }
    
    /**
     * Two scopes match when both are absent, or when both are present and isEquals returns true.
     */
    private boolean isSameScope(CustomAtomicAction rptAction){
        AtomicParamArgExp scope = this.getScope();
        AtomicParamArgExp rptScope = rptAction.getScope();
        if (scope == null ){
            if (rptScope == null){
                return true;
            }else {
                return false;
            }
        }else{
            if ( rptScope == null)
                return false;
            else{
                return scope.isEquals(rptScope);
            }
        }
    }
    
    /**
     * Because getApplyTo reports null for self-applying actions, two actions that both apply to
     * themselves match at this step.
     */
    private boolean isSameApplyTo(CustomAtomicAction rptAction){
        AtomicParamArgExp applyTo = this.getApplyTo();
        AtomicParamArgExp rptApplyTo = rptAction.getApplyTo();
        if (applyTo == null ){
            if (rptApplyTo == null){
                return true;
            }else {
                return false;
            }
        }else{
            if ( rptApplyTo == null)
                return false;
            else{
                return applyTo.isEquals(rptApplyTo);
            }
        }
    }
    
    /**
     * 除Scope、ApplyTo以外所有子结点
     */
    public List getAtomicParams(){
        // The raw indices are read first; each is used only in the branch where its child was
        // found valid.
        int scopeIdx = scopeIndex.intValue();
        int applyIdx = applyToIndex.intValue();

        if (this.getScope() == null){
            // Clears a stale scope index as a side effect.
            scopeIndex.set(-1);
            if (this.getApplyTo() == null){
                applyToIndex.set(-1);
                // With neither special child present, this returns getChildren() directly, while
                // the other branches build a new filtered Vector.
                return this.getChildren();
            }
            Vector children = this.getChildren();
            int size = children.size();
            List applys = new Vector();
            // Copies every child except the apply-to; for example, children [p0, applyTo, p1] with
            // applyIdx 1 give [p0, p1].
            for (int i = 0; i < applyIdx; i++){
                applys.add(children.get(i));
            }
            for (int i = (applyIdx + 1); i < size; i++ ){
                applys.add(children.get(i));
            }
            return applys;
        }else{
            if (this.getApplyTo() == null){
                applyToIndex.set(-1);
                Vector children = this.getChildren();
                int size = children.size();
                List applys = new Vector();
                for (int i = 0; i < scopeIdx; i++){
                    applys.add(children.get(i));
                }
                for (int i = (scopeIdx + 1); i < size; i++ ){
                    applys.add(children.get(i));
                }
                return applys;
            }else {
                // Skips both special positions in order; for example, scope 3 and apply-to 1 give
                // small 1 and large 3, and children [p0, a, p1, s, p2] give [p0, p1, p2].
                int small = scopeIdx > applyIdx ? applyIdx : scopeIdx;
                int large = scopeIdx >= applyIdx ? scopeIdx : applyIdx;
                List applys = new Vector();
                Vector children = this.getChildren();
                int size = children.size();
                for (int i = 0; i < small; i++){
                    applys.add(children.get(i));
                }
                for (int i = (small + 1); i < large; i++ ){
                    applys.add(children.get(i));
                }
                for (int i = (large + 1); i < size; i++ ){
                    applys.add(children.get(i));
                }
                return applys;
            }
        }
    }

    /**
     * 不包括Scope、ApplyTo
     */
    public int getAtomicParamsSize() {
        // Subtracts one for each special child that exists and resets the index of any that is
        // missing.
        int size = this.getChildren().size();
        if (this.getScope() == null)
            scopeIndex.set(-1);
        else 
            size --;
        if (this.getApplyTo() == null)
            applyToIndex.set(-1);
        else 
            size --;
        return size;
    }
    /**
     * 取出<code>CustomAtomicAction</code>中的非Scope、ApplyTo的子节点。
     * 
     * @param i 实际的参数索引在0,...,getAtomicParamsSize() - 1范围之内
     * 
     * @see RptAtomicAction#getAtomicParams()
     * 
     */
    public RptAtomicParam getAtomicParamAt(int i) {
        // Maps a parameter position to a child position by stepping over the special indices;
        // there is no range check, so an index out of range fails in Vector.get.
        int scopeIdx = scopeIndex.intValue();
        int applyIdx = applyToIndex.intValue();

        if (this.getScope() == null){
            scopeIndex.set(-1);
            if (this.getApplyTo() == null){
                applyToIndex.set(-1);
                return (RptAtomicParam)this.getChildren().get(i);
            }
            // Example: with the apply-to at 1, parameter 0 is child 0 and parameter 1 is child 2.
            if ( i < applyIdx )
                return (RptAtomicParam)this.getChildren().get(i);
            else 
                return (RptAtomicParam)this.getChildren().get(i + 1);
        }else{
            if (this.getApplyTo() == null){
                applyToIndex.set(-1);
                if ( i < scopeIdx )
                    return (RptAtomicParam)this.getChildren().get(i);
                else 
                    return (RptAtomicParam)this.getChildren().get(i + 1);
            }else {
                // Example: with the two special children at 1 and 3, parameter 0 is child 0,
                // parameter 1 (below large - 1 = 2) is child 2, and parameter 2 is child 4.
                int small = scopeIdx > applyIdx ? applyIdx : scopeIdx;
                int large = scopeIdx >= applyIdx ? scopeIdx : applyIdx;
                if ( i < small )
                    return (RptAtomicParam)this.getChildren().get(i);
                else if (i < large - 1)
                    return (RptAtomicParam)this.getChildren().get(i + 1);
                else 
                    return (RptAtomicParam)this.getChildren().get(i + 2);
            }
        }
    }

    /**
     * 取出对象在子节点的索引位置
     */
    public int indexOf(RptAtomicParam node) {
        // Gives the raw child position, which counts the scope and apply-to children, so it can
        // differ from the position used by getAtomicParamAt; Vector.indexOf returns -1 when the
        // node is absent.
        return this.getChildren().indexOf(node);
    }

    /**
     * Builds "type:handler:scope:applyTo:{p0,p1,...}", printing "<default>" for an empty handler
     * and a space for a missing scope or apply-to.
     */
    public String toString(){
        StringBuffer bf = new StringBuffer("");
        bf.append(this.getCustomizeActionType()).append(":");
        String handler = actionHander.get();
        if (handler==null || handler.length()==0)
            bf.append("<default>").append(":");
        else 
            bf.append(handler).append(":");
        AtomicParamArgExp scope = getScope();
        if (scope == null){
            bf.append(" :");
        }else 
            bf.append(scope).append(":");
        AtomicParamArgExp apply = getApplyTo();
        if (apply == null){
            bf.append(" :{");
        }else 
            bf.append(apply).append(":{");
        int size = getAtomicParamsSize();
        for (int i = 0; i < size-1; i++){
            bf.append(this.getAtomicParamAt(i)).append(",");
        }
        bf.append(this.getAtomicParamAt(size - 1)).append("}");
        return bf.toString();
    }

    public String getFunctionName() {
        return funcName.get();
    } 

    /**
     * A null or empty name is ignored, so the previous name is kept.
     */
    public void setFunctionName(String name) {
        if (name!=null && name.length() > 0)
            funcName.set(name);
    }
    
/**
 * Static map from property name to position, shared by every instance and filled once by the
 * static block below.
 */
private final static HashMap customPropertyIndexMap = new HashMap(9);
    
    static 
    {
        // The order of the put calls sets the values: CusActionHandler is 0 and so on up to
        // TOCAnchor at 8, which is nine entries, the same as the initial capacity.
        int i = 0;
        customPropertyIndexMap.put("CusActionHandler", new Integer(i++));
    	
        customPropertyIndexMap.put("DisplayName", new Integer(i++));
      
        customPropertyIndexMap.put("CusActionScope", new Integer(i++));
        customPropertyIndexMap.put("CusActionApplyTo", new Integer(i++));
        customPropertyIndexMap.put("IsApplyToSelf", new Integer(i++));
        
        customPropertyIndexMap.put("atomicID", new Integer(i++));
      
        customPropertyIndexMap.put("StyleName", new Integer(i++));
        customPropertyIndexMap.put("AnchorDispValue", new Integer(i++));

        customPropertyIndexMap.put("TOCAnchor", new Integer(i++));
  
    }
    
	/**
	 * Returns the shared static map itself, so a change made by any caller is seen by every
	 * instance.
	 */
	public HashMap getIndecialMap()
	{
		return customPropertyIndexMap;
	}
}
