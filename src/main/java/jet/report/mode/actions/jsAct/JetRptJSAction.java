/*
 * Models a JavaScript function call: it stores the function name and script URI as properties, and
 * keeps parameter objects together with at most one argument-scope expression as children, with
 * argScope holding the scope's child position. The parameter accessors step over that position so
 * parameters are numbered without gaps, and addAtoimcParamAt inserts a parameter while keeping
 * argScope on the scope child. getAtomicActionInforamtion flattens the name, URI, scope and each
 * parameter's name, type and value into one array. isEqual compares the type code, name, URI,
 * scope and parameter list.
 */
package jet.report.mode.actions.jsAct;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.naming.PropertyNameConstant;
import jet.report.mode.actions.JetRptAtomicAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.jsAction.JSAction;
import jet.report.mode.common.jsAction.JSActionParam;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * JavaScript运行时对象
 */
public class JetRptJSAction extends JetRptAtomicAction 
                     implements JSAction {
    /**
     * Function name; the setters ignore null or empty values.
     */
    protected JetString funcName = new JetString(this, PropertyNameConstant.getNameByID(1871));
    /**
     * Script URI; stored as "" instead of null.
     */
    protected JetString funcURI = new JetString(this, PropertyNameConstant.getNameByID(1872));
    /**
     * Child position of the argument scope; -1 when there is none.
     */
    protected JetNumber argScope = new JetNumber(this, PropertyNameConstant.getNameByID(25), -1);

    public JetRptJSAction(){
        super();
    }
    /**
     * 通过指定JavaScript名称来构造一个<code>JSAction</code>对象,
     * 如果指定名称为<code>null</code>或空,属性保持默认值
     * @param name
     */
    public JetRptJSAction(String name){
        // Calls this() first so every property starts with its default before the name is applied.
        this();
        if (name != null && name.length() > 0)
            funcName.set(name);
    }
    /**
     * 通过指定JavaScript名称和javascript文件路径来构造一个<code>JSAction</code>对象,
     * 如果指定名称为<code>null</code>或空,属性保持默认值,
     * 否则设置funcName, 如果uri为<code>null</code>,设置属性funcURI为空字符串
     * @param name
     * @see JetRptJSAction(String name)
     */
    public JetRptJSAction(String name, String uri){
        this();
        // The URI is applied only together with a valid name, so with a null or empty name the uri
        // argument is dropped.
        if (name != null && name.length() > 0){
            funcName.set(name);
            if (uri == null) uri = "";
            funcURI.set(uri);
        }
    }

    protected JetRptJSAction(String name, String uri, AtomicParamArgExp argumentScope){
        this(name, uri);
        // Runs after the name and URI are set; a null scope only sets argScope to -1.
        setArgumentScope(argumentScope);
    }
    /**
     * 获得JavaScript函数名
     * @see JSAction#getFunctionName()
     */
    public String getFunctionName(){
        return funcName.get();
    }
    /**
     * 指定JS函数名
     * @param name 名称如果为<code>null</code>或空,属性funcName保持原来的设定值
     * @see JSAction#setFunctionName(String name)
     */
    public void setFunctionName(String name){
        if (name!=null && name.length() > 0)
            funcName.set(name);
    }
    /**
     * 获得JavaScript函数的URI
     * @see JSAction#getFunctionURI()
     */
    public String getFunctionURI(){
        return funcURI.get();
    }
    /**
     * 指定JavaScript的URI，如果URI为<code>null</code>,属性funcURI设置为空字符串""
     * @param uri JS文件的路径uri
     * @see JSAction#setFunctionURI(String uri)
     */
    public void setFunctionURI(String uri){
        if (uri == null) uri = "";
        funcURI.set(uri);
    }
    /**
     * 返回JavaScript的名称/URI/参数作用域及所有参数的名称/类型/值
     * 第一个为JavaScript的名称，第二个为JavaScript的URI,第三个为参数作用域，其后为[参数名称，参数类型，参数值]的列表
     * @see JSAction#getAtomicActionInforamtion()
     *
     * @example ["Function", "URI", "ArgScope", "Param1Name", "Param1Type", "Param1Value"]
     */
    public Object[] getAtomicActionInforamtion(){
        // Array length is 3 + 3 × parameter count; with two parameters it is [name, uri, scope,
        // n1, t1, v1, n2, t2, v2], where the scope entry may be null.
        List vAtomicParam = getAtomicParams();
        int argNumbers = vAtomicParam.size();
        Object actionInforamtion[]= new Object[3 + argNumbers*3];
        int i = 0;
        actionInforamtion[i++] = getFunctionName();
        actionInforamtion[i++] = getFunctionURI();
        actionInforamtion[i++] = getArgumentScope();
        for(int k = 0; k < argNumbers; k++){
            // Each child other than the scope must be a JSActionParam, or this cast throws
            // ClassCastException.
            JSActionParam jsArg=(JSActionParam)vAtomicParam.get(k);
            actionInforamtion[i++] = jsArg.getArgumentName();
            actionInforamtion[i++] = jsArg.getArgumentType();
            actionInforamtion[i++] = jsArg.getArgumentValue();
        }
        return actionInforamtion;
    }
    /**
     * 取得参数作用域，没有作用域时返回null
     */
    public AtomicParamArgExp getArgumentScope(){
        // The index is checked against the child count and the child's type, so a stale index
        // gives null.
        int i = argScope.intValue();
        if(i >= 0 && i < getChildren().size()){
            if( getChildren().get(i) instanceof AtomicParamArgExp)
                return (AtomicParamArgExp)getChildren().get(i);
            else
                return null;
        }
        else
            return null;
    }
    /**
     * 指定参数作用域，可以为null，表明没有作用域。
     * 
     * @param argumentScope
     * @return 如果以前存在作用域返回旧的作用域，否则返回null
     */
    public AtomicParamArgExp setArgumentScope(AtomicParamArgExp argumentScope){
        // Unlike the custom action's setScope, a null argument here removes the existing scope.
        AtomicParamArgExp oldScope = this.getArgumentScope();
        BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
        if(oldScope == null){
            if (argumentScope!=null){
                basicComponentLogic.add(this, (JetObject)argumentScope);
                argScope.set(this.getChildren().size() - 1);
            }else{
                argScope.set(-1);
            }
            return null;
        }else{
            basicComponentLogic.remove((JetObject)oldScope);
            // Reset before the new scope is added so that argScope is never left pointing at the
            // removed child.
            argScope.set(-1);
            if (argumentScope!=null){
                basicComponentLogic.add(this, (JetObject)argumentScope);
                // The new scope is appended, so its position is the last one.
                argScope.set(this.getChildren().size() - 1);
            }
            return oldScope;
        }
    }
    /**
     * 取得RptAtomicAction类型
     */
    public int getAtomicType(){
        // Type code 1, which isEqual compares before the cast.
        return 1;
    }
    /**
     * 判断是否和另一个<code>JSAction<code>相同，比较其对应的两个属性是否相同
     * <li>自身已经是同样的类型</li>
     * <li>ArgumentScope ? <code>AtomicParamArgExp.isEquals(AtomicParamArgExp)</code> : null</li>
     * <li>funcName</li>
     * <li>funcURI</li>
     * @param action 
     * @return
     */
    public boolean isEqual(RptAtomicAction action) {
        if (action == null || action.getAtomicType() != getAtomicType())
            return false;
        
        JSAction rptAction = (JSAction)action;
        // The function name is compared with case, the URI without case, and the parameter lists
        // with List.equals.
        return ( this.getFunctionName().equals(rptAction.getFunctionName()) && 
                 this.getFunctionURI().equalsIgnoreCase(rptAction.getFunctionURI()) && 
                 isSameArgumentScope(rptAction) &&
                 this.getAtomicParams().equals(rptAction.getAtomicParams()) );
    }

    /**
     * 判断作用域是否１样
     * @return
     */
    private boolean isSameArgumentScope(JSAction rptAction){
        // Two scopes match when both are absent, or when both are present and isEquals returns
        // true.
        AtomicParamArgExp scope1 = this.getArgumentScope();
        AtomicParamArgExp scope2 = rptAction.getArgumentScope();
        if (scope1 == null){
            if (scope2 == null){
                return true;
            }else{
                return false;
            }
        }else if (scope2 != null){
            return scope1.isEquals(scope2);
        }else{
            return false;
        }
    }
    /**
     * 返回除ArgumentScope外的所有参数对象列表
     * @see JetRptJSActionParam
     */
    public List getAtomicParams(){
        // Without a scope this returns getChildren() directly; otherwise it copies every child
        // except the one at the scope position.
        if (this.getArgumentScope() == null){
            argScope.set(-1);
            return this.getChildren();
        }else{
            int scopeIdx = argScope.intValue();
            int size = this.getChildren().size();
            List argms = new Vector();
            for (int i = 0; i < scopeIdx; i++){
                argms.add(this.getChildren().get(i));
            }
            for (int i = (scopeIdx + 1); i < size; i++ ){
                argms.add(this.getChildren().get(i));
            }
            return argms;
        }
    }
    /**
     * 不包括作用域
     */
    public int getAtomicParamsSize() {
        // Resets a stale index so that later calls take the no-scope path straight away.
        if (argScope.intValue() < 0 || this.getArgumentScope() == null){
            argScope.set(-1);
	        return this.getChildren().size();
        }
	    return this.getChildren().size() - 1;
    }
    /**
     * 取出<code>JSAction</code>中除ArgumentScope的子节点
     * <p>返回RptAtomicParam
     * 
     * @param i 实际的参数索引在0,...,getAtomicParamsSize() - 1范围之内
     * @see RptAtomicAction
     */
    public RptAtomicParam getAtomicParamAt(int i) {
        // Example: with the scope at child 1, parameter 0 is child 0 and parameter 1 is child 2;
        // an index out of range fails in Vector.get.
        int argumentScopeIdx = argScope.intValue();
        if (argumentScopeIdx < 0 || this.getArgumentScope() == null){
            argScope.set(-1);
            return (RptAtomicParam)this.getChildren().get(i);
        }
        if (i < argumentScopeIdx)
                return (RptAtomicParam)this.getChildren().get(i);
        else
            return (RptAtomicParam)this.getChildren().get(i + 1);
    }

    /**
     * 在给定的参数位置插入RptAtomicParam，跳过参数作用域所在的子节点
     * 
     * @param index 实际的参数索引
     * @param param 被加入的参数
     * 
     * @see RptAtomicAction
     */
    public void addAtoimcParamAt(int index, RptAtomicParam param) {
        // Only parameters whose getActionArgInfoType returns 1 are inserted; any other parameter
        // is ignored without notice.
        if (param.getActionArgInfoType() == 1){
            Vector argms = this.getChildren();
            BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
            int argumentScopeIdx = argScope.intValue();
            if (argumentScopeIdx < 0 || this.getArgumentScope() == null){
                // Without a scope, an index inside the current child range inserts at that
                // position, and any other index appends.
                if (index >= 0 && index < argms.size())
                    basicComponentLogic.add(this, (JetObject)param, index);
                else 
                    basicComponentLogic.add(this, (JetObject)param);
                argScope.setValue(-1);
            }else if ( index >= argumentScopeIdx ){
                // At or after the scope, the child position is index + 1; for example, with
                // children [p0, s, p1] and index 1, the parameter goes to position 2 and argScope
                // stays at 1.
                if (index + 1 >= argms.size())
                    basicComponentLogic.add(this, (JetObject)param);
                else
                    basicComponentLogic.add(this, (JetObject)param, index + 1);
            }else{
                // Inserting before the scope moves it right by one; for example, index 0 in [p0,
                // s, p1] gives [new, p0, s, p1] with argScope 2.
                argScope.set(argumentScopeIdx + 1);
                basicComponentLogic.add(this, (JetObject)param, index);
            }
        }
    }   
    /**
     * 判断对象在参数列表中的位置
     */
    public int indexOf(RptAtomicParam node) {
        // Gives the raw child position, which counts the scope child.
        return this.getChildren().indexOf(node);
    }
    
    public String getInstancePrefix() {
        return "AtomicAction";
    }
    
/**
 * Static map from property name to position, filled in put order from AnchorDispValue at 0 to
 * ArgScope at 6, and shared by every instance through getIndecialMap.
 */
private final static HashMap jsPropertyIndexMap = new HashMap(7);

    static 
    {
        int i = 0;
        jsPropertyIndexMap.put("AnchorDispValue", new Integer(i++));
        jsPropertyIndexMap.put("atomicSrc", new Integer(i++));
        jsPropertyIndexMap.put("TOCAnchor", new Integer(i++));
        jsPropertyIndexMap.put("StyleName", new Integer(i++));
        jsPropertyIndexMap.put("DisplayName", new Integer(i++));
        jsPropertyIndexMap.put("atomicID", new Integer(i++));
        
        jsPropertyIndexMap.put("ArgScope", new Integer(i++));
    }
    
	/**
	 * Returns the shared static map itself, not a copy.
	 */
	public HashMap getIndecialMap()
	{
		return jsPropertyIndexMap;
	}
}
