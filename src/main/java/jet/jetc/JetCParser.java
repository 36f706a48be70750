/*
 * Reads a textual object description from a stream and builds a tree of JetObject instances from
 * it. parse reads one root element through parseElement, which instantiates a class by name and
 * hands it to parseMembers; that method loops over child and property entries, recursing through
 * parseChild for nested objects and applying values through parseProperty. objectsByName and
 * nameStack are shared across the recursion, so each object is registered under its dotted
 * ancestor path and references are looked up from the current scope outward. References that
 * cannot be resolved yet are queued in pendingReferences and connected only after the whole tree
 * exists. The remaining methods are a token-level recursive-descent engine with one cached
 * lookahead kind, a short speculative scan for dotted names, and bookkeeping that turns the
 * failure point into a ParseException listing the expected tokens.
 */
package jet.jetc;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.controls.Integerable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;
import jet.controls.JetUnitNumber;
import jet.report.JetRptSubReport;

/**
 * Holds per-parse state, so one instance parses the one stream given to its constructor; parse
 * does not clear objectsByName or pendingReferences.
 */
class JetCParser implements JetCParserConstants {

	private Hashtable		objectsByName		= new Hashtable();		// JetObjects keyed by qualified name
	/**
	 * Holds the instance names of the objects whose members are being parsed, root first;
	 * parseMembers pushes and pops it so that prefixForDepth can build dotted paths.
	 */
	private Stack			nameStack			= new Stack();			// Stack of JetObject names
	
	// References that must be connected *after* the .jet file is loaded
	private Vector			pendingReferences	= new Vector();
	
	/**
	 * Format number of the input; parse overwrites it with its argument, parseProperty rescales
	 * unit values only when it equals 65540, and parseChild turns off subreport caching for any
	 * value up to 65549.
	 */
	private int				version		= 65540;
	/**
	 * Parses the file named by the first argument with the default version and does not keep the
	 * resulting tree.
	 */
	public static void main(String args[]) {
		try {
			JetCParser p=new JetCParser(new DataInputStream(new FileInputStream(args[0])));
			p.parse(p.version);
		} catch (FileNotFoundException fne) {
		} catch (ParseException pe) {
		} catch (ClassNotFoundException cnfe) {
		} catch (InstantiationException ie) {
		} catch (IllegalAccessException ai) {
		} 
	}

	/**
	 * Joins the first depth names on nameStack, each followed by a dot: with stack [Report, Body],
	 * depth 2 gives "Report.Body.", depth 0 gives the empty string, and -1 means the whole stack.
	 */
	private String prefixForDepth(int depth) {
		if (-1 == depth) {
			depth = nameStack.size();
		}
		String prefix = "";
		
		for (int i=0; i<depth; i++) {
			prefix += nameStack.elementAt(i) + ".";
		}
		return prefix;
	}

	/**
	 * Resolves a reference from the innermost scope outward: with stack [Report, Body] and ref
	 * "Title" it tries "Report.Body.Title", then "Report.Title", and returns the first hit or
	 * null. The loop stops before depth 0, so the unprefixed key under which the root is stored is
	 * never tried.
	 */
	private JetObject findObject(String ref) {
		Object o=null;
		
		for (int i=nameStack.size(); i>0; i--) {
			String qualifiedRef = prefixForDepth(i) + ref;
			if ((o=objectsByName.get(qualifiedRef)) != null) { 
				break;
			}
		}
		return (JetObject) o;
	}
	
