package jet.util.expression.node;

/**
 * A visitor of the condition tree; see jet.util.expression.analysis.Analysis.
 */
public interface Switch
{
}
