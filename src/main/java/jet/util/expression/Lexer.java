/*
 * Turns a character stream into tokens with one token of lookahead: peek() reads and caches a
 * token, and next() hands it over and clears the cache. Each token records the line and column of
 * its first character, counted from 1. Read errors and bad input raise LexerException prefixed
 * with "[line,column]". The reader must allow at least one character to be pushed back, since
 * unget returns the character that ended an operator, quote or run.
 */
package jet.util.expression;

import java.io.IOException;
import java.io.PushbackReader;

import jet.util.expression.lexer.LexerException;
import jet.util.expression.node.EOF;
import jet.util.expression.node.TAnd;
import jet.util.expression.node.TBlank;
import jet.util.expression.node.TLPar;
import jet.util.expression.node.TOp;
import jet.util.expression.node.TOperand;
import jet.util.expression.node.TOr;
import jet.util.expression.node.TRPar;
import jet.util.expression.node.Token;

/**
 * Splits a condition such as {@code (a = 1 | b <> 'x y') & c >= 2} into the tokens that
 * jet.util.expression.parser.Parser reads: '(' ')' '&' '|', a relation (=, ==, !=, <>, <, >, <=,
 * >=), an operand (a quoted string, in which a doubled quote stands for one, or a run of other
 * characters), white space, and the end.
 */
public class Lexer
{
	private final PushbackReader in;
	private Token token;
	private int line = 1;
	/**
	 * Column of the next character; a newline moves to column 1 of the next line.
	 */
	private int pos = 1;

	public Lexer(PushbackReader in)
	{
		this.in = in;
	}

	/** Returns the next token without taking it. */
	public Token peek() throws LexerException
	{
		if(this.token == null)
		{
			this.token = this.read();
		}
		return this.token;
	}

	/** Returns the next token and takes it. */
	public Token next() throws LexerException
	{
		Token t = this.peek();
		this.token = null;
		return t;
	}

	private int get() throws LexerException
	{
		try
		{
			int c = this.in.read();
			if(c == '\n')
			{
				this.line++;
				this.pos = 1;
			}
			else if(c >= 0)
			{
				this.pos++;
			}
			return c;
		}
		catch(IOException e)
		{
			throw new LexerException("[" + this.line + "," + this.pos + "] " + e.getMessage());
		}
	}

	private void unget(int c) throws LexerException
	{
		// The end of input is never pushed back, so the next read sees the end again.
		if(c < 0)
		{
			return;
		}
		try
		{
			this.in.unread(c);
			this.pos--;
		}
		catch(IOException e)
		{
			throw new LexerException("[" + this.line + "," + this.pos + "] " + e.getMessage());
		}
	}

	private static boolean isOperandChar(int c)
	{
		return c >= 0 && !Character.isWhitespace((char) c) && "()&|=<>!'\"".indexOf(c) < 0;
	}

	private Token read() throws LexerException
	{
		// The position is taken before reading, so the token points at its first character.
		int l = this.line;
		int p = this.pos;
		int c = this.get();
		StringBuffer text = new StringBuffer();
		if(c < 0)
		{
			return new EOF("", l, p);
		}
		text.append((char) c);
		switch(c)
		{
			case '(':
				return new TLPar("(", l, p);
			case ')':
				return new TRPar(")", l, p);
			case '&':
				return new TAnd("&", l, p);
			case '|':
				return new TOr("|", l, p);
			case '=':
			case '<':
			case '>':
			case '!':
				{
					int d = this.get();
					// Two-character relations are ==, !=, <=, >= and <>. A lone ! is an error, and
					// "=>" comes out as = followed by >.
					if(d == '=' || (c == '<' && d == '>'))
					{
						text.append((char) d);
					}
					else if(c == '!')
					{
						throw new LexerException("[" + l + "," + p + "] Unknown token: !");
					}
					else
					{
						this.unget(d);
					}
					return new TOp(text.toString(), l, p);
				}
			case '\'':
			case '"':
				for(;;)
				{
					int d = this.get();
					if(d < 0)
					{
						throw new LexerException("[" + l + "," + p + "] Unclosed quote: " + text);
					}
					text.append((char) d);
					// A doubled quote keeps one quote and the loop goes on, so 'it''s' becomes the
					// operand 'it's' with its outer quotes. A quote of the other kind inside is
					// plain text.
					if(d == c)
					{
						int e = this.get();
						if(e != c)
						{
							this.unget(e);
							return new TOperand(text.toString(), l, p);
						}
					}
				}
			default:
				if(Character.isWhitespace((char) c))
				{
					// (char) -1 is not white space, so the run also stops at the end of input.
					while(Character.isWhitespace((char) (c = this.get())) && c >= 0)
					{
						text.append((char) c);
					}
					this.unget(c);
					return new TBlank(text.toString(), l, p);
				}
				// An operand runs until white space, a quote, one of ()&|=<>!, or the end: a=1
				// gives a, =, 1.
				while(isOperandChar(c = this.get()))
				{
					text.append((char) c);
				}
				this.unget(c);
				return new TOperand(text.toString(), l, p);
		}
	}
}
