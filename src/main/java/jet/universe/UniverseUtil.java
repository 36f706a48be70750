/*
 * Renames mapping and parameter names inside formula expressions, summary fields and where-clause
 * text. The array methods walk each item: a summary has its field and group-by names rewritten
 * directly, and any other expression goes through replaceName. replaceName builds the plain and
 * quoted spellings of the old name and hands each to replaceString for case-insensitive
 * substitution. replaceParamName does the same for colon-prefixed names, while the char-separator
 * variant scans the text token by token.
 */
package jet.universe;

import jet.log.JRLogger;

/**
 * <p> Universe utility </p>
 */
public class UniverseUtil {
    private static JRLogger logger = JRLogger.getLogger(UniverseUtil.class.getName());

    /**
     * replace the mapped name of the specified formula with the new name.
     * The new name is a mapping name.
     *
     * @param formulas the formulas to be replaced.
     * @param oldName The mapping name to be replaced.
     * @param newName The new mapping name
     * @return true if any change made.
     */
    public static boolean replaceMappedName(JetUFormula[] formulas, String oldName, String newName) {
        boolean flag = false;
        for (int i=0; i<formulas.length; i++) {
            JetUFormula f = formulas[i];
            if (f instanceof JetUSummary) {
                JetUSummary us = (JetUSummary)f;
                String fieldName = us.getFieldName();
                String groupFld = us.getGroupByFld();
                // Summary names are compared ignoring case, and continue skips the expression
                // rewrite for summaries.
                if (fieldName.equalsIgnoreCase(oldName) ) {
                    us.setFieldName(newName);
                    flag = true;
                }
                if (groupFld.equalsIgnoreCase(oldName)) {
                    us.setGroupByFld(newName);
                    flag = true;
                }
                continue;
            }
            // replaceName returns null when nothing matched, so only changed expressions are
            // written back.
            String ex = replaceName(f.getExpression(), oldName, newName);
            if (ex != null) {
                flag = true;
                f.setExpression(ex);
            }
        }
        return flag;
    }

    public static boolean replaceMappingName(JetUWherePortion[] whereClause, String oldName, String newName) {
        boolean flag = false;
        for (int i=0; i<whereClause.length; i++) {
            JetUWherePortion w = whereClause[i];
            String n = replaceName(w.getWherePortion(), oldName, newName);
            if (n != null) {
                flag = true;
                w.setWherePortion(n);
            }
        }
        return flag;
    }

    public static String replaceParamName(String exr, String oldName, String newName) {
        StringBuffer sb = new StringBuffer(JetUResourceEntity.qutoedWhenNeed(oldName));
        // The first character of the possibly quoted name is overwritten with a colon. The result
        // is upper-cased because replaceString searches an upper-cased copy of the text.
        sb.setCharAt(0, ':');
        String SO = sb.toString().toUpperCase();

        sb = new StringBuffer(JetUResourceEntity.qutoedWhenNeed(newName));
        sb.setCharAt(0, ':');
        String SN = sb.toString().toUpperCase();

        String formula = exr;
        String name = SO;
        String n;
        // When the plain form occurs, every occurrence is replaced. If the name is unquoted after
        // the colon, the quoted form :"NAME" is then tried on the result, which is kept unchanged
        // when that form is absent.
        if (exr.toUpperCase().indexOf(name) >= 0) {
            formula = replaceString(formula, name, SN);
            if (name.charAt(1) != '"') {
                name = ":\"" + name.substring(1) + "\"";
                n = replaceString(formula, name, SN);
                if (n != null)
                    formula = n;
            }
            return formula;
        }

        // With no plain match, only the quoted form is tried. A null result means nothing changed.
        if (name.charAt(1) != '"') {
            name = ":\"" + name.substring(1) + "\"";
            return replaceString(formula, name, SN);
        }
        return null;
    }

