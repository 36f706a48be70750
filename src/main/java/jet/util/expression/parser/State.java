/*
 * Mutable pair of a parser state number and its node list; the class and its fields are
 * package-private, so only the parser package uses them.
 */
package jet.util.expression.parser;

import java.util.ArrayList;

/**
 * An entry of Parser's state stack: the state and the nodes shifted or reduced into it.
 */
final class State
{
	int state;
	ArrayList nodes;

	State(int state, ArrayList nodes)
	{
		this.state = state;
		this.nodes = nodes;
	}
}
