/*
 * Converts a data-engine IExpression into a report's JetFilterExpression tree by depth-first
 * recursion. create picks the node subclass and copies any variable values. cvIExpresstion then
 * copies the expression type, the parenthesized flag and the operator type, converts the operands
 * into children in order, and finally adds sort keys or top-N settings taken from the operator's
 * information. Every conversion error surfaces as a ConditionException.
 */
package jet.report.filter.convert;

import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.calculate.ICalculateExpression;
import jet.dataengine.api.expression.calculate.IBinaryCalculateExpression;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.caculate.JetBinaryCaculateExpression;
import jet.report.filter.caculate.JetSingleCaculateExpression;
import jet.report.filter.caculate.JetTripleCaculateExpression;
import jet.report.filter.set.JetSortExpression;
import jet.report.filter.set.JetSortInfo;
import jet.report.filter.set.JetTopNSortExpression;
import jet.report.filter.tuple.JetBinaryConditionExpression;
import jet.report.filter.tuple.JetBinaryLogicExpression;
import jet.report.filter.tuple.JetSingleConditionExpression;
import jet.report.filter.tuple.JetSingleLogicExpression;
import jet.report.filter.tuple.JetTripleConditionExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetParameterExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableListExpression;

/**
 * Turns a filter expression of the data engine into the JetFilterExpression tree a report keeps
 * (CvJetExpression turns it back).
 */
public class CvIExpression
{
	/**
	 * Returns null for a null input. Nested operands are converted by recursion through
	 * addOperand, so the result mirrors the source tree.
	 */
	public JetFilterExpression cvIExpresstion( IExpression exp ) throws ConditionException
	{
		if( exp == null )
			return null;
		JetFilterExpression jet = create( exp );
		jet.expressionType.set( exp.expressionType() );
		jet.parenthesized.set( exp.isParenthesized() );
		// The operator is sought in tuple, calculate and set expressions in that order. Variables
		// have none, so their operatorType keeps its default of 0.
		IOperator op = null;
		if( exp instanceof ITupleExpression )
			op = ((ITupleExpression) exp).getOperator();
		else if( exp instanceof ICalculateExpression )
			op = ((ICalculateExpression) exp).getOperator();
		else if( exp instanceof ISetExpression )
			op = ((ISetExpression) exp).getOperator();
		if( op != null )
			jet.operatorType.set( op.operatorType() );

		// Operands are added as children in source order, because the node getters read them by
		// position. A null operand is skipped, so later operands move up one index.
		if( exp instanceof ISingle )
			addOperand( jet, ((ISingle) exp).getExpression() );
		else if( exp instanceof IBinary )
		{
			addOperand( jet, ((IBinary) exp).getExpression1() );
			addOperand( jet, ((IBinary) exp).getExpression2() );
		}
		else if( exp instanceof ITriple )
		{
			addOperand( jet, ((ITriple) exp).getExpression1() );
			addOperand( jet, ((ITriple) exp).getExpression2() );
			addOperand( jet, ((ITriple) exp).getExpression3() );
		}
		else if( exp instanceof IVariableList )
		{
			IVariableList list = (IVariableList) exp;
			for( int i = 0; i < list.size(); i++ )
				addOperand( jet, list.getVariableExp( i ) );
		}
		// A sort operator's keys are added as JetSortInfo children after the operands. This relies
		// on create having built a JetSortExpression for any expression whose operator is a sort
		// operator, and likewise a JetTopNSortExpression for a top-N operator.
		if( op instanceof ISortOperator )
			addSortInfo( (JetSortExpression) jet, ((ISortOperator) op).getOperatorInformation() );
		else if( op instanceof ITopNOperator )
		{
			ITopNInformation info = (ITopNInformation) ((ITopNOperator) op).getOperatorInformation();
			((JetTopNSortExpression) jet).topNType.set( info.getTopNType() );
			((JetTopNSortExpression) jet).n.set( info.getN() );
		}
		return jet;
	}

	private void addOperand( JetFilterExpression jet, IExpression operand ) throws ConditionException
	{
		// Skipping null keeps the child list free of null elements.
		if( operand != null )
			jet.add( cvIExpresstion( operand ) );
	}

