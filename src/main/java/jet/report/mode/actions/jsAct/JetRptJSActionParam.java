/*
 * Represents one JavaScript call parameter: its name and type are string properties, and its value
 * expression is kept as the first child. The type is always stored as java.lang.String whatever
 * value is passed in, and setting a value detaches the old expression before adding the new one.
 * isEqual requires the same type code, name and type before it compares the value expressions, and
 * clone copies the name and type and deep-copies the value through the constructor.
 */
package jet.report.mode.actions.jsAct;

import java.util.HashMap;

import jet.controls.JetObject;
import jet.controls.JetString;
import jet.naming.PropertyNameConstant;
import jet.report.mode.actions.JetRptAtomicParam;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.jsAction.JSActionParam;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * JavaScript参数对象
 */
public class JetRptJSActionParam extends JetRptAtomicParam implements JSActionParam {
    JetString argumentName = new JetString(this, PropertyNameConstant.getNameByID(1967));
    /**
     * Defaults to java.lang.String, and setArgumentType always writes that same value.
     */
    JetString argumentType = new JetString(this, PropertyNameConstant.getNameByID(1968), "java.lang.String");
    
    public JetRptJSActionParam(){
        super();
    }
    /**
     * 构造函数
     * @param argumentName 参数名称
     * @param argumentType 参数类型
     * @param argumentValue 参数值
     */
    public JetRptJSActionParam(String argumentName, String argumentType, AtomicParamArgExp argumentValue){
        this();
        // A null or empty name, or a null value, makes the constructor return early, leaving every
        // property at its default; the type argument is then ignored as well.
        if (argumentName == null || argumentName.length() == 0)
            return;
        if (argumentValue == null)
            return;
        setArgumentName(argumentName);
        setArgumentType(argumentType);
        setArgumentValue(argumentValue);
    }
    /**
     * 取得参数类型
     */
    public String getArgumentType(){
        return argumentType.get();
    }
    /**
     * 返回这个参数表达
     */
    public AtomicParamArgExp getArgumentValue(){
        // The value is taken as the first child; with no children this returns null.
        if (this.getChildren().size() >= 1)
            return (AtomicParamArgExp)this.getChildren().firstElement();
        else return null;
    }
    /**
     * 返回参数名称
     */
    public String getArgumentName(){
        return argumentName.get();
    }
    /**
     * 设置参数名称
     * @param argumentName 如果argumentName为<code>null</code>或空，这个参数名称不改变，保持以前的值
     */
    public void setArgumentName(String argumentName){
        // Leaves the old name in place when the new one is null or empty.
        if (argumentName == null || argumentName.length() == 0)
            return;
        this.argumentName.set(argumentName);
    }
    /**
     * 设置参数类型,永远是类型java.lang.String
     */
    public void setArgumentType(String argumentType){
    	// The argument is not used; the type is always set to java.lang.String.
    	this.argumentType.set("java.lang.String");
    }
    /**
     * 设置参数值
     *
     */
    public void setArgumentValue(AtomicParamArgExp value){
        // A null value is ignored, so this method cannot clear a value.
        if (value == null)return;
        
        AtomicParamArgExp oldScope = getArgumentValue();
        BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
        // The old expression is detached before the new one is added, so the param holds no more
        // than one value expression from this setter.
        if(oldScope!=null)
            basicComponentLogic.remove((JetObject)oldScope);
        basicComponentLogic.add(this, (JetObject)value);
    }
    /**
     * 取得<code>RptAtomicParam</code>类型
     */
    public int getActionArgInfoType(){
        // Type code 2, which isEqual checks before the cast.
        return 2;
    }
    /**
     * 判断是否和另一个<code>RptAtomicPara<code>相同，主要比较其参数名称，类型，值
     */
    public boolean isEqual(RptAtomicParam param){
        if (param == null || param.getActionArgInfoType() != this.getActionArgInfoType())
            return false;
        // Counts matches on name and type; the value expressions are compared only when both
        // match.
        int sameCount = 0;
        JSActionParam jsParam = (JSActionParam)param;
        if (this.getArgumentName().equals(jsParam.getArgumentName()))
            sameCount ++;
        if (this.getArgumentType().equals(jsParam.getArgumentType()))
            sameCount ++;
        if (sameCount == 2)
            return this.getArgumentValue().isEquals(jsParam.getArgumentValue());
        else 
            return false;
    }

    public String getInstancePrefix() {
        return "AtomicParam";
    }
    public String toString(){
        StringBuffer bf = new StringBuffer();
        // Formats as "(type name):value".
        bf.append("(").append(this.getArgumentType()).append(" ").append(this.getArgumentName()).append("):").append(this.getArgumentValue());
        return bf.toString();
    }
    /**
     * 复制一个对象
     * @return
     * @throws CloneNotSupportedException
     */
    protected Object clone() throws CloneNotSupportedException {
        // The copy goes through the constructor with a deep copy of the value expression, so the
        // value stays a child of this param. A param with an empty name or no value is copied with
        // defaults only.
        AtomicParamArgExp value = this.getArgumentValue();
        JetRptJSActionParam jasParam = new JetRptJSActionParam(this.argumentName.get(), this.argumentType.get(),
            value == null ? null : (AtomicParamArgExp)((JetObject)value).deepDup());
        jasParam.setEditable();
        return jasParam;
    }
    
/**
 * Static map from property name to position, filled in put order from paramName at 0 to paramType
 * at 5, shared by every instance.
 */
private final static HashMap propertyIndexMap = new HashMap(6);
    
    static 
	{
		int i = 0;
		propertyIndexMap.put("paramName", new Integer(i++));
		
		propertyIndexMap.put("AnchorDispValue", new Integer(i++));
		propertyIndexMap.put("TOCAnchor", new Integer(i++));
		propertyIndexMap.put("StyleName", new Integer(i++));
		propertyIndexMap.put("DisplayName", new Integer(i++));
		
		propertyIndexMap.put("paramType", new Integer(i++));
	}
    
	public HashMap getIndecialMap()
	{
		return propertyIndexMap;
	}

}
