/*
 * Replaces every parameter placeholder in a query expression tree with a concrete expression built
 * from the supplied parameter values, changing the tree in place. processParameters starts a
 * depth-first walk at the root. visitExpression descends through set, single, binary and triple
 * nodes and passes each child's slot number along. Parameters are found at variable leaves,
 * possibly inside variable lists, and replaced in their parent's slot. The replacement comes from
 * the parameter's value: the resource container decides whether that text names a field (a typed
 * reference) or a formula, and any other value becomes a typed constant.
 */
package jet.dataengine8.core.pushdown;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;

import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.util.CharBinaryFormat;

class ParameterProcessor {

	/**
	 * Keyed by parameter name. A parameter whose name is absent fails in resolveParameter with
	 * 2548.
	 */
	private ParameterValueList parameterValues;
	/**
	 * Searched with each parameter value's text to decide whether the value stands for a field or
	 * a formula rather than a literal.
	 */
	private ResourceContainer resourceContainer;
	
	public ParameterProcessor(ResourceContainer resourceContainer, ParameterValueList parameterValues){
		this.resourceContainer = resourceContainer;
		this.parameterValues = parameterValues;	
	}
	
	public void processParameters(IExpression rootQueryExp) throws DSException{
		// The root has no parent, so it is passed with parent null and slot -1.
		visitExpression(null, rootQueryExp, -1);
	}
	
    /**
     * index is the 1-based slot that curExp occupies in parentExp. It is what replaceParameter
     * uses to put a resolved parameter back in the same position. Nodes of any kind not tested
     * here are not descended into.
     */
    private void visitExpression(IExpression parentExp, IExpression curExp, int index) throws DSException{
        if (curExp == null){
            // a missing sub expression is skipped
        } else if (ExpressionToolKit.isSetExp(curExp.expressionType())) {
            visitSetExpression((ISetExpression) curExp);
            // The set expression's body is treated as slot 1 with the set expression as its
            // parent.
            visitExpression(curExp, ((ISetExpression)curExp).getExpression(), 1);
        } else if (ExpressionToolKit.isVariableExp(curExp.expressionType())) {
        	// Variable nodes are the leaves of the walk, and parameters are replaced only from
        	// here.
        	visitVariable(parentExp, (IVariableExpression) curExp, index);
        } else if (ExpressionToolKit.isSingleExp(curExp.expressionType())) {
            visitExpression(curExp, ((ISingle) curExp).getExpression(), 1);
        }  else if (ExpressionToolKit.isBinaryExp(curExp.expressionType())) {
            // Children are visited left to right, so parameters are resolved in textual order.
            visitExpression(curExp, ((IBinary) curExp).getExpression1(), 1);
            visitExpression(curExp, ((IBinary) curExp).getExpression2(), 2);
        } else if (ExpressionToolKit.isTripleExp(curExp.expressionType())) {
            visitExpression(curExp, ((ITriple) curExp).getExpression1(), 1);
            visitExpression(curExp, ((ITriple) curExp).getExpression2(), 2);
            visitExpression(curExp, ((ITriple) curExp).getExpression3(), 3);
        }
    }
    
    private void visitSetExpression(ISetExpression expression) throws DSException{
	}
    
    /**
     * A parameter is replaced in its parent. A list has each element visited with the list as
     * parent. Other variable kinds (references, constants, formulas) are left as they are.
     */
    private void visitVariable(IExpression parentExp, IVariableExpression varExp, int index) throws DSException{
        try {
			if (ExpressionToolKit.isParameter(varExp.expressionType()) ) {
				replaceParameter(parentExp, (IParameter) varExp, index);
			}else if (ExpressionToolKit.isVariableList(varExp.expressionType())){
				IVariableList varListExp = (IVariableList)varExp;
				for (int i = 0; i < varListExp.size(); i++){
					// Here the slot is the element's 0-based list position, unlike the 1-based
					// slots of single, binary and triple parents. A nested list recurses with the
					// inner list as parent.
					visitVariable(varListExp, varListExp.getVariableExp(i), i);
				}
			}
		} catch (ConditionException e) {
			throw new DSException(2540, new Object[]{"Condition Exception"}, e);
		}
    }
    
    /**
     * The slot must fit the parent's arity: 1 for single, 1-2 for binary, 1-3 for triple, else a
     * DSException. resolveParameter runs first, so an unknown parameter fails with 2548 whatever the
     * parent kind is.
     */
    private void replaceParameter(IExpression parentExp, IParameter varExp, int index) throws DSException{
       	try {
			// The replacement is put in place but not walked again, so parameter-like text inside
			// a resolved formula is not searched.
			IVariableExpression newVarExp = this.resolveParameter(varExp);
	    	if (ExpressionToolKit.isSingleExp( parentExp.expressionType() ) ) {
	    		if ( index == 1) {
	    			((ISingle)parentExp).setExpression( newVarExp );
				}else{
					throw new DSException(2541, new Object[]{"set par index error" + index});
				}
	    	}else if (ExpressionToolKit.isBinaryExp(parentExp.expressionType()) ) {
	    		if ( index == 1) {
	    			((IBinary)parentExp).setExpression1( newVarExp );
	    		} else if ( index == 2) {
	    			((IBinary)parentExp).setExpression2( newVarExp );
	    		} else {
	    			throw new DSException(2542, new Object[]{"set par index error" + index});
	    		}
	    	}else if (ExpressionToolKit.isTripleExp(parentExp.expressionType() ) ) {
	    		if ( index == 1) {
	    			((ITriple)parentExp).setExpression1( newVarExp );
	    		} else if ( index == 2) {
	    			((ITriple)parentExp).setExpression2( newVarExp );
	    		} else if ( index == 3) {
	    			((ITriple)parentExp).setExpression3( newVarExp );
	    		} else {
	    			throw new DSException(2543, new Object[]{"set par index error" + index});
	    		}
	    	}else if (ExpressionToolKit.isVariableList(parentExp.expressionType()) ) {
	    		// Example: for a list (A, :p, C), p is at position 1, so its constant or formula
	    		// is set at position 1. A null result from resolveParameter also reaches 2544,
	    		// since instanceof is false for null.
	    		IVariableList parVarListExp = (IVariableList)parentExp;
    			// The branch is picked from the kind of newVarExp itself, so the casts below hold:
    			// a formula is set as a formula, a constant as a constant.
    			if ( newVarExp instanceof IFormula ) {
    				parVarListExp.setFormula((IFormula)newVarExp, index);
    			}else{
    				if (newVarExp instanceof IConstant){
    					parVarListExp.setConstant((IConstant) newVarExp, index);
    				} else {
    					throw new DSException(2544, new Object[]{"set par type error"});
    				}
    			}
	    	}
		} catch (ConditionException e) {
			// Only failures from the setters above get 2545. Those raised inside resolveParameter
			// already arrive as DSException 2549.
			throw new DSException(2545, new Object[]{"Condition Exception"}, e);
		}
    }
    
