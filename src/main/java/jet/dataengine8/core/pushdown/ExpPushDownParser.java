/*
 * Splits a query expression tree into the parts that can be sent to the data source and the parts
 * that must be evaluated locally. The static factories work on a clone of the expression and
 * preprocess it. They then build an SQL92PushDownParser and call parse. parse descends through
 * sort nodes and top-level AND conjunctions and sorts each filter and sort into pushed or local
 * holders, using recursive isPushable checks against the ResourceContainer. Subclasses turn the
 * pushed parts into SQL through the abstract getSQL* methods, and getLocalConditionExpression and
 * getLocalSetExpression rebuild what is left for local evaluation, so those getters must be called
 * only after a factory has returned.
 */
package jet.dataengine8.core.pushdown;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;

import java.util.LinkedList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.IBinaryBooleanExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IConditionExpression;
import jet.dataengine.api.expression.tuple.ILogicExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.universe.JetUSupportInfo;

public abstract class ExpPushDownParser
{

    /**
     * The null checks run only when Java assertions are enabled; otherwise a null collaborator is
     * stored as is. Every result holder starts empty or null and is filled only by parse.
     */
    protected ExpPushDownParser(ResourceContainer container, JDSConnection connection, JetUSupportInfo supportInfo)
        throws DSException
    {
        if(container == null && !$assertionsDisabled)
            throw new AssertionError("ResourceContainer was null");
        resource = container;
        if(connection == null && !$assertionsDisabled)
            throw new AssertionError("JDSConnection was null");
        this.connection = connection;
        if(supportInfo == null && !$assertionsDisabled)
            throw new AssertionError("JetUJdbcSupportInfo was null");
        this.supportInfo = supportInfo;
        pushFilterExps = new LinkedList();
        localExps = new LinkedList();
        localSortExp = null;
        pushSortExp = null;
        sortString = null;
        topNString = null;
        filterString = null;
    }

    /**
     * Parses the whole preprocessed tree, not just its leaf, and leaves root and parentSet null,
     * so getLocalSetExpression on this parser returns only localSortExp.
     */
    public static ExpPushDownParser getInstance(IExpression originalExp, ResourceContainer container, JDSConnection conn, JetUSupportInfo supInfo)
        throws DSException
    {
        IExpression uncheckExp;
        try
        {
            // Every later step that edits the tree (preProcess, parse detaching sort children,
            // getLocalSetExpression re-linking) works on what cloneExpression returned rather than
            // on originalExp.
            uncheckExp = ExpressionToolKit.cloneExpression(originalExp);
        }
        catch(ConditionException e)
        {
            throw new DSException(2509, new Object[] {
                "Condition Exception"
            }, e);
        }
        if(uncheckExp == null && !$assertionsDisabled)
            throw new AssertionError("uncheck exp was null");
        if(container == null && !$assertionsDisabled)
            throw new AssertionError("resource containter was null");
        if(conn == null && !$assertionsDisabled)
            throw new AssertionError("JDSConnection was null");
        if(supInfo == null && !$assertionsDisabled)
            throw new AssertionError("JDSConnection was null");
        // Preprocessing must finish before parse, because parse classifies the tree exactly as
        // ExpPreProcess leaves it.
        IExpression checkedExp = preProcess(uncheckExp, container);
        ExpPushDownParser parser = createParser(container, conn, supInfo);
        parser.parse(checkedExp);
        return parser;
    }

    /**
     * ExpPreProcess edits orgExp in place and the same object is returned; logging before and
     * after lets the debug log show the tree on both sides of that rewrite.
     */
    private static IExpression preProcess(IExpression orgExp, ResourceContainer container)
        throws DSException
    {
        logExpression(orgExp);
        ExpPreProcess preProcesser = new ExpPreProcess(container);
        preProcesser.process(orgExp);
        logExpression(orgExp);
        return orgExp;
    }

    /**
     * Every parser created through getInstance is an SQL92PushDownParser, whatever the connection
     * or support info.
     */
    private static ExpPushDownParser createParser(ResourceContainer container, JDSConnection conn, JetUSupportInfo supInfo)
        throws DSException
    {
        return new SQL92PushDownParser(container, conn, supInfo);
    }

