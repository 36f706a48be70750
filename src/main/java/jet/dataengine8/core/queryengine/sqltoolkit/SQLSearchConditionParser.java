/*
 * Parses a search condition from a token stream into a tree. CritNode objects hold the AND/OR
 * structure, and predicate, value-expression and literal objects hold the leaves. Parsing starts
 * at search_condition and descends through one method per rule. Each method consumes tokens with
 * jj_consume_token and peeks at the next kind through jj_ntk(), which caches that kind until the
 * next consume. Where one token cannot pick a branch, a lookahead wrapper runs a matching *Scan
 * method over the same linked token chain under a token budget. Only lookaheadToken moves during
 * that scan, so parsing resumes from the unchanged current token. Tokens fetched by either path
 * stay linked through Token.next and are reused, and nameFinder, assigned by the caller, is handed
 * to the nodes and predicates being built.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * Implements SQLSearchConditionParserConstants, whose tokenImage table generateParseException
 * reads. The integer kinds compared throughout are the Token.kind values produced by
 * SQLSearchConditionParserTokenManager.
 */
public class SQLSearchConditionParser implements SQLSearchConditionParserConstants {

    /**
     * Thrown by the lookahead scanner once the requested number of tokens has matched.
     */
    private static final class LookaheadSuccess extends java.lang.Error {

        private static final long serialVersionUID = 1L;
    }

    /**
     * A single shared instance is thrown by matchKind on every successful lookahead and caught by
     * each lookahead wrapper. Extending Error lets it unwind through the boolean scan methods
     * without throws clauses. Reusing one instance avoids building a new throwable, with its stack
     * trace, for every lookahead.
     */
    private final SQLSearchConditionParser.LookaheadSuccess lookaheadSignal = new SQLSearchConditionParser.LookaheadSuccess();

    /*
     * The scan methods below walk the grammar without consuming tokens. Each returns true
     * when the input does not match and false when it does.
     */

    private final boolean booleanTermScan() {
        // Scans a boolean term: one boolean factor followed by any number of kind-33 steps. The
        // tail scan is optional and always returns false, so only the first factor can make this
        // method report a mismatch.
        if (booleanFactorScan()) {
            return true;
        }
        if (optionalBooleanTermTailScan()) {
            return true;
        }
        return false;
    }

