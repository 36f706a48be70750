package jet.util.expression.node;

/**
 * A node standing for an and-expression.
 */
public abstract class PFactor extends Node
{
}
