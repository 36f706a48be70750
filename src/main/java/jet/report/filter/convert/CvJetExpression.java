/*
 * Converts a report's JetFilterExpression tree back into a data-engine IExpression. A public
 * cvExpression call first chooses the expression factory, either the default one or one bound to a
 * data set's universe and data source name; the recursive convert then uses that shared field.
 * Operands are converted bottom-up. Variables are built through typed factory calls, while
 * operator nodes get an operator from the operator factory and are built by a reflective lookup of
 * the matching factory overload.
 */
package jet.report.filter.convert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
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
import jet.reportset.DataSet;

/**
 * Turns the JetFilterExpression tree a report keeps back into a filter expression of the data
 * engine, through the expression, operator and operator information factories. A data set
 * binds the expression factory to its catalog and data source.
 */
public class CvJetExpression
{
	/**
	 * Shared by every recursive convert call. It is set only by the two converting cvExpression
	 * overloads, so one of them must run before convert does.
	 */
	private IExpressionFactory factory;

	public IExpression cvExpression( JetFilterExpression exp ) throws ConditionException
	{
		factory = ExpressionFactoryCreator.getIExpressionFactory();
		return convert( exp );
	}

	/**
	 * The expression built in the catalog and data source of dataSet; the sub report flag does
	 * not change the conversion.
	 */
	public IExpression cvExpression( DataSet dataSet, JetFilterExpression exp, boolean judgeWhetherSubReport )
		throws ConditionException
	{
		// With no data set, or a data set with no current universe, the default unbound factory is
		// used.
		if( dataSet == null || dataSet.getCurrentUniverse() == null )
			return cvExpression( exp );
		factory = ExpressionFactoryCreator.getIExpressionFactory( dataSet.getCurrentUniverse(), dataSet.getDataSourceName() );
		return convert( exp );
	}

	/** An expression of the data engine already: nothing to turn. */
	public IExpression cvExpression( IExpression exp )
	{
		return exp;
	}

