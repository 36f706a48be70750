package jet.dataengine8.core;

import java.util.ArrayList;
import java.util.List;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;

/**
 * Turns the grouping of a group query into the sort its records need before grouping: one key
 * for each group level (its group-by column, ascending or descending as the level orders before
 * grouping), then one for each sort group of the last leaf; levels kept in their original order
 * and repeated columns add no key.
 */
public class SortConverter {

	private SortConverter() {
	}

	/**
	 * The sort over the filter (over all records when filter is null); the filter itself when the
	 * grouping needs no sort. A bad expression gives DSException 1081.
	 */
	public static IExpression convert(ITupleExpression filter, GroupModel model) throws DSException {
		try {
			ISortOperator op = sortOperator(model, null);
			if (op == null) {
				return filter;
			}
			return filter == null ? ExpressionFactoryCreator.getIExpressionFactory().createSortExp(op)
					: ExpressionFactoryCreator.getIExpressionFactory().createSortExp(filter, op);
		} catch (ConditionException e) {
			throw new DSException(1081, new Object[] { e.getMessage() }, e);
		}
	}

	/**
	 * The sort to push down to the database: only the keys whose column is one of names (compared
	 * without case); null when none is.
	 */
	public static ISortExpression convert(GroupModel model, String[] names) throws ConditionException {
		ISortOperator op = sortOperator(model, names);
		return op == null ? null : ExpressionFactoryCreator.getIExpressionFactory().createSortExp(op);
	}

	private static ISortOperator sortOperator(GroupModel model, String[] names) throws ConditionException {
		List keys = new ArrayList();
		List orders = new ArrayList();
		for (GroupModel level = model; level != null; level = level.nextGroupModel()) {
			addKey(level, names, keys, orders);
		}
		GroupModel lastLeaf = model == null ? null : model.getLastLeaf();
		if (lastLeaf instanceof LeafGroupModel) {
			for (GroupModel level = ((LeafGroupModel) lastLeaf).getSortGroupInLeaf(); level != null; level = level
					.nextGroupModel()) {
				addKey(level, names, keys, orders);
			}
		}
		if (keys.isEmpty()) {
			return null;
		}
		IOperatorInforFactory infoFactory = ExpressionFactoryCreator.getIOperatorInforFactory();
		ISortInformationCollector collector = infoFactory.createSortInfoCollector();
		for (int i = 0; i < keys.size(); i++) {
			collector.addSortInformation(infoFactory.createSortInfo(ExpressionFactoryCreator.getIExpressionFactory()
					.createReference((String) keys.get(i)), ((Integer) orders.get(i)).intValue(), false));
		}
		return ExpressionFactoryCreator.getIOperatorFactory().createSortOp(collector);
	}

	private static void addKey(GroupModel level, String[] names, List keys, List orders) {
		DbColDesc column = level.getPreprocess();
		int order = level.getOrderBeforeGrouping();
		if (column == null || column.getColName() == null
				|| (order != GroupConstant.ASCENDING && order != GroupConstant.DESCENDING)) {
			return;
		}
		String name = column.getColName();
		for (int i = 0; i < keys.size(); i++) {
			if (name.equalsIgnoreCase((String) keys.get(i))) {
				return;
			}
		}
		if (names != null) {
			boolean found = false;
			for (int i = 0; i < names.length && !found; i++) {
				found = name.equalsIgnoreCase(names[i]);
			}
			if (!found) {
				return;
			}
		}
		keys.add(name);
		orders.add(new Integer(order == GroupConstant.DESCENDING ? OperatorInfoToolkit.SORT_DESCENDING
				: OperatorInfoToolkit.SORT_ASCENDING));
	}
}
