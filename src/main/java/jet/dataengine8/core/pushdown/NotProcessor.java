/*
 * Rewrites NOT applied to OR into an AND of NOTs inside the tuple part of an expression, which may
 * sit beneath a chain of set expressions. processNotLogic finds the innermost tuple and set with
 * the static helpers, runs distributeNot on the tuple and reattaches the result under that set.
 * distributeNot passes each node's parent and slot index down the recursion, so setSubExpression
 * can replace a node inside its parent in place. The static helpers that locate the leaf set, its
 * parent set and the leaf tuple are also used by ExpPushDownParser.getSQL92Instance.
 */
package jet.dataengine8.core.pushdown;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;

class NotProcessor
{

    NotProcessor()
    {
    }

    /**
     * Without a set expression the rewritten tuple is returned, and it may be a new AND node. With
     * a set, the rewrite is stored under the leaf set and the original exp is returned.
     */
    public IExpression processNotLogic(IExpression exp)
        throws DSException
    {
        IExpression leafFilterExp = getLeafTupleExp(exp);
        IExpression leafSetExp = getLeafSetExp(exp);
        if(leafSetExp == null)
            return distributeNot(null, leafFilterExp, 0);
        ISetExpression leafSet = (ISetExpression)leafSetExp;
        IExpression subExp = distributeNot(null, leafFilterExp, 0);
        try
        {
            leafSet.setExpression(subExp);
        }
        catch(ConditionException e)
        {
            throw new DSException(2570, new Object[] {
                "Condition Exception"
            }, e);
        }
        return exp;
    }

    /**
     * Follows the chain of set operands down to the last set before a tuple or a null operand.
     * Example: A -> B -> S -> T returns S; a set whose operand is a tuple or null returns itself;
     * a non-set root returns null.
     */
    public static IExpression getLeafSetExp(IExpression originalExp)
    {
        if(!ExpressionToolKit.isSetExp(originalExp.expressionType()))
            return null;
        IExpression node = ((ISetExpression)originalExp).getExpression();
        IExpression before = originalExp;
        for(; node != null; node = ((ISetExpression)node).getExpression())
        {
            if(ExpressionToolKit.isTupleExp(node.expressionType()))
                break;
            before = node;
        }

        return (ISetExpression)before;
    }

    // Rewrites NOT(a OR b) into (NOT a) AND (NOT b) while walking the expression tree
    private IExpression distributeNot(IExpression head, IExpression currentNode, int flag)
        throws DSException
    {
        // head is the parent of currentNode and flag is its slot in head (1, 2 or 3); the root
        // call passes null and 0, which setSubExpression treats as a no-op. The returned node is
        // what the caller should use in place of currentNode.
        if(currentNode == null)
            return currentNode;
        if(ExpressionToolKit.isSingleExp(currentNode.expressionType()))
        {
            // A NOT whose operand is not an OR is returned unchanged, and its operand is not
            // visited.
            if(ExpressionToolKit.isSingleLogicExp(currentNode.expressionType()))
            {
                IExpression subExp = ((ISingle)currentNode).getExpression();
                // Example: NOT((p OR q) OR r) first becomes AND(NOT(p OR q), NOT r); the recursion
                // on slot 1 then turns that into AND(AND(NOT p, NOT q), NOT r).
                if(ExpressionToolKit.isBinaryExp(subExp.expressionType()) && OperatorToolKit.isOr(((ITupleExpression)subExp).getOperator().operatorType()))
                {
                    IExpression leftExpression = ((IBinary)subExp).getExpression1();
                    IExpression rightExpression = ((IBinary)subExp).getExpression2();
                    try
                    {
                        leftExpression = (IBooleanExpression)ExpressionToolKit.buildNotExpression(leftExpression);
                        rightExpression = (IBooleanExpression)ExpressionToolKit.buildNotExpression(rightExpression);
                        IExpression newAndExpression = ExpressionToolKit.buildAndExpression((IBooleanExpression)leftExpression, (IBooleanExpression)rightExpression);
                        // The new AND is linked into the parent before recursing, so the recursive
                        // calls can replace its own slots 1 and 2 when an operand is itself a NOT
                        // over an OR.
                        setSubExpression(head, newAndExpression, flag);
                        distributeNot(newAndExpression, leftExpression, 1);
                        distributeNot(newAndExpression, rightExpression, 2);
                        // Only the top-level caller uses this returned value; inside the tree the
                        // replacement has already been written through setSubExpression.
                        currentNode = newAndExpression;
                    }
                    catch(ConditionException e)
                    {
                        throw new DSException(2571, new Object[] {
                            "Condition Exception"
                        }, e);
                    }
                }
            } else
            {
                // A single node that is not logic is not rewritten itself, but its operand is
                // searched for NOT-over-OR patterns.
                distributeNot(currentNode, ((ISingle)currentNode).getExpression(), 1);
            }
        } else
        if(ExpressionToolKit.isBinaryExp(currentNode.expressionType()))
        {
            distributeNot(currentNode, ((IBinary)currentNode).getExpression1(), 1);
            distributeNot(currentNode, ((IBinary)currentNode).getExpression2(), 2);
        } else
        if(ExpressionToolKit.isTripleExp(currentNode.expressionType()))
        {
            distributeNot(currentNode, ((ITriple)currentNode).getExpression1(), 1);
            distributeNot(currentNode, ((ITriple)currentNode).getExpression2(), 2);
            distributeNot(currentNode, ((ITriple)currentNode).getExpression3(), 3);
        } else
        if(!ExpressionToolKit.isVariableExp(currentNode.expressionType()))
            throw new DSException(2572, new Object[] {
                (new StringBuffer()).append("current node exp type error : ").append(ExpressionTypes.getExpressionName(currentNode.expressionType())).toString()
            });
        // Variable expressions end the recursion; any other node kind has already thrown
        // DSException 2572.
        return currentNode;
    }