    /**
     * Unlike getInstance, parses only the innermost set expression (or the bare tuple when the
     * root is not a set) and remembers root and the set directly above that leaf, so
     * getLocalSetExpression can later re-link the local sort into the full tree.
     */
    public static ExpPushDownParser getSQL92Instance(IExpression originalExp, ResourceContainer container, JDSConnection conn, JetUSupportInfo supInfo)
        throws DSException
    {
        IExpression uncheckExp;
        try
        {
            uncheckExp = ExpressionToolKit.cloneExpression(originalExp);
        }
        catch(ConditionException e)
        {
            throw new DSException(2509, new Object[] {
                "Condition Exception"
            }, e);
        }
        if(uncheckExp == null && !$assertionsDisabled)
            throw new AssertionError("uncheck exp was null");
        if(container == null && !$assertionsDisabled)
            throw new AssertionError("resource containter was null");
        if(conn == null && !$assertionsDisabled)
            throw new AssertionError("JDSConnection was null");
        // Each parser keeps its own root and parent set, which getLocalSetExpression reads.
        IExpression root = preProcess(uncheckExp, container);
        // Example: root A -> B -> sort S -> tuple T gives leafSet S and parentSet B; a root S -> T
        // gives leafSet S and parentSet null.
        IExpression leafSet = NotProcessor.getLeafSetExp(root);
        ExpPushDownParser parser = new SQL92PushDownParser(container, conn, supInfo);
        parser.root = root;
        parser.parentSet = NotProcessor.getLastSecondLeafSetExp(root);
        // leafSet is null only when root is not a set expression, because for a set root
        // getLeafSetExp returns at least root itself; getLeafTupleExp then returns root if it is a
        // tuple and throws for any other type.
        if(leafSet == null)
            parser.parse(NotProcessor.getLeafTupleExp(root));
        else
            parser.parse(leafSet);
        return parser;
    }

    /**
     * Writes the code 2500 followed by the expression text at debug level; a failure to render the
     * text is raised as DSException 2500 instead of being logged.
     */
    private static void logExpression(IExpression exp)
        throws DSException
    {
        try
        {
            log.debug((new StringBuffer()).append(2500).append(exp.toExpString()).toString());
        }
        catch(ConditionException e)
        {
            throw new DSException(2500, new Object[] {
                "exp to string error"
            }, e);
        }
    }

    /**
     * Recursive classifier: sorts are split from their operand, AND nodes are split into both
     * operands, and every other filter-type node (including a whole OR or NOT) is added as one
     * unit to pushFilterExps or localExps. An AND with both operands null contributes nothing.
     */
    protected void parse(IExpression exp)
        throws DSException
    {
        try
        {
            if(isSortExpression(exp))
            {
                ISortExpression sortExp = (ISortExpression)exp;
                IExpression subExp = sortExp.getExpression();
                if(subExp != null)
                {
                    // The operand is detached before recursing, so the stored sort node carries
                    // only its operator and its operand is classified on its own;
                    // getLocalSetExpression depends on this detached form.
                    sortExp.setExpression(null);
                    parse(subExp);
                }
                // A later sort met in the same walk replaces an earlier one in the same field.
                if(isPushable(sortExp))
                    pushSortExp = sortExp;
                else
                    localSortExp = sortExp;
            } else
            if(isAndExpression(exp))
            {
                IBinaryBooleanExpression andExp = (IBinaryBooleanExpression)exp;
                IExpression subExp1 = andExp.getExpression1();
                IExpression subExp2 = andExp.getExpression2();
                if(subExp1 == null || subExp2 == null)
                {
                    // only one of the two operands is missing
                    if(subExp1 != null || subExp2 != null)
                        throw new DSException(2501, new Object[] {
                            "AND logic lost sub exps"
                        });
                } else
                {
                    parse(subExp1);
                    parse(subExp2);
                }
            } else
            if(isFilterExpression(exp))
                if(isPushable(exp))
                    pushFilterExps.add(exp);
                else
                    localExps.add(exp);
        }
        catch(ConditionException e)
        {
            // Any ConditionException raised while reading or editing the tree is reported as
            // DSException 2502.
            throw new DSException(2502, new Object[] {
                "Condition Exception"
            }, e);
        }
    }

