/*
 * Turns the pushed-down filter expressions into one SQL-92 condition string and the pushed-down
 * sort expression into an ordering list. It caches each result in inherited fields so that later
 * calls return the same text. expressionToString dispatches by kind to variable, logic and
 * condition renderers, which call each other recursively. operandToString wraps every non-variable
 * operand in parentheses so that nesting survives in the text. References resolve through the
 * resource container to database names or formula push-down text. Constants are rendered by data
 * type, and a top-N clause is not supported.
 */
package jet.dataengine8.core.pushdown;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;

import java.util.Date;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IConditionExpression;
import jet.dataengine.api.expression.tuple.ILogicExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.universe.JetUSupportInfo;

/**
 * Builds SQL-92 condition and sort strings from the pushed down expressions.
 */  
class SQL92PushDownParser extends ExpPushDownParser {
	/**
	 * The resource container, connection and support info are handed to ExpPushDownParser. The
	 * fields used below, such as resource, pushFilterExps, pushSortExp, filterString and
	 * sortString, are inherited rather than declared here.
	 */
	protected SQL92PushDownParser(ResourceContainer resourceContainer, JDSConnection connection, JetUSupportInfo supportInfo) throws DSException{
		super( resourceContainer, connection, supportInfo );
	}

	public String getSQLTopNString() throws DSException{
		// Any call throws, so no top-N text is produced.
		throw new UnsupportedOperationException();
	}
	/** 
	 * generate filter string by entries in pushFilterExps, if pushFilterExps is empty 
	 * will return null
	 * @return the filter string
	 */
	public String getSQLConditionString() throws DSException{
		// Once filterString is set it is returned as is, so pushFilterExps changed afterwards is
		// not re-rendered. An empty list returns null without caching, and the next call checks
		// again.
		if ( filterString  == null ){
			if (pushFilterExps.size() < 1 ){
				return null;
			}
			if ( pushFilterExps.size() == 1 ){ // only 1 item
				// A lone condition is not wrapped, e.g. "X = 1".
				this.filterString = expressionToString( (IExpression)pushFilterExps.get( 0 ) );
			}else{ //generate filterString by pick up all exp and join them by 'AND'
				String[] strs = new String[ pushFilterExps.size() ];
				for (int i = 0; i < strs.length; i++) {  //pre process
					strs[ i ] = expressionToString( (IExpression)pushFilterExps.get( i ) );
				}
				// Each rendered condition is parenthesised before joining, so an OR inside one
				// item cannot bind across the AND.
				this.filterString = joinConditions( strs );
			}
		} 
		return this.filterString;
	}