	private void addSortInfo( JetSortExpression jet, IOperatorInformation info ) throws ConditionException
	{
		// A collector is flattened recursively, so nested collectors add their keys in order.
		// Information of any other kind adds nothing.
		if( info instanceof ISortInformationCollector )
		{
			ISortInformationCollector c = (ISortInformationCollector) info;
			for( int i = 0; i < c.size(); i++ )
				addSortInfo( jet, c.getSortInformation( i ) );
		}
		else if( info instanceof ISortInformation )
		{
			ISortInformation si = (ISortInformation) info;
			JetSortInfo jsi = new JetSortInfo();
			jsi.sortType.set( si.getSortType() );
			jsi.ignoreCase.set( si.isIgnoreCase() );
			// The key's field reference becomes the JetSortInfo's only child, where
			// JetSortInfo.getReference later finds it.
			jsi.add( cvIExpresstion( si.getReference() ) );
			jet.add( (JetObject) jsi );
		}
	}

	/** The JetFilterExpression of the kind of exp, with the values of a variable. */
	private JetFilterExpression create( IExpression exp ) throws ConditionException
	{
		// Variables are tested first because they carry values to copy; the other kinds only need
		// a node of the right class. Parameters take their name from the general getName, not from
		// an IParameter getter.
		if( exp instanceof IReference )
		{
			JetReferenceExpression r = new JetReferenceExpression();
			r.attributeName.set( ((IReference) exp).getAttributeName() );
			r.qualifyName.set( ((IReference) exp).isQualifyName() );
			r.dataType.set( ((IReference) exp).getDataType() );
			return r;
		}
		if( exp instanceof IConstant )
		{
			JetConstantExpression c = new JetConstantExpression();
			c.isNull.set( ((IConstant) exp).isNull() );
			c.value.set( ((IConstant) exp).getValue() );
			c.dataType.set( ((IConstant) exp).getDataType() );
			return c;
		}
		if( exp instanceof IFormula )
		{
			JetFormulaExpression f = new JetFormulaExpression();
			f.resourceName.set( ((IFormula) exp).getResourceName() );
			f.dataType.set( ((IFormula) exp).getDataType() );
			return f;
		}
		if( exp instanceof IParameter )
		{
			JetParameterExpression p = new JetParameterExpression();
			p.paramName.set( exp.getName() );
			p.refParameter.set( ((IParameter) exp).isRefParameter() );
			p.dataType.set( ((IParameter) exp).getDataType() );
			return p;
		}
		if( exp instanceof IVariableList )
		{
			JetVariableListExpression l = new JetVariableListExpression();
			l.dataType.set( ((IVariableList) exp).getDataType() );
			return l;
		}
		if( exp instanceof ISortExpression )
			return new JetSortExpression();
		if( exp instanceof ITopNExpression )
			return new JetTopNSortExpression();
		// Specific interfaces are tested before their general ones: single and binary logic, then
		// single and binary condition, before any tuple expression. A tuple expression matching
		// none of these becomes a three-operand condition, and a calculate expression that is
		// neither single nor binary becomes a three-operand calculation. Reordering these tests
		// would misclassify nodes.
		if( exp instanceof ISingleLogicExpression )
			return new JetSingleLogicExpression();
		if( exp instanceof IBinaryLogicExpression )
			return new JetBinaryLogicExpression();
		if( exp instanceof ISingleConditionExpression )
			return new JetSingleConditionExpression();
		if( exp instanceof IBinaryConditionExpression )
			return new JetBinaryConditionExpression();
		if( exp instanceof ITupleExpression )
			return new JetTripleConditionExpression();
		if( exp instanceof ISingleCalculateExpression )
			return new JetSingleCaculateExpression();
		if( exp instanceof IBinaryCalculateExpression )
			return new JetBinaryCaculateExpression();
		if( exp instanceof ICalculateExpression )
			return new JetTripleCaculateExpression();
		// An expression of any kind not listed above is rejected, with its class name as the
		// message argument.
		throw new ConditionException( 8210, new Object[] { exp.getClass().getName() } );
	}
}
