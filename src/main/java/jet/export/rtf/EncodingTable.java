/*
 * getRtfEncoding first turns the name into Java's canonical charset name, then matches it in
 * lowercase against known families.
 */
package jet.export.rtf;

import java.nio.charset.Charset;

/**
 * The RTF code page keyword (as "cpg" and the Windows code page number) of a Java encoding;
 * encodings without a Windows code page give the Western one, 1252.
 */
class EncodingTable
{
	static String getRtfEncoding(String encoding)
	{
		String name = encoding;
		try
		{
			// Canonical names let aliases match: "Cp1252" becomes "windows-1252" and gives
			// cpg1252, and "ISO8859_2" becomes "ISO-8859-2" and gives cpg1250.
			if (encoding != null)
				name = Charset.forName(encoding).name();
		}
		catch (RuntimeException e)
		{
			// An unknown name is looked up as it is.
		}
		// A null encoding gives 1252.
		if (name == null)
			return "cpg1252";
		name = name.toLowerCase();
		if (name.startsWith("windows-"))
			return "cpg" + name.substring("windows-".length());
		if (name.equals("shift_jis") || name.equals("windows-31j") || name.equals("euc-jp"))
			return "cpg932";
		if (name.equals("gbk") || name.equals("gb2312") || name.equals("gb18030"))
			return "cpg936";
		if (name.equals("big5") || name.equals("big5-hkscs") || name.equals("x-windows-950"))
			return "cpg950";
		if (name.equals("euc-kr") || name.equals("x-windows-949"))
			return "cpg949";
		if (name.equals("iso-8859-2"))
			return "cpg1250";
		if (name.equals("iso-8859-5") || name.equals("koi8-r"))
			return "cpg1251";
		if (name.equals("iso-8859-7"))
			return "cpg1253";
		if (name.equals("iso-8859-9"))
			return "cpg1254";
		if (name.equals("iso-8859-8"))
			return "cpg1255";
		if (name.equals("iso-8859-6"))
			return "cpg1256";
		if (name.equals("tis-620") || name.equals("x-windows-874"))
			return "cpg874";
		// Anything unmatched, UTF-8 included, also gives 1252.
		return "cpg1252";
	}
}
