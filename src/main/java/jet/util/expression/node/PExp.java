package jet.util.expression.node;

/**
 * A node standing for an or-expression.
 */
public abstract class PExp extends Node
{
}