	private IExpression convert( JetFilterExpression jet ) throws ConditionException
	{
		// A null node converts to null. It then becomes a null argument, which create never
		// accepts.
		if( jet == null )
			return null;
		IOperatorFactory ops = ExpressionFactoryCreator.getIOperatorFactory();
		int op = jet.getOperatorType();
		// Operands are converted before their parent, so args holds finished IExpressions in child
		// order, ready to follow the operator in a factory call.
		Vector operands = jet.getOperands();
		Object[] args = new Object[operands.size()];
		for( int i = 0; i < args.length; i++ )
			args[i] = convert( (JetFilterExpression) operands.elementAt( i ) );

		IExpression result;
		if( jet instanceof JetReferenceExpression )
		{
			JetReferenceExpression r = (JetReferenceExpression) jet;
			IReference ref = factory.createReference( r.getAtrributeName() );
			ref.setDataType( r.dataType.get() );
			result = ref;
		}
		else if( jet instanceof JetConstantExpression )
		{
			JetConstantExpression c = (JetConstantExpression) jet;
			IConstant con = factory.createConstant( c.value.get() );
			con.setDataType( c.dataType.get() );
			con.setNull( c.isNull.get() );
			result = con;
		}
		else if( jet instanceof JetFormulaExpression )
		{
			IFormula f = factory.createFormula( ((JetFormulaExpression) jet).resourceName.get() );
			f.setDataType( ((JetFormulaExpression) jet).dataType.get() );
			result = f;
		}
		else if( jet instanceof JetParameterExpression )
		{
			JetParameterExpression p = (JetParameterExpression) jet;
			IParameter par = factory.createParameter( p.paramName.get(), p.refParameter.get() );
			par.setDataType( p.dataType.get() );
			result = par;
		}
		else if( jet instanceof JetVariableListExpression )
		{
			// The list is created with an empty name. Only converted children that are constants,
			// formulas or parameters are added, and other kinds are left out of the list.
			IVariableList list = factory.createVariableList( "" );
			for( int i = 0; i < args.length; i++ )
			{
				if( args[i] instanceof IConstant )
					list.addConstant( (IConstant) args[i] );
				else if( args[i] instanceof IFormula )
					list.addFormula( (IFormula) args[i] );
				else if( args[i] instanceof IParameter )
					list.addParameter( (IParameter) args[i] );
			}
			((IVariableExpression) list).setDataType( ((JetVariableListExpression) jet).dataType.get() );
			result = list;
		}
		else if( jet instanceof JetSortExpression )
		{
			IOperatorInforFactory infos = ExpressionFactoryCreator.getIOperatorInforFactory();
			ISortInformationCollector collector = infos.createSortInfoCollector();
			// Each key's reference child is converted and cast to IReference, so a key whose child
			// converts to anything else fails with a ClassCastException.
			Vector keys = ((JetSortExpression) jet).getSortInfoList();
			for( int i = 0; i < keys.size(); i++ )
			{
				JetSortInfo si = (JetSortInfo) keys.elementAt( i );
				collector.addSortInformation( infos.createSortInfo( (IReference) convert( si.getReference() ),
					si.sortType.get(), si.ignoreCase.get() ) );
			}
			// The sort operator comes first, then any converted operands. For example, one operand
			// gives the arguments [sortOp, operand].
			result = create( "createSortExp", prepend( ops.createSortOp( collector ), args ) );
		}
		else if( jet instanceof JetTopNSortExpression )
		{
			JetTopNSortExpression t = (JetTopNSortExpression) jet;
			Object topOp = ops.createTopNOp( ExpressionFactoryCreator.getIOperatorInforFactory().createTopNInfo(
				t.topNType.get(), t.n.get() ) );
			result = create( "createTopNExp", prepend( topOp, args ) );
		}
		else if( jet instanceof JetSingleLogicExpression )
			result = create( "createSingleLogicExp", prepend( ops.createNotOp(), args ) );
		else if( jet instanceof JetBinaryLogicExpression )
			result = create( "createBinaryLogicExp", prepend( ops.createBinaryLogicOp( op ), args ) );
		else if( jet instanceof JetSingleConditionExpression )
			result = create( "createSingleConditionExp", prepend( ops.createSingleConsitionOp( op ), args ) );
		else if( jet instanceof JetBinaryConditionExpression )
			result = create( "createBinaryConditionExp", prepend( ops.createBinaryConditionOp( op ), args ) );
		else if( jet instanceof JetTripleConditionExpression )
			result = create( "createTripleConditionExp", prepend( ops.createTripleConditionOp( op ), args ) );
		else if( jet instanceof JetSingleCaculateExpression )
			result = create( "createSingleCalculateExp", prepend( ops.createSingleCalculateOp( op ), args ) );
		else if( jet instanceof JetBinaryCaculateExpression )
			result = create( "createBinaryCalculateExp", prepend( ops.createBinaryCalculateOp( op ), args ) );
		else if( jet instanceof JetTripleCaculateExpression )
			result = create( "createTripleCalculateExp", prepend( ops.createTripleCalculateOp( op ), args ) );
		else
			throw new ConditionException( 8210, new Object[] { jet.getClass().getName() } );
		// Every result, variable or operator node, gets the node's parenthesized flag.
		result.parenthesize( jet.isParenthesized() );
		return result;
	}

	private static Object[] prepend( Object first, Object[] rest )
	{
		// Builds a new array one longer than rest, with first at index 0. For example, op and [a,
		// b] give [op, a, b], and an empty rest gives [op].
		Object[] all = new Object[rest.length + 1];
		all[0] = first;
		System.arraycopy( rest, 0, all, 1, rest.length );
		return all;
	}

	/**
	 * Calls the factory method of that name whose parameters take the arguments as they are: the
	 * factory has one method for each combination of operand kinds.
	 */
	private IExpression create( String name, Object[] args ) throws ConditionException
	{
		// Class.getMethods returns methods in no set order, so if two overloads both fit, which
		// one runs is not defined.
		Method[] methods = IExpressionFactory.class.getMethods();
		for( int i = 0; i < methods.length; i++ )
		{
			Class[] types = methods[i].getParameterTypes();
			if( !methods[i].getName().equals( name ) || types.length != args.length )
				continue;
			boolean fits = true;
			for( int j = 0; j < types.length && fits; j++ )
				fits = args[j] != null && types[j].isInstance( args[j] );
			if( !fits )
				continue;
			try
			{
				return (IExpression) methods[i].invoke( factory, args );
			}
			catch( InvocationTargetException e )
			{
				// A ConditionException thrown by the factory is passed on unchanged; any other
				// failure is wrapped, with the method name as the message argument.
				if( e.getCause() instanceof ConditionException )
					throw (ConditionException) e.getCause();
				throw new ConditionException( 8210, new Object[] { name }, e.getCause() );
			}
			catch( IllegalAccessException e )
			{
				throw new ConditionException( 8210, new Object[] { name }, e );
			}
		}
		throw new ConditionException( 8210, new Object[] { name } );
	}
}