  /**
   * Parses the root element, requires end of input (kind 0), builds the root's naming system when
   * it is JetRootable, then resolves the deferred references. Resolving last lets a reference name
   * an object declared later in the file.
   */
  protected final JetObject parse(int versionN) throws ParseException, ClassNotFoundException, InstantiationException, IllegalAccessException {
                    JetObject o;

	version = versionN;
	
    o=parseElement();
    expectToken(0);
	if (o instanceof JetRootable) {
			o.createNamingSystemB();
	}

	// Each deferred reference is matched by instance name through setInstanceName; a false return
	// aborts with error 200021, carrying the reference name, the value, and the line and column
	// where the property appeared.
	for (int i=0; i<pendingReferences.size(); i++) {
		SetReferenceStatement stmt = (SetReferenceStatement) pendingReferences.elementAt(i);	
		
		if (stmt.value == null) {
			stmt.ref.setObject((JetObject)null);
		} 
		else if (stmt.ref.setInstanceName(stmt.value) == false) {
			throw new ParseException(200021,
				new String[] { stmt.ref.getName(), stmt.value + "", stmt.row + "",
				   stmt.col + ""}, null
		    );
		}
	}   
    return o;
}

/**
 * Parses the root element and instantiates its class (a report panel by default).
 */
  final private JetObject parseElement() throws ParseException, ClassNotFoundException, InstantiationException, IllegalAccessException {
                  String elementName = null;
                  Token t;
                  JetObject o;
    // Expects kind 21, then takes the next token (kind 72) as the root's instance name; if kind 28
    // follows, a dotted class name comes after it.
    expectToken(21);
    t=expectToken(72);
    // kind caches the kind of the next token, with -1 meaning not yet fetched; fetchKind peeks
    // without consuming, so the switch chooses a branch without advancing.
    switch (kind == -1 ? fetchKind() : kind) {
    case 28:
      expectToken(28);
      elementName=Name();
      break;
    default:
      // Records that this optional branch was skipped at the current generation, so an error
      // raised here reports the kinds from table row 0 as expected.
      expc[0] = generation;
    }
    String name = t.image;
    
    if (elementName == null) {
    	elementName = "jet.report.JetRptReportPanel";
    } 
    // Class.forName and newInstance need a public no-argument constructor, and a class that is not
    // a JetObject fails the cast with ClassCastException.
    o = (JetObject) Class.forName(elementName).newInstance();
    
	o.setEditable();
    o.setInstName(name);

    // The root is registered under its bare name, while children are registered with the dotted
    // prefix of their ancestors.
    objectsByName.put(name, o);
    expectToken(77);
    parseMembers(o);
    expectToken(78);
    return o;
}

/**
 * Parses the children and properties of an object.
 */
  final private void parseMembers(JetObject o) throws ParseException, ClassNotFoundException, InstantiationException, IllegalAccessException {
	String name = o.getInstName();
	nameStack.push(name);   // push this object's name

    label_1:
    while (true) {
      // Repeats while the next kind is 12 (a child) or 13 (a property); any other kind ends the
      // member list and leaves the closing token for the caller to expect.
      switch (kind == -1 ? fetchKind() : kind) {
      case 12:
      case 13:
        break;
      default:
        expc[1] = generation;
        break label_1;
      }
      switch (kind == -1 ? fetchKind() : kind) {
      case 12:
        parseChild(o);
        break;
      case 13:
        parseProperty(o);
        break;
      default:
        expc[2] = generation;
        expectToken(-1);
        throw new ParseException();
      }
    }
    
	// Popping restores the parent's scope, so later siblings are registered and looked up with the
	// parent's prefix rather than this object's.
	nameStack.pop();	// pop the name of this component from stack
	
}

/**
 * Parses one property assignment and applies it to the object.
 */
  final private void parseProperty(JetObject o) throws ParseException 
    {
    Token t = null;
    String value = null;
    // A property entry is kind 13, a name token of kind 21, 32 or 72, kind 84, a value, then kind
    // 81.
    expectToken(13);
    switch (kind == -1 ? fetchKind() : kind) {
    case 21:
      t = expectToken(21);
      break;
    case 32:
      t = expectToken(32);
      break;
    case 72:
      t = expectToken(72);
      break;
    default:
      expc[3] = generation;
      expectToken(-1);
      throw new ParseException();
    }
    expectToken(84);
      // Plain values go through parseValue and dotted names through Name; expression forms are
      // checked for syntax only and leave value null, so the property is not set.
      switch (kind == -1 ? fetchKind() : kind) {
      case 29:
      case 44:
      case 59:
      case 64:
      case 68:
      case 70:
      case 71:
        value = parseValue();
        break;
      case 72:
        value = Name();
        break;
      case 97:
      case 98:
      case 99:
      case 100:
        Expression();
        break;
      default:
        expc[3] = generation;
		expectToken(-1);
		throw new ParseException();
      }
      expectToken(81);
	    
	   	// A property name unknown to the object yields null and is skipped without error.
	   	JetProperty prop = o.nameToProperty(t.image);

	   	if (prop != null && value != null) {
	    	// The literal null clears the reference; any other name is resolved from the current
	    	// scope, and if it is not declared yet the assignment is queued with the property
	    	// token's line and end column for parse to complete.
	    	if (prop instanceof JetReference) {
	    		if (value.equals("null")) {
	    			((JetReference)prop).setReference((JetObject)null);
	    		} 
	    		else {
		    		JetObject obj = findObject(value);
	    			if (obj != null) {
	    				((JetReference)prop).setReference(obj);
	    			} 
	    			else {
	    				pendingReferences.addElement(
	    					new SetReferenceStatement(
	    						(JetReference) prop,
						        value, t.beginLine, t.endColumn));
	    			}
	    		}
	    	}
	    	else if (value.startsWith("$$")) {
				// A value starting with $$ binds the property to the rest of the text, so
				// "$$total" passes "total" to setChangeByObject.
				if (prop != null) {
					prop.setChangeByObject(value.substring(2));
				}
			} else {
	    		// Rescale dimensional values written in the 65540 format
				if(version == 65540 && prop!=null && prop instanceof JetUnitNumber) {
					// In the 65540 format unit numbers are scaled so that 65535 maps to 5760:
					// 65535 becomes 5760, 32768 becomes round(2880.04) = 2880, and an empty value
					// becomes 0. Non-numeric text throws NumberFormatException from
					// Integer.parseInt.
					int value65540;
					if (value == null || value.length() == 0) {
					    value65540 = 0;
					} else {
					    value65540 = Integer.parseInt(value);
					}
					int valueNew = (int) Math.round(value65540 * 5760.0 / 65535);
					((Integerable)prop).setInt(valueNew);
				} 
				else if (prop != null) {
		    		// Every other format hands the raw text to setUnitValue unchanged.
		    		prop.setUnitValue(value);
				}
	    	}	
	    }
}

/**
 * Parses a child object, instantiates its class and adds it to the parent.
 */
  final private void parseChild(JetObject o) throws ParseException, ClassNotFoundException, InstantiationException, IllegalAccessException {
                 Token t;
                String childName = null;
                JetObject child;
    // A child entry is kind 12, a dotted class name, a name token of kind 71 or 72, kind 84, a
    // member block between kinds 77 and 78, then kind 81.
    expectToken(12);
    childName=Name();
    switch (kind == -1 ? fetchKind() : kind) {
    case 71:
      t=expectToken(71);
      break;
    case 72:
      t=expectToken(72);
      break;
    default:
      expc[4] = generation;
      expectToken(-1);
      throw new ParseException();
    }
    expectToken(84);
    
	String    name = t.image;  
    
    child = (JetObject) Class.forName(childName).newInstance();
    child.setEditable();
    
     // For input up to format 65549, subreport caching is switched off on every JetRptSubReport
     // child.
     if(version <= 65549) {
         if(child instanceof JetRptSubReport) {
             ((JetRptSubReport)child).cache.set(false);
         }
     }
       
    if (name.startsWith("\"") && name.endsWith("\"")) {
    	name = name.substring(1,name.length()-1);
    }

    child.setInstName(name);
	// The key is the full ancestor path, such as "Report.Body.Title", which is the form findObject
	// builds; a duplicate path replaces the earlier entry. The parent must implement
	// JetContainable or the cast throws, and the child is added before its own members are parsed.
	objectsByName.put(prefixForDepth(-1) + name, child);

    ((JetContainable) o).add(child);
    
    expectToken(77);
    parseMembers(child);
    expectToken(78);
    expectToken(81);
}

// Dotted name: Identifier ("." Identifier)*
  final private String Name() throws ParseException {
                  String s = null;
                 Token  t;

    // Example: tokens a, 83, b, 83, c yield "a.b.c"; a trailing 83 without a kind 72 after it is
    // left unconsumed, because isLookahead checks both tokens before either is taken.
    t = expectToken(72);
    s = t.image;
    
    label_2:
    while (true) {
      // Continue only while the next tokens are "." and an identifier
      if (isLookahead(2)) {
    	  ;
      } 
      else {
        break label_2;
      }
      expectToken(83);
      s += ".";
      t=expectToken(72);
      s += t.image;
    }
    return s;
}

