package jet.formula.syntaxtree;

/**
 * A symbol of the syntax tree that is made of other symbols (statements, expressions, lists).
 */
public abstract class NonterminalSymbol extends Symbol
{
}