    /**
     * Wrapper that lets valueExpressionPrimaryScan try the literal alternative first, ahead of the
     * function and name forms.
     */
    private final boolean primaryLiteralScan() {
        if (literalScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches the two-token suffix kind 34 then kind 48, the same pair numeric_primary consumes
     * and joins with a space into np.extra.
     */
    private final boolean castSuffixScan() {
        if (matchKind(34)) {
            return true;
        }
        if (matchKind(48)) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors the parenthesised value list of in_predicate: kind 15, one value expression, zero or
     * more kind-17-plus-expression tails, then kind 16.
     */
    private final boolean inValueListScan() {
        if (matchKind(15)) {
            return true;
        }
        if (valueExpressionScan()) {
            return true;
        }
        // Repetition idiom: save records the position before each tail attempt. When
        // inValueTailScan finally fails, its partly consumed attempt is undone by restoring save,
        // so kind 16 is checked right after the last complete tail. For a list of two values, the
        // loop matches one tail and then rewinds to just before the closing token.
        Token save;
        do {
            save = lookaheadToken;
        } while (!inValueTailScan());
        lookaheadToken = save;
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Ordered alternation idiom: each failed alternative rewinds lookaheadToken to save before the
     * next is tried, and the method fails only when all ten fail. The order is the same as the
     * branch order in predicate(), with the comparison form last.
     */
    private final boolean predicateBodyScan() {
        Token save = lookaheadToken;
        if (betweenPredicateScan()) {
            lookaheadToken = save;
            if (inPredicateScan()) {
                lookaheadToken = save;
                if (likePredicateScan()) {
                    lookaheadToken = save;
                    if (nullPredicateScan()) {
                        lookaheadToken = save;
                        if (quantifiedComparisonScan()) {
                            lookaheadToken = save;
                            if (existsPredicateScan()) {
                                lookaheadToken = save;
                                if (uniquePredicateScan()) {
                                    lookaheadToken = save;
                                    if (matchPredicateScan()) {
                                        lookaheadToken = save;
                                        if (overlapsPredicateScan()) {
                                            lookaheadToken = save;
                                            if (comparisonPredicateScan()) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collate-suffix alternative for numericPrimaryScan. It delegates to collateClauseScan, which
     * accepts kind 37 followed by a column reference.
     */
    private final boolean numericCollateScan() {
        if (collateClauseScan()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts either a collate clause or the kind-34, kind-48 suffix. numericPrimaryScan treats
     * the whole suffix as optional and rewinds when neither matches.
     */
    private final boolean primarySuffixScan() {
        Token save = lookaheadToken;
        if (numericCollateScan()) {
            lookaheadToken = save;
            if (castSuffixScan()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the primary alternatives in this order: literal, set function, other function, mapping
     * name, parenthesised value, column reference. The function form comes before mapping name and
     * column reference because a call may itself open with kind 19 or kind 81, which start those
     * two forms.
     */
    private final boolean valueExpressionPrimaryScan() {
        Token save = lookaheadToken;
        if (primaryLiteralScan()) {
            lookaheadToken = save;
            if (primarySetFunctionScan()) {
                lookaheadToken = save;
                if (primaryOtherFunctionsScan()) {
                    lookaheadToken = save;
                    if (primaryMappingNameScan()) {
                        lookaheadToken = save;
                        if (primaryParenValueScan()) {
                            lookaheadToken = save;
                            if (primaryColumnReferenceScan()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Subquery alternative of the in predicate, tried before the parenthesised value list.
     */
    private final boolean inSubqueryScan() {
        if (subqueryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a single kind-40 or kind-32 token, the optional quantifier that
     * set_function_specification stores in sf.quant.
     */
    private final boolean setQuantifierScan() {
        Token save = lookaheadToken;
        if (matchKind(40)) {
            lookaheadToken = save;
            if (matchKind(32)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One kind-55 step: the token, a boolean term, then another optional step. Recursion lets a
     * chain of any length be scanned.
     */
    private final boolean searchConditionTailScan() {
        if (matchKind(55)) {
            return true;
        }
        if (booleanTermScan()) {
            return true;
        }
        if (optionalSearchConditionTailScan()) {
            return true;
        }
        return false;
    }

    /**
     * A subquery is only kind 19 followed by a kind-81 name, matching what subquery() consumes. No
     * nested query text is scanned.
     */
    private final boolean subqueryScan() {
        if (matchKind(19)) {
            return true;
        }
        if (matchKind(81)) {
            return true;
        }
        return false;
    }

    /**
     * Optional idiom: if the tail does not match, its partial progress is rolled back to save. The
     * method returns false in every case, so an absent tail never counts as a mismatch.
     */
    private final boolean optionalSearchConditionTailScan() {
        Token save = lookaheadToken;
        if (searchConditionTailScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    /**
     * Scans a row value, an optional kind 53, kind 45, then either a subquery or a parenthesised
     * value list.
     */
    private final boolean inPredicateBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        // Optional kind 53: a mismatch only rewinds to save, so kind 45 is then tested at that
        // same token.
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        if (matchKind(45)) {
            return true;
        }
        Token save1 = lookaheadToken;
        if (inSubqueryScan()) {
            lookaheadToken = save1;
            if (inValueListScan()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A value expression primary followed by an optional collate or kind-34 suffix. Only the
     * primary can make this fail.
     */
    private final boolean numericPrimaryScan() {
        if (valueExpressionPrimaryScan()) {
            return true;
        }
        Token save = lookaheadToken;
        if (primarySuffixScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    /**
     * General set-function form: kind 38 or 31, kind 15, an optional quantifier, one value
     * expression, then kind 16.
     */
    private final boolean setFunctionCallScan() {
        Token save = lookaheadToken;
        if (matchKind(38)) {
            lookaheadToken = save;
            if (matchKind(31)) {
                return true;
            }
        }
        if (matchKind(15)) {
            return true;
        }
        Token save1 = lookaheadToken;
        if (setQuantifierScan()) {
            lookaheadToken = save1;
        }
        if (valueExpressionScan()) {
            return true;
        }
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 84, the alternative mapping-name prefix that mapping_name records as
     * mn.isSqlParam.
     */
    private final boolean sqlParamMarkerScan() {
        if (matchKind(84)) {
            return true;
        }
        return false;
    }

    /**
     * Used by parenSearchConditionScan to check a nested condition: one boolean term followed by
     * optional kind-55 tails.
     */
    private final boolean searchConditionScan() {
        if (booleanTermScan()) {
            return true;
        }
        if (optionalSearchConditionTailScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a single kind-21 or kind-22 token, the optional sign before a factor.
     */
    private final boolean signScan() {
        Token save = lookaheadToken;
        if (matchKind(21)) {
            lookaheadToken = save;
            if (matchKind(22)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans an optional sign, then a numeric primary. The sign is rolled back when absent, so only
     * the primary can fail the factor.
     */
    private final boolean factorScan() {
        Token save = lookaheadToken;
        if (signScan()) {
            lookaheadToken = save;
        }
        if (numericPrimaryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 37 followed by a column reference, the same shape collate_clause consumes.
     */
    private final boolean collateClauseScan() {
        if (matchKind(37)) {
            return true;
        }
        if (columnReferenceScan()) {
            return true;
        }
        return false;
    }

    /**
     * value_expression parses only the numeric form, so this scan simply delegates to it.
     */
    private final boolean valueExpressionScan() {
        if (numericValueExpressionScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches the fixed four-token sequence 38, 15, 20, 16. lookaheadCountStar runs it with a
     * budget of 3, so success is signalled as soon as the first three tokens match, before kind 16
     * is examined.
     */
    private final boolean countStar() {
        if (matchKind(38)) {
            return true;
        }
        if (matchKind(15)) {
            return true;
        }
        if (matchKind(20)) {
            return true;
        }
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a row value, an optional kind 53, kind 36, a row value, kind 33, and a row value. The
     * middle kind 33 is the kind boolean_term_1 consumes as AND, so this predicate takes it before
     * the boolean level can.
     */
    private final boolean betweenPredicateBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        if (matchKind(36)) {
            return true;
        }
        if (rowValueConstructorScan()) {
            return true;
        }
        if (matchKind(33)) {
            return true;
        }
        if (rowValueConstructorScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a single kind-64 or kind-44 token, whose image match_predicate stores in
     * pm.matchType.
     */
    private final boolean matchTypeScan() {
        Token save = lookaheadToken;
        if (matchKind(64)) {
            lookaheadToken = save;
            if (matchKind(44)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the count form first and the general call second. Both open with kind 38, so rewinding
     * to save lets the second alternative re-read that token.
     */
    private final boolean setFunctionScan() {
        Token save = lookaheadToken;
        if (countStar()) {
            lookaheadToken = save;
            if (setFunctionCallScan()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches kind 41, the row element that row_value_constructor_element records as type 2.
     */
    private final boolean defaultKeywordScan() {
        if (matchKind(41)) {
            return true;
        }
        return false;
    }

    /**
     * Matches a single kind-29 or kind-20 marker after the operator; comp_op stores its image in
     * co.roj.
     */
    private final boolean rightOuterJoinScan() {
        Token save = lookaheadToken;
        if (matchKind(29)) {
            lookaheadToken = save;
            if (matchKind(20)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value-expression alternative of a row element. lookaheadRowElementValue also runs it on its
     * own.
     */
    private final boolean elementValueScan() {
        if (valueExpressionScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans a row value, kind 56, and a row value, as overlaps_predicate consumes them.
     */
    private final boolean overlapsPredicateBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        if (matchKind(56)) {
            return true;
        }
        if (rowValueConstructorScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 54 as a row element, which row_value_constructor_element records as type 1.
     */
    private final boolean nullKeywordScan() {
        if (matchKind(54)) {
            return true;
        }
        return false;
    }

    /**
     * One multiplicative step: kind 20 or 23, a factor, then an optional further step. term_1 runs
     * this as a lookahead, so a kind-20 token counts as an operator only when a factor follows it.
     */
    private final boolean termTailScan() {
        Token save = lookaheadToken;
        if (matchKind(20)) {
            lookaheadToken = save;
            if (matchKind(23)) {
                return true;
            }
        }
        if (factorScan()) {
            return true;
        }
        if (optionalTermTailScan()) {
            return true;
        }
        return false;
    }

    /**
     * Tries a value expression, then kind 54, then kind 41, in the same order
     * row_value_constructor_element tests them.
     */
    private final boolean rowValueElementScan() {
        Token save = lookaheadToken;
        if (elementValueScan()) {
            lookaheadToken = save;
            if (nullKeywordScan()) {
                lookaheadToken = save;
                if (defaultKeywordScan()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches kind 28, which comp_op maps to co.type 4.
     */
    private final boolean comparisonTypeFourScan() {
        if (matchKind(28)) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 19 as a mapping-name prefix, the token mapping_name records as mn.hasAt.
     */
    private final boolean atSignScan() {
        if (matchKind(19)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a prefix of kind 19 or kind 84, then a kind-81 name.
     */
    private final boolean mappingNameScan() {
        Token save = lookaheadToken;
        if (atSignScan()) {
            lookaheadToken = save;
            if (sqlParamMarkerScan()) {
                return true;
            }
        }
        if (matchKind(81)) {
            return true;
        }
        return false;
    }

    /**
     * Optional collate clause after a character primary; characterFactorScan rewinds when it is
     * absent.
     */
    private final boolean charCollateScan() {
        if (collateClauseScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 25, which comp_op maps to co.type 5.
     */
    private final boolean comparisonTypeFiveScan() {
        if (matchKind(25)) {
            return true;
        }
        return false;
    }

    /**
     * Optional wrapper around termTailScan. It always returns false, after rolling back an
     * unmatched tail.
     */
    private final boolean optionalTermTailScan() {
        Token save = lookaheadToken;
        if (termTailScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    /**
     * A character primary is any value expression primary, mirroring character_primary.
     */
    private final boolean characterPrimaryScan() {
        if (valueExpressionPrimaryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a kind-69 literal, whose image literal() stores without setting l.type.
     */
    private final boolean plainLiteralScan() {
        if (matchKind(69)) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 27, which comp_op maps to co.type 2.
     */
    private final boolean comparisonTypeTwoScan() {
        if (matchKind(27)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a row value, kind 49, an optional kind 62, an optional match type, and then a
     * subquery.
     */
    private final boolean matchPredicateBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        if (matchKind(49)) {
            return true;
        }
        Token save = lookaheadToken;
        if (matchKind(62)) {
            lookaheadToken = save;
        }
        Token save1 = lookaheadToken;
        if (matchTypeScan()) {
            lookaheadToken = save1;
        }
        if (subqueryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 24, which comp_op maps to co.type 3.
     */
    private final boolean comparisonTypeThreeScan() {
        if (matchKind(24)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the fixed five-token form 52, 18, 81, 18, 81, which the kind-52 branch of
     * column_reference accepts.
     */
    private final boolean keywordColumnReferenceScan() {
        if (matchKind(52)) {
            return true;
        }
        if (matchKind(18)) {
            return true;
        }
        if (matchKind(81)) {
            return true;
        }
        if (matchKind(18)) {
            return true;
        }
        if (matchKind(81)) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 78, a function call, and kind 85. literal() renders this wrapped call in {fn ...}
     * form.
     */
    private final boolean functionEscapeScan() {
        if (matchKind(78)) {
            return true;
        }
        if (otherFunctionsScan()) {
            return true;
        }
        if (matchKind(85)) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 17 and another row element; rowElementListScan repeats this step.
     */
    private final boolean rowElementTailScan() {
        if (matchKind(17)) {
            return true;
        }
        if (rowValueElementScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 14, which comp_op maps to co.type 0.
     */
    private final boolean comparisonTypeZeroScan() {
        if (matchKind(14)) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 60 or kind 43; literal() gives both of them l.type 3.
     */
    private final boolean booleanLiteralScan() {
        Token save = lookaheadToken;
        if (matchKind(60)) {
            lookaheadToken = save;
            if (matchKind(43)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches kind 26, which comp_op maps to co.type 1.
     */
    private final boolean comparisonTypeOneScan() {
        if (matchKind(26)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a factor followed by optional multiplicative steps.
     */
    private final boolean termScan() {
        if (factorScan()) {
            return true;
        }
        if (optionalTermTailScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a kind-70 literal, which literal() marks as l.type 4.
     */
    private final boolean constantLiteralScan() {
        if (matchKind(70)) {
            return true;
        }
        return false;
    }

    /**
     * Matches a kind-80 literal, which literal() marks as l.type 1.
     */
    private final boolean numericLiteralScan() {
        if (matchKind(80)) {
            return true;
        }
        return false;
    }

    /**
     * Scans the first element, then as many separator-plus-element tails as match. The final
     * restore drops any failed partial tail, leaving the position after the last complete element.
     */
    private final boolean rowElementListScan() {
        if (rowValueElementScan()) {
            return true;
        }
        Token save;
        do {
            save = lookaheadToken;
        } while (!rowElementTailScan());
        lookaheadToken = save;
        return false;
    }

    /**
     * Scans a character primary, then an optional collate clause.
     */
    private final boolean characterFactorScan() {
        if (characterPrimaryScan()) {
            return true;
        }
        Token save = lookaheadToken;
        if (charCollateScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    /**
     * Scans an optional kind 53, kind 62, and a subquery. In this form kind 62 must come first,
     * while in a match predicate it is an optional flag after kind 49.
     */
    private final boolean uniquePredicateBodyScan() {
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        if (matchKind(62)) {
            return true;
        }
        if (subqueryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches the same two kinds as rightOuterJoinScan, here placed before the operator; comp_op
     * stores the image in co.loj.
     */
    private final boolean leftOuterJoinScan() {
        Token save = lookaheadToken;
        if (matchKind(29)) {
            lookaheadToken = save;
            if (matchKind(20)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans an optional leading kind-29/20 marker, exactly one of the six operator kinds, and an
     * optional trailing marker. It fails only when no operator kind is found.
     */
    private final boolean comparisonOperatorScan() {
        Token save = lookaheadToken;
        if (leftOuterJoinScan()) {
            lookaheadToken = save;
        }
        Token save1 = lookaheadToken;
        if (comparisonTypeZeroScan()) {
            lookaheadToken = save1;
            if (comparisonTypeOneScan()) {
                lookaheadToken = save1;
                if (comparisonTypeThreeScan()) {
                    lookaheadToken = save1;
                    if (comparisonTypeTwoScan()) {
                        lookaheadToken = save1;
                        if (comparisonTypeFiveScan()) {
                            lookaheadToken = save1;
                            if (comparisonTypeFourScan()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        Token save2 = lookaheadToken;
        if (rightOuterJoinScan()) {
            lookaheadToken = save2;
        }
        return false;
    }

    /**
     * Single-element alternative of rowValueConstructorScan; lookaheadRowConstructor also runs it
     * on its own.
     */
    private final boolean singleRowElementScan() {
        if (rowValueElementScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a kind-81 name followed by kind 18, one qualifier step of a column name.
     * lookaheadColumnChain runs it with a budget of 2.
     */
    private final boolean identifierDotScan() {
        if (matchKind(81)) {
            return true;
        }
        if (matchKind(18)) {
            return true;
        }
        return false;
    }

    /**
     * Scans any number of qualifier steps, then a final kind-81 name. For 81 18 81 18 81, the loop
     * matches two steps and fails on the third because no kind 18 follows the last name. It then
     * rewinds to that name, which the final match takes.
     */
    private final boolean qualifiedNameScan() {
        Token save;
        do {
            save = lookaheadToken;
        } while (!identifierDotScan());
        lookaheadToken = save;
        if (matchKind(81)) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 15, a row element list, and kind 16. A single parenthesised expression also
     * matches, so row_value_constructor, which tests this first, turns it into a one-element list.
     */
    private final boolean parenRowListScan() {
        if (matchKind(15)) {
            return true;
        }
        if (rowElementListScan()) {
            return true;
        }
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Matches a kind-79 literal, which literal() marks as l.type 2.
     */
    private final boolean stringLiteralScan() {
        if (matchKind(79)) {
            return true;
        }
        return false;
    }

    /**
     * One additive step: kind 21, 22 or 30, a term, then an optional further step, as
     * numeric_value_expression_1 consumes them.
     */
    private final boolean numericTailBodyScan() {
        Token save = lookaheadToken;
        if (matchKind(21)) {
            lookaheadToken = save;
            if (matchKind(22)) {
                lookaheadToken = save;
                if (matchKind(30)) {
                    return true;
                }
            }
        }
        if (termScan()) {
            return true;
        }
        if (optionalNumericTailScan()) {
            return true;
        }
        return false;
    }

    /**
     * Tries, in order, kinds 79 and 80, the 60/43 pair, kind 70, the function escape, and kinds
     * 69, 68 and 67. These are the kinds literal() switches on.
     */
    private final boolean literalScan() {
        Token save = lookaheadToken;
        if (stringLiteralScan()) {
            lookaheadToken = save;
            if (numericLiteralScan()) {
                lookaheadToken = save;
                if (booleanLiteralScan()) {
                    lookaheadToken = save;
                    if (constantLiteralScan()) {
                        lookaheadToken = save;
                        if (functionEscapeScan()) {
                            lookaheadToken = save;
                            if (plainLiteralScan()) {
                                lookaheadToken = save;
                                if (matchKind(68)) {
                                    lookaheadToken = save;
                                    if (matchKind(67)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans an optional kind 53, kind 63, and a subquery.
     */
    private final boolean existsPredicateBodyScan() {
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        if (matchKind(63)) {
            return true;
        }
        if (subqueryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 46, an optional kind 53, then one of kinds 60, 43 or 61. This is the optional
     * trailer that boolean_factor turns into n.truthValue.
     */
    private final boolean truthTestScan() {
        if (matchKind(46)) {
            return true;
        }
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        Token save1 = lookaheadToken;
        if (matchKind(60)) {
            lookaheadToken = save1;
            if (matchKind(43)) {
                lookaheadToken = save1;
                if (matchKind(61)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans a row value, a comparison operator, and a row value. A quantified comparison opens the
     * same way, so predicate() tests that form before this one.
     */
    private final boolean comparisonPredicateBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        if (comparisonOperatorScan()) {
            return true;
        }
        if (rowValueConstructorScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 17 and another value expression; argumentListScan repeats this step.
     */
    private final boolean argumentTailScan() {
        if (matchKind(17)) {
            return true;
        }
        if (valueExpressionScan()) {
            return true;
        }
        return false;
    }

    /**
     * Optional wrapper around numericTailBodyScan. It always returns false, after rolling back an
     * unmatched step.
     */
    private final boolean optionalNumericTailScan() {
        Token save = lookaheadToken;
        if (numericTailBodyScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    private final boolean predicateScan() {
        if (predicateBodyScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 30, a character factor, then an optional further concatenation step.
     */
    private final boolean concatenationScan() {
        if (matchKind(30)) {
            return true;
        }
        if (characterFactorScan()) {
            return true;
        }
        if (optionalConcatenationScan()) {
            return true;
        }
        return false;
    }

    /**
     * Tries the parenthesised list first and the single element second, in the same order as
     * row_value_constructor.
     */
    private final boolean rowValueConstructorScan() {
        Token save = lookaheadToken;
        if (parenRowListScan()) {
            lookaheadToken = save;
            if (singleRowElementScan()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches kind 66, which quantified_comparison_predicate stores as the quantifier string ANY.
     */
    private final boolean anyKeywordScan() {
        if (matchKind(66)) {
            return true;
        }
        return false;
    }

    private final boolean comparisonPredicateScan() {
        if (comparisonPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 65, which quantified_comparison_predicate stores as SOME.
     */
    private final boolean someKeywordScan() {
        if (matchKind(65)) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 32, which quantified_comparison_predicate stores as ALL.
     */
    private final boolean allKeywordScan() {
        if (matchKind(32)) {
            return true;
        }
        return false;
    }

    /**
     * Scans one value expression, then repeated kind-17 tails, with the same
     * rewind-after-last-failure idiom as inValueListScan.
     */
    private final boolean argumentListScan() {
        if (valueExpressionScan()) {
            return true;
        }
        Token save;
        do {
            save = lookaheadToken;
        } while (!argumentTailScan());
        lookaheadToken = save;
        return false;
    }

    private final boolean overlapsPredicateScan() {
        if (overlapsPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    /**
     * Optional wrapper around concatenationScan. It always returns false, after rolling back an
     * unmatched step.
     */
    private final boolean optionalConcatenationScan() {
        Token save = lookaheadToken;
        if (concatenationScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    /**
     * Matches the optional leading kind 19 of a function call, which other_functions records as
     * of.atId.
     */
    private final boolean functionAtPrefixScan() {
        if (matchKind(19)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a row value, a comparison operator, one of kinds 32, 65 or 66, and a subquery.
     */
    private final boolean quantifiedComparisonBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        if (comparisonOperatorScan()) {
            return true;
        }
        Token save = lookaheadToken;
        if (allKeywordScan()) {
            lookaheadToken = save;
            if (someKeywordScan()) {
                lookaheadToken = save;
                if (anyKeywordScan()) {
                    return true;
                }
            }
        }
        if (subqueryScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 15, a full search condition, and kind 16. boolean_factor tries this before the
     * predicate branch, so a parenthesised group becomes a nested node. A parenthesised row list
     * fails at its kind-17 separator and is then parsed as a predicate.
     */
    private final boolean parenSearchConditionScan() {
        if (matchKind(15)) {
            return true;
        }
        if (searchConditionScan()) {
            return true;
        }
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Tries the qualified-name form first and the fixed kind-52 form second.
     */
    private final boolean columnReferenceScan() {
        Token save = lookaheadToken;
        if (qualifiedNameScan()) {
            lookaheadToken = save;
            if (keywordColumnReferenceScan()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans a term followed by optional additive steps.
     */
    private final boolean numericValueExpressionScan() {
        if (termScan()) {
            return true;
        }
        if (optionalNumericTailScan()) {
            return true;
        }
        return false;
    }

    private final boolean matchPredicateScan() {
        if (matchPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    private final boolean primaryColumnReferenceScan() {
        if (columnReferenceScan()) {
            return true;
        }
        return false;
    }

    private final boolean uniquePredicateScan() {
        if (uniquePredicateBodyScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans an optional kind 19, a function name of kind 39, 58, 59 or 81, kind 15, an optional
     * argument list, and kind 16. Because the argument list is optional, a name followed by kind
     * 15 and directly by kind 16 also matches.
     */
    private final boolean otherFunctionsScan() {
        Token save = lookaheadToken;
        if (functionAtPrefixScan()) {
            lookaheadToken = save;
        }
        Token save1 = lookaheadToken;
        if (matchKind(39)) {
            lookaheadToken = save1;
            if (matchKind(58)) {
                lookaheadToken = save1;
                if (matchKind(59)) {
                    lookaheadToken = save1;
                    if (matchKind(81)) {
                        return true;
                    }
                }
            }
        }
        if (matchKind(15)) {
            return true;
        }
        Token save2 = lookaheadToken;
        if (argumentListScan()) {
            lookaheadToken = save2;
        }
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a row value, kind 46, an optional kind 53, and kind 54.
     */
    private final boolean nullPredicateBodyScan() {
        if (rowValueConstructorScan()) {
            return true;
        }
        if (matchKind(46)) {
            return true;
        }
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        if (matchKind(54)) {
            return true;
        }
        return false;
    }

    /**
     * Scans a character factor followed by optional kind-30 concatenation steps.
     */
    private final boolean characterValueExpressionScan() {
        if (characterFactorScan()) {
            return true;
        }
        if (optionalConcatenationScan()) {
            return true;
        }
        return false;
    }

    private final boolean existsPredicateScan() {
        if (existsPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a single kind 53. lookaheadStringPrefix runs it to decide whether boolean_factor
     * consumes a leading negation.
     */
    private final boolean notKeywordScan() {
        if (matchKind(53)) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 15, a value expression, and kind 16, the parenthesised-value form of a primary.
     */
    private final boolean primaryParenValueScan() {
        if (matchKind(15)) {
            return true;
        }
        if (valueExpressionScan()) {
            return true;
        }
        if (matchKind(16)) {
            return true;
        }
        return false;
    }

    /**
     * Scans an optional kind 53, then a parenthesised search condition or a predicate, then an
     * optional truth test, matching boolean_factor.
     */
    private final boolean booleanFactorScan() {
        Token save = lookaheadToken;
        if (notKeywordScan()) {
            lookaheadToken = save;
        }
        Token save1 = lookaheadToken;
        if (parenSearchConditionScan()) {
            lookaheadToken = save1;
            if (predicateScan()) {
                return true;
            }
        }
        Token save2 = lookaheadToken;
        if (truthTestScan()) {
            lookaheadToken = save2;
        }
        return false;
    }

    private final boolean quantifiedComparisonScan() {
        if (quantifiedComparisonBodyScan()) {
            return true;
        }
        return false;
    }

    private final boolean primaryMappingNameScan() {
        if (mappingNameScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans kind 42 and a character expression, the optional escape part of a like predicate.
     */
    private final boolean escapeClauseScan() {
        if (matchKind(42)) {
            return true;
        }
        if (characterValueExpressionScan()) {
            return true;
        }
        return false;
    }

    private final boolean nullPredicateScan() {
        if (nullPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    private final boolean primaryOtherFunctionsScan() {
        if (otherFunctionsScan()) {
            return true;
        }
        return false;
    }

    /**
     * Scans a character expression, an optional kind 53, kind 47, a character expression, and an
     * optional escape clause.
     */
    private final boolean likePredicateBodyScan() {
        if (characterValueExpressionScan()) {
            return true;
        }
        Token save = lookaheadToken;
        if (matchKind(53)) {
            lookaheadToken = save;
        }
        if (matchKind(47)) {
            return true;
        }
        if (characterValueExpressionScan()) {
            return true;
        }
        Token save1 = lookaheadToken;
        if (escapeClauseScan()) {
            lookaheadToken = save1;
        }
        return false;
    }

    private final boolean likePredicateScan() {
        if (likePredicateBodyScan()) {
            return true;
        }
        return false;
    }

    private final boolean primarySetFunctionScan() {
        if (setFunctionScan()) {
            return true;
        }
        return false;
    }

    /**
     * One kind-33 step: the token, a boolean factor, and another optional step.
     */
    private final boolean booleanTermTailScan() {
        if (matchKind(33)) {
            return true;
        }
        if (booleanFactorScan()) {
            return true;
        }
        if (optionalBooleanTermTailScan()) {
            return true;
        }
        return false;
    }

    private final boolean inPredicateScan() {
        if (inPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    private final boolean optionalBooleanTermTailScan() {
        Token save = lookaheadToken;
        if (booleanTermTailScan()) {
            lookaheadToken = save;
        }
        return false;
    }

    private final boolean betweenPredicateScan() {
        if (betweenPredicateBodyScan()) {
            return true;
        }
        return false;
    }

    /**
     * Matches kind 17 and another value expression, the repeated part of inValueListScan.
     */
    private final boolean inValueTailScan() {
        if (matchKind(17)) {
            return true;
        }
        if (valueExpressionScan()) {
            return true;
        }
        return false;
    }

    /**
     * Advances the lookahead position by one token. Returns true when that token is not of
     * the given kind.
     */
    private final boolean matchKind(int kind) {
        // lookaheadStart marks the furthest token this lookahead has reached. Only a step from
        // that point spends budget and extends it. Steps over tokens already visited after a
        // rollback are free, because those tokens were counted the first time.
        if (lookaheadToken == lookaheadStart) {
            --lookaheadLimit;
            // The furthest token may already have a successor from an earlier parse or lookahead.
            // A new token is pulled from token_source only at the end of the chain, so later
            // consumption sees the very same tokens.
            if (lookaheadToken.next == null) {
                (lookaheadToken).next = token_source.getNextToken();
                lookaheadToken = lookaheadToken.next;
                lookaheadStart = lookaheadToken;
            } else {
                lookaheadToken = lookaheadToken.next;
                lookaheadStart = lookaheadToken;
            }
        } else {
            // Behind the furthest point the next link always exists, because it was read when the
            // scan first passed there.
            lookaheadToken = lookaheadToken.next;
        }
        // A mismatch returns true without throwing, letting the caller roll back and try another
        // alternative.
        if (lookaheadToken.kind != kind) {
            return true;
        }
        // Success is declared when the budget reaches 0 on a matching token at the furthest point.
        // With a budget of 2 and kinds 81, 18 ahead, the first step leaves 1 and the second leaves
        // 0 and matches, so LookaheadSuccess is thrown without scanning further.
        if (lookaheadLimit == 0) {
            if (lookaheadToken == lookaheadStart) {
                throw lookaheadSignal;
            }
        }
        return false;
    }

    public final ColumnReference column_reference() throws ParseException {
        ColumnReference cr = new ColumnReference();
        // Holds up to four names in source order. Qualifiers fill slots 0 to 2, and the final name
        // lands in the next free slot.
        Token[] tok = new Token[4];
        for (int i = 0; i < 4; ++i) {
            tok[i] = null;
        }
        int j = 0;
        Token t;
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            // Kind-52 form: two names after fixed tokens. The first name's image goes to cr.tab
            // and the second's to cr.col, and cr.modId marks this form.
            case 52: {
                jj_consume_token(52);
                this.jj_consume_token(18);
                tok[0] = this.jj_consume_token(81);
                this.jj_consume_token(18);
                tok[1] = this.jj_consume_token(81);
                cr.col = tok[1].image;
                cr.tab = tok[0].image;
                cr.modId = true;
                break;
            }
            case 81: {
                // Each iteration is chosen by a two-token lookahead for a name followed by kind
                // 18. The last name, which has no kind 18 after it, is left for the consume below.
                while (this.lookaheadColumnChain(2)) {
                    t = this.jj_consume_token(81);
                    this.jj_consume_token(18);
                    // Only the first three qualifiers are stored; further ones are consumed and
                    // dropped, and the final name still goes to tok[3]. With five names, the
                    // fourth is discarded: cr.cat, cr.sch and cr.tab come from the first three
                    // names and cr.col from the fifth.
                    if (j < 3) {
                        tok[j++] = t;
                    }
                }
                tok[j] = this.jj_consume_token(81);
                // Slots are read from the fullest case down. Four names set cr.cat, cr.sch, cr.tab
                // and cr.col; three set the last three of those; two set cr.tab and cr.col; one
                // sets only cr.col. For 81 18 81, the loop stores the first name in tok[0] and the
                // final consume fills tok[1], so cr.tab and cr.col are set.
                if (tok[3] != null) {
                    cr.col = tok[3].image;
                    cr.tab = tok[2].image;
                    cr.sch = tok[1].image;
                    cr.cat = tok[0].image;
                    break;
                }
                if (tok[2] != null) {
                    cr.col = tok[2].image;
                    cr.tab = tok[1].image;
                    cr.sch = tok[0].image;
                    break;
                }
                if (tok[1] != null) {
                    cr.col = tok[1].image;
                    cr.tab = tok[0].image;
                    break;
                }
                if (tok[0] != null) {
                    cr.col = tok[0].image;
                    break;
                }
                break;
            }
            default: {
                // Requesting kind -1 makes jj_consume_token throw the located error from
                // generateParseException whenever the next token has any other kind. The plain
                // ParseException after it is reached only if that call returns. Every default
                // branch below uses the same pair.
                this.jj_consume_token(-1);
                throw new ParseException();
            }
        }
        return cr;
    }

    public final MappingName mapping_name() throws ParseException {
        MappingName mn = new MappingName();
        Token t = null;
        // Exactly one prefix is required: kind 19 sets mn.hasAt and kind 84 sets mn.isSqlParam.
        // The following kind-81 name's image becomes mn.name.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 19: {
                jj_consume_token(19);
                mn.hasAt = true;
                break;
            }
            case 84: {
                jj_consume_token(84);
                mn.isSqlParam = true;
                break;
            }
            default: {
                this.jj_consume_token(-1);
                throw new ParseException();
            }
        }
        t = this.jj_consume_token(81);
        mn.name = t.image;
        return mn;
    }

    public final SetFunction set_function_specification() throws ParseException {
        SetFunction sf = new SetFunction();
        Token t = null, t1 = null;
        // A three-token lookahead picks the count form only when the tokens are 38, 15 and 20. Any
        // other input starting with kind 38 falls to the general form below.
        if (this.lookaheadCountStar(3)) {
            jj_consume_token(38);
            jj_consume_token(15);
            jj_consume_token(20);
            jj_consume_token(16);
            sf.countAstId = true;
        } else {
            // General form: the function-name image goes to sf.funcName, an optional kind-32 or
            // kind-40 image goes to sf.quant, and sf.valExp holds the single argument.
            switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                case 31:
                case 38: {
                    switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                        case 31: {
                            t1 = jj_consume_token(31);
                            break;
                        }
                        case 38: {
                            t1 = jj_consume_token(38);
                            break;
                        }
                        default: {
                            jj_consume_token(-1);
                            throw new ParseException();
                        }
                    }
                    jj_consume_token(15);
                    // The quantifier is optional: any kind other than 32 or 40 leads straight to
                    // the argument.
                    switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                        case 32:
                        case 40: {
                            switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                                case 32: {
                                    t = jj_consume_token(32);
                                    break;
                                }
                                case 40: {
                                    t = jj_consume_token(40);
                                    break;
                                }
                                default: {
                                    jj_consume_token(-1);
                                    throw new ParseException();
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    sf.valExp = value_expression();
                    jj_consume_token(16);
                    if (t1 != null) {
                        sf.funcName = t1.image;
                    }
                    if (t != null) {
                        sf.quant = t.image;
                    }
                    break;
                }
                default: {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
            }
        }
        return sf;
    }

    public final OtherFunction other_functions() throws ParseException {
        OtherFunction of = new OtherFunction();
        Token t = null, t2 = null;
        // An optional leading kind 19 sets of.atId.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 19: {
                jj_consume_token(19);
                of.atId = true;
                break;
            }
            default: {
                break;
            }
        }
        // The name may be one of three dedicated kinds or a plain kind-81 identifier; its image
        // becomes of.funcName once kind 16 closes the call.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 39: {
                t = jj_consume_token(39);
                break;
            }
            case 58: {
                t = jj_consume_token(58);
                break;
            }
            case 59: {
                t = jj_consume_token(59);
                break;
            }
            case 81: {
                t = jj_consume_token(81);
                break;
            }
            default: {
                jj_consume_token(-1);
                throw new ParseException();
            }
        }
        jj_consume_token(15);
        // These are exactly the kinds that can begin a value expression. Any other kind means an
        // empty argument list, so a name followed directly by kind 16 adds no elements.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 15:
            case 19:
            case 21:
            case 22:
            case 31:
            case 38:
            case 39:
            case 43:
            case 52:
            case 58:
            case 59:
            case 60:
            case 67:
            case 68:
            case 69:
            case 70:
            case 78:
            case 79:
            case 80:
            case 81:
            case 84: {
                of.addElement(value_expression());
                // Arguments are separated by kind 17, and each one is appended with of.addElement
                // in source order.
                label_12:
                while (true) {
                    switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                        case 17: {
                            break;
                        }
                        default: {
                            break label_12;
                        }
                    }
                    jj_consume_token(17);
                    of.addElement(value_expression());
                }
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(16);
        of.funcName = t.image;
        return of;
    }

    public final Literal literal() throws ParseException {
        Literal l = new Literal();
        Token t = null;
        OtherFunction of = null;
        // Only some branches set l.type: 3 for kinds 43 and 60, 4 for kind 70 and for the function
        // escape, 2 for kind 79, and 1 for kind 80. Kinds 67, 68 and 69 leave l.type as the new
        // Literal had it.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 43:
            case 60: {
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 43: {
                        t = jj_consume_token(43);
                        break;
                    }
                    case 60: {
                        t = jj_consume_token(60);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                l.type = 3;
                break;
            }
            case 67: {
                t = jj_consume_token(67);
                break;
            }
            case 68: {
                t = jj_consume_token(68);
                break;
            }
            case 69: {
                t = jj_consume_token(69);
                break;
            }
            case 70: {
                t = jj_consume_token(70);
                l.type = 4;
                break;
            }
            // Function escape: the inner call is parsed by other_functions between kinds 78 and
            // 85, and no token is kept in t.
            case 78: {
                jj_consume_token(78);
                of = other_functions();
                jj_consume_token(85);
                l.type = 4;
                break;
            }
            case 79: {
                t = jj_consume_token(79);
                l.type = 2;
                break;
            }
            case 80: {
                t = jj_consume_token(80);
                l.type = 1;
                break;
            }
            default: {
                jj_consume_token(-1);
                throw new ParseException();
            }
        }
        // The escape branch leaves t null, so it must be checked before t.image is read. Its text
        // is rebuilt as {fn, the function's toString() and a closing brace, while every other
        // branch keeps the token image unchanged.
        if (of != null) {
            l.str = "{fn " + of.toString() + "}";
        } else {
            l.str = t.image;
        }
        return l;
    }

    /**
     * value_expression -> numeric_value_expression
     */
    public final ValueExpression value_expression() throws ParseException {
        // Always wraps a numeric value expression and marks it ve.type 1; no other kind of value
        // expression is produced.
        ValueExpression ve = new ValueExpression();
        ve.obj = numeric_value_expression();
        ve.type = 1;
        return ve;
    }

    /**
     * value_expression_primary -> set_function | literal | other_functions | mapping_name
     * | '(' value_expression ')' | column_reference
     */
    public final ValueExpressionPrimary value_expression_primary() throws ParseException {
        ValueExpressionPrimary vep = new ValueExpressionPrimary();
        // The set-function and literal alternatives are chosen from the next kind alone. The
        // remaining forms start with overlapping kinds, so the default branch uses scans to choose
        // among them.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 31:
            case 38:
                vep.obj = set_function_specification();
                vep.type = 1;
                break;
            case 43:
            case 60:
            case 67:
            case 68:
            case 69:
            case 70:
            case 78:
            case 79:
            case 80:
                vep.obj = literal();
                vep.type = 0;
                break;
            default:
                // A function call is told apart from a name by three tokens: an optional kind 19,
                // a function-name kind, then kind 15. A kind-81 name without kind 15 after it
                // fails here and falls through to the column-reference branch.
                if (this.lookaheadOtherFunction(3)) {
                    vep.obj = other_functions();
                    vep.type = 2;
                } else if (this.lookaheadMappingName(6)) {
                    vep.obj = mapping_name();
                    vep.type = 8;
                } else if (this.lookaheadParenValue(10)) {
                    jj_consume_token(15);
                    vep.obj = value_expression();
                    vep.type = 4;
                    jj_consume_token(16);
                } else {
                    // Column references start with kind 52 or 81 and are stored with vep.type 3.
                    switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                        case 52:
                        case 81:
                            vep.obj = column_reference();
                            vep.type = 3;
                            break;
                        default: {
                            jj_consume_token(-1);
                            throw new ParseException();
                        }
                    }
                }
        }
        return vep;
    }

	/*
     * numeric_value_expression ->    term numeric_value_expression'
	 */

    public final NumericValueExpression numeric_value_expression() throws ParseException {
        // Builds a right-nested chain: the first term is stored here and later ones in numExp1
        // links. For a + b - c, the result is term a, then a link holding + and b, whose own link
        // holds - and c and ends in null.
        NumericValueExpression nve = new NumericValueExpression();
        nve.term = term();
        nve.numExp1 = numeric_value_expression_1();
        return nve;
    }

	/*
     * numeric_value_expression' -> (+ | - | ||) term numeric_value_expression'
	 */

    public final NumericValueExpression1 numeric_value_expression_1() throws ParseException {
        NumericValueExpression1 nve1 = null;
        Token t = null;
        // Returns null when the next kind is not 21, 22 or 30, which ends the chain. The operator
        // image is copied into sign only after the rest of the chain has been parsed.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 21:
            case 22:
            case 30: {
                nve1 = new NumericValueExpression1();
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 21: {
                        t = jj_consume_token(21);
                        break;
                    }
                    case 22: {
                        t = jj_consume_token(22);
                        break;
                    }
                    case 30: {
                        t = jj_consume_token(30);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                nve1.term = term();
                nve1.numExp1 = numeric_value_expression_1();
                nve1.sign = t.image;
                break;
            }
            default: {
                break;
            }
        }
        return nve1;
    }

	/*
     * term -> factor term'
	 */

    public final Term term() throws ParseException {
        Term t = new Term();
        t.fct = factor();
        t.term1 = term_1();
        return t;
    }

	/*
     * term' -> operator factor term'
	 */

    public final Term1 term_1() throws ParseException {
        Term1 t1 = null;
        Token t = null;
        // A twenty-token lookahead requires a factor after the operator, because kind 20 also
        // appears in comp_op as an optional marker beside the operator. For a term followed by
        // kinds 20 and 14, no factor can start with kind 14, so term_1 returns null and comp_op
        // takes the 20.
        if (this.lookaheadSearchTail(20)) {
            t1 = new Term1();
            switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                case 20: {
                    t = jj_consume_token(20);
                    break;
                }
                case 23: {
                    t = jj_consume_token(23);
                    break;
                }
                default: {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
            }
            t1.fct = factor();
            t1.term1 = term_1();
            t1.sign = t.image;
        }
        return t1;
    }

	/*
     * factor -> [sign] numeric_primary
	 */

    public final Factor factor() throws ParseException {
        Factor f = new Factor();
        Token t = null;
        // The optional sign of kind 21 or 22 is copied into f.sign only when present.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 21:
            case 22: {
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 21: {
                        t = jj_consume_token(21);
                        break;
                    }
                    case 22: {
                        t = jj_consume_token(22);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        f.numPrim = numeric_primary();
        if (t != null) {
            f.sign = t.image;
        }
        return f;
    }

	/*
	numeric_primary -> 
       value_expression_primary
  |    value_expression_primary CAST_S data_type
  |    value_expression_primary COLLATE collation_name
	 */

    public final NumericPrimary numeric_primary() throws ParseException {
        NumericPrimary np = new NumericPrimary();
        Token t1 = null, t2 = null;
        np.obj = value_expression_primary();
        np.type = 0;
        // Optional suffix: kind 34 must be followed by kind 48, and their images joined by one
        // space go into np.extra. Kind 37 puts the collate text there instead.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 34:
            case 37: {
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 34: {
                        t1 = jj_consume_token(34);
                        t2 = jj_consume_token(48);
                        np.extra = t1.image + " " + t2.image;
                        break;
                    }
                    case 37: {
                        np.extra = collate_clause();
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return np;
    }

	/*
	character_value_expression -> character_factor character_value_expression_1
	 */

    public final CharValueExpression character_value_expression() throws ParseException {
        CharValueExpression cve = new CharValueExpression();
        // Same chained shape as the numeric expression: a first factor, then links holding further
        // factors.
        cve.cf = character_factor();
        cve.charVal1 = character_value_expression_1();
        return cve;
    }

	/*
     * character_value_expression_1 -> || factor
	 */

    public final CharValueExpression1 character_value_expression_1() throws ParseException {
        CharValueExpression1 cve1 = new CharValueExpression1();
        // Returns null unless kind 30 follows, so the chain ends in null as the numeric one does.
        // The object created above is dropped in that case.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 30: {
                jj_consume_token(30);
                cve1.cf = character_factor();
                cve1.charVal1 = character_value_expression_1();
                break;
            }
            default:
                cve1 = null;
        }
        return cve1;
    }

	/*
     * character_factor -> character_primary [collate]
	 */

    public final CharFactor character_factor() throws ParseException {
        CharFactor cf = new CharFactor();
        cf.cp = character_primary();
        // An optional collate clause after the primary is stored as text in cf.cc.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 37: {
                cf.cc = collate_clause();
                break;
            }
            default: {
                break;
            }
        }
        return cf;
    }

	/*
     * character_primary -> value_expression_primary
	 */

    public final CharPrimary character_primary() throws ParseException {
        CharPrimary cp = new CharPrimary();
        cp.obj = value_expression_primary();
        cp.type = 0;
        return cp;
    }

	/*
     * row_value_constructor -> '(' row_value_constructor_list ')' | row_value_constructor_element
	 */

    public final RowValueConstructor row_value_constructor() throws ParseException {
        RowValueConstructor rvc = new RowValueConstructor();
        // The parenthesised-list test comes first, so a single parenthesised expression becomes a
        // one-element list with rvc.type 1. The element branch leaves rvc.type as constructed.
        if (this.lookaheadNumericSign(10)) {
            jj_consume_token(15);
            rvc.obj = row_value_constructor_list();
            jj_consume_token(16);
            rvc.type = 1;
        } else if (this.lookaheadRowConstructor(20)) {
            rvc.obj = row_value_constructor_element();
        } else {
            jj_consume_token(-1);
            throw new ParseException();
        }
        return rvc;
    }

    public final RowValueConstructorList row_value_constructor_list() throws ParseException {
        RowValueConstructorList rvcl = new RowValueConstructorList();
        rvcl.addElement(row_value_constructor_element());
        // Elements separated by kind 17 are appended in order. The loop stops at the first other
        // kind, leaving the closing token for the caller.
        label_19:
        while (true) {
            switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                case 17: {
                    break;
                }
                default: {
                    break label_19;
                }
            }
            jj_consume_token(17);
            rvcl.addElement(row_value_constructor_element());
        }
        return rvcl;
    }

    public final RowValueConstructorElement row_value_constructor_element() throws ParseException {
        RowValueConstructorElement rvce = new RowValueConstructorElement();
        // A value expression is tried by lookahead first and stored with rvce.type 0. Kind 41 and
        // kind 54 are then matched as single tokens, with rvce.type 2 and 1.
        if (this.lookaheadRowElementValue(20)) {
            rvce.valExp = value_expression();
            rvce.type = 0;
        } else {
            switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                case 41: {
                    jj_consume_token(41);
                    rvce.type = 2;
                    break;
                }
                case 54: {
                    jj_consume_token(54);
                    rvce.type = 1;
                    break;
                }
                default: {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
            }
        }
        return rvce;
    }

    public final String collate_clause() throws ParseException {
        String ret_val = " COLLATE ";
        ColumnReference cr = null;
        jj_consume_token(37);
        cr = column_reference();
        // The result is COLLATE with a space on each side, followed by the column reference's
        // toString(); numeric_primary and character_factor store this text unchanged.
        ret_val += cr.toString();
        return ret_val;
    }

    /**
     * Reads kind 19 and a kind-81 name. The Subquery holds only that name's image, not any query
     * text.
     */
    public final Subquery subquery() throws ParseException {
        Token t = null;
        jj_consume_token(19);
        t = jj_consume_token(81);
        Subquery sq = new Subquery();
        sq.name = t.image;
        return sq;
    }

    public final Predicate predicate() throws ParseException {
        // p.type records the form that matched: 2 between, 3 in, 4 like, 5 null test, 1 quantified
        // comparison, 6 exists, 7 unique, 8 match, 9 overlaps, 0 comparison.
        Predicate p = new Predicate();
        // Each wrapper scans one form: lookaheadOperator between, lookaheadBetween in,
        // lookaheadBooleanFactor like, lookaheadBooleanTerm null test, lookaheadBooleanTail
        // quantified comparison, lookaheadExistsPredicate exists, lookaheadSetFunction unique,
        // lookaheadMatchPredicate match, lookaheadParenRow overlaps, and lookaheadPredicateBody
        // comparison. The first scan that matches within its budget decides the form.
        if (this.lookaheadOperator(100)) {
            p.obj = between_predicate();
            p.type = 2;
        } else if (this.lookaheadBetween(100)) {
            p.obj = in_predicate();
            p.type = 3;
        } else if (this.lookaheadBooleanFactor(100)) {
            p.obj = like_predicate();
            p.type = 4;
        } else if (this.lookaheadBooleanTerm(100)) {
            p.obj = null_predicate();
            p.type = 5;
        } else if (this.lookaheadBooleanTail(100)) {
            p.obj = quantified_comparison_predicate();
            p.type = 1;
        } else if (this.lookaheadExistsPredicate(100)) {
            p.obj = exists_predicate();
            p.type = 6;
        } else if (this.lookaheadSetFunction(100)) {
            p.obj = unique_predicate();
            p.type = 7;
        } else if (this.lookaheadMatchPredicate(100)) {
            p.obj = match_predicate();
            p.type = 8;
        } else if (this.lookaheadParenRow(100)) {
            p.obj = overlaps_predicate();
            p.type = 9;
        } else if (this.lookaheadPredicateBody(180)) {
            p.obj = comparison_predicate();
            p.type = 0;
        } else {
            jj_consume_token(-1);
            throw new ParseException();
        }
        return p;
    }

    public final PredicateComparison comparison_predicate() throws ParseException {
        PredicateComparison pc = new PredicateComparison();
        pc.rowVal1 = row_value_constructor();
        pc.operator = comp_op();
        pc.rowVal2 = row_value_constructor();
        return pc;
    }

    public final CompOprt comp_op() throws ParseException {
        CompOprt co = new CompOprt();
        Token t = null, t1 = null, t2 = null;
        // An optional leading marker of kind 29 or 20 is kept as an image in co.loj.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 20:
            case 29: {
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 29: {
                        t = jj_consume_token(29);
                        break;
                    }
                    case 20: {
                        t = jj_consume_token(20);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Operator kinds map to co.type codes: 14 to 0, 26 to 1, 27 to 2, 24 to 3, 28 to 4 and 25
        // to 5. The operator image goes to co.str.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 14: {
                t2 = jj_consume_token(14);
                co.type = 0;
                break;
            }
            case 24: {
                t2 = jj_consume_token(24);
                co.type = 3;
                break;
            }
            case 25: {
                t2 = jj_consume_token(25);
                co.type = 5;
                break;
            }
            case 26: {
                t2 = jj_consume_token(26);
                co.type = 1;
                break;
            }
            case 27: {
                t2 = jj_consume_token(27);
                co.type = 2;
                break;
            }
            case 28: {
                t2 = jj_consume_token(28);
                co.type = 4;
                break;
            }
            default: {
                jj_consume_token(-1);
                throw new ParseException();
            }
        }
        // An optional trailing marker of the same two kinds is kept in co.roj.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 20:
            case 29: {
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 29: {
                        t1 = jj_consume_token(29);
                        break;
                    }
                    case 20: {
                        t1 = jj_consume_token(20);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        co.str = t2.image;
        if (t != null) {
            co.loj = t.image;
        }
        if (t1 != null) {
            co.roj = t1.image;
        }
        return co;
    }

    public final PredicateBetween between_predicate() throws ParseException {
        PredicateBetween pb = new PredicateBetween();
        Token t = null;
        pb.rowVal1 = row_value_constructor();
        // An optional kind 53 before kind 36 sets pb.bNot. The kind 33 between the two bounds is
        // consumed here, so boolean_term_1 never sees it as a connective.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 53: {
                t = jj_consume_token(53);
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(36);
        pb.rowVal2 = row_value_constructor();
        jj_consume_token(33);
        pb.rowVal3 = row_value_constructor();
        if (t != null) {
            pb.bNot = true;
        }
        return pb;
    }

    public final PredicateIn in_predicate() throws ParseException {
        PredicateIn pi = new PredicateIn();
        Token t = null;
        pi.rowVal = row_value_constructor();
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 53: {
                t = jj_consume_token(53);
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(45);
        // Takes either a parenthesised list of one or more value expressions separated by kind 17,
        // appended to pi.values in order, or a kind-19 subquery stored in pi.subquery. An empty
        // list fails inside value_expression.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 15: {
                jj_consume_token(15);
                ValueExpression ve = value_expression();
                pi.values.addElement(ve);
                label_27:
                while (true) {
                    switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                        case 17: {
                            break;
                        }
                        default: {
                            break label_27;
                        }
                    }
                    jj_consume_token(17);
                    ve = value_expression();
                    pi.values.addElement(ve);
                }
                jj_consume_token(16);
                break;
            }
            case 19: {
                pi.subquery = subquery();
                break;
            }
            default: {
                jj_consume_token(-1);
                throw new ParseException();
            }
        }
        if (t != null) {
            pi.bNot = true;
        }
        return pi;
    }

    public final PredicateLike like_predicate() throws ParseException {
        PredicateLike pl = new PredicateLike();
        Token t = null;
        pl.charVal1 = character_value_expression();
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 53: {
                t = jj_consume_token(53);
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(47);
        pl.charVal2 = character_value_expression();
        // An optional kind-42 clause puts the escape expression in pl.charVal3; without it,
        // charVal3 is left as constructed.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 42: {
                jj_consume_token(42);
                pl.charVal3 = character_value_expression();
                break;
            }
            default: {
                break;
            }
        }
        if (t != null) {
            pl.bNot = true;
        }
        return pl;
    }

    public final PredicateNull null_predicate() throws ParseException {
        PredicateNull pn = new PredicateNull();
        Token t = null;
        pn.rowVal = row_value_constructor();
        jj_consume_token(46);
        // Here the optional kind 53 comes after kind 46 rather than before the keyword as in the
        // other predicates.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 53: {
                t = jj_consume_token(53);
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(54);
        if (t != null) {
            pn.bNot = true;
        }
        return pn;
    }

    public final PredicateQuantified quantified_comparison_predicate() throws ParseException {
        PredicateQuantified pq = new PredicateQuantified();
        pq.rowVal = row_value_constructor();
        pq.operator = comp_op();
        // The quantifier is stored as the fixed string ALL, SOME or ANY, not as the token image.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 32: {
                jj_consume_token(32);
                pq.quantifier = "ALL";
                break;
            }
            case 65: {
                jj_consume_token(65);
                pq.quantifier = "SOME";
                break;
            }
            case 66: {
                jj_consume_token(66);
                pq.quantifier = "ANY";
                break;
            }
            default: {
                jj_consume_token(-1);
                throw new ParseException();
            }
        }
        pq.subquery = subquery();
        return pq;
    }

    public final PredicateExists exists_predicate() throws ParseException {
        PredicateExists pe = new PredicateExists();
        Token t = null;
        // A kind 53 reaches this point only if boolean_factor did not take it. That method
        // consumes any leading kind 53 first, so for input starting 53 63 the negation lands in
        // n.notId and pe.bNot stays unset. unique_predicate behaves the same way.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 53: {
                t = jj_consume_token(53);
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(63);
        pe.subquery = subquery();
        if (t != null) {
            pe.bNot = true;
        }
        return pe;
    }

    public final PredicateUnique unique_predicate() throws ParseException {
        PredicateUnique pu = new PredicateUnique();
        Token t = null;
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 53: {
                t = jj_consume_token(53);
                break;
            }
            default: {
                break;
            }
        }
        jj_consume_token(62);
        pu.subquery = subquery();
        if (t != null) {
            pu.bNot = true;
        }
        return pu;
    }

    public final PredicateMatch match_predicate() throws ParseException {
        PredicateMatch pm = new PredicateMatch();
        Token t = null, t1 = null;
        pm.rowVal = row_value_constructor();
        jj_consume_token(49);
        // An optional kind 62 sets pm.uniqueMatch, and an optional kind 44 or 64 image goes to
        // pm.matchType. The subquery always ends the predicate.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 62: {
                t = jj_consume_token(62);
                break;
            }
            default: {
                break;
            }
        }
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 44:
            case 64: {
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 44: {
                        t1 = jj_consume_token(44);
                        break;
                    }
                    case 64: {
                        t1 = jj_consume_token(64);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        pm.subquery = subquery();
        if (t != null) {
            pm.uniqueMatch = true;
        }
        if (t1 != null) {
            pm.matchType = t1.image;
        }
        return pm;
    }

    public final PredicateOverlaps overlaps_predicate() throws ParseException {
        PredicateOverlaps po = new PredicateOverlaps();
        // Two row values joined by kind 56 are stored in po.rowVal1 and po.rowVal2.
        po.rowVal1 = row_value_constructor();
        jj_consume_token(56);
        po.rowVal2 = row_value_constructor();
        return po;
    }

	/*
     * search_condition -> boolean_term [OR boolean_term]*
	 */

    public final CritNode search_condition() throws ParseException {
        // The root node is built with nameFinder, given type 2 and labelled SRCH. Terms become its
        // children, and each kind-55 connective opens a nested node. For A AND B OR C, the root
        // gets A and B, then an OR node holding C.
        CritNode root = new CritNode(this.nameFinder);
        root.setType(2);
        root.setInfo("SRCH");
        boolean_term(root);
        search_condition_1(root);
        return root;
    }

    public final void search_condition_1(CritNode parent) throws ParseException {
        CritNode n = null;
        // Each OR node is added to the current parent and becomes the parent for the next term and
        // any further OR. So A OR B OR C gives a root holding A and an OR node, which holds B and
        // a second OR node holding C. OR nodes use the no-argument constructor, without
        // nameFinder.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 55: {
                jj_consume_token(55);
                n = new CritNode();
                n.setType(1);
                n.setInfo("OR");
                parent.addChild(n);
                boolean_term(n);
                search_condition_1(n);
                break;
            }
            default: {
                break;
            }
        }
    }

	/*
     * boolean_term -> boolean_factor [AND boolean_factor]*
	 */
    public final void boolean_term(CritNode parent) throws ParseException {
        // Conjunction adds no node: every factor joined by kind 33 is added directly to the same
        // parent as a sibling.
        boolean_factor(parent);
        boolean_term_1(parent);
    }

    public final void boolean_term_1(CritNode parent) throws ParseException {
        // Recursion continues while kind 33 follows; any other kind ends the term and is left for
        // search_condition_1.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 33: {
                jj_consume_token(33);
                boolean_factor(parent);
                boolean_term_1(parent);
                break;
            }
            default: {
                break;
            }
        }
    }

	/*
     * boolean_factor -> [NOT] predicate [IS [NOT] truth_value]
     * | [NOT] '(' search_condition ')' [IS [NOT] truth_value]
	 */

    public final void boolean_factor(CritNode parent) throws ParseException {
        Token t = null, t1 = null, t2 = null, t3 = null;
        String extraInfo = null;
        CritNode n = null;
        Predicate p = null;
        // A leading kind 53 is always taken as this factor's negation and recorded as n.notId.
        // Predicates that allow their own leading kind 53 therefore receive input without it.
        if (this.lookaheadStringPrefix(200)) {
            t = jj_consume_token(53);
        }
        // A parenthesised search condition is tried before a predicate, since both can open with
        // kind 15. When the scan succeeds, the inner condition becomes its own SRCH subtree.
        if (this.lookaheadCharFactor(200)) {
            jj_consume_token(15);
            n = search_condition();
            jj_consume_token(16);
            if (t != null) {
                n.notId = true;
            }
        } else {
            // These are the kinds a predicate can begin with. They include 41 and 54 for row
            // elements, and 53, 62 and 63 for the exists and unique forms.
            switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                case 15:
                case 19:
                case 21:
                case 22:
                case 31:
                case 38:
                case 39:
                case 41:
                case 43:
                case 52:
                case 53:
                case 54:
                case 58:
                case 59:
                case 60:
                case 62:
                case 63:
                case 67:
                case 68:
                case 69:
                case 70:
                case 78:
                case 79:
                case 80:
                case 81:
                case 84: {
                    p = predicate();
                    n = new CritNode(nameFinder);
                    // If the predicate reports isLocal for nameFinder, localId is set on the
                    // parent node, not on the new child.
                    if (p.isLocal(nameFinder)) {
                        parent.localId = true;
                    }
                    n.thePrd = p;
                    if (t != null) {
                        n.notId = true;
                    }
                    break;
                }
                default: {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
            }
        }
        // Optional truth test: kind 46, an optional kind 53, then exactly one of kinds 43, 60 or
        // 61.
        switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
            case 46: {
                t1 = jj_consume_token(46);
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 53: {
                        t2 = jj_consume_token(53);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                switch ((this.jj_ntk == -1) ? jj_ntk() : this.jj_ntk) {
                    case 43: {
                        t3 = jj_consume_token(43);
                        break;
                    }
                    case 60: {
                        t3 = jj_consume_token(60);
                        break;
                    }
                    case 61: {
                        t3 = jj_consume_token(61);
                        break;
                    }
                    default: {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // truthValue is built as IS with a space on each side, then NOT and a space when negated,
        // then the value token's image.
        if (t1 != null) {
            n.truthValue = " IS ";
            if (t2 != null) {
                n.truthValue += "NOT ";
            }
            n.truthValue += t3.image;
        }
        if (extraInfo != null) {
            n.setInfo(extraInfo);
        }
        // Every factor, whether a predicate or a nested condition, is attached to parent last,
        // after its negation and truth test are set.
        parent.addChild(n);
    }

    /**
     * Lookahead wrapper idiom: the scan starts at the current token with budget xla. It returns
     * true when the scan matched completely or matched up to its budget, which LookaheadSuccess
     * signals, and false on a mismatch. Only lookaheadToken and lookaheadStart move; token stays
     * where the parser left it.
     */
    private final boolean lookaheadColumnChain(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.identifierDotScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * A budget of 3 is enough to see kind 20 in the third position, which separates the count form
     * from a general call.
     */
    private final boolean lookaheadCountStar(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.countStar();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * A budget of 3 covers the optional kind 19, the name and kind 15; a shorter match ends in
     * success at the same point.
     */
    private final boolean lookaheadOtherFunction(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.primaryOtherFunctionsScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadMappingName(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.primaryMappingNameScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadParenValue(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.primaryParenValueScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * term_1 passes 20, so a factor after the operator can be checked across a long primary before
     * the operator is committed.
     */
    private final boolean lookaheadSearchTail(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.termTailScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * row_value_constructor passes 10, enough to see a short parenthesised list through to its
     * closing token.
     */
    private final boolean lookaheadNumericSign(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.parenRowListScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadRowConstructor(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.singleRowElementScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadRowElementValue(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.elementValueScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadOperator(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.betweenPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadBetween(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.inPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadBooleanFactor(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.likePredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadBooleanTerm(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.nullPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadBooleanTail(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.quantifiedComparisonScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadExistsPredicate(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.existsPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadSetFunction(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.uniquePredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadMatchPredicate(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.matchPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadParenRow(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.overlapsPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    private final boolean lookaheadPredicateBody(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.comparisonPredicateScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * Scans only a single kind 53, so the budget of 200 is never reached; the result is just
     * whether the next token is kind 53.
     */
    private final boolean lookaheadStringPrefix(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.notKeywordScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * A budget of 200 lets a long nested condition be checked before boolean_factor commits to the
     * parenthesised branch.
     */
    private final boolean lookaheadCharFactor(int xla) {
        this.lookaheadLimit = xla;
        this.lookaheadStart = this.lookaheadToken = this.token;
        try {
            return !this.parenSearchConditionScan();
        } catch (SQLSearchConditionParser.LookaheadSuccess ls) {
            return true;
        }
    }

	/**
     * Generated Token Manager.
     */
    public SQLSearchConditionParserTokenManager token_source;
    /**
     * Character source built by the stream constructors and reset by the stream ReInit methods;
     * the token-manager constructor leaves it unset.
     */
    SimpleCharStream charStream;

    /**
     * Current token.
     */
    public Token token;

    /**
     * Next token.
     */
    public Token jj_nt;
    /**
     * Kind of the token after token, or -1 when not yet looked up. Every consume resets it, so the
     * next switch calls jj_ntk() again.
     */
    private int jj_ntk;
    /**
     * Scan position during a lookahead. Only matchKind advances it, and the scan methods restore
     * it on failure.
     */
    private Token lookaheadToken;
    /**
     * Furthest token reached in the current lookahead; budget is spent only when stepping past it.
     */
    private Token lookaheadStart;
    /**
     * Number of tokens the current lookahead may still examine beyond its furthest point. Reaching
     * 0 on a match ends the lookahead as a success.
     */
    private int lookaheadLimit;
    /**
     * Passed to the CritNode objects built in search_condition and boolean_factor and to each
     * predicate's isLocal check; it is null until a caller assigns it.
     */
    public NameFinder nameFinder = null;

    public ParseException generateParseException() {
        // Reports the token after the current one. jj_consume_token restores token before calling
        // this, so token.next is the token that failed to match. A kind-0 token is described by
        // tokenImage[0] instead of its own image.
        Token errortok = this.token.next;
        int line = errortok.beginLine;
        int column = errortok.beginColumn;
        String mess = (errortok.kind == 0) ? SQLSearchConditionParserConstants.tokenImage[0] : errortok.image;
        return new ParseException("Parse error at line " + line + ", column " + column
                + ".  Encountered: " + mess);
    }

    /**
     * Tracing hooks with empty bodies; calling either has no effect.
     */
    public final void enable_tracing() {
    }

    public final void disable_tracing() {
    }

    /**
     * For looking ahead functionality
     */
    public boolean lookingAhead = false;

    public SQLSearchConditionParser(java.io.InputStream stream) {
        this.charStream = new SimpleCharStream(stream, 1, 1);
        this.token_source = new SQLSearchConditionParserTokenManager(this.charStream);
        this.token = new Token();
        this.jj_ntk = -1;
    }

    /**
     * Replacing token with a new anchor discards every token already linked ahead, so parsing
     * restarts from the new stream.
     */
    public void ReInit(java.io.InputStream stream) {
        this.charStream.ReInit(stream, 1, 1);
        this.token_source.ReInit(this.charStream);
        this.token = new Token();
        this.jj_ntk = -1;
    }

    public SQLSearchConditionParser(java.io.Reader stream) {
        this.charStream = new SimpleCharStream(stream, 1, 1);
        this.token_source = new SQLSearchConditionParserTokenManager(this.charStream);
        this.token = new Token();
        this.jj_ntk = -1;
    }

    public void ReInit(java.io.Reader stream) {
        this.charStream.ReInit(stream, 1, 1);
        this.token_source.ReInit(this.charStream);
        this.token = new Token();
        this.jj_ntk = -1;
    }

    /**
     * Uses an existing token manager and does not set charStream.
     */
    public SQLSearchConditionParser(SQLSearchConditionParserTokenManager tm) {
        this.token_source = tm;
        this.token = new Token();
        this.jj_ntk = -1;
    }

    /**
     * Swaps in another token manager and restarts from a new anchor token, dropping any tokens
     * fetched earlier.
     */
    public void ReInit(SQLSearchConditionParserTokenManager tm) {
        this.token_source = tm;
        this.token = new Token();
        this.jj_ntk = -1;
    }

    /**
     * Advances along the linked chain, reusing tokens already fetched by lookahead or jj_ntk(),
     * and fetches only past the end of the chain. On a kind mismatch the position is restored
     * before the error is built, so generateParseException reports the offending token.
     */
    private final Token jj_consume_token(int kind) throws ParseException {
        Token oldToken = this.token;
        if (this.token.next != null) {
            this.token = this.token.next;
        } else {
            this.token = this.token.next = this.token_source.getNextToken();
        }
        this.jj_ntk = -1;
        if (this.token.kind == kind) {
            return this.token;
        } else {
            this.token = oldToken;
            throw this.generateParseException();
        }
    }

    /**
     * Gets the next token.
     */
    public final Token getNextToken() {
        // Advances one token with no kind check and clears the cached kind, fetching only when no
        // successor is linked yet.
        if (this.token.next != null) {
            this.token = this.token.next;
        } else {
            this.token = this.token.next = this.token_source.getNextToken();
        }
        this.jj_ntk = -1;
        return this.token;
    }

    /**
     * Gets the specific token.
     * 
     * @param index
     */
    public final Token getToken(int index) {
        // Returns the token index places ahead, where 0 means the starting token, fetching and
        // linking tokens as needed. It starts from lookaheadToken when lookingAhead is set and
        // from token otherwise.
        Token t = this.lookingAhead ? this.lookaheadToken : this.token;
        for (int i = 0; i < index; ++i) {
            if (t.next != null) {
                t = t.next;
            } else {
                t = t.next = this.token_source.getNextToken();
            }
        }
        return t;
    }

    /**
     * Peeks at the next token's kind without advancing. It fetches and links that token if absent,
     * stores it in jj_nt and caches its kind in jj_ntk.
     */
    private final int jj_ntk() {
        this.jj_nt = this.token.next;
        if ((this.jj_nt) == null) {
            return (this.jj_ntk = (this.token.next = this.token_source.getNextToken()).kind);
        } else {
            return (this.jj_ntk = (this.jj_nt).kind);
        }
    }

}
