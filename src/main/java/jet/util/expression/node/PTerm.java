package jet.util.expression.node;

/**
 * A node standing for a single or bracketed condition.
 */
public abstract class PTerm extends Node
{
}