  /**
   * Parses a conditional and, if one of parseOperator's kinds follows, recurses on the rest, so a
   * chain such as x op y op z nests to the right; nothing is built or returned.
   */
  final private void Expression() throws ParseException {
    parseConditional();
    switch (kind == -1 ? fetchKind() : kind) {
    case 84:
    case 110:
    case 111:
    case 112:
    case 113:
    case 114:
    case 115:
    case 116:
    case 117:
    case 118:
    case 119:
    case 120:
      parseOperator();
      Expression();
      break;
    default:
      // Records that no operator followed, so that error reporting can list the operator kinds as
      // expected here.
      expc[6] = generation;
    }
}

  /**
   * Consumes exactly one of the operator kinds listed in Expression; the two switches must stay in
   * step or Expression would enter a branch that fails here.
   */
  final private void parseOperator() throws ParseException {
    switch (kind == -1 ? fetchKind() : kind) {
    case 84:
      expectToken(84);
      break;
    case 110:
      expectToken(110);
      break;
    case 111:
      expectToken(111);
      break;
    case 112:
      expectToken(112);
      break;
    case 113:
      expectToken(113);
      break;
    case 114:
      expectToken(114);
      break;
    case 115:
      expectToken(115);
      break;
    case 116:
      expectToken(116);
      break;
    case 117:
      expectToken(117);
      break;
    case 118:
      expectToken(118);
      break;
    case 119:
      expectToken(119);
      break;
    case 120:
      expectToken(120);
      break;
    default:
      expc[7] = generation;
      expectToken(-1);
      throw new ParseException();
    }
}

