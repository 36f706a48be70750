/*
 * Declares the factory through which operator objects are obtained: relational select, sort,
 * extend and project, the join kinds and the Cartesian product, calculation operators, set-level
 * sort and top-N, and logical and condition operators on tuples. Operators that need configuration
 * take an information object, whereas the calculate, condition and binary logic operators grouped
 * by operand count are chosen by an int type code. Every method declares ConditionException, so
 * any caller building an operator must handle or propagate it.
 */
package jet.dataengine.api.expression;

import com.mirevo.dataservice.api.expression.relational.IExtendInformation;
import com.mirevo.dataservice.api.expression.relational.IJoinInformation;
import com.mirevo.dataservice.api.expression.relational.IProjectInformation;
import com.mirevo.dataservice.api.expression.relational.ISelectInformation;
import com.mirevo.dataservice.api.expression.relational.localrelation.ICartesian;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.op.IExtend;
import com.mirevo.dataservice.api.expression.relational.op.IProject;
import com.mirevo.dataservice.api.expression.relational.op.IRelationSort;
import com.mirevo.dataservice.api.expression.relational.op.ISelect;

import jet.dataengine.api.expression.calculate.op.IBinaryCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ISingleCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ITripleCalculateOperator;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.tuple.op.INotIn;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;

public interface IOperatorFactory
{
	public ISelect createSelectOp(ISelectInformation info) throws ConditionException;
	/**
	 * Relation sort has two overloads, one built from a collector of sort information and one from
	 * a single ISortInformation; an implementation must supply both.
	 */
	public IRelationSort createRelationSortOp(ISortInformationCollector info) throws ConditionException;
	public IRelationSort createRelationSortOp(ISortInformation info) throws ConditionException;
	public IExtend createExtendOp(IExtendInformation info) throws ConditionException;
	public IProject createProjectOp(IProjectInformation info) throws ConditionException;

	/**
	 * The four join kinds share one signature and an IJoinInformation argument, so the method
	 * called alone selects the join kind; the Cartesian product needs no argument.
	 */
	public IJoinOperator createThetaJoinOp(IJoinInformation info) throws ConditionException;
	public IJoinOperator createLeftOuterJoinOp(IJoinInformation info) throws ConditionException;
	public IJoinOperator createRightOuterJoinOp(IJoinInformation info) throws ConditionException;
	public IJoinOperator createFullOuterJoinOp(IJoinInformation info) throws ConditionException;
	public ICartesian createCartesianOp() throws ConditionException;

	/**
	 * Calculate operators are split by operand count into single, binary and triple, and the int
	 * type then picks the concrete operation inside that group.
	 */
	public ISingleCalculateOperator createSingleCalculateOp(int type) throws ConditionException;
	public IBinaryCalculateOperator createBinaryCalculateOp(int type) throws ConditionException;
	public ITripleCalculateOperator createTripleCalculateOp(int type) throws ConditionException;

	/**
	 * Set-level sort mirrors the relation-sort pair above but returns ISortOperator, while top-N
	 * takes its own information object.
	 */
	public ISortOperator createSortOp(ISortInformation theSortInfo) throws ConditionException;
	public ISortOperator createSortOp(ISortInformationCollector theInfoSet) throws ConditionException;
	public ITopNOperator createTopNOp(ITopNInformation theTopNInfo) throws ConditionException;
	
	/**
	 * NOT, IN and NOT IN have dedicated no-argument creators; the remaining condition and logic
	 * operators are chosen by an int type within their arity group.
	 */
	public ISingleLogicOperator createNotOp() throws ConditionException;
	public ISingleConditionOperator createSingleConsitionOp(int type) throws ConditionException;
	public IBinaryLogicOperator createBinaryLogicOp(int type) throws ConditionException;
	public IBinaryConditionOperator createBinaryConditionOp(int type) throws ConditionException;
	public IIn createInOp() throws ConditionException;
	public INotIn createNotInOp() throws ConditionException;
	public ITripleConditionOperator createTripleConditionOp(int type) throws ConditionException;
}
