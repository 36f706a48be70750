/*
 * Converts a parsed condition tree of IExpression nodes into the executor's own tree of
 * IFilterExpression nodes. getFilterExpression is the entry point: it logs the input, calls the
 * recursive toFilterExpression and logs the result. toFilterExpression picks a branch by
 * expression kind and operator code, converts each operand by calling itself, then wraps the
 * results in the matching Impl class. It hands constant values to createValueNode and constant
 * LIKE or NOT LIKE patterns to likeToRegex. ConditionException and NumberFormatException raised
 * while converting are rethrown as DSException with a branch-specific code, and unrecognised
 * operators or kinds raise SyntaxError.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.adapter;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.expression.SyntaxError;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IRef;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarList;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.AndImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.BetweenImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.EqualsImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.InImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.IsNotNullImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.IsNullImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.LessThanEqualsImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.LessThanImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.LikeImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.MoreThanEqualsImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.MoreThanImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotBetweenImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotEqualsImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotInImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotLikeImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.OrImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.RefImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.VarListImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.VarNodeImpl;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;
import java.util.Date;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IFilterExpression;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.tuple.IBinaryBooleanExpression;
import jet.dataengine.api.expression.tuple.ISingleBooleanExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.util.DSLog;
import jet.dataengine8.util.JStringBuffer;
import jet.dataengine8.util.StringToolKit;

public final class ConditionAdapter
{
  /**
   * Static, yet assigned in the constructor, so each new instance replaces it; the instance
   * methods below can use it because an instance must exist before they are called.
   */
  private static DSLog logger;
  
  public ConditionAdapter()
  {
    logger = DSLog.getDSLog("DSCN_CA: " + getClass().getName());
  }
  
  /**
   * A null input returns null without conversion. Both log calls render a tree with toExpString; a
   * ConditionException from rendering is only logged, so a tree that cannot be printed is still
   * converted and returned.
   */
  public IFilterExpression getFilterExpression(IExpression expression)
    throws DSException
  {
    if (expression == null)
    {
      logger.debug("DSEX_CA: error, input IExpression is null");
      return null;
    }
    try
    {
      logger.debug("DSRC_CA: " + expression.toExpString());
    }
    catch (ConditionException ce)
    {
      logger.debug("DSEX_CA: DSE75001: input IExpression to string create error");
    }
    IFilterExpression filterExp = toFilterExpression(expression);
    try
    {
      logger.debug("Filter exp: " + filterExp.toExpString());
    }
    catch (ConditionException ce)
    {
      logger.debug("DSEX_CA: DSE75001: input IExpression to string create error");
    }
    return filterExp;
  }
  
  /**
   * Recursive converter: each branch converts its operands first and then builds its own node
   * around them, so nested AND, OR and comparisons come back as the same nesting of Impl nodes.
   * Parameters return null, and tuple branches either return a node or throw SyntaxError.
   */
  private IFilterExpression toFilterExpression(IExpression expression)
    throws DSException
  {
    // The kind is tested by category before the operator: variable kinds first, then tuple kinds;
    // anything in neither category raises SyntaxError 5815.
    int type = expression.expressionType();
    if (ExpressionToolKit.isVariableExp(type))
    {
      if (ExpressionToolKit.isReference(type))
      {
        // A reference becomes a RefImpl holding only its name; a ConditionException from getName
        // is rethrown as DSException 5800.
        IReference exp = (IReference)expression;
        try
        {
          return new RefImpl(exp.getName());
        }
        catch (ConditionException ce)
        {
          throw new DSException(5800, ce);
        }
      }
      // Parameters produce null, so a parent node that wraps this result receives a null child.
      if (ExpressionToolKit.isParameter(type)) {
        return null;
      }
      // A formula is converted exactly like a reference: only its name is kept, as a RefImpl, and
      // the formula body is not converted.
      if (ExpressionToolKit.isFormula(type))
      {
        IFormula exp = (IFormula)expression;
        try
        {
          return new RefImpl(exp.getName());
        }
        catch (ConditionException ce)
        {
          throw new DSException(5801, ce);
        }
      }
      if (ExpressionToolKit.isConstant(type))
      {
        IConstant exp = (IConstant)expression;
        IVarNode varNode = new VarNodeImpl();
        try
        {
          // A null constant becomes a node holding null instead of going through the type switch
          // in createValueNode.
          if (exp.isNull()) {
            varNode.putNull();
          } else {
            // createValueNode builds its own VarNodeImpl, which replaces the empty one created
            // above.
            varNode = (IVarNode)createValueNode(exp);
          }
          return varNode;
        }
        catch (NumberFormatException nfe)
        {
          throw new DSException(5802, nfe);
        }
        catch (ConditionException ce)
        {
          throw new DSException(5803, ce);
        }
      }
      if (ExpressionToolKit.isVariableList(type))
      {
        IVariableList exp = (IVariableList)expression;
        IVar var = null;
        try
        {
          // The list takes the variable list's name and gets one converted node per element in
          // index order; each converted element is cast to IVar before it is added.
          IVarList list = new VarListImpl(expression.getName());
          for (int i = 0; i < exp.size(); i++)
          {
            var = null;
            var = (IVar)toFilterExpression(exp.getVariableExp(i));
            list.addNode(var);
          }
          return list;
        }
        catch (ConditionException ce)
        {
          throw new DSException(5804, ce);
        }
      }
    }
    else if (ExpressionToolKit.isTupleExp(type))
    {
      // Single-operand expressions are split by operator family. The logic family accepts only the
      // code that builds NotImpl; the condition family accepts the codes that build IsNullImpl,
      // IsNotNullImpl and NotImpl.
      if (ExpressionToolKit.isSingleExp(type))
      {
        ISingleBooleanExpression singleExp = (ISingleBooleanExpression)expression;
        
        int opType = singleExp.getOperator().operatorType();
         if (OperatorToolKit.isLogicOperator(opType))
        {
          if (opType == 290455553) {
            // Here the operand is passed uncast, so any converted node can be wrapped; the
            // condition-family branch below casts the same operand to IVar.
            return new NotImpl(toFilterExpression(singleExp.getExpression()));
          }
          // Each unknown-operator path throws SyntaxError with its own code, so the code in the
          // error shows which branch rejected the operator.
          throw new SyntaxError(5805, new String[] { "Unknow Operator Type !" });
        }
        if (OperatorToolKit.isConditionOperator(opType))
        {
          if (opType == 288358401) {
            return new IsNullImpl((IVar)toFilterExpression(singleExp.getExpression()));
          }
          if (opType == 288358402) {
            return new IsNotNullImpl((IVar)toFilterExpression(singleExp.getExpression()));
          }
          if (opType == 290455553) {
            return new NotImpl((IVar)toFilterExpression(singleExp.getExpression()));
          }
          throw new SyntaxError(5806, new String[] { "Unknow Operator Type!" });
        }
        throw new SyntaxError(5807, new String[] { "Unknow Operator Type!" });
      }
      if (ExpressionToolKit.isBinaryExp(type))
      {
        IBinaryBooleanExpression binaryExp = (IBinaryBooleanExpression)expression;
        
        int opType = binaryExp.getOperator().operatorType();
        if (OperatorToolKit.isBinaryConditionOperator(opType))
        {
          if (opType == 556794112) {
            // LessThanImpl is the one comparison that takes both operands uncast; the other
            // comparisons, IN and NOT IN below cast both converted operands to IVar.
            return new LessThanImpl(
              toFilterExpression(binaryExp.getExpression1()), 
              toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 556794368) {
            return new LessThanEqualsImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 556793872) {
            return new EqualsImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 556793888) {
            return new NotEqualsImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 556793984) {
            return new MoreThanEqualsImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 556793920) {
            return new MoreThanImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          // The right operand decides the path: a non-constant pattern is converted normally and
          // used as it is, while a constant pattern's raw string is rewritten by likeToRegex into
          // a new value node. For example the constant pattern a*b? gives a LikeImpl whose right
          // side holds ^a.*b.{1}$.
          if (opType == 556793860)
          {
            IVarNode temp = new VarNodeImpl();
            String serieString = null;
            try
            {
              if (!ExpressionToolKit.isConstant(binaryExp.getExpression2().expressionType()))
              {
                IFilterExpression temp_filter_exp = 
                  toFilterExpression(binaryExp.getExpression2());
                return new LikeImpl(
                  (IVar)toFilterExpression(binaryExp.getExpression1()), 
                  (IVar)temp_filter_exp);
              }
              // The constant's declared data type is not consulted here; its string value is taken
              // as the pattern text.
              serieString = ((IConstant)binaryExp.getExpression2()).getValue();
            }
            catch (ConditionException ce)
            {
              throw new DSException(5808, ce);
            }
            // The rewritten regular expression is stored as a plain string value in a fresh node,
            // and the left operand is converted only after this.
            temp.putValue(likeToRegex(serieString));
            return new LikeImpl(
              (IVar)toFilterExpression(binaryExp.getExpression1()), 
              temp);
          }
          // NOT LIKE uses the same pattern rewrite as LIKE above, likeToRegex.
          if (opType == 556793864)
          {
            IVarNode temp = new VarNodeImpl();
            String serieString = null;
            try
            {
              if (!ExpressionToolKit.isConstant(binaryExp.getExpression2().expressionType()))
              {
                IFilterExpression temp_filter_exp = 
                  toFilterExpression(binaryExp.getExpression2());
                return new NotLikeImpl(
                  (IVar)toFilterExpression(binaryExp.getExpression1()), 
                  (IVar)temp_filter_exp);
              }
              serieString = ((IConstant)binaryExp.getExpression2()).getValue();
            }
            catch (ConditionException ce)
            {
              // Same handling as LIKE, but failures to read the pattern use code 5809 instead of
              // 5808.
              throw new DSException(5809, ce);
            }
            temp.putValue(likeToRegex(serieString));
            return new NotLikeImpl(
              (IVar)toFilterExpression(binaryExp.getExpression1()), 
              temp);
          }
          if (opType == 556793857) {
            return new InImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 556793858) {
            return new NotInImpl((IVar)toFilterExpression(binaryExp.getExpression1()), 
              (IVar)toFilterExpression(binaryExp.getExpression2()));
          }
          throw new SyntaxError(5810, new String[] { "Unknow Operator Type!" });
        }
        if (OperatorToolKit.isBinaryLogicOperator(opType))
        {
          // AndImpl and OrImpl take both converted children uncast, so they can hold any filter
          // node, including other logic nodes.
          if (opType == 558891010) {
            return new AndImpl(
              toFilterExpression(binaryExp.getExpression1()), 
              toFilterExpression(binaryExp.getExpression2()));
          }
          if (opType == 558891012) {
            return new OrImpl(
              toFilterExpression(binaryExp.getExpression1()), 
              toFilterExpression(binaryExp.getExpression2()));
          }
          throw new SyntaxError(5811, new String[] { "Unknow Operator Type!" });
        }
        throw new SyntaxError(5812, new String[] { "Unknow Operator Type!" });
      }
      if (ExpressionToolKit.isTripleExp(type))
      {
        ITripleTupleExpression tripExp = (ITripleTupleExpression)expression;
        
        int opType = tripExp.getOperator().operatorType();
        if (OperatorToolKit.isTernaryConditonOperator(opType))
        {
          // Operands are converted in order first, second, third; the tested operand is cast to
          // IRef and the two bounds to IVar.
          if (opType == 1093664769) {
            return new BetweenImpl(
              (IRef)toFilterExpression(tripExp.getExpression1()), 
              (IVar)toFilterExpression(tripExp.getExpression2()), 
              (IVar)toFilterExpression(tripExp.getExpression3()));
          }
          if (opType == 1093664770) {
            return new NotBetweenImpl(
              (IRef)toFilterExpression(tripExp.getExpression1()), 
              (IVar)toFilterExpression(tripExp.getExpression2()), 
              (IVar)toFilterExpression(tripExp.getExpression3()));
          }
          throw new SyntaxError(5813, new String[] { "Unknow Operator Type!" });
        }
        throw new SyntaxError(5814, new String[] { "Unknow Operator Type!" });
      }
    }
    else
    {
      throw new SyntaxError(5815, new String[] { "Unknow Expression Type!" });
    }
    // Reached when a variable or tuple expression matches none of the sub-kinds tested above; the
    // caller then receives null instead of an error.
    return null;
  }
  
  /**
   * Rewrites the constant pattern of a LIKE or NOT LIKE into an anchored regular expression.
   */
  private static String likeToRegex(String pattern)
  {
    // escape regex metacharacters of the LIKE pattern
    String serieString = StringToolKit.replaceAll(
      pattern,
      "\\", 
      "\\\\");
    // Backslashes were doubled first so that the backslash inserted before $ here, and by each
    // later escape, is not doubled again.
    serieString = StringToolKit.replaceAll(serieString, "$", 
      "\\$");
    serieString = StringToolKit.replaceAll(serieString, "^", 
      "\\^");
    serieString = StringToolKit.replaceAll(serieString, "+", 
      "\\+");
    serieString = StringToolKit.replaceAll(serieString, "(", 
      "\\(");
    serieString = StringToolKit.replaceAll(serieString, ")", 
      "\\)");
    serieString = StringToolKit.replaceAll(serieString, "|", 
      "\\|");
    serieString = StringToolKit.replaceAll(serieString, "[", 
      "\\[");
    serieString = StringToolKit.replaceAll(serieString, "]", "\\]");
    // The dot is escaped before the wildcard rewrite, so the dots that the rewrite inserts into
    // .{n} and .* stay unescaped; a literal dot in a.b then matches only a dot.
    serieString = StringToolKit.replaceAll(serieString, ".", "\\.");
    // Braces are escaped here for the same reason, before the {n} quantifiers are added below.
    serieString = StringToolKit.replaceAll(serieString, "{", "\\{");
    serieString = StringToolKit.replaceAll(serieString, "}", "\\}");
    // The wildcards * and ? are left out of the escape list because they are translated into
    // regular expression syntax below.
    int count = 0;

    // turn each run of '?' into ".{n}" and '*' into ".*"
    JStringBuffer replace_buf = new JStringBuffer();
    // The scan starts at the first ? and counts consecutive ones. When the run ends, at another
    // character or at the end of the string, each occurrence of the run text is replaced by
    // .{count} and the search restarts. For a??b?c the run ?? becomes .{2}, giving a.{2}b?c, then
    // the lone ? becomes .{1}, giving a.{2}b.{1}c.
    int found_point = serieString.indexOf('?');
    while (found_point != -1) {
      // The length check lets a run that ends the string, as in ab?, fall into the replace branch
      // instead of reading past the end.
      if ((found_point < serieString.length()) && 
        (serieString.charAt(found_point) == '?'))
      {
        found_point++;
        count++;
        replace_buf.append('?');
      }
      else
      {
        // Because each occurrence of the run text is replaced, a shorter run also rewrites
        // question marks inside later, longer runs: a?b?? becomes a.{1}b.{1}.{1}, which matches
        // the same number of characters as a.{1}b.{2}.
        serieString = StringToolKit.replaceAll(serieString, 
          replace_buf.toString(), ".{" + count + "}");
        replace_buf.clear();
        count = 0;
        found_point = serieString.indexOf('?');
      }
    }
    // Stars are rewritten only after the question-mark pass; the inserted .{n} text holds no star,
    // so the two rewrites do not affect each other.
    String object_info = StringToolKit.replaceAll(serieString, 
      "*", ".*");
    // Anchoring both ends makes the pattern describe the whole value rather than a substring: ab*
    // becomes ^ab.*$.
    return '^' + object_info + '$';
  }
  
  /**
   * Parses the constant's string value into the Java type that matches its declared data type and
   * stores it in a new node. A numeric parse failure becomes a DSException with a per-type code
   * and a message naming the type and value. Its only caller reaches it for non-null constants.
   */
  private IFilterExpression createValueNode(IConstant exp)
    throws NumberFormatException, ConditionException, DSException
  {
    IVarNode node = new VarNodeImpl();
    switch (exp.getDataType())
    {
    case Types.INTEGER: 
      try
      {
        // Only whole numbers within int range parse: 12 stores 12, while 12.5 or 3000000000 fails
        // with code 5862.
        node.putValue(Integer.parseInt(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5862, new String[] { 
          "The type is integer.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    // Timestamp, date and time constants must carry a java.util.Date object. Only its millisecond
    // value is carried over into the Mirevo type.
    case Types.TIMESTAMP: 
    {
      Date date = null;
      try
      {
        date = (Date)exp.getObjectValue();
        node.putValue(new MirevoTimeStamp(date.getTime()));
      }
      catch (ConditionException ce)
      {
        throw new DSException(5859, new String[] { ce.getMessage() });
      }
      break;
    }
    case Types.VARCHAR: 
      // String constants are stored unchanged, with no trimming or conversion.
      node.putValue(exp.getValue());
      break;
    case Types.DECIMAL: 
      try
      {
        // BigDecimal keeps the written scale, so 1.50 is stored with scale 2; a malformed value
        // such as 1,5 raises 5866.
        node.putValue(new BigDecimal(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5866, new String[] { 
          "The type is decimal.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    case Types.DOUBLE: 
      try
      {
        // DOUBLE is the only case that also sets the node's data type explicitly, before the
        // parsed value is stored.
        node.setDataType(exp.getDataType());
        node.putValue(Double.parseDouble(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5865, new String[] { 
          "The type is double.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    case Types.FLOAT: 
      try
      {
        node.putValue(Float.parseFloat(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5864, new String[] { 
          "The type is float.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    case Types.TINYINT:
      try
      {
        // The byte range is -128 to 127, so a TINYINT value of 200 fails with code 5860 even
        // though it is a valid number.
        node.putValue(Byte.parseByte(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5860, new String[] { 
          "The type is byte.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    case Types.BIGINT: 
      try
      {
        // Values outside long range or with a fraction, such as 1.0, raise 5863.
        node.putValue(Long.parseLong(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5863, new String[] { 
          "The type is long.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    case Types.SMALLINT: 
      try
      {
        // The short range is -32768 to 32767, so 40000 fails with code 5861.
        node.putValue(Short.parseShort(exp.getValue()));
      }
      catch (NumberFormatException nfe)
      {
        throw new DSException(5861, new String[] { 
          "The type is short.The value is " + exp.getValue() + 
          ". Ensure that the data types of filter columns and values are consistent.Detail:" + 
          nfe.getMessage() });
      }
      break;
    case Types.BIT: 
      String temp = exp.getValue();
      // Matching ignores case but is otherwise exact: No or FALSE give false, Yes or 1 give true,
      // while 2, t or a value with surrounding spaces raises 5816 carrying that value.
      if ((temp.equalsIgnoreCase("false")) || 
        (temp.equalsIgnoreCase("no")) || 
        (temp.equalsIgnoreCase("0"))) {
        node.putValue(false);
      } else if ((temp.equalsIgnoreCase("true")) || 
        (temp.equalsIgnoreCase("yes")) || 
        (temp.equalsIgnoreCase("1")))
      {
        node.putValue(true);
      }
      else
      {
        throw new DSException(5816, new String[] { "fault value -{value}", 
          temp });
      }
      break;
    case Types.DATE: 
    {
      Date date = null;
      try
      {
        date = (Date)exp.getObjectValue();
        node.putValue(new MirevoDate(date.getTime()));
      }
      catch (ConditionException ce)
      {
        throw new DSException(5858, new String[] { ce.getMessage() });
      }
      break;
    }
    case Types.TIME: 
    {
      Date date = null;
      try
      {
        date = (Date)exp.getObjectValue();
        node.putValue(new MirevoTime(date.getTime()));
      }
      catch (ConditionException ce)
      {
        throw new DSException(5857, new String[] { ce.getMessage() });
      }
      break;
    }
    default:
      // Any other declared type raises 5817 with the name that Types.getDataTypeName returns for
      // it.
      throw new DSException(5817, new String[] { "UnSupport data type - {0}. ", 
        Types.getDataTypeName(exp.getDataType()) });
    }
    return node;
  }
}