    private boolean isSortExpression(IExpression exp)
    {
        return ExpressionToolKit.isSortExp(exp.expressionType());
    }

    /**
     * True only for a binary logic node whose operator is AND; these are the conjunctions parse
     * breaks apart.
     */
    private boolean isAndExpression(IExpression exp)
    {
        if(!ExpressionToolKit.isBinaryLogicExp(exp.expressionType()))
            return false;
        if(!OperatorToolKit.isAnd(((IBinaryLogicExpression)exp).getOperator().operatorType()))
            return false;
        else
            return true;
    }

    /**
     * Dispatches on expression kind and recurses through operands; a node is pushable only when
     * every leaf beneath it is. LIKE and NOT LIKE conditions are never pushed, and a kind matching
     * none of the branches yields false.
     */
    private boolean isPushable(IExpression exp)
        throws DSException
    {
        boolean pushDown = false;
        if(ExpressionToolKit.isVariableExp(exp.expressionType()))
            pushDown = isVariablePushable((IVariableExpression)exp);
        else
        if(ExpressionToolKit.isLogicExp(exp.expressionType()))
            pushDown = isLogicPushable((ILogicExpression)exp);
        else
        if(ExpressionToolKit.isConditionExp(exp.expressionType()))
            if((ExpressionToolKit.isBinaryBooleanExp(exp.expressionType()) && ExpressionToolKit.isLikeOrNotLikeExp((IBinaryBooleanExpression)exp)))
                pushDown = false;
            else
                pushDown = isConditionPushable((IConditionExpression)exp);
        else
        if(ExpressionToolKit.isSortExp(exp.expressionType()))
            pushDown = isSortPushable((ISortExpression)exp);
        return pushDown;
    }

    /**
     * A single sort key is pushable when its reference is; a collector of keys is pushable only
     * when all references are, and the loop stops at the first failing key. Any other information
     * type throws DSException 2503.
     */
    private boolean isSortPushable(ISortExpression sortExp)
        throws DSException
    {
        boolean isPushable = false;
        IOperatorInformation infor = ((ISortOperator)sortExp.getOperator()).getOperatorInformation();
        if(OperatorInfoToolkit.isSortInformation(infor.informationType()))
        {
            ISortInformation sortinfor = (ISortInformation)infor;
            isPushable = isPushable(sortinfor.getReference());
        } else
        if(OperatorInfoToolkit.isSortInformationCollector(infor.informationType()))
        {
            ISortInformationCollector collector = (ISortInformationCollector)infor;
            boolean subIsPushable = true;
            // An empty collector leaves subIsPushable at its starting value, so a sort with no
            // keys counts as pushable.
            for(int i = 0; i < collector.size(); i++)
            {
                subIsPushable = isPushable(collector.getSortInformation(i).getReference());
                if(!subIsPushable)
                    break;
            }

            isPushable = subIsPushable;
        } else
        {
            throw new DSException(2503, new Object[] {
                (new StringBuffer()).append("sort infor type error : ").append(infor.informationType()).toString()
            });
        }
        return isPushable;
    }

    /**
     * Single, binary and triple conditions need all of their one, two or three operands pushable;
     * a condition of any other arity returns false.
     */
    private boolean isConditionPushable(IConditionExpression expression)
        throws DSException
    {
        boolean pushDown = false;
        if(ExpressionToolKit.isSingleExp(expression.expressionType()))
        {
            ISingle single = (ISingle)expression;
            if(isPushable(single.getExpression()))
                pushDown = true;
        } else
        if(ExpressionToolKit.isBinaryExp(expression.expressionType()))
        {
            IBinary binary = (IBinary)expression;
            if(isPushable(binary.getExpression1()) && isPushable(binary.getExpression2()))
                pushDown = true;
        } else
        if(ExpressionToolKit.isTripleExp(expression.expressionType()))
        {
            ITriple triple = (ITriple)expression;
            if(isPushable(triple.getExpression1()) && isPushable(triple.getExpression2()) && isPushable(triple.getExpression3()))
                pushDown = true;
        }
        return pushDown;
    }

