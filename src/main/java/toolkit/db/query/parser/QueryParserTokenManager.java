/*
 * Turns the characters of a SimpleCharStream into Token objects for the query parser, one token
 * per getNextToken call. getNextToken skips whitespace and then calls jjMoveStringLiteralDfa0_0.
 * That method starts a chain of per-position methods which keep, as bit sets in active0/active1,
 * the fixed literal kinds that still fit the characters read so far. When no literal can continue,
 * jjStartNfa_0 passes control to jjMoveNfa_0, a state machine for open-ended tokens such as
 * numbers, quoted text and names. All stages share curChar, jjmatchedKind and jjmatchedPos, which
 * hold the longest match found so far. getNextToken then backs the stream up to the end of that
 * match and builds the Token with jjFillToken.
 */
package toolkit.db.query.parser;

/** Token Manager. */
public class QueryParserTokenManager implements QueryParserConstants
{

  /** Debug output. */
  public  java.io.PrintStream debugStream = System.out;
  /** Set debug output. */
  public  void setDebugStream(java.io.PrintStream ds) { debugStream = ds; }
/**
 * Called when literal matching stops after the character at index pos; active0/active1 hold the
 * literal kinds still alive. Returns the NFA state in which scanning should resume, or -1 if none
 * applies, and may record kind 69 as a fallback match. Example: input "i" followed by end of input
 * gives active0 0x78000000 in jjMoveStringLiteralDfa1_0, whose catch calls this with pos 0; case 0
 * then records kind 69 at position 0, so the single letter still becomes a token.
 */
private final int jjStopStringLiteralDfa_0(int pos, long active0, long active1)
{
   // pos is the zero-based index of the last character that still fit a literal, so case N covers
   // a prefix of N+1 characters.
   switch (pos)
   {
      case 0:
         if ((active0 & 0x78000000L) != 0L)
         {
            jjmatchedKind = 69;
            return 95;
         }
         // These two active1 tests return a state without recording a kind, so a match here can
         // only come from jjMoveNfa_0 in the returned state.
         if ((active1 & 0x10080L) != 0L)
            return 12;
         if ((active1 & 0x180000L) != 0L)
            return 107;
         if ((active0 & 0xc00L) != 0L)
         {
            jjmatchedKind = 69;
            return 20;
         }
         if ((active0 & 0x1c000000000L) != 0L)
         {
            jjmatchedKind = 69;
            return 108;
         }
         if ((active0 & 0x1ffffe3f87fff3e0L) != 0L)
         {
            jjmatchedKind = 69;
            return 109;
         }
         return -1;
      case 1:
         // A prefix alive in this mask resumes in NFA state 94 without a fallback kind; the other
         // branches of this case may record kind 69.
         if ((active0 & 0x38000000L) != 0L)
            return 94;
         if ((active0 & 0x1fdff1ff87fff4e0L) != 0L)
         {
            // If a literal kind was already recorded at position 1 (for example kind 27 on the
            // second character in jjMoveStringLiteralDfa1_0), it is kept; kind 69 is only set when
            // nothing of this length was recorded.
            if (jjmatchedPos != 1)
            {
               jjmatchedKind = 69;
               jjmatchedPos = 1;
            }
            return 109;
         }
         if ((active0 & 0x200e0040000b00L) != 0L)
            return 109;
         return -1;
      case 2:
         // From position 2 on, most cases set kind 69 and the position without the jjmatchedPos
         // guard. Case 3 keeps the guard because kind 51 may already be recorded at position 3.
         if ((active0 & 0x1fdff97f97ff7400L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 2;
            return 109;
         }
         if ((active0 & 0x80000082e0L) != 0L)
            return 109;
         // Prefixes that hold only bit 29 resume in their own chain of states (93, 92, 91, 90, 25,
         // then 26 at position 7) instead of 109, so that the rest of kind 29's spelling can still
         // be matched by the NFA.
         if ((active0 & 0x20000000L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 2;
            return 93;
         }
         return -1;
      case 3:
         if ((active0 & 0x20000000L) != 0L)
         {
            if (jjmatchedPos != 3)
            {
               jjmatchedKind = 69;
               jjmatchedPos = 3;
            }
            return 92;
         }
         if ((active0 & 0x105c010384c24000L) != 0L)
            return 109;
         if ((active0 & 0xf83f87c133d3400L) != 0L)
         {
            if (jjmatchedPos != 3)
            {
               jjmatchedKind = 69;
               jjmatchedPos = 3;
            }
            return 109;
         }
         return -1;
      case 4:
         if ((active0 & 0x3136058021d1400L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 4;
            return 109;
         }
         if ((active0 & 0xc80982411202000L) != 0L)
            return 109;
         if ((active0 & 0x20000000L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 4;
            return 91;
         }
         return -1;
      case 5:
         if ((active0 & 0x210604000051400L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 5;
            return 109;
         }
         if ((active0 & 0x20000000L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 5;
            return 90;
         }
         if ((active0 & 0x103001802180000L) != 0L)
            return 109;
         return -1;
      case 6:
         if ((active0 & 0x20000000L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 6;
            return 25;
         }
         if ((active0 & 0x200404000011400L) != 0L)
            return 109;
         if ((active0 & 0x10200000040000L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 6;
            return 109;
         }
         return -1;
      case 7:
         if ((active0 & 0x10000000000000L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 7;
            return 109;
         }
         if ((active0 & 0x200000040000L) != 0L)
            return 109;
         if ((active0 & 0x20000000L) != 0L)
            return 26;
         return -1;
      // Positions beyond 7 have no literal prefix left to resolve here, so the NFA is started with
      // no state.
      default :
         return -1;
   }
}
private final int jjStartNfa_0(int pos, long active0, long active1)
{
   // Bridges literal matching to the NFA. curChar still holds the character that broke the literal
   // match, and the NFA consumes it as position pos+1. If the stop method returns -1, the switch
   // in jjMoveNfa_0 matches no case and scanning ends with whatever kind was already recorded.
   return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0, active1), pos + 1);
}
/**
 * Records a literal that ends at pos and returns pos+1 as the count of characters read. No further
 * character is read, so the token ends here whatever follows.
 */
private final int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * Records a complete literal, then reads one more character and lets the NFA continue from state.
 * This lets a longer token replace the literal. Example: '+' records kind 83 and continues in
 * state 107; a following digit makes state 107 set kind 61 at position 1, so "+5" becomes one kind
 * 61 token of length 2. At end of input the literal stands and pos+1 is returned.
 */
private final int jjStartNfaWithStates_0(int pos, int kind, int state)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) { return pos + 1; }
   return jjMoveNfa_0(state, pos + 1);
}
/**
 * First-character dispatch. Bit k of active0 stands for kind k, and bit k of active1 for kind
 * 64+k; each case passes the set of literal kinds that can begin with curChar. Upper- and
 * lower-case letters share cases, so keyword matching ignores case. Any character not listed goes
 * straight to the NFA at state 0.
 */
private final int jjMoveStringLiteralDfa0_0()
{
   switch(curChar)
   {
      // '!' alone is no token here; only the two-character literal of kind 87 (active1 bit 23) can
      // start with it.
      case 33:
         return jjMoveStringLiteralDfa1_0(0x0L, 0x800000L);
      case 40:
         return jjStopAtPos(0, 72);
      case 41:
         return jjStopAtPos(0, 73);
      case 42:
         return jjStopAtPos(0, 68);
      case 43:
         return jjStartNfaWithStates_0(0, 83, 107);
      case 44:
         return jjStopAtPos(0, 70);
      case 45:
         return jjStartNfaWithStates_0(0, 84, 107);
      // '.' records kind 80 before the next character is read. If the following character is not
      // the one that completes kind 71 (active1 bit 7), the single '.' remains the match.
      case 46:
         jjmatchedKind = 80;
         return jjMoveStringLiteralDfa1_0(0x0L, 0x80L);
      case 47:
         return jjStopAtPos(0, 86);
      case 58:
         return jjStopAtPos(0, 82);
      case 60:
         // '<' records kind 76 and keeps kinds 75 and 78 alive (active1 bits 11 and 14).
         // jjMoveStringLiteralDfa1_0 upgrades to one of them on '>' or '='.
         jjmatchedKind = 76;
         return jjMoveStringLiteralDfa1_0(0x0L, 0x4800L);
      case 61:
         return jjStopAtPos(0, 74);
      case 62:
         jjmatchedKind = 77;
         return jjMoveStringLiteralDfa1_0(0x0L, 0x8000L);
      case 64:
         return jjStopAtPos(0, 81);
      case 65:
      case 97:
         return jjMoveStringLiteralDfa1_0(0x3e0L, 0x0L);
      case 66:
      case 98:
         return jjMoveStringLiteralDfa1_0(0xc00L, 0x0L);
      case 67:
      case 99:
         return jjMoveStringLiteralDfa1_0(0x3000L, 0x0L);
      case 68:
      case 100:
         return jjMoveStringLiteralDfa1_0(0x7c000L, 0x0L);
      case 69:
      case 101:
         return jjMoveStringLiteralDfa1_0(0x180000L, 0x0L);
      case 70:
      case 102:
         return jjMoveStringLiteralDfa1_0(0xe00000L, 0x0L);
      case 71:
      case 103:
         return jjMoveStringLiteralDfa1_0(0x1000000L, 0x0L);
      case 72:
      case 104:
         return jjMoveStringLiteralDfa1_0(0x6000000L, 0x0L);
      case 73:
      case 105:
         return jjMoveStringLiteralDfa1_0(0x78000000L, 0x0L);
      case 74:
      case 106:
         return jjMoveStringLiteralDfa1_0(0x80000000L, 0x0L);
      case 76:
      case 108:
         return jjMoveStringLiteralDfa1_0(0x300000000L, 0x0L);
      case 77:
      case 109:
         return jjMoveStringLiteralDfa1_0(0x3c00000000L, 0x0L);
      case 78:
      case 110:
         return jjMoveStringLiteralDfa1_0(0x1c000000000L, 0x0L);
      case 79:
      case 111:
         return jjMoveStringLiteralDfa1_0(0x3e0000000000L, 0x0L);
      case 80:
      case 112:
         return jjMoveStringLiteralDfa1_0(0x400000000000L, 0x0L);
      case 82:
      case 114:
         return jjMoveStringLiteralDfa1_0(0x800000000000L, 0x0L);
      case 83:
      case 115:
         return jjMoveStringLiteralDfa1_0(0x7000000000000L, 0x0L);
      case 84:
      case 116:
         return jjMoveStringLiteralDfa1_0(0x78000000000000L, 0x0L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa1_0(0x780000000000000L, 0x0L);
      case 87:
      case 119:
         return jjMoveStringLiteralDfa1_0(0x800000000000000L, 0x0L);
      case 89:
      case 121:
         return jjMoveStringLiteralDfa1_0(0x1000000000000000L, 0x0L);
      case 124:
         return jjMoveStringLiteralDfa1_0(0x0L, 0x200000L);
      // Characters that start no literal, such as digits and quotes, begin in NFA state 0 at
      // position 0.
      default :
         return jjMoveNfa_0(0, 0);
   }
}
/**
 * Reads the second character and narrows the candidate literals. When the stream throws
 * IOException, the stop method only records a fallback kind (its returned state is ignored) and 1
 * is returned as the number of characters read. If the character fits no case, control falls to
 * the NFA at the bottom.
 */
private final int jjMoveStringLiteralDfa1_0(long active0, long active1)
{
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(0, active0, active1);
      return 1;
   }
   switch(curChar)
   {
      // The two-character literals with symbols complete here and stop at position 1, so they
      // never reach jjMoveStringLiteralDfa2_0.
      case 42:
         if ((active1 & 0x80L) != 0L)
            return jjStopAtPos(1, 71);
         break;
      case 61:
         if ((active1 & 0x4000L) != 0L)
            return jjStopAtPos(1, 78);
         else if ((active1 & 0x8000L) != 0L)
            return jjStopAtPos(1, 79);
         else if ((active1 & 0x800000L) != 0L)
            return jjStopAtPos(1, 87);
         break;
      case 62:
         if ((active1 & 0x800L) != 0L)
            return jjStopAtPos(1, 75);
         break;
      // Each letter case passes the mask of kinds whose second letter this is;
      // jjMoveStringLiteralDfa2_0 intersects it with active0, so only kinds that fit both letters
      // survive.
      case 65:
      case 97:
         return jjMoveStringLiteralDfa2_0(active0, 0x40440220c000L, active1, 0L);
      case 69:
      case 101:
         return jjMoveStringLiteralDfa2_0(active0, 0x1003000100030400L, active1, 0L);
      case 72:
      case 104:
         return jjMoveStringLiteralDfa2_0(active0, 0x800000000000000L, active1, 0L);
      case 73:
      case 105:
         return jjMoveStringLiteralDfa2_0(active0, 0x18800a00040000L, active1, 0L);
      case 76:
      case 108:
         return jjMoveStringLiteralDfa2_0(active0, 0x20L, active1, 0L);
      case 78:
      case 110:
         // Kind 27 is complete after two letters but longer keywords share the prefix, so it is
         // only recorded before matching continues. A longer match found later overwrites it.
         if ((active0 & 0x8000000L) != 0L)
         {
            jjmatchedKind = 27;
            jjmatchedPos = 1;
         }
         else if ((active0 & 0x20000000000L) != 0L)
            return jjStartNfaWithStates_0(1, 41, 109);
         return jjMoveStringLiteralDfa2_0(active0, 0x3800000300000c0L, active1, 0L);
      case 79:
      case 111:
         if ((active0 & 0x20000000000000L) != 0L)
            return jjStartNfaWithStates_0(1, 53, 109);
         return jjMoveStringLiteralDfa2_0(active0, 0x400b084001000L, active1, 0L);
      case 82:
      case 114:
         if ((active0 & 0x40000000000L) != 0L)
         {
            jjmatchedKind = 42;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 0x40080001402000L, active1, 0L);
      case 83:
      case 115:
         if ((active0 & 0x100L) != 0L)
         {
            jjmatchedKind = 8;
            jjmatchedPos = 1;
         }
         else if ((active0 & 0x40000000L) != 0L)
            return jjStartNfaWithStates_0(1, 30, 109);
         return jjMoveStringLiteralDfa2_0(active0, 0x400000000080200L, active1, 0L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa2_0(active0, 0x110000800000L, active1, 0L);
      case 86:
      case 118:
         return jjMoveStringLiteralDfa2_0(active0, 0x200000000000L, active1, 0L);
      case 88:
      case 120:
         return jjMoveStringLiteralDfa2_0(active0, 0x100000L, active1, 0L);
      case 89:
      case 121:
         if ((active0 & 0x800L) != 0L)
            return jjStartNfaWithStates_0(1, 11, 109);
         break;
      case 124:
         if ((active1 & 0x200000L) != 0L)
            return jjStopAtPos(1, 85);
         break;
      default :
         break;
   }
   // No literal continues with this character; resume in the NFA with the kinds alive after the
   // first character.
   return jjStartNfa_0(0, active0, active1);
}
/**
 * Third-character step. old0/old1 are the kinds alive after two characters, and active0/active1
 * are the kinds that allow the character just read.
 */
private final int jjMoveStringLiteralDfa2_0(long old0, long active0, long old1, long active1)
{
   // The assignments inside the test narrow active0 and active1 to kinds that fit both characters.
   // If none remain, the NFA resumes with the previous sets at position 0, the last index that
   // still fit.
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjStartNfa_0(0, old0, old1);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      // At end of input after two characters, a fallback kind is recorded for position 1 and 2
      // characters are reported read.
      jjStopStringLiteralDfa_0(1, active0, 0L);
      return 2;
   }
   switch(curChar)
   {
      case 65:
      case 97:
         // No case from this step on tests active1, so later steps receive only active0.
         return jjMoveStringLiteralDfa3_0(active0, 0x1000000000000000L);
      case 67:
      case 99:
         if ((active0 & 0x200L) != 0L)
            return jjStartNfaWithStates_0(2, 9, 109);
         return jjMoveStringLiteralDfa3_0(active0, 0x1000000080000L);
      case 68:
      case 100:
         if ((active0 & 0x40L) != 0L)
            return jjStartNfaWithStates_0(2, 6, 109);
         return jjMoveStringLiteralDfa3_0(active0, 0x81000000000L);
      case 69:
      case 101:
         return jjMoveStringLiteralDfa3_0(active0, 0x800200000000000L);
      case 70:
      case 102:
         return jjMoveStringLiteralDfa3_0(active0, 0x100010000L);
      case 71:
      case 103:
         return jjMoveStringLiteralDfa3_0(active0, 0x800000000000L);
      case 73:
      case 105:
         return jjMoveStringLiteralDfa3_0(active0, 0x580000080100000L);
      case 75:
      case 107:
         return jjMoveStringLiteralDfa3_0(active0, 0x200000200000000L);
      case 76:
      case 108:
         if ((active0 & 0x20L) != 0L)
            return jjStartNfaWithStates_0(2, 5, 109);
         return jjMoveStringLiteralDfa3_0(active0, 0x2010000a01000L);
      case 77:
      case 109:
         return jjMoveStringLiteralDfa3_0(active0, 0x1c000000000000L);
      case 78:
      case 110:
         return jjMoveStringLiteralDfa3_0(active0, 0x2810000000L);
      case 79:
      case 111:
         return jjMoveStringLiteralDfa3_0(active0, 0x1402000L);
      case 82:
      case 114:
         return jjMoveStringLiteralDfa3_0(active0, 0x400000000000L);
      case 83:
      case 115:
         return jjMoveStringLiteralDfa3_0(active0, 0x60000L);
      case 84:
      case 116:
         if ((active0 & 0x8000000000L) != 0L)
            return jjStartNfaWithStates_0(2, 39, 109);
         return jjMoveStringLiteralDfa3_0(active0, 0x104420004400L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa3_0(active0, 0x40000004000000L);
      case 86:
      case 118:
         return jjMoveStringLiteralDfa3_0(active0, 0x2000000L);
      case 89:
      case 121:
         if ((active0 & 0x80L) != 0L)
            return jjStartNfaWithStates_0(2, 7, 109);
         else if ((active0 & 0x8000L) != 0L)
            return jjStartNfaWithStates_0(2, 15, 109);
         break;
      default :
         break;
   }
   // The third character fits no case; resume in the NFA with the kinds that fit the first two
   // characters.
   return jjStartNfa_0(1, active0, 0L);
}
/**
 * Fourth-character step. It follows the same pattern as jjMoveStringLiteralDfa2_0: intersect,
 * read, dispatch, and fall back to the NFA at position 2.
 */
private final int jjMoveStringLiteralDfa3_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(1, old0, 0L);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(2, active0, 0L);
      return 3;
   }
   switch(curChar)
   {
      case 65:
      case 97:
         return jjMoveStringLiteralDfa4_0(active0, 0x90000L);
      case 67:
      case 99:
         if ((active0 & 0x20000L) != 0L)
            return jjStartNfaWithStates_0(3, 17, 109);
         return jjMoveStringLiteralDfa4_0(active0, 0x400000000L);
      case 69:
      case 101:
         if ((active0 & 0x4000L) != 0L)
            return jjStartNfaWithStates_0(3, 14, 109);
         else if ((active0 & 0x200000000L) != 0L)
            return jjStartNfaWithStates_0(3, 33, 109);
         else if ((active0 & 0x4000000000000L) != 0L)
            return jjStartNfaWithStates_0(3, 50, 109);
         else if ((active0 & 0x8000000000000L) != 0L)
         {
            jjmatchedKind = 51;
            jjmatchedPos = 3;
         }
         else if ((active0 & 0x40000000000000L) != 0L)
            return jjStartNfaWithStates_0(3, 54, 109);
         return jjMoveStringLiteralDfa4_0(active0, 0x12180030000000L);
      case 72:
      case 104:
         return jjMoveStringLiteralDfa4_0(active0, 0x800000000000L);
      case 73:
      case 105:
         return jjMoveStringLiteralDfa4_0(active0, 0x2000000L);
      case 76:
      case 108:
         if ((active0 & 0x800000L) != 0L)
            return jjStartNfaWithStates_0(3, 23, 109);
         else if ((active0 & 0x10000000000L) != 0L)
            return jjStartNfaWithStates_0(3, 40, 109);
         return jjMoveStringLiteralDfa4_0(active0, 0x1000L);
      case 77:
      case 109:
         if ((active0 & 0x400000L) != 0L)
            return jjStartNfaWithStates_0(3, 22, 109);
         break;
      case 78:
      case 110:
         if ((active0 & 0x80000000L) != 0L)
            return jjStartNfaWithStates_0(3, 31, 109);
         return jjMoveStringLiteralDfa4_0(active0, 0x600000000000000L);
      case 79:
      case 111:
         return jjMoveStringLiteralDfa4_0(active0, 0x81000000000000L);
      case 81:
      case 113:
         return jjMoveStringLiteralDfa4_0(active0, 0x100000000000000L);
      case 82:
      case 114:
         if ((active0 & 0x4000000L) != 0L)
            return jjStartNfaWithStates_0(3, 26, 109);
         else if ((active0 & 0x1000000000000000L) != 0L)
            return jjStartNfaWithStates_0(3, 60, 109);
         return jjMoveStringLiteralDfa4_0(active0, 0x800200000000000L);
      case 83:
      case 115:
         return jjMoveStringLiteralDfa4_0(active0, 0x302000L);
      case 84:
      case 116:
         if ((active0 & 0x100000000L) != 0L)
            return jjStartNfaWithStates_0(3, 32, 109);
         return jjMoveStringLiteralDfa4_0(active0, 0x402000040000L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa4_0(active0, 0x5801000000L);
      case 87:
      case 119:
         return jjMoveStringLiteralDfa4_0(active0, 0x400L);
      default :
         break;
   }
   // The fourth character fits no case; resume in the NFA with the kinds that fit the first three
   // characters.
   return jjStartNfa_0(2, active0, 0L);
}
/**
 * Fifth-character step. Complete five-letter keywords go to NFA state 109, so a following name
 * character turns the input into a longer kind 69 match.
 */
private final int jjMoveStringLiteralDfa4_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(2, old0, 0L);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(3, active0, 0L);
      return 4;
   }
   switch(curChar)
   {
      case 65:
      case 97:
         return jjMoveStringLiteralDfa5_0(active0, 0x1000L);
      case 67:
      case 99:
         return jjMoveStringLiteralDfa5_0(active0, 0x2000000000000L);
      case 69:
      case 101:
         if ((active0 & 0x200000L) != 0L)
            return jjStartNfaWithStates_0(4, 21, 109);
         else if ((active0 & 0x800000000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 59, 109);
         return jjMoveStringLiteralDfa5_0(active0, 0x400L);
      case 71:
      case 103:
         if ((active0 & 0x400000000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 58, 109);
         break;
      case 72:
      case 104:
         if ((active0 & 0x400000000L) != 0L)
            return jjStartNfaWithStates_0(4, 34, 109);
         else if ((active0 & 0x2000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 37, 109);
         break;
      case 73:
      case 105:
         return jjMoveStringLiteralDfa5_0(active0, 0x400000040000L);
      case 76:
      case 108:
         return jjMoveStringLiteralDfa5_0(active0, 0x201000000000L);
      case 78:
      case 110:
         if ((active0 & 0x80000000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 55, 109);
         return jjMoveStringLiteralDfa5_0(active0, 0x1000002000000L);
      case 79:
      case 111:
         return jjMoveStringLiteralDfa5_0(active0, 0x200000000000000L);
      case 80:
      case 112:
         if ((active0 & 0x1000000L) != 0L)
            return jjStartNfaWithStates_0(4, 24, 109);
         return jjMoveStringLiteralDfa5_0(active0, 0x80000L);
      case 82:
      case 114:
         if ((active0 & 0x10000000L) != 0L)
            return jjStartNfaWithStates_0(4, 28, 109);
         else if ((active0 & 0x80000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 43, 109);
         else if ((active0 & 0x100000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 44, 109);
         return jjMoveStringLiteralDfa5_0(active0, 0x4020000000L);
      case 83:
      case 115:
         if ((active0 & 0x2000L) != 0L)
            return jjStartNfaWithStates_0(4, 13, 109);
         return jjMoveStringLiteralDfa5_0(active0, 0x10000000000000L);
      case 84:
      case 116:
         if ((active0 & 0x800000000000L) != 0L)
            return jjStartNfaWithStates_0(4, 47, 109);
         return jjMoveStringLiteralDfa5_0(active0, 0x800100000L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa5_0(active0, 0x100000000010000L);
      default :
         break;
   }
   // The fifth character fits no case; resume in the NFA with the kinds that fit the first four
   // characters.
   return jjStartNfa_0(3, active0, 0L);
}
/**
 * Sixth-character step. Keywords that end here are handed to the NFA, and the remaining bits pass
 * on to jjMoveStringLiteralDfa6_0.
 */
private final int jjMoveStringLiteralDfa5_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(3, old0, 0L);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(4, active0, 0L);
      return 5;
   }
   switch(curChar)
   {
      case 65:
      case 97:
         return jjMoveStringLiteralDfa6_0(active0, 0x604000000000L);
      case 68:
      case 100:
         if ((active0 & 0x1000000000000L) != 0L)
            return jjStartNfaWithStates_0(5, 48, 109);
         break;
      case 69:
      case 101:
         if ((active0 & 0x80000L) != 0L)
            return jjStartNfaWithStates_0(5, 19, 109);
         else if ((active0 & 0x800000000L) != 0L)
            return jjStartNfaWithStates_0(5, 35, 109);
         else if ((active0 & 0x1000000000L) != 0L)
            return jjStartNfaWithStates_0(5, 36, 109);
         else if ((active0 & 0x100000000000000L) != 0L)
            return jjStartNfaWithStates_0(5, 56, 109);
         return jjMoveStringLiteralDfa6_0(active0, 0x400L);
      case 71:
      case 103:
         if ((active0 & 0x2000000L) != 0L)
            return jjStartNfaWithStates_0(5, 25, 109);
         break;
      case 76:
      case 108:
         return jjMoveStringLiteralDfa6_0(active0, 0x10000L);
      case 78:
      case 110:
         return jjMoveStringLiteralDfa6_0(active0, 0x40000L);
      case 83:
      case 115:
         if ((active0 & 0x100000L) != 0L)
            return jjStartNfaWithStates_0(5, 20, 109);
         break;
      case 84:
      case 116:
         if ((active0 & 0x2000000000000L) != 0L)
            return jjStartNfaWithStates_0(5, 49, 109);
         return jjMoveStringLiteralDfa6_0(active0, 0x10000000001000L);
      case 86:
      case 118:
         return jjMoveStringLiteralDfa6_0(active0, 0x20000000L);
      case 87:
      case 119:
         return jjMoveStringLiteralDfa6_0(active0, 0x200000000000000L);
      default :
         break;
   }
   // The sixth character fits no case; resume in the NFA with the kinds that fit the first five
   // characters.
   return jjStartNfa_0(4, active0, 0L);
}
/**
 * Seventh-character step, with the same narrowing and fallback pattern as the earlier steps.
 */
private final int jjMoveStringLiteralDfa6_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(4, old0, 0L);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(5, active0, 0L);
      return 6;
   }
   switch(curChar)
   {
      case 65:
      case 97:
         return jjMoveStringLiteralDfa7_0(active0, 0x10000020000000L);
      case 67:
      case 99:
         return jjMoveStringLiteralDfa7_0(active0, 0x40000L);
      case 69:
      case 101:
         if ((active0 & 0x1000L) != 0L)
            return jjStartNfaWithStates_0(6, 12, 109);
         break;
      case 76:
      case 108:
         if ((active0 & 0x4000000000L) != 0L)
            return jjStartNfaWithStates_0(6, 38, 109);
         else if ((active0 & 0x400000000000L) != 0L)
            return jjStartNfaWithStates_0(6, 46, 109);
         break;
      case 78:
      case 110:
         if ((active0 & 0x400L) != 0L)
            return jjStartNfaWithStates_0(6, 10, 109);
         else if ((active0 & 0x200000000000000L) != 0L)
            return jjStartNfaWithStates_0(6, 57, 109);
         break;
      case 80:
      case 112:
         return jjMoveStringLiteralDfa7_0(active0, 0x200000000000L);
      case 84:
      case 116:
         if ((active0 & 0x10000L) != 0L)
            return jjStartNfaWithStates_0(6, 16, 109);
         break;
      default :
         break;
   }
   // The seventh character fits no case; resume in the NFA with the kinds that fit the first six
   // characters.
   return jjStartNfa_0(5, active0, 0L);
}
/**
 * Eighth-character step. Here kind 29 completes, and kind 52 is still waiting for one more
 * character.
 */
private final int jjMoveStringLiteralDfa7_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(5, old0, 0L);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(6, active0, 0L);
      return 7;
   }
   switch(curChar)
   {
      case 76:
      case 108:
         if ((active0 & 0x20000000L) != 0L)
            return jjStartNfaWithStates_0(7, 29, 26);
         break;
      case 77:
      case 109:
         return jjMoveStringLiteralDfa8_0(active0, 0x10000000000000L);
      case 83:
      case 115:
         if ((active0 & 0x200000000000L) != 0L)
            return jjStartNfaWithStates_0(7, 45, 109);
         break;
      case 84:
      case 116:
         if ((active0 & 0x40000L) != 0L)
            return jjStartNfaWithStates_0(7, 18, 109);
         break;
      default :
         break;
   }
   return jjStartNfa_0(6, active0, 0L);
}
/**
 * Ninth and last literal step. Only kind 52 can still be alive here.
 */
private final int jjMoveStringLiteralDfa8_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(6, old0, 0L);
   try { curChar = inputStream.readChar(); }
   catch(java.io.IOException e) {
      // At end of input after eight characters, the recorded fallback (kind 51 from the fourth
      // step, unless replaced) decides the match.
      jjStopStringLiteralDfa_0(7, active0, 0L);
      return 8;
   }
   switch(curChar)
   {
      case 80:
      case 112:
         if ((active0 & 0x10000000000000L) != 0L)
            return jjStartNfaWithStates_0(8, 52, 109);
         break;
      default :
         break;
   }
   return jjStartNfa_0(7, active0, 0L);
}
/**
 * Adds state to the next-state set at most once per character. jjrounds[state] stores the round in
 * which it was last added, so a second call in the same round does nothing.
 */
private final void jjCheckNAdd(int state)
{
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
/**
 * Copies jjnextStates[start] through jjnextStates[end] inclusive into the next-state set, without
 * the once-per-round check. Example: (25, 26) adds 105 and 106.
 */
private final void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
private final void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}
/**
 * Same inclusive range as jjAddStates but through jjCheckNAdd, so duplicates are skipped. Example:
 * (0, 2) adds states 1, 2 and 4.
 */
private final void jjCheckNAddStates(int start, int end)
{
   do {
      jjCheckNAdd(jjnextStates[start]);
   } while (start++ != end);
}
/**
 * Used for characters of 128 and above, indexed by (curChar & 0xff) >> 6. Only the low byte of the
 * character is examined: low bytes 128–255 select the all-ones words and pass, while low bytes
 * 0–127 select zero words and fail.
 */
static final long[] jjbitVec3 = {
   0x0L, 0x0L, 0xFFFFFFFFFFFFFFFFL, 0xFFFFFFFFFFFFFFFFL
};
// Runs the NFA from startState and returns the position after the longest match.
private final int jjMoveNfa_0(int startState, int curPos)
{
   // jjstateSet holds 214 slots as two halves of 107: states for the current character are read
   // from one half and next states are written into the other. startsAt and jjnewStateCnt trade
   // the offsets 0 and 107 after each character.
   int startsAt = 0;
   // In the first round the single start state sits in slot 0, so next states are written from
   // slot 107 upward.
   jjnewStateCnt = 107;
   int i = 1;
   jjstateSet[0] = startState;
   // 0x7fffffff means no accepting state was reached for this character. Each accepting state only
   // lowers kind, so when several accept at the same position the smallest kind number wins.
   int kind = 0x7fffffff;
   for (;;)
   {
      // A fresh round number per character invalidates every jjrounds stamp at once. Before the
      // counter could reach its maximum, ReInitRounds restarts the stamps.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      // Characters are split three ways so that each membership test is one bit test: below 64 use
      // bit curChar, 64–127 use bit curChar & 63, and the rest use jjbitVec3.
      if (curChar < 64)
      {
         // Example: '5' (53) gives bit 53, which lies inside the digit mask 0x3ff000000000000
         // (bits 48–57).
         long l = 1L << curChar;
         do
         {
            // Walks the current states from the top of their half down to startsAt; each state may
            // add follow states to the other half.
            switch(jjstateSet[--i])
            {
               case 0:
                  // A digit accepts kind 61 and continues with states 1, 2 and 4: more digits, a
                  // '.' fraction, or an exponent.
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 61)
                        kind = 61;
                     jjCheckNAddStates(0, 2);
                  }
                  else if ((0x280000000000L & l) != 0L)
                     jjCheckNAddTwoStates(1, 11);
                  else if (curChar == 34)
                     jjCheckNAddStates(3, 5);
                  else if (curChar == 39)
                     jjCheckNAddStates(6, 8);
                  else if (curChar == 46)
                     jjCheckNAdd(12);
                  break;
               case 1:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddStates(0, 2);
                  break;
               case 2:
                  if (curChar == 46)
                     jjCheckNAdd(3);
                  break;
               case 3:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddTwoStates(3, 4);
                  break;
               case 5:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAddTwoStates(6, 9);
                  break;
               case 6:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddTwoStates(6, 7);
                  break;
               case 7:
                  if (curChar == 46)
                     jjCheckNAdd(8);
                  break;
               case 8:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAdd(8);
                  break;
               case 9:
                  if (curChar == 46)
                     jjCheckNAdd(10);
                  break;
               case 10:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAdd(10);
                  break;
               case 11:
                  if (curChar == 46)
                     jjCheckNAdd(12);
                  break;
               case 12:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddTwoStates(12, 4);
                  break;
               // States 14 and 16 both wait for a single quote and then re-enter the quoted-text
               // states. State 16 is reached from 17, so two quotes in a row stay inside the text.
               case 14:
               case 16:
                  if (curChar == 39)
                     jjCheckNAddStates(6, 8);
                  break;
               case 15:
                  if ((0xffffff7fffffffffL & l) != 0L)
                     jjCheckNAddStates(6, 8);
                  break;
               case 17:
                  if (curChar == 39)
                     jjstateSet[jjnewStateCnt++] = 16;
                  break;
               case 18:
                  if (curChar == 39 && kind > 63)
                     kind = 63;
                  break;
               // State 20 follows a 'b' or 'B' at the start. Name characters continue as kind 69,
               // while a quote starts a run of '0'/'1' characters (state 21) closed by state 18 as
               // kind 63.
               case 20:
                  if ((0x3ff001000000000L & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  else if (curChar == 39)
                     jjCheckNAddTwoStates(21, 18);
                  break;
               case 21:
                  if ((0x3000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(21, 18);
                  break;
               // State 23 follows an 'x' or 'X' at the start; a quote leads to state 24, which
               // takes digits and the letters A–F in either case. Example: X'1F' reaches state 18
               // on the last quote and ends as kind 63 with length 5.
               case 23:
                  if (curChar == 39)
                     jjCheckNAddTwoStates(24, 18);
                  break;
               case 24:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(24, 18);
                  break;
               case 25:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               // State 26 (entered after kind 29 in the literal steps) may continue as a name or
               // branch into a sign-and-quote form that goes through states 27–33 of digits and
               // separators.
               case 26:
                  if ((0x3ff001000000000L & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  else if ((0x280000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 27;
                  else if (curChar == 39)
                     jjCheckNAdd(28);
                  break;
               case 27:
                  if (curChar == 39)
                     jjCheckNAdd(28);
                  break;
               case 28:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(9, 13);
                  break;
               case 29:
                  if (curChar == 45)
                     jjCheckNAdd(30);
                  break;
               case 30:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(14, 16);
                  break;
               case 31:
                  if (curChar == 46)
                     jjCheckNAdd(32);
                  break;
               case 32:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(32, 33);
                  break;
               case 33:
                  if (curChar == 39)
                     jjAddStates(17, 20);
                  break;
               case 35:
                  if (curChar == 40)
                     jjCheckNAdd(36);
                  break;
               case 36:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(36, 37);
                  break;
               // A closing ')' after the digits of state 36 accepts kind 64 and moves to state 68,
               // where a letter chain can follow.
               case 37:
                  if (curChar != 41)
                     break;
                  if (kind > 64)
                     kind = 64;
                  jjstateSet[jjnewStateCnt++] = 68;
                  break;
               case 40:
                  if (curChar == 40)
                     jjCheckNAdd(41);
                  break;
               case 41:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(41, 42);
                  break;
               case 42:
                  if (curChar == 41 && kind > 64)
                     kind = 64;
                  break;
               case 88:
                  if (curChar == 58)
                     jjCheckNAdd(89);
                  break;
               case 89:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(21, 24);
                  break;
               // States 90–95 each accept name characters as kind 69, like state 98. In the 64–127
               // branch each also advances one step along a letter chain toward state 25.
               case 90:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 91:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 92:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 93:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 94:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 95:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 98:
               case 109:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 99:
               case 101:
                  if (curChar == 34)
                     jjCheckNAddStates(3, 5);
                  break;
               case 100:
                  if ((0xfffffffbffffffffL & l) != 0L)
                     jjCheckNAddStates(3, 5);
                  break;
               case 102:
                  if (curChar == 34)
                     jjstateSet[jjnewStateCnt++] = 101;
                  break;
               case 103:
                  if (curChar == 34 && kind > 69)
                     kind = 69;
                  break;
               // State 105 is the inside of text quoted by character 96; any character below 64
               // keeps it going, and state 106 ends it with kind 69 on the closing character 96.
               case 105:
                  jjAddStates(25, 26);
                  break;
               // State 107 follows a leading '+' or '-', so only a digit or '.' can make the sign
               // part of a number.
               case 107:
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 61)
                        kind = 61;
                     jjCheckNAddStates(0, 2);
                  }
                  else if (curChar == 46)
                     jjCheckNAdd(12);
                  break;
               case 108:
                  if ((0x3ff001000000000L & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  else if (curChar == 39)
                     jjCheckNAddStates(6, 8);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // Example: 'a' (97) & 63 gives bit 33. Mask 0x7fffffe07fffffe has bits 1–26 and 33–58, so
         // it admits exactly 'A'–'Z' and 'a'–'z'.
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               case 0:
                  // A leading letter accepts kind 69 through states 97/98. The if-chain below it
                  // also starts letter-specific paths for prefixed quoted forms, independently of
                  // the name match.
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  else if (curChar == 96)
                     jjCheckNAddTwoStates(105, 106);
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 95;
                  else if ((0x100000001000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 23;
                  else if ((0x400000004L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 20;
                  else if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 14;
                  break;
               case 4:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(29, 31);
                  break;
               case 13:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 14;
                  break;
               case 15:
                  jjCheckNAddStates(6, 8);
                  break;
               case 19:
                  if ((0x400000004L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 20;
                  break;
               case 20:
                  // The first test admits name-continuing characters through state 98, and the
                  // second admits letters through states 97/98. Both may fire for one letter;
                  // jjCheckNAdd prevents duplicate states.
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  break;
               case 22:
                  if ((0x100000001000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 23;
                  break;
               case 24:
                  if ((0x7e0000007eL & l) != 0L)
                     jjCheckNAddTwoStates(24, 18);
                  break;
               case 25:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x100000001000L & l) != 0L)
                     jjAddStates(27, 28);
                  break;
               case 26:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  break;
               case 34:
                  // States 34 through 87 form chains that each test one letter in either case.
                  // Reaching the end of a chain accepts kind 64, and states 34, 72, 79 and 83 loop
                  // back through states 35 and 68 so that further parts can follow.
                  if ((0x4000000040000L & l) == 0L)
                     break;
                  if (kind > 64)
                     kind = 64;
                  jjCheckNAddTwoStates(35, 68);
                  break;
               case 38:
                  if ((0x800000008000L & l) != 0L)
                     jjAddStates(32, 36);
                  break;
               case 39:
                  if ((0x1000000010L & l) == 0L)
                     break;
                  if (kind > 64)
                     kind = 64;
                  jjstateSet[jjnewStateCnt++] = 40;
                  break;
               case 43:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 39;
                  break;
               case 44:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 43;
                  break;
               case 45:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 44;
                  break;
               case 46:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 45;
                  break;
               case 47:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 46;
                  break;
               case 48:
                  if ((0x4000000040000L & l) != 0L && kind > 64)
                     kind = 64;
                  break;
               case 49:
                  if ((0x20000000200000L & l) != 0L)
                     jjCheckNAdd(48);
                  break;
               case 50:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 49;
                  break;
               case 51:
                  if ((0x10000000100L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 50;
                  break;
               case 52:
                  if ((0x200000002000000L & l) != 0L && kind > 64)
                     kind = 64;
                  break;
               case 53:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 52;
                  break;
               case 54:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 53;
                  break;
               case 55:
                  if ((0x200000002L & l) != 0L)
                     jjCheckNAdd(48);
                  break;
               case 56:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 55;
                  break;
               case 57:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 56;
                  break;
               case 58:
                  if ((0x200000002000L & l) != 0L)
                     jjAddStates(37, 38);
                  break;
               case 59:
                  if ((0x2000000020L & l) != 0L && kind > 64)
                     kind = 64;
                  break;
               case 60:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 59;
                  break;
               case 61:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 60;
                  break;
               case 62:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 61;
                  break;
               case 63:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 62;
                  break;
               case 64:
                  if ((0x10000000100L & l) != 0L && kind > 64)
                     kind = 64;
                  break;
               case 65:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 64;
                  break;
               case 66:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 65;
                  break;
               case 67:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 66;
                  break;
               case 68:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 38;
                  break;
               case 69:
                  if ((0x200000002L & l) != 0L)
                     jjCheckNAdd(34);
                  break;
               case 70:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 69;
                  break;
               case 71:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 70;
                  break;
               case 72:
                  if ((0x200000002000000L & l) == 0L)
                     break;
                  if (kind > 64)
                     kind = 64;
                  jjCheckNAddTwoStates(35, 68);
                  break;
               case 73:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 72;
                  break;
               case 74:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 73;
                  break;
               case 75:
                  if ((0x20000000200000L & l) != 0L)
                     jjCheckNAdd(34);
                  break;
               case 76:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 75;
                  break;
               case 77:
                  if ((0x10000000100L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 76;
                  break;
               case 78:
                  if ((0x200000002000L & l) != 0L)
                     jjAddStates(39, 40);
                  break;
               case 79:
                  if ((0x10000000100L & l) == 0L)
                     break;
                  if (kind > 64)
                     kind = 64;
                  jjCheckNAddTwoStates(35, 68);
                  break;
               case 80:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 79;
                  break;
               case 81:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 80;
                  break;
               case 82:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 81;
                  break;
               case 83:
                  if ((0x2000000020L & l) == 0L)
                     break;
                  if (kind > 64)
                     kind = 64;
                  jjCheckNAddTwoStates(35, 68);
                  break;
               case 84:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 83;
                  break;
               case 85:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 84;
                  break;
               case 86:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 85;
                  break;
               case 87:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 86;
                  break;
               case 90:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 25;
                  break;
               case 91:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x40000000400000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 90;
                  break;
               case 92:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 91;
                  break;
               case 93:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 92;
                  break;
               case 94:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 93;
                  break;
               case 95:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 94;
                  break;
               case 96:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 95;
                  break;
               case 97:
                  if ((0x7fffffe07fffffeL & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAddTwoStates(97, 98);
                  break;
               // State 98 continues a name on letters (and the extra character admitted by bit 31
               // of this mask) and reports kind 69 at every position, so the longest run of such
               // characters wins.
               case 98:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 69)
                     kind = 69;
                  jjCheckNAdd(98);
                  break;
               case 100:
                  jjAddStates(3, 5);
                  break;
               case 104:
                  if (curChar == 96)
                     jjCheckNAddTwoStates(105, 106);
                  break;
               case 105:
                  if ((0xfffffffeffffffffL & l) != 0L)
                     jjCheckNAddTwoStates(105, 106);
                  break;
               case 106:
                  if (curChar == 96 && kind > 69)
                     kind = 69;
                  break;
               case 108:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  break;
               case 109:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAdd(98);
                  }
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 69)
                        kind = 69;
                     jjCheckNAddTwoStates(97, 98);
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Only the low byte of curChar decides the jjbitVec3 word and bit here, so for example
         // 0x0100 (low byte 0) fails, while 0x00E9 passes.
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            // Only the three open-text states 15, 100 and 105 accept characters of 128 and above;
            // every other state drops out.
            switch(jjstateSet[--i])
            {
               case 15:
                  if ((jjbitVec3[i2] & l2) != 0L)
                     jjAddStates(6, 8);
                  break;
               case 100:
                  if ((jjbitVec3[i2] & l2) != 0L)
                     jjAddStates(3, 5);
                  break;
               case 105:
                  if ((jjbitVec3[i2] & l2) != 0L)
                     jjAddStates(25, 26);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // Any acceptance at this character replaces the earlier match, which is how the longest
      // match wins. kind is reset so the next character starts without a match.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // Swaps the halves: i becomes the end of the states just added, jjnewStateCnt restarts at
      // the old startsAt, and startsAt moves to the other half. If no state was added, i equals
      // the new startsAt and scanning stops. Example: in the first round, with no new states, i is
      // 107 and startsAt becomes 107.
      if ((i = jjnewStateCnt) == (startsAt = 107 - (jjnewStateCnt = startsAt)))
         return curPos;
      // End of input finishes the scan with the match recorded so far; curPos already counts the
      // characters read.
      try { curChar = inputStream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * Lists of follow states addressed by inclusive (start, end) pairs in jjAddStates and
 * jjCheckNAddStates. Example: (3, 5) gives 100, 102 and 103, and (6, 8) gives 15, 17 and 18.
 */
static final int[] jjnextStates = {
   1, 2, 4, 100, 102, 103, 15, 17, 18, 28, 29, 88, 31, 33, 30, 31, 33, 71, 
   74, 77, 78, 88, 89, 31, 33, 105, 106, 26, 27, 5, 6, 9, 47, 51, 54, 
   57, 58, 63, 67, 82, 87, 
};
/**
 * Indexed by token kind. A non-null entry is the fixed image jjFillToken gives that kind, so no
 * text is copied from the stream; null kinds take their image from the characters read.
 */
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, null, null, null, 
null, null, "\52", null, "\54", "\56\52", "\50", "\51", "\75", 
"\74\76", "\74", "\76", "\74\75", "\76\75", "\56", "\100", "\72", "\53", "\55", "\174\174", 
"\57", "\41\75", };
/**
 * There is a single lexical state, which is why SwitchTo accepts only 0.
 */
public static final String[] lexStateNames = {
   "DEFAULT", 
};
/**
 * Bit k of word k >> 6 is set when kind k is returned as a token. Kinds without the bit are
 * consumed and scanning starts again.
 */
static final long[] jjtoToken = {
   0xbfffffffffffffe1L, 0xfffff1L, 
};
/**
 * Bits 1–4 of the first word are set here, and the same bits are clear in jjtoToken.
 */
static final long[] jjtoSkip = {
   0x1eL, 0x0L, 
};
/**
 * Current source of characters; it is replaced by ReInit.
 */
private SimpleCharStream inputStream;
/**
 * One round stamp per NFA state, compared with jjround in jjCheckNAdd.
 */
private final int[] jjrounds = new int[107];
/**
 * Twice the 107 NFA states, so the current and next state sets can live in separate halves.
 */
private final int[] jjstateSet = new int[214];
protected char curChar;
/**
 * jjround and jjrounds start at 0 here; the first ++jjround in jjMoveNfa_0 makes the round 1, so
 * every zero stamp already counts as unvisited.
 */
public QueryParserTokenManager(SimpleCharStream stream)
{
   inputStream = stream;
}
/**
 * SwitchTo throws TokenMgrError for any lexState other than 0.
 */
public QueryParserTokenManager(SimpleCharStream stream, int lexState)
{
   this(stream);
   SwitchTo(lexState);
}
/**
 * Prepares the manager for a new stream. It clears the match position and state count, returns to
 * the default lexical state and resets the round stamps, so no NFA state from a previous input is
 * treated as already added.
 */
public void ReInit(SimpleCharStream stream)
{
   jjmatchedPos = jjnewStateCnt = 0;
   curLexState = defaultLexState;
   inputStream = stream;
   ReInitRounds();
}
private final void ReInitRounds()
{
   int i;
   // Stamps are set one below the round value, so no state matches the current round; later rounds
   // count up from there.
   jjround = 0x80000001;
   for (i = 107; i-- > 0;)
      jjrounds[i] = 0x80000000;
}
public void ReInit(SimpleCharStream stream, int lexState)
{
   ReInit(stream);
   SwitchTo(lexState);
}
/**
 * With one lexical state, only 0 is accepted. Any other value throws TokenMgrError with code 2 and
 * leaves curLexState as it was.
 */
public void SwitchTo(int lexState)
{
   if (lexState >= 1 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
   else
      curLexState = lexState;
}

/**
 * Builds a Token for jjmatchedKind. getNextToken has already backed the stream up to the end of
 * the match, so GetImage and the end line and column cover exactly the matched characters.
 */
private final Token jjFillToken()
{
   Token t = Token.newToken(jjmatchedKind);
   t.kind = jjmatchedKind;
   String im = jjstrLiteralImages[jjmatchedKind];
   t.image = (im == null) ? inputStream.GetImage() : im;
   t.beginLine = inputStream.getBeginLine();
   t.beginColumn = inputStream.getBeginColumn();
   t.endLine = inputStream.getEndLine();
   t.endColumn = inputStream.getEndColumn();
   return t;
}

/**
 * Always 0 in practice, since SwitchTo and ReInit only ever assign 0.
 */
int curLexState = 0;
int defaultLexState = 0;
/**
 * End index of the next-state half being filled in jjMoveNfa_0.
 */
int jjnewStateCnt;
/**
 * Current NFA round, compared with jjrounds.
 */
int jjround;
/**
 * Index of the last character of the best match so far.
 */
int jjmatchedPos;
/**
 * Kind of the best match so far; 0x7fffffff means none.
 */
int jjmatchedKind;

/**
 * Returns the next token, or a kind 0 token at end of input. The loop restarts after whitespace or
 * a skipped kind, and the method throws TokenMgrError when no kind matches at the current
 * position.
 */
public final Token getNextToken()
{
  Token specialToken = null;
  Token matchedToken;
  int curPos = 0;

  EOFLoop :
  for (;;)
  {   
   try   
   {     
      // BeginToken marks the start of the token text; reaching end of input here means the input
      // is used up.
      curChar = inputStream.BeginToken();
   }     
   catch(java.io.IOException e)
   {        
      // Kind 0 marks end of input, and jjFillToken builds its token from the stream's current
      // positions.
      jjmatchedKind = 0;
      matchedToken = jjFillToken();
      return matchedToken;
   }

   // Skip spaces, tabs, carriage returns and line feeds.
   try { inputStream.backup(0);
      // Mask 0x100002600 has bits 9, 10, 13 and 32. Each whitespace character restarts the token
      // with BeginToken, so none of it ends up in an image. End of input during the skip jumps
      // back to the top, where BeginToken then produces the kind 0 token.
      while (curChar <= 32 && (0x100002600L & (1L << curChar)) != 0L)
         curChar = inputStream.BeginToken();
   }
   catch (java.io.IOException e1) { continue EOFLoop; }
   // Clears any match left from the previous token before scanning starts.
   jjmatchedKind = 0x7fffffff;
   jjmatchedPos = 0;
   // curPos is the number of characters read, including any lookahead beyond the match.
   curPos = jjMoveStringLiteralDfa0_0();
   if (jjmatchedKind != 0x7fffffff)
   {
      // Returns unconsumed lookahead to the stream. Example: "<x" records kind 76 at position 0
      // but reads two characters; the NFA starts with no state and returns 2, so backup(1) leaves
      // 'x' for the next call.
      if (jjmatchedPos + 1 < curPos)
         inputStream.backup(curPos - jjmatchedPos - 1);
      if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
      {
         matchedToken = jjFillToken();
         return matchedToken;
      }
      else
      {
         // Matched kinds not flagged in jjtoToken are dropped, and scanning starts again after
         // them.
         continue EOFLoop;
      }
   }
   // No kind matched at all: a lexical error is reported at the end position of the characters
   // read.
   int error_line = inputStream.getEndLine();
   int error_column = inputStream.getEndColumn();
   String error_after = null;
   boolean EOFSeen = false;
   // Reads one more character only to find out whether the input has ended, then puts it back.
   try { inputStream.readChar(); inputStream.backup(1); }
   catch (java.io.IOException e1) {
      EOFSeen = true;
      // At end of input, error_after is empty when at most one character was read; otherwise it is
      // the text read so far. A trailing newline moves the reported position to column 0 of the
      // next line.
      error_after = curPos <= 1 ? "" : inputStream.GetImage();
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
      }
      else
         error_column++;
   }
   if (!EOFSeen) {
      // This puts back the offending character itself, so GetImage holds only the text before it.
      inputStream.backup(1);
      error_after = curPos <= 1 ? "" : inputStream.GetImage();
   }
   // Code 0 marks a lexical error. curChar is the character at which no token could be formed.
   throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
  }
}

}