    /**
     * Returns null for a null input, the input itself when it is a tuple, and otherwise descends
     * through nested sets to the first tuple. It returns null if the chain ends without one and
     * throws DSException 2574 or 2573 on any other node kind.
     */
    public static IExpression getLeafTupleExp(IExpression originalExp)
        throws DSException
    {
        if(originalExp == null)
            return null;
        if(ExpressionToolKit.isTupleExp(originalExp.expressionType()))
            return originalExp;
        if(!ExpressionToolKit.isSetExp(originalExp.expressionType()))
            throw new DSException(2574, new Object[] {
                "current node exp type error"
            });
        IExpression leaf = ((ISetExpression)originalExp).getExpression();
        while(true) 
        {
            if(leaf == null)
                break;
            if(ExpressionToolKit.isSetExp(leaf.expressionType()))
            {
                leaf = ((ISetExpression)leaf).getExpression();
                continue;
            }
            if(!ExpressionToolKit.isTupleExp(leaf.expressionType()))
                throw new DSException(2573, new Object[] {
                    (new StringBuffer()).append("expression type error").append(ExpressionTypes.getExpressionName(leaf.expressionType())).toString()
                });
            break;
        }
        return leaf;
    }

    /**
     * Replaces the operand of head in slot flag. A single node ignores flag; binary nodes accept 1
     * or 2 and triple nodes 1 to 3, and an index outside that range throws. A null head means the
     * node was the root, and nothing is written.
     */
    private void setSubExpression(IExpression head, IExpression subExpression, int flag)
        throws DSException
    {
        try
        {
            if(head == null)
                return;
            if(ExpressionToolKit.isSingleExp(head.expressionType()))
                ((ISingle)head).setExpression(subExpression);
            else
            if(ExpressionToolKit.isBinaryExp(head.expressionType()))
            {
                if(flag == 1)
                    ((IBinary)head).setExpression1((ITupleExpression)subExpression);
                else
                if(flag == 2)
                    ((IBinary)head).setExpression2((ITupleExpression)subExpression);
                else
                    throw new DSException(2576, new Object[] {
                        (new StringBuffer()).append("set sub exp index error : ").append(flag).toString()
                    });
            } else
            if(ExpressionToolKit.isTripleExp(head.expressionType()))
            {
                if(flag == 1)
                    ((IBinary)head).setExpression1((ITupleExpression)subExpression);
                else
                if(flag == 2)
                    ((IBinary)head).setExpression2((ITupleExpression)subExpression);
                else
                if(flag == 3)
                    ((ITriple)head).setExpression3((ITupleExpression)subExpression);
                else
                    throw new DSException(2577, new Object[] {
                        (new StringBuffer()).append("set sub exp index error : ").append(flag).toString()
                    });
            } else
            {
                throw new DSException(2578, new Object[] {
                    "current node exp type error"
                });
            }
        }
        catch(ConditionException e)
        {
            throw new DSException(2579, new Object[] {
                "Condition Exception"
            }, e);
        }
    }

    /**
     * Walks the same chain as getLeafSetExp, one step behind. Example: A -> B -> S -> T returns B;
     * when the root is itself the leaf set, or is not a set at all, the result is null.
     */
    public static IExpression getLastSecondLeafSetExp(IExpression originalExp)
    {
        if(!ExpressionToolKit.isSetExp(originalExp.expressionType()))
            return null;
        IExpression node = ((ISetExpression)originalExp).getExpression();
        IExpression before = originalExp;
        IExpression lastSecond = null;
        for(; node != null; node = ((ISetExpression)node).getExpression())
        {
            if(ExpressionToolKit.isTupleExp(node.expressionType()))
                break;
            lastSecond = before;
            before = node;
        }

        return (ISetExpression)lastSecond;
    }
}