    /**
     * A parameter that is missing from parameterValues fails with 2548. If the value's text names
     * a container entry, a field yields a typed reference and a formula yields a formula built
     * from that text. An entry that is neither leaves the result null. Any other value becomes a
     * constant whose text comes from valueText and whose type is mapped from its SQL type.
     */
    private IVariableExpression resolveParameter(IVariableExpression varExp) throws DSException{
    	try {
	    	IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory();
	    	if ( !this.parameterValues.contains(varExp.getName()) ) {
				throw new DSException(2548, new Object[]{"can not found parameter : " + varExp.getName() + " in resource container"});
			}
			// The value is fetched by the same name the contains check just confirmed.
			DbValue value = this.parameterValues.getValue( varExp.getName() );
			
	    	IVariableExpression newVarExp = null;
	    	// The lookup key is the value's text, matched ignoring case. getStringValue, wasField
	    	// and getJAttribute take no key and are called right after this lookup. Example: a
	    	// value "Amount" that matches a field entry yields a reference named by
	    	// getStringValue, carrying that field's attributes.
	    	if (resourceContainer.containsIgnoreCase(value.toString())) { 
	    		String str = resourceContainer.getStringValue();
	    		if ( resourceContainer.wasField() ) {
	    			IReference refExp = factory.createReference( str );
	    			// For a field entry the container's attribute is cast to JDSDataField.
	    			this.copyFieldAttributes( (JDSDataField)resourceContainer.getJAttribute(), refExp );
	    			newVarExp = refExp;
	    		}else if ( resourceContainer.wasFormula()){
	    			// The formula is built from the raw parameter text, not from the container's
	    			// string value.
	    			newVarExp = factory.createFormula( this.parameterValues.getValue( varExp.getName() ).toString() );
	    		}
			}else{
				DbValue dbValue = this.parameterValues.getValue( varExp.getName() );
				// Example: an INTEGER value 42 becomes constant text "42", typed by
				// Types.sqlTypeToType from the value's SQL type.
				IConstant newExp = factory.createConstant( valueText( dbValue ) );
				newExp.setDataType( Types.sqlTypeToType( dbValue.getSqlType() ) );
				newVarExp = newExp;
			}
	    	return newVarExp;
		} catch (ConditionException e) {
			throw new DSException(2549, new Object[]{"condition exception"}, e);
		}
    }
    
    /**
     * Copies seven field attributes onto the reference so that later rendering sees the field's
     * type, length, case sensitivity, currency flag, nullability, precision and scale. A
     * ConditionException from any setter becomes 2550.
     */
    private void copyFieldAttributes(JDSDataField field, IReference refExp) throws DSException{
    	try {
			refExp.setDataType( field.getDataType() );
			refExp.setLength( field.getLength() );
			refExp.setCaseSensitive( field.isCaseSensitive() );
			refExp.setCurrency( field.isCurrency() );
			refExp.setNullable( field.isNullable() );
			refExp.setPrecision( field.getPrecision() );
			refExp.setScale( field.getScale() );
		} catch (ConditionException e) {
			throw new DSException(2550, new Object[]{"Condition Exception"}, e);
		}
    }
    
    /**
     * Date, time and timestamp values are formatted with fixed patterns by a new SimpleDateFormat
     * on each call, which uses the JVM default time zone. The timestamp pattern ends at seconds,
     * so fractional seconds are dropped. VARCHAR goes through CharBinaryFormat. Other values use
     * toString.
     */
    private String valueText(DbValue val) {
		String aStr = null;
		if (val.getSqlType() == Types.DATE) {
			// The cast relies on a DATE-typed value being a DbDate, and likewise for the TIME and
			// TIMESTAMP branches below.
			DbDate aDacDate = (DbDate)val;
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
			aStr = df.format(aDacDate.getDate());
		} else if (val.getSqlType() == Types.TIME) {
			DbTime aDacTime = (DbTime)val;
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("HH:mm:ss");
			aStr = df.format(aDacTime.getTime());
		} else if (val.getSqlType() == Types.TIMESTAMP) {
			DbTimestamp aDacTimestamp = (DbTimestamp)val;
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			aStr = df.format(aDacTimestamp.getTimestamp());
		} else if (val.desc.sqlType == Types.VARCHAR) {
			aStr = new CharBinaryFormat("XX").format(val);
		} else {
			aStr = val.toString();
		}
		return aStr;
    }
    
}