    /**
     * NOT, OR and AND are pushable only when all operands are; an AND reaches here only when
     * nested under another node, since parse splits top-level ANDs. Any other logic operator
     * throws DSException 2504.
     */
    private boolean isLogicPushable(ILogicExpression expression)
        throws DSException
    {
        boolean pushDown = false;
        if(OperatorToolKit.isNot(expression.getOperator().operatorType()))
        {
            ISingle unary = (ISingle)expression;
            if(isPushable(unary.getExpression()))
                pushDown = true;
        } else
        if(OperatorToolKit.isOr(expression.getOperator().operatorType()))
        {
            IBinary binary = (IBinary)expression;
            if(isPushable(binary.getExpression1()) && isPushable(binary.getExpression2()))
                pushDown = true;
        } else
        if(OperatorToolKit.isAnd(expression.getOperator().operatorType()))
        {
            IBinary binary = (IBinary)expression;
            if(isPushable(binary.getExpression1()) && isPushable(binary.getExpression2()))
                pushDown = true;
        } else
        {
            throw new DSException(2504, new Object[] {
                (new StringBuffer()).append("logic exp type error : ").append(expression.expressionType()).toString()
            });
        }
        return pushDown;
    }

    /**
     * Leaves of the tree: constants always push; a variable list pushes only if every item does
     * (an empty list counts as pushable); formulas and field references depend on what the
     * ResourceContainer reports for the name; any other variable kind throws DSException 2505.
     */
    private boolean isVariablePushable(IVariableExpression expression)
        throws DSException
    {
        boolean pushDownAble;
        pushDownAble = false;
        try
        {
            if(ExpressionToolKit.isFormula(expression.expressionType()))
            {
                // The was* checks are reached only after containsIgnoreCase succeeds and
                // getStringValue is called, the same sequence used for references below. A formula
                // is pushed only when the container reports it as a constant formula with a
                // non-null, non-empty push-down string.
                if(resource.containsIgnoreCase(expression.getName()))
                {
                    resource.getStringValue();
                    if(resource.wasFormula() && resource.wasConstantFornula() && resource.getFormulaPushDownString() != null && !resource.getFormulaPushDownString().equals(""))
                        pushDownAble = true;
                }
            } else
            if(ExpressionToolKit.isVariableList(expression.expressionType()))
            {
                IVariableList varibles = (IVariableList)expression;
                for(int i = 0; i < varibles.size(); i++)
                {
                    IVariableExpression itemVar = varibles.getVariableExp(i);
                    // Returns at the first item that cannot be pushed, skipping the rest of the
                    // list.
                    if(!isPushable(itemVar))
                    {
                        return false;
                    }
                }

                pushDownAble = true;
            } else
            if(ExpressionToolKit.isConstant(expression.expressionType()))
                pushDownAble = true;
            else
            if(ExpressionToolKit.isReference(expression.expressionType()))
            {
                // A reference pushes only when the container finds the name, ignoring case, and
                // reports it as a field; an unknown name stays local.
                if(resource.containsIgnoreCase(expression.getName()))
                {
                    resource.getStringValue();
                    if(resource.wasField())
                        pushDownAble = true;
                }
            } else
            {
                throw new DSException(2505, new Object[] {
                    "variable expression type error"
                });
            }
        }
        catch(ConditionException e)
        {
            throw new DSException(2506, new Object[] {
                "Condition Exception"
            }, e);
        }
        return pushDownAble;
    }

    // True for expressions collected as single filters (everything except sorts and AND logic)
    private boolean isFilterExpression(IExpression exp)
    {
        if(ExpressionToolKit.isTopNExp(exp.expressionType()))
            return true;
        if(ExpressionToolKit.isSortExp(exp.expressionType()))
            return false;
        if(!ExpressionToolKit.isBooleanExp(exp.expressionType()))
            return true;
        if(!OperatorToolKit.isAnd(((ITupleExpression)exp).getOperator().operatorType()))
            return true;
        else
            return false;
    }

