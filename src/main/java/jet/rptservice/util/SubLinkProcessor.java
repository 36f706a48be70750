package jet.rptservice.util;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.List;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.reportset.DataSet;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.JetUUniverse;
import jet.util.DbValueComparer;

/**
 * This class is used to process the Sub-Link of the report
 *
 */
public class SubLinkProcessor {
 
    /**
     * the substitution parameter buffer
     */
    private Hashtable parameterBuffer;

    /**
     * creates a new SubLinkProcessor
     *
     * @param parameterBuffer the parameter buffer
     */
    public SubLinkProcessor(Hashtable parameterBuffer) {
        // The buffer may be null; then no sub-link is skipped.
        this.parameterBuffer = parameterBuffer;
    }

    /**
     * gets sub-link expression
     *
     * @param subLinkContainer the sub-link container
     * @param universe         the universe be used
     * @return the expression to replace sub-links or null if there is no sub-link
     * @throws JRScheduleException if internal error occurred
     */
    public IBooleanExpression getExpression(JSubLinkContainer subLinkContainer, JetUUniverse universe)
            throws JRScheduleException, ConditionException {
        JRLog.trace(6, "SubLinkProcessor.getExpression()..., processor: " + this.toString());

        List subLinks = subLinkContainer.getSubLinks();

        // A null list gives no expression, the same as having no sub-links.
        if (subLinks == null) {
            JRLog.trace(6, "list get from subLinkContainer is null, return null");
            return null;
        }

        IBooleanExpression expression = null;

        DataSet dataSet = subLinkContainer.getDataSet();
        String dsName = dataSet.getDataSourceName();
        String qryName = dataSet.getQueryName();
        for (int i = 0; i < subLinks.size(); i++) {
            DbValueComparer subLink = (DbValueComparer) subLinks.get(i);
            // Upper-cased to match the buffer keys; a column that already has a substitution value
            // adds no condition.
            String subLinkColumn = subLink.getColumnName().toUpperCase();
            if ((parameterBuffer != null) && parameterBuffer.containsKey(subLinkColumn))
                continue;
            // All remaining sub-links are joined with AND; the result stays null if the list is
            // empty or every sub-link is skipped.
            expression = (IBooleanExpression) ReportTools.getAndExpression(expression,
                    ReportTools.getExpression(subLink, universe, dsName, qryName));
        }

        JRLog.trace(6, "End of SubLinkProcessor.getExpression()... return: " + expression);

        return expression;
    }

    /**
     * Used in trace output and prints the whole parameter buffer.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append("@" + hashCode());

        sb.append(", parameterBuffer: ");
        sb.append((parameterBuffer == null) ? "null" : parameterBuffer.toString());

        return sb.toString();
    }
}