    public static String replaceName(String exr, String oldName, String newName) {
        oldName = oldName.toUpperCase();
        oldName = JetUResourceEntity.transferQuote(oldName);
        String SO = JetUResourceEntity.qutoedWhenNeed(oldName);

        newName = newName.toUpperCase();
        newName = JetUResourceEntity.transferQuote(newName);
        String SN = JetUResourceEntity.qutoedWhenNeed(newName);

        String formula = exr;
        String name = SO;
        String n;
        if (exr.toUpperCase().indexOf(name) >= 0) {
            formula = replaceString(formula, name, SN);
            // The quoted variant inserts a quote after the first character and appends one at the
            // end.
            if (name.charAt(1) != '"') {
                name = name.substring(0, 1) + "\"" + name.substring(1) + "\"";
                n = replaceString(formula, name, SN);
                if (n != null)
                    formula = n;
            }
            return formula;
        }

        if (name.charAt(1) != '"') {
            name = name.substring(0, 1) + "\"" + name.substring(1) + "\"";
            return replaceString(formula, name, SN);
        }
        return null;
    }

    /**
     * name must already be upper-case, since it is matched against the upper-cased text while the
     * unmatched text keeps its own case. For example, "a+Foo*foo" with name "FOO" and SN "BAR"
     * gives "a+BAR*BAR"; the result is null when there is no match.
     */
    public static String replaceString(String exr, String name, String SN) {
        String stest=exr.toUpperCase();
        int pos=stest.indexOf(name);
        int namelen=name.length();
        String newform=null;
        if (pos>=0)
        {
            String _left=new String(exr.substring(0, pos));
            newform=_left+SN;
            String _right=exr.substring(pos+namelen);
            stest=stest.substring(pos+namelen);
            pos=stest.indexOf(name);

            // _right and stest are cut at the same offsets, so a position found in stest indexes
            // _right as well.
            while (pos>=0)
            {
                newform+=_right.substring(0, pos);
                newform+=SN;
                _right=_right.substring(pos+namelen);
                stest=stest.substring(pos+namelen);
                pos=stest.indexOf(name);
            }
            if (_right!=null)
                newform+=_right;
            return newform;
        }
        else
            return null;
    }


    /**
     * <p>Replace the mapping name with the new name in specified string.</p>
     * @param strformula
     * @param oldName
     * @param newName
     * @param separator
     * @return replaced string
     */
    public static String replaceMappingName(String strformula, String oldName, String newName, char separator) {
        StringBuffer realSF = new StringBuffer();
        int start = 0;
        int posSep, nextcharIndex, length = strformula.length();
        String strtok;
        char nextchar;
        boolean wrapTag = newName.indexOf(' ') != -1;

        // Any of these characters ends an unquoted token that follows the separator.
        String sepd = " */-%+<>=|&!)}";

        while ((posSep = strformula.indexOf(separator, start)) != -1) {
            nextcharIndex = posSep + 1;
    
            realSF.append(strformula.substring(start, nextcharIndex));

            if (nextcharIndex >= length) {
                // separator is the last character; it has already been appended
                start = nextcharIndex;
                break;
            }

            StringBuffer sb = new StringBuffer();
            nextchar = strformula.charAt(nextcharIndex);
            if (nextchar != '\"') {
                // For example, "@Foo+1" with separator '@', oldName "foo" and newName "New Name"
                // collects the token "Foo" and stops at '+'. Because the new name contains a
                // space, the result is @"New Name"+1.
                while (sepd.indexOf(nextchar) == -1) {
                    sb.append(nextchar);
                    // When the token runs to the end of the text, the index moves past the last
                    // character, so the final append adds nothing.
                    if (nextcharIndex >= (strformula.length()-1)) {
                        nextcharIndex ++;
                        break;
                    }
                    nextcharIndex ++;
                    nextchar = strformula.charAt(nextcharIndex);
                }
            } else {
                nextcharIndex ++;
                // The closing quote must exist; a missing one makes indexOf return -1 and
                // substring throw.
                int pos = strformula.indexOf('\"', nextcharIndex);
                realSF.append(nextchar);
                sb.append(strformula.substring(nextcharIndex, pos));
                // the closing quote is kept for the next segment
                nextcharIndex = pos;
            }

            strtok = sb.toString();
            if (strtok.equalsIgnoreCase(oldName)) {
                // A quoted token already has its opening quote appended and keeps its closing
                // quote, so newName is not wrapped again.
                if (wrapTag && nextchar != '\"')
                    realSF.append('\"').append(
                            newName).append('\"');
                else
                    realSF.append(newName);
            } else
                realSF.append(sb);
            start = nextcharIndex;
        }

        realSF.append(strformula.substring(start));
        return realSF.toString();
    }

}