  /**
   * If kind 89 follows, parses an Expression, requires kind 90, then parses another conditional,
   * so repeated conditionals nest to the right.
   */
  final private void parseConditional() throws ParseException {
    parseLogicalOr();
    switch (kind == -1 ? fetchKind() : kind) {
    case 89:
      expectToken(89);
      Expression();
      expectToken(90);
      parseConditional();
      break;
    default:
      expc[8] = generation;
    }
}

  /**
   * Each binary level from here down follows the same loop: parse the next tighter level, then,
   * while its separator kind follows, consume it and parse another operand. The call order sets
   * precedence, from parseLogicalOr down to parseMultiplicative.
   */
  final private void parseLogicalOr() throws ParseException {
    parseLogicalAnd();
    label_3:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 95:
        break;
      default:
        expc[9] = generation;
        break label_3;
      }
      expectToken(95);
      parseLogicalAnd();
    }
}

  final private void parseLogicalAnd() throws ParseException {
    parseBitOr();
    label_4:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 96:
        break;
      default:
        expc[10] = generation;
        break label_4;
      }
      expectToken(96);
      parseBitOr();
    }
}

  final private void parseBitOr() throws ParseException {
    parseBitXor();
    label_5:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 104:
        break;
      default:
        expc[11] = generation;
        break label_5;
      }
      expectToken(104);
      parseBitXor();
    }
}

  final private void parseBitXor() throws ParseException {
    parseBitAnd();
    // Returns directly where the other levels break a labeled loop; the effect is the same.
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 105:
        break;
      default:
        expc[12] = generation;
        return;
      }
      expectToken(105);
      parseBitAnd();
    }
}

  final private void parseBitAnd() throws ParseException {
    parseEquality();
    label_6:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 103:
        break;
      default:
        expc[13] = generation;
        break label_6;
      }
      expectToken(103);
      parseEquality();
    }
}

  final private void parseEquality() throws ParseException {
    parseRelational();
    label_7:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 91:
      case 94:
        break;
      default:
        expc[14] = generation;
        break label_7;
      }
      switch (kind == -1 ? fetchKind() : kind) {
      case 91:
        expectToken(91);
        break;
      case 94:
        expectToken(94);
        break;
      default:
        expc[15] = generation;
        expectToken(-1);
        throw new ParseException();
      }
      parseRelational();
    }
}

  final private void parseRelational() throws ParseException {
    parseShift();
    label_8:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 85:
      case 86:
      case 92:
      case 93:
        break;
      default:
        expc[16] = generation;
        break label_8;
      }
      switch (kind == -1 ? fetchKind() : kind) {
      case 85:
        expectToken(85);
        break;
      case 86:
        expectToken(86);
        break;
      case 92:
        expectToken(92);
        break;
      case 93:
        expectToken(93);
        break;
      default:
        expc[17] = generation;
        expectToken(-1);
        throw new ParseException();
      }
      parseShift();
    }
}

  final private void parseShift() throws ParseException {
    parseAdditive();
    label_9:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 107:
      case 108:
      case 109:
        break;
      default:
        expc[18] = generation;
        break label_9;
      }
      switch (kind == -1 ? fetchKind() : kind) {
      case 107:
        expectToken(107);
        break;
      case 108:
        expectToken(108);
        break;
      case 109:
        expectToken(109);
        break;
      default:
        expc[19] = generation;
        expectToken(-1);
        throw new ParseException();
      }
      parseAdditive();
    }
}

  final private void parseAdditive() throws ParseException {
    parseMultiplicative();
    label_10:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 99:
      case 100:
        break;
      default:
        expc[20] = generation;
        break label_10;
      }
      switch (kind == -1 ? fetchKind() : kind) {
      case 99:
        expectToken(99);
        break;
      case 100:
        expectToken(100);
        break;
      default:
        expc[21] = generation;
        expectToken(-1);
        throw new ParseException();
      }
      parseMultiplicative();
    }
}

  final private void parseMultiplicative() throws ParseException {
    parseUnary();
    label_11:
    while (true) {
      switch (kind == -1 ? fetchKind() : kind) {
      case 101:
      case 102:
      case 106:
        break;
      default:
        expc[22] = generation;
        break label_11;
      }
      switch (kind == -1 ? fetchKind() : kind) {
      case 101:
        expectToken(101);
        break;
      case 102:
        expectToken(102);
        break;
      case 106:
        expectToken(106);
        break;
      default:
        expc[23] = generation;
        expectToken(-1);
        throw new ParseException();
      }
      parseUnary();
    }
}

  /**
   * Kinds 99 or 100 may repeat before an operand, each handled by one recursive call; otherwise
   * the operand must start with 97 or 98, and any other kind fails after recording row 25.
   */
  final private void parseUnary() throws ParseException {
    switch (kind == -1 ? fetchKind() : kind) {
    case 99:
    case 100:
      switch (kind == -1 ? fetchKind() : kind) {
      case 99:
        expectToken(99);
        break;
      case 100:
        expectToken(100);
        break;
      default:
        expc[24] = generation;
        expectToken(-1);
        throw new ParseException();
      }
      parseUnary();
      break;
    case 97:
      parsePrefix();
      break;
    case 98:
      parsePostfix();
      break;
    default:
      expc[25] = generation;
      expectToken(-1);
      throw new ParseException();
    }
}

  /**
   * The prefix and postfix forms are each a marker token followed by one value, and the value text
   * is dropped.
   */
  final private void parsePrefix() throws ParseException {
    expectToken(97);
    parseValue();
}

  final private void parsePostfix() throws ParseException {
    expectToken(98);
    parseValue();
}

  /**
   * Returns the text of one value: for kind 71 the joined contents of one or more string tokens,
   * otherwise the raw image of the single token consumed.
   */
  final private String parseValue() throws ParseException {
                 Token t = null;
                 String val = null;
    switch (kind == -1 ? fetchKind() : kind) {
    case 64:
      t=expectToken(64);
      break;
    case 44:
      t=parseIdentifier();
      break;
    case 29:
    case 59:
      t=parseLiteral();
      break;
    case 70:
      t=expectToken(70);
      break;
    case 68:
      t=expectToken(68);
      break;
    case 71:
      val=parseStringLiteral();
      break;
    default:
      expc[26] = generation;
		expectToken(-1);
		throw new ParseException();
    }
    return val != null ? val : t.image;
}

  final private Token parseIdentifier() throws ParseException {
    Token t;
    t=expectToken(44);
    return t;
}

  final private Token parseLiteral() throws ParseException {
    Token t;
    switch (kind == -1 ? fetchKind() : kind) {
    case 59:
      t=expectToken(59);
      break;
    case 29:
      t=expectToken(29);
      break;
    default:
      expc[27] = generation;
      expectToken(-1);
      throw new ParseException();
    }
    return t;
}

  final private String parseStringLiteral() throws ParseException {
                 Token t;
                String val = ""; // Adjacent string literals are concatenated
    label_12:
    while (true) {
     t=expectToken(71);
	// Drops the first and last character of each image, taken as the delimiters.
	String value = t.image.substring(1, t.image.length()-1);
	
	// Turn a trailing escaped newline into a real newline
	if (value.endsWith("\\n")) {
		String val2 = value.substring(0,value.length()-2);
		value = val2 + "\n";
	}
	  
	// Example: images "ab\n" and "cd" give ab, a newline, then cd; an escape anywhere but at the
	// end of a token is kept as its two characters.
	val += value;
	switch (kind == -1 ? fetchKind() : kind) {
      case 71:
        break;
      default:
        expc[28] = generation;
        break label_12;
      }
    }
    return val;
}

  /**
   * Checks whether the next count tokens match without consuming them: scanPosition walks ahead
   * from token, check reports a mismatch as true, and a full match unwinds through
   * LookaheadSuccess. resetName then logs the attempt in every case, so that error reporting can
   * replay it.
   */
  private boolean isLookahead(int count) {
							lookaheadCount = count;
							lastPosition = scanPosition = token;
							boolean result;
							try { 
							  result = !check() ;
							} catch (LookaheadSuccess ls) {
							  result = true;
							} finally {
							resetName(0, count);
							}
							return result;
  }
  
  /**
   * Requires kind 83 followed by kind 72, returning true at the first mismatch, which is the
   * opposite sense of a match.
   */
  private boolean check() {
	  if (lookaheadScan(83)) {
		  return true;
	  }
	  
	  if (lookaheadScan(72)) {
		  return true;
	  }
	  return false;
  }
  
  private boolean lookingAhead = false;
  /**
   * Counts matched tokens; expc entries and saved lookahead records are compared with it to tell
   * which decisions were made at the current position.
   */
  private int generation;
  
  /**
   * One slot per decision point, holding the generation at which that point last fell through
   * without consuming; slots are indexed like the rows of tbs0 to tbs3.
   */
  private final int expc[] = new int[29];

  /**
   * Gathers every token kind, or run of kinds, that would have been accepted at the failure point
   * and wraps them with the current token in a ParseException.
   */
  private ParseException generateParseException() {
    exptokseq.removeAllElements();
    // One flag per token kind, 0 to 120.
    boolean la1tokens[] = new boolean[121];
    for (int i = 0; i < 121; i++) {
      la1tokens[i] = false;
    }
    if (expectedKind >= 0) {
      la1tokens[expectedKind] = true;
      expectedKind = -1;
    }
    // For each decision point skipped at the current generation, the four 32-bit rows together
    // mark the kinds accepted there: bit j of tbs0 marks kind j, of tbs1 kind 32 + j, of tbs2 kind
    // 64 + j, and of tbs3 kind 96 + j.
    for (int i = 0; i < 29; i++) {
      if (expc[i] == generation) {
        for (int j = 0; j < 32; j++) {
          if ((tbs0[i] & 1 << j) != 0) {
            la1tokens[j] = true;
          }
          if ((tbs1[i] & 1 << j) != 0) {
            la1tokens[32 + j] = true;
          }
          if ((tbs2[i] & 1 << j) != 0) {
            la1tokens[64 + j] = true;
          }
          if ((tbs3[i] & 1 << j) != 0) {
            la1tokens[96 + j] = true;
          }
        }
      }
    }
    // Each expected kind becomes a one-token sequence.
    for (int i = 0; i < 121; i++) {
      if (la1tokens[i]) {
        expectedEntry = new int[1];
        expectedEntry[0] = i;
        exptokseq.addElement(expectedEntry);
      }
    }
	endPosition = 0;
    // Replaying saved lookaheads adds multi-token sequences, and recordExpectation(0, 0) then
    // emits the last pending one.
    processLookaheads();

    // Create the sequences for the generated exception
    recordExpectation(0, 0);
	  
	  int expt[][] = new int[exptokseq.size()][];
    for (int i = 0; i < exptokseq.size(); i++) {
		expt[i] = (int[]) exptokseq.elementAt(i);
	}
    return new ParseException(token, expt, JetCParserConstants.tokenImage);
  }

  /**
   * Re-runs each saved lookahead whose gen lies beyond the current generation, that is, one that
   * scanned past the failure point, with recordingTokens on so that lookaheadScan records the kind
   * tried at each offset from token.
   */
  private void processLookaheads() {
	  recordingTokens = true;
	  for (int i = 0; i < 1; i++) {
	  JJCalls p = savedCalls[i];
	  do {
	    if (p.gen > generation) {
	      lookaheadCount = p.arg;
	      lastPosition = scanPosition = p.first;
	      switch (i) {
		case 0: check(); break;
	      }
	    }
	    p = p.next;
	  } while (p != null);
	  }
	  recordingTokens = false;
  }

  /**
   * Reuses the first record in the chain whose gen is not beyond the current generation, or
   * appends a new one, and stores how far the lookahead reached as generation + xla -
   * lookaheadCount. Example: isLookahead(2) failing on its first token leaves lookaheadCount at 1,
   * so gen is generation + 1; a full match brings it to 0, giving generation + 2.
   */
  private final void resetName(int index, int xla) {
	  JJCalls p = savedCalls[index];
	  while (p.gen > generation) {
	    if (p.next == null) { p = p.next = new JJCalls(); break; }
	    p = p.next;
	  }
		p.gen = generation + xla - lookaheadCount;
		p.first = token;
		p.arg = xla;
  }

  /**
   * One lookahead attempt in a linked chain: the generation it reached, the token it started
   * after, and the count requested.
   */
  static final class JJCalls {
	int gen;
	Token first;
	int arg;
	JJCalls next;
  }

  
  /**
   * expc starts at -1 so that no decision point matches generation 0 before any token is read;
   * token is an empty starting token whose next link receives the first real token.
   */
  JetCParser(InputStream stream) {
	
	charStream = new SimpleCharStream(stream, 1, 1);
    token_source = new JetCParserTokenManager(charStream);
    token = new Token();
    kind = -1;
    generation = 0;
    for (int i = 0; i < 29; i++) expc[i] = -1;
    for (int i = 0; i < savedCalls.length; i++) savedCalls[i] = new JJCalls();
	}

  
  SimpleCharStream charStream;

  
  /**
   * Same setup as the InputStream constructor, but reading characters from a Reader.
   */
  JetCParser(Reader stream) {
  	charStream = new SimpleCharStream(stream, 1, 1);
    token_source = new JetCParserTokenManager(charStream);
    token = new Token();
    kind = -1;
    generation = 0;
    for (int i = 0; i < 29; i++) expc[i] = -1;
    for (int i = 0; i < savedCalls.length; i++) savedCalls[i] = new JJCalls();
  }



  private JetCParserTokenManager token_source;
  private Token token;

  
  /**
   * Consumes the next token, reusing one already fetched by lookahead when present. On a match it
   * increments generation, and every 100 matches it drops the start tokens of saved lookaheads
   * older than the current generation. On a mismatch token is restored and the expected kind noted
   * before throwing, so the position is unchanged after a failure.
   */
  private final Token expectToken(int expected) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) {
		token = token.next;
    } else {
		token = token.next = token_source.getNextToken();
	}
    // Clears the cached kind, because it described the token just consumed.
    kind = -1;
    if (token.kind == expected) {
      generation++;
      if (++callCount > 100) {
        callCount = 0;
        for (int i = 0; i < savedCalls.length; i++) {
          JJCalls c = savedCalls[i];
          while (c != null) {
            if (c.gen < generation) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    token = oldToken;
    expectedKind = expected;
    throw generateParseException();
  }

  
  /**
   * Thrown to leave a lookahead scan once enough tokens have matched; extending Error keeps it out
   * of catch clauses for ParseException and other Exceptions.
   */
  private static final class LookaheadSuccess extends java.lang.Error {
	private LookaheadSuccess() {}
  }
  
  /**
   * Created once and rethrown on every successful scan, so that no new throwable is built per
   * lookahead.
   */
  private final LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();
  
  /**
   * Moves scanPosition one token; at the furthest point reached so far (lastPosition) it also
   * extends the scan, fetching from the token manager when needed, and counts down lookaheadCount.
   * Returns true on a kind mismatch and throws LookaheadSuccess when the last required token
   * matches.
   */
  private final boolean lookaheadScan(int scanKind) {
    if (scanPosition == lastPosition) {
      lookaheadCount--;
      if (scanPosition.next == null) {
        lastPosition = scanPosition = scanPosition.next = token_source.getNextToken();
      } else {
        lastPosition = scanPosition = scanPosition.next;
      }
    } else {
		scanPosition = scanPosition.next;
	}
    // During error replay, finds this token's offset from token and records the scanned kind at
    // that offset.
    if (recordingTokens) {
      int i = 0; Token tok = token;
      while (tok != null && tok != scanPosition) {
		i++; tok = tok.next;
	  }
      if (tok != null) recordExpectation(scanKind, i);
    }
    if (scanPosition.kind != scanKind) return true;
    if (lookaheadCount == 0 && scanPosition == lastPosition) throw lookaheadSuccess;
    return false;
  }

  
  /**
   * Peeks at the token after token, fetching and linking it if absent, and caches its kind in
   * kind; nothing is consumed.
   */
  private final int fetchKind() {
    if ((nextToken = token.next) == null) {
		return (kind = (token.next = token_source.getNextToken()).kind);
	}
    return (kind = nextToken.kind);
  }

  private Token scanPosition, lastPosition, nextToken;
  private int lookaheadCount;
  private boolean recordingTokens = false;
  private int kind;
  /**
   * Kind that expectToken failed to match, or -1 when none is pending.
   */
  private int expectedKind = -1;
  /**
   * Matches counted since the last cleanup of saved lookahead records.
   */
  private int callCount = 0;
  /**
   * Length of the sequence being built in lastTokens.
   */
  private int endPosition;
  private static int tbs0[];
  private static int tbs1[];
  private static int tbs2[];
  private static int tbs3[];
  static {
	// The four row tables are filled once when the class loads, before any parser reads them.
	jj_la1_0();
	jj_la1_1();
	jj_la1_2();
	jj_la1_3();
  }
  private static void jj_la1_0() {
	tbs0 = new int[] {0x10000000,0x3000,0x3000,0x20000000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x20000000,0x20000000,0x0,};
  }
  private static void jj_la1_1() {
	tbs1 = new int[] {0x0,0x0,0x0,0x8001000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x8001000,0x8000000,0x0,};
  }
  private static void jj_la1_2() {
	tbs2 = new int[] {0x0,0x0,0x0,0x1d1,0x180,0x40000,0x100000,0x100000,0x2000000,0x80000000,0x0,0x0,0x0,0x0,0x48000000,0x48000000,0x30600000,0x30600000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0xd1,0x0,0x80,};
  }
  private static void jj_la1_3() {
	tbs3 = new int[] {0x0,0x0,0x0,0x1e,0x0,0x0,0x1ffc000,0x1ffc000,0x0,0x0,0x1,0x100,0x200,0x80,0x0,0x0,0x0,0x0,0x3800,0x3800,0x18,0x18,0x460,0x460,0x18,0x1e,0x0,0x0,0x0,};
  }
  /**
   * One chain of lookahead records, matching the single case that processLookaheads replays.
   */
  final private JJCalls[] savedCalls = new JJCalls[1];
  private int [] expectedEntry;
  private Vector exptokseq = new Vector();
  /**
   * Builds expected sequences incrementally in lastTokens: a kind at the next offset extends the
   * current sequence, and any other offset first emits the current sequence to exptokseq unless an
   * identical one is already there, then restarts the sequence at that offset. Offsets of 100 or
   * more are ignored because lastTokens has 100 slots.
   */
  private void recordExpectation(int tokenKind, int position) {
	if (position >= 100) {
	  return;
	}
	if (position == endPosition + 1) {
	  lastTokens[endPosition++] = tokenKind;
	} else if (endPosition != 0) {
		expectedEntry = new int[endPosition];
		for (int j = 0; j < endPosition; j++)
			expectedEntry[j] = lastTokens[j];
		boolean exists = false;
		for (Enumeration enumerator = exptokseq.elements(); enumerator.hasMoreElements();) {
			int[] oldentry = (int[])(enumerator.nextElement());
			if (oldentry.length == expectedEntry.length) {
				exists = true;
				for (int i = 0; i < expectedEntry.length; i++) {
					if (oldentry[i] != expectedEntry[i]) {
						exists = false;
						break;
					}
				}
				if (exists) break;
			}
		}
		if (!exists) exptokseq.addElement(expectedEntry);
		// Example: after kinds 83 and 72 are recorded at offsets 1 and 2, a call with offset 1
		// emits [83, 72] and starts a new sequence holding the new kind at offset 1.
		if (position != 0) { endPosition = position; lastTokens[position-1] = tokenKind; }
    }
  }
  private int [] lastTokens = new int[100];
}