    /**
     * With no parentSet (getInstance, or a root that has only one set level) returns just
     * localSortExp. Otherwise it writes localSortExp into parentSet's operand slot and returns
     * root. Example: for A -> B -> S -> T with S kept local, B again points at S and A is
     * returned; if S was pushed, localSortExp is null and B's operand becomes null.
     */
    public IExpression getLocalSetExpression()
        throws DSException
    {
        if(parentSet == null)
            return localSortExp;
        try
        {
            ((ISetExpression)parentSet).setExpression(localSortExp);
        }
        catch(ConditionException e)
        {
            throw new DSException(2509, new Object[] {
                "Condition Exception"
            }, e);
        }
        return root;
    }

    /**
     * Folds localExps left to right into nested ANDs: [a] gives a, [a, b, c] gives AND(AND(a, b),
     * c), and an empty list gives null. With two or more entries the list is emptied as it is
     * consumed, so a second call then returns null.
     */
    public IExpression getLocalConditionExpression()
        throws DSException
    {
        IExpression andExp = null;
        IExpression e1 = null;
        IExpression e2 = null;
        if(localExps.size() > 0)
            if(localExps.size() == 1)
            {
                andExp = (IExpression)localExps.get(0);
            } else
            {
                e1 = (IBooleanExpression)localExps.get(0);
                localExps.remove(0);
                e2 = (IBooleanExpression)localExps.get(0);
                localExps.remove(0);
                try
                {
                    andExp = ExpressionToolKit.buildAndExpression((IBooleanExpression)e1, (IBooleanExpression)e2);
                    // Each pass removes the next entry into e2, and the update step then wraps the
                    // running andExp with it; the loop ends once the list is empty.
                    for(; localExps.size() > 0; andExp = ExpressionToolKit.buildAndExpression((IBooleanExpression)andExp, (IBooleanExpression)e2))
                    {
                        e2 = (IBooleanExpression)localExps.get(0);
                        localExps.remove(0);
                    }

                }
                catch(ConditionException e)
                {
                    throw new DSException(2507, new Object[] {
                        "can not build and logic exp"
                    }, e);
                }
            }
        if(andExp != null)
            andExp = normalize(andExp);
        return andExp;
    }

    // Returns the condition unchanged
    private IExpression normalize(IExpression originalExp)
    {
        return originalExp;
    }

    public abstract String getSQLConditionString()
        throws DSException;

    public abstract String getSQLSortString()
        throws DSException;

    public abstract String getSQLTopNString()
        throws DSException;

     /**
      * Loads a class by name and rethrows a missing class as NoClassDefFoundError; used only to
      * build the logger name.
      */
     static Class class$(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    protected JDSConnection connection;

    protected ResourceContainer resource;

    protected JetUSupportInfo supportInfo;

    /**
     * Filters that parse found pushable, each a whole sub-tree to be rendered by a subclass.
     */
    protected List pushFilterExps;

    /**
     * Filters to evaluate locally; getLocalConditionExpression removes entries while combining
     * them.
     */
    protected List localExps;

    /**
     * Sort that must be applied locally; its operand has been detached by parse.
     */
    protected ISortExpression localSortExp;

    protected ISortExpression pushSortExp;

    protected String sortString;

    protected String topNString;

    protected String filterString;

    /**
     * Set only by getSQL92Instance; getLocalSetExpression returns it after re-linking.
     */
    protected IExpression root;

    /**
     * The set directly above the parsed leaf set; null means getLocalSetExpression returns
     * localSortExp by itself.
     */
    protected IExpression parentSet;

    private static DSLog log = DSLog.getDSLog(class$("jet.dataengine8.core.pushdown.ExpPushDownParser").getName());

    /**
     * The constructor and factories test this flag, so their null checks apply only when
     * assertions are enabled for this class.
     */
    static final boolean $assertionsDisabled = !(jet.dataengine8.core.pushdown.ExpPushDownParser.class).desiredAssertionStatus();

}
