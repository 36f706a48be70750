/*
 * Checks whether a date/time format pattern uses only the pattern letters allowed for a JDBC date,
 * time or timestamp type. isValidPattern accepts only type 1 and passes the pattern to
 * checkCharsForType, which picks a letter set by its java.sql.Types code and hands both to
 * checkPatternChars. Other type codes are accepted without any check. checkPatternChars scans the
 * pattern, skipping quoted literal text and reading a doubled quote as a literal quote, and fails
 * on an ASCII letter outside the set or on a quote left open.
 */
package jet.dataengine.api.datasource.xml;

import java.sql.Types;

/**
 * Construct Date pattern 
 */
 
public final class PatternTool{  

    public final static boolean isValidPattern(String pattern, int type, int intType){
    	if (type == 1) {
			return checkCharsForType(pattern, intType);
    	}else{
    		// With assertions enabled, any type other than 1 throws AssertionError; with them
    		// disabled, the method returns false.
    		assert(false);
    		return false;
    	}

    }

    
    private final static boolean checkCharsForType(String pattern, int intType) {
    	String intType1Char = "GyMwWDdFE";
		String intType2Char = "aHkKhmsSzZ";
		String intType3Char = "GyMdkHmsSEDFwWahKzZ";
		switch (intType) {
			case Types.DATE:
				return checkPatternChars(pattern, intType1Char);
			case Types.TIME:
				return checkPatternChars(pattern, intType2Char);
			case Types.TIMESTAMP:
				return checkPatternChars(pattern, intType3Char);
		}
		// Type codes other than DATE, TIME and TIMESTAMP, for example Types.VARCHAR, pass with no
		// check.
		return true;

	 }
     
     /**
      * check validate of the interval pattern.
      */
     private static boolean checkPatternChars(String pattern, String validPattern) {
        int length = pattern.length();
        // Nonzero while inside an open quote; the letters collected there are not checked.
        int inQuote = 0;
        StringBuffer compiled = new StringBuffer(length * 2);
        StringBuffer quoteBuffer = null;
        // number of repeated pattern letters and the index of the last one in validPattern
        int count = 0;
        int lastIndex = -1;
        for(int pos = 0; pos < length; pos++){
            char c = pattern.charAt(pos);


			if(c == '\''){
                if(pos + 1 < length) {
                    //c2 check the rignt of ' like 1'dd'
                    char c2 =  pattern.charAt(pos + 1);
					// Two quotes in a row stand for one literal quote, and pos++ skips the second
					// one. For example, "hh''mm" does not open quoted text.
					if (c2 == '\''){
						pos++;
                        if(count != 0) {
                            lastIndex = -1;
                            count = 0;
                        }
                        if(inQuote != 0) {
                            quoteBuffer.append(c2);
                        } else {
                            compiled.append((char)(0x6400 | c2));
                        }
                        continue;
                    }
                }
                // An opening quote ends any letter run and reuses quoteBuffer, clearing it, rather
                // than allocating a new one.
                if(inQuote == 0) {
                    if(count != 0) {
                        lastIndex = -1;
                        count = 0;
                    }
                    if(quoteBuffer == null) {
                        quoteBuffer = new StringBuffer(length);
                    } else {
                        quoteBuffer.setLength(0);
                    }
                    inQuote = 1;
                } else {
                    if(quoteBuffer.length() == 1) {
                        char quoted = quoteBuffer.charAt(0);
                        if(quoted < 128) {
                            compiled.append((char)(0x6400 | quoted));
                        } else {
                            compiled.append('\u6501');
                            compiled.append(quoted);
                        }
                    } else {
                        compiled.append(quoteBuffer);
                    }
                    inQuote = 0;
                }
            } else{
                if(inQuote != 0) {
					quoteBuffer.append(c);
                } else{
					// Only ASCII letters are checked, so digits and punctuation always pass. For
					// example, with Types.DATE, "yyyy-MM-dd HH" fails at 'H' because 'H' is not in
					// "GyMwWDdFE".
					if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
						int index;
						if((index = validPattern.indexOf(c)) == -1){
						    return false;//error
						}

						// count is the length of the current run of one letter. For "yyMM", count
						// is 2 after "yy", and the first 'M' restarts it at 1.
						if(lastIndex != -1 && lastIndex != index) {
						    lastIndex = index;
						    count = 1;
						} else {
						    lastIndex = index;
						    count++;
						}
                    } else {
                        if(count != 0) {
                            lastIndex = -1;
							count = 0;
						}
						   
						// A run of characters at or above 128 is copied up to the next quote or
						// ASCII letter; pos-- undoes the loop's own pos++ so that stopping
						// character is read next.
						if(c >= '\200') {
                            int next;
							for(next = pos + 1; next < length; next++) {
                                char nc = pattern.charAt(next);
                                if(nc == '\'' ||  nc>= 'a' && nc <= 'z' || nc >= 'A' && nc <= 'Z'){
                                    break;
                                }
                            }
							compiled.append((char)(0x6500 | next - pos));
							char c1;
							for(; pos < next; ){
							    c1 = pattern.charAt(pos);
        	                    compiled.append(c1);
								pos += 1;
							}
							pos--;
						} else{
							compiled.append((char)(0x6400 | c));
						}
					}
                }
            }
        }
		
		// A pattern ending inside quotes is invalid, for example "yyyy'at".
		if(inQuote != 0) {
            return false;
		}
		
        int j = compiled.length();
        char chars[] = new char[j];
        compiled.getChars(0, j, chars, 0);
 		return true;
    }

    /**
     * Looks up a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
     */
    static Class class$(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }
}