	/**
	 * join all sub filter string by 'And' between each sub filter string
	 * @param strs
	 * @return
	 */
	private String joinConditions(String[] strs) {
		// Example: ["X = 1", "Y > 2"] gives "(X = 1) AND (Y > 2)". One item gives "(X = 1)".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			buffer.append("(");
			buffer.append( strs[ i ]  );
			buffer.append(")");
			if (i < strs.length - 1) {
				buffer.append(" ");
				buffer.append("AND");
				buffer.append(" ");
			}
		}
		return buffer.toString().trim();	
	}
	
	/** 
	 * append a sub condition string for exp
	 * @param exp
	 * @throws DSException
	 */
	private String expressionToString(IExpression exp) throws DSException{
		// This is the recursion entry that every renderer below uses for its sub-expressions.
		// Kinds other than variable, logic and condition fail with 2520.
		if (ExpressionToolKit.isVariableExp(exp.expressionType())){
			return variableToString( exp );
		}else if(ExpressionToolKit.isLogicExp(exp.expressionType())){
	    	return logicToString((ILogicExpression)exp);
		}else if (ExpressionToolKit.isConditionExp(exp.expressionType())){
			return conditionToString( (IConditionExpression)exp );
		}else{
			throw new DSException(2520 , new Object[]{ "local condition exp type error : " + exp.expressionType() });
		}
	}
	/**
	 *
	 * @param exp
	 * @throws DSException
	 */
	private String conditionToString(IConditionExpression exp)throws DSException{
		if (ExpressionToolKit.isSingleConditionExp(exp.expressionType()) ){
			return singleConditionToString( (ISingleConditionExpression)exp );
		}else if (ExpressionToolKit.isBinaryConditionExp(exp.expressionType())){
			return binaryConditionToString( (IBinaryConditionExpression)exp );
		}else if (ExpressionToolKit.isTripleConditonExp(exp.expressionType())){
			return tripleConditionToString( (ITripleConditionExpression)exp );
		}else{
			throw new DSException(2521 , new Object[]{ "condition exp type error : " + exp.expressionType() });
		}
	}
	/**
	 * 操作符：between
	 * 操作数：3个
	 * 
	 * 
	 * @param exp
	 * @return
	 * @throws DSException
	 */
	private String tripleConditionToString(ITripleConditionExpression exp) throws DSException{
		// Renders "x BETWEEN lo AND hi" or "x NOT BETWEEN lo AND hi". Each operand goes through
		// operandToString, so compound operands are parenthesised.
		IOperator op = exp.getOperator();
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( this.operandToString( exp.getExpression1() ) );
		buffer.append(" ");
		// Example: X between constants 1 and 10 gives "X BETWEEN 1 AND 10". Any other operator
		// fails with 2522.
		if ( OperatorToolKit.isBetween( op.operatorType() ) ){
			buffer.append( "BETWEEN" );
		}else if ( OperatorToolKit.isNotBetween( op.operatorType() )){
			buffer.append( "NOT" );
			buffer.append( " " );
			buffer.append( "BETWEEN" );
		}else{
			throw new DSException(2522 , new Object[]{ "triple condition op type error : " + op.operatorType() });
		}
		buffer.append(" ");
		buffer.append( operandToString( exp.getExpression2() ) );
		buffer.append(" ");
		buffer.append("AND");
		buffer.append(" ");
		buffer.append( operandToString( exp.getExpression3() ) );
		return buffer.toString();	
	}	
	/**
	 * 操作数：1
	 * 操作符：isnull，isnotnull
	 * @param exp
	 * @throws DSException
	 */
	private String singleConditionToString(ISingleConditionExpression exp) throws DSException{
		IOperator op = exp.getOperator();
		// Example: a null test on reference X gives "X IS NULL".
		if ( OperatorToolKit.isNull( op.operatorType())){
			StringBuffer buffer = new StringBuffer();
			// The operand goes through expressionToString directly, so a compound operand is not wrapped in
			// parentheses here.
			buffer.append( this.expressionToString( exp.getExpression() ) );
			buffer.append(" ");
			buffer.append("IS NULL");
			return buffer.toString();
		}else if ( OperatorToolKit.isNotNull( op.operatorType()) ){
			StringBuffer buffer = new StringBuffer();
			buffer.append( this.expressionToString( exp.getExpression() ) );
			buffer.append(" ");
			buffer.append("IS NOT NULL");
			return buffer.toString();
		}else{
			throw new DSException(2523 , new Object[]{ "single condition op type error : " + op.operatorType() });
		}
	}
	/**
	 * 操作数：2
	 * 操作符：IN, NOT IN, LIKE, NOT LIKE, = <> > >= < <=
	 * @param exp
	 * @return
	 * @throws DSException
	 */
	private String binaryConditionToString(IBinaryConditionExpression exp)throws DSException{
		IOperator op = exp.getOperator();
		StringBuffer buffer = new StringBuffer();
		// Example: reference X EQUALS constant 5 gives "X = 5". X IN a list of 1 and 2 gives "X IN
		// (1, 2)", because the list supplies its own parentheses. Operators outside the switch
		// fail with 2524.
		buffer.append( operandToString( exp.getExpression1() ) );
		buffer.append(" ");
		switch ( op.operatorType() ){
		case OperatorTypes.LIKE:
			buffer.append( "LIKE" );
			break;
		case OperatorTypes.NOT_LIKE:
			buffer.append( "NOT" );
			buffer.append(" ");
			buffer.append( "LIKE" );
			break;
		case OperatorTypes.IN:
			buffer.append( "IN" );
			break;
		case OperatorTypes.NOT_IN:
			buffer.append( "NOT" );
			buffer.append(" ");
			buffer.append( "IN" );
			break;
		case OperatorTypes.EQUALS:
			buffer.append( "=" );
			break;
		case OperatorTypes.NOT_EQUALS:
			buffer.append( "<>" );
			break;
		case OperatorTypes.MORE_THAN_EUQALS:
			buffer.append( ">=" );
			break;
		case OperatorTypes.MORE_THAN:
			buffer.append( ">" );
			break;
		case OperatorTypes.LESS_THAN_EQUALS:
			buffer.append( "<=" );
			break;
		case OperatorTypes.LESS_THAN:
			buffer.append( "<" );
			break;
		default:
			throw new DSException(2524 , new Object[]{ "binary condition op type error : " + op.operatorType() });
		}
		buffer.append(" ");
		buffer.append( operandToString( exp.getExpression2()) );
		return buffer.toString();	
	}
	/**
	 * 逻辑表达式序列化
	 * 
	 * @param exp
	 * @return
	 * @throws DSException
	 */
	private String logicToString(ILogicExpression exp) throws DSException{
		// The branch is chosen by operator type, but the 2525 message reports the expression type.
		if ( OperatorToolKit.isSingleLogicOperator(exp.getOperator().operatorType()) ){
	    	return singleLogicToString( (ISingleLogicExpression)exp );
		}else if ( OperatorToolKit.isBinaryLogicOperator( exp.getOperator().operatorType()) ){
	    	return binaryLogicToString( (IBinaryLogicExpression)exp );
		}else{
			throw new DSException(2525 , new Object[]{"logic exp type error : " + exp.expressionType()});
		}
	}
	/**
	 * 二元逻辑表达式：
	 * 操作数：2
	 * 操作符：OR，AND
	 * @param exp
	 * @throws DSException
	 */
	private String binaryLogicToString(IBinaryLogicExpression exp) throws DSException{
		StringBuffer buffer = new StringBuffer();
		// Example: two equality conditions joined by OR give "(X = 1) OR (Y = 2)". The parentheses
		// keep nested AND/OR grouping intact.
		buffer.append(  operandToString( exp.getExpression1() )  );
		buffer.append(  " " );
		if ( OperatorToolKit.isOr( exp.getOperator().operatorType() ) ){
			buffer.append("OR");
		}else if ( OperatorToolKit.isAnd( exp.getOperator().operatorType() ) ){
			buffer.append("AND");
		}else{
			throw new DSException(2526 , new Object[]{ "binary logic exp type error : " + exp.expressionType()  });
		}
		buffer.append(  " " );
		buffer.append(  operandToString( exp.getExpression2() )  );
		return buffer.toString();
	}
	/**
	 * 单操作数逻辑表达式，如下：
	 * 操作数	 : 1
	 * 操作符 ： NOT 
	 * @param exp
	 * @throws DSException
	 */
	private String singleLogicToString(ISingleLogicExpression exp) throws DSException{
		StringBuffer buffer = new StringBuffer();
		// The operator is not examined, so every single logic expression is rendered as NOT, e.g.
		// "NOT (X IS NULL)".
		buffer.append(  "NOT"  );
		buffer.append(  " " );
		buffer.append(  operandToString( exp.getExpression() )  );
		return buffer.toString();
	}
	/**
	 * 子表达式生成
	 * @param exp
	 * @throws DSException
	 */
	private String operandToString(IExpression exp)throws DSException{
		StringBuffer buffer = new StringBuffer();
		// References, constants and variable lists are left bare. Everything else is
		// parenthesised, so "(X = 1)" but "X".
		if ( !ExpressionToolKit.isVariableExp(exp.expressionType()) ){
			buffer.append( "(" );	
		}
		buffer.append( this.expressionToString( exp ) );
		if ( !ExpressionToolKit.isVariableExp(exp.expressionType()) ){
			buffer.append( ")" );
		}
		return buffer.toString();	
	}
	/**
	 * 子表达式序列化
	 * @param exp
	 * @throws DSException
	 */
	private String variableToString(IExpression exp) throws DSException{
		// References and formulas share one renderer, which tells them apart again.
		if ( ExpressionToolKit.isReference( exp.expressionType()) || ExpressionToolKit.isFormula( exp.expressionType() ) ){
			return referenceToString( exp );
		}else if ( ExpressionToolKit.isConstant( exp.expressionType() ) ){
			return constantToString( (IConstant)exp );
		}else if ( ExpressionToolKit.isVariableList( exp.expressionType()) ){
			return variableListToString( (IVariableList) exp );
		}else{ 
			throw new DSException(2527 , new Object[]{"sub exp type error : " + exp.expressionType()  });
		}
	}
	/**
	 * 
	 * @param exp
	 * @return
	 */
	private String constantToString( IConstant exp ) throws DSException{
		String ret = null;
		try {
			// A time constant must have a value (else 2528) and is formatted by QueryTransform
			// using supportInfo. Strings are quoted by StringTools. Everything else goes through
			// literalOf.
			if ( Types.isTimeType( exp.getDataType() ) ){
				// The null check uses getValue, while the formatting below reads getObjectValue as
				// a Date.
				if ( exp.getValue() == null ){
					throw new DSException(2528 , new Object[]{"constant date value was null"});
				}
				ret = QueryTransform.convertDateString((Date)exp.getObjectValue(), exp.getDataType(), supportInfo);
			}else if ( Types.isStringType( exp.getDataType() ) ) {
				ret = StringTools.getSQLString4pushdownParser(exp.getValue());
			}else{
				// Non-time, non-string constants such as numbers go through literalOf, which
				// quotes only when needed.
				ret = literalOf(exp.getValue());
			}
		} catch (ConditionException e) {
			throw new DSException(2529 , new Object[]{"ConditionException"}, e);
		}
		return ret;
	}
	/**
	 * 
	 * @param exp
	 * @return
	 * @throws DSException
	 */
	private String variableListToString(IVariableList exp) throws DSException{
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		try {
			for (int i = 0; i < exp.size(); i++) {
				// Elements use expressionToString directly, so they are not parenthesised.
				// Example: 1, 2, 3 gives "(1, 2, 3)", and an empty list gives "()".
				buffer.append( expressionToString( exp.getVariableExp( i ) ) );
				if ( i < exp.size() - 1 ){
					buffer.append( "," );
					buffer.append( " " );
				}
			}
		} catch (ConditionException e) {
			throw new DSException(2530 , new Object[]{"ConditionException"}, e);
		}
		buffer.append(")");
		return buffer.toString();	
	}
	/**
	 * 
	 * @param exp
	 * @return
	 * @throws DSException
	 */
	private String referenceToString(IExpression exp)throws DSException{
		String ret = null;
		try {
			// The lookup ignores case. getStringValue, wasField, getJAttribute and
			// getFormulaPushDownString take no key and are called after this check.
			if ( !resource.containsIgnoreCase( exp.getName() ) ){
				throw new DSException(2534, new Object[]{"internal error, can not found " + exp.getName() + " in resource container"});
			}
			if (ExpressionToolKit.isReference(exp.expressionType())){
				// The returned value is discarded, and the call is made before wasField is asked.
				resource.getStringValue();
				if( !resource.wasField() ){
					throw new DSException(2531 , new Object[]{exp.getName() + " is not db field"});
				}
				JAttribute field = this.resource.getJAttribute();
				if ( !(field instanceof JRdbDataField )){
					throw new DSException(2532 , new Object[]{ exp.getName() + " not rdb data field"});
				}
				// The column name comes from NamingTools, which needs the connection as an
				// RdbConnection and the attribute as a JRdbDataField.
				ret = NamingTools.getDSName( (RdbConnection)connection, (JRdbDataField) field );
			}else if (ExpressionToolKit.isFormula(exp.expressionType())){
				// The formula text is fetched before the wasFormula check, so the 2533 message can
				// include it.
				ret = resource.getFormulaPushDownString();
				if( !resource.wasFormula() ){
					throw new DSException(2533 , new Object[]{ret + " is not formula"});
				}
			}
		} catch (ConditionException e) {
			throw new DSException(2535 , new Object[]{"ConditionException"}, e);
		}
		// An expression that is neither a reference nor a formula leaves ret null.
		return ret;
	}
	
	
	/** 
	 * generate sorter string from the sort information of pushSortExp, if pushSortExp is null 
	 * or nothing is sorted will return null
	 * @return the sort string
	 */
	public String getSQLSortString() throws DSException{
		// Cached like the filter string, but a null result (no pushed sort or nothing sorted) is
		// not stored, so it is recomputed on each call.
		if (sortString == null){
			if ( pushSortExp == null ){
				return null;
			}
			ISortInformation[] sortInformations = null;
			// The operator information is either one sort entry or a collector. The collector's
			// index order becomes the column order.
			IOperatorInformation opInfo = ((ISortOperator) pushSortExp.getOperator()).getOperatorInformation();
			if ( OperatorInfoToolkit.isSortInformation( opInfo.informationType() ) ){
				ISortInformation info = (ISortInformation) opInfo;
				sortInformations = new ISortInformation[]{ info };
			}else if ( OperatorInfoToolkit.isSortInformationCollector( opInfo.informationType() ) ){
				ISortInformationCollector collector = (ISortInformationCollector) opInfo;
				sortInformations = new ISortInformation[ collector.size() ];
				for (int i = 0; i < sortInformations.length; i++) {
					sortInformations[ i ] = collector.getSortInformation( i );
				}
			}
			this.sortString = sortToString( sortInformations );
		}
		return this.sortString;
	}
	/**
	 * 
	 * @param subSortInformations
	 * @return
	 */
	private String sortToString(ISortInformation[] subSortInformations) throws DSException{
		StringBuffer buffer = new StringBuffer();
		// Example: entries A ascending, B unsorted and C descending give "A ASC, C DESC". If every
		// entry is unsorted the result is null.
		for (int i = 0; i < subSortInformations.length; i++) {
			// sort type 0: not sorted
			if ( subSortInformations[ i ].getSortType() == OperatorInfoToolkit.SORT_NONE ){
				continue;
			}
			// The separator goes in only once something has been written, so skipped entries leave
			// no stray commas.
			if ( buffer.length() > 0 ){
				buffer.append(",");
				buffer.append(" ");
			}
			// Sort references resolve like filter references, so each must be an RDB field or a
			// formula in the container.
			buffer.append(this.referenceToString( subSortInformations[ i ].getReference() ));
			buffer.append( " " );
			buffer.append(this.sortDirection(subSortInformations[ i ]));
		}
		if ( buffer.length() < 1 ){
			return null;
		}else{
			return buffer.toString().trim();
		}
	}
	/**
	 * 
	 * @param info
	 * @return
	 */
	private String sortDirection(ISortInformation info) throws DSException{
		// Only ascending and descending are accepted, and unsorted entries are filtered out before
		// this. Any other type fails with 2536.
		if ( info.getSortType() == OperatorInfoToolkit.SORT_ASCENDING ){
			return "ASC";
		}else if ( info.getSortType() == OperatorInfoToolkit.SORT_DESCENDING ){
			return "DESC";
		}else{
			throw new DSException(2536 , new Object[]{"sort type error : " + info.getSortType()});
		}
	}
	private String literalOf(String value){
		boolean need = false;
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[ i ];
			// Quoting is needed when any character is whitespace or is not a letter, digit, '.',
			// '-', '+' or '_'.
			if ( Character.isWhitespace( c ) || !( Character.isLetterOrDigit( c ) || c == '.' || c == '-' || c == '+' || c == '_' ) ){
				need = true;
				break;
			}
		}
		if ( need ){
			// Example: "12.5", "-3" and "1E+5" stay bare. "a b" becomes "'a b'", and "O'Brien"
			// becomes "'O''Brien'" because embedded quotes are doubled.
			return "'" + value.replace( "'", "''" ) + "'";
		}
		return value;
	}
}
