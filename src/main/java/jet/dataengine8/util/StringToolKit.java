/*
 * Static string helpers: two splitters that cut a string at a char or string delimiter, a literal
 * replace-all, and joiners for string or int arrays. Every method is synchronized on the class, so
 * calls run one at a time.
 */
package jet.dataengine8.util;

public class StringToolKit
{

	public StringToolKit()
	{
	}

	/**
	 * A first pass counts delimiters to size the array at count plus one, then a second pass cuts
	 * between them, keeping empty pieces: "a,,b" split at ',' gives "a", "" and "b", and an empty
	 * source gives one empty string.
	 */
	public static synchronized String[] splitString(String strSource, char cDevider)
	{
		int devNo = 0;
		int iSeek = -1;
		while ((iSeek = strSource.indexOf(cDevider, iSeek + 1)) != -1)
			devNo++;
		devNo++;
		String arValue[] = new String[devNo];
		iSeek = -1;
		int prevSeek = -1;
		for (int i1 = 0; i1 < devNo; i1++)
		{
			iSeek = strSource.indexOf(cDevider, iSeek + 1);
			if (iSeek == -1)
				iSeek = strSource.length();
			arValue[i1] = strSource.substring(prevSeek + 1, iSeek);
			prevSeek = iSeek;
		}

		return arValue;
	}

	/**
	 * Each search resumes just past the previous match, so matches never overlap: "xxx" split at
	 * "xx" gives "" and "x".
	 */
	public static synchronized String[] splitString(String strSource, String strDevider)
	{
		int deviderLen = strDevider.length();
		int devNo = 0;
		int iSeek = -deviderLen;
		while ((iSeek = strSource.indexOf(strDevider, iSeek + deviderLen)) != -1)
			devNo++;
		devNo++;
		String arValue[] = new String[devNo];
		iSeek = -deviderLen;
		int prevSeek = -deviderLen;
		for (int i1 = 0; i1 < devNo; i1++)
		{
			iSeek = strSource.indexOf(strDevider, iSeek + deviderLen);
			if (iSeek == -1)
				iSeek = strSource.length();
			arValue[i1] = strSource.substring(prevSeek + deviderLen, iSeek);
			prevSeek = iSeek;
		}

		return arValue;
	}

	/**
	 * At each position the pattern is compared char by char. A full match appends the replacement
	 * and skips past the match; otherwise one char is copied. Replacing "aa" with "b" in "aaa"
	 * therefore gives "ba".
	 */
	public static synchronized String replaceAll(String sStr, String reS, String alS)
	{
		char letters[] = sStr.toCharArray();
		char reChar[] = reS.toCharArray();
		StringBuffer desBuffer = new StringBuffer();
		boolean found = false;
		int length = letters.length;
		int reLen = reChar.length;
		for (int i = 0; i < length; i++)
		{
			int i1 = i;
			for (int j = 0; j < reLen; j++)
				if (i1 < length && letters[i1] == reChar[j])
				{
					i1++;
					found = true;

				} else
				{
					found = false;
					break;
				}

			if (found)
			{
				desBuffer.append(alS);
				i += reLen - 1;

			} else
			{
				desBuffer.append(letters[i]);
			}
		}
		return desBuffer.toString();

	}

	/**
	 * The delimiter goes only between pieces: {"a","b"} with ',' gives "a,b", and an empty array
	 * gives an empty string.
	 */
	public static synchronized String CombineString(String sStrSource[], char cDevider)
	{
		if (sStrSource.length == 0)
			return "";
		StringBuffer buffer = new StringBuffer();
		buffer.append(sStrSource[0]);
		for (int i = 1; i < sStrSource.length; i++)
		{
			buffer.append(cDevider);
			buffer.append(sStrSource[i]);
		}

		return buffer.toString();
	}

	/**
	 * Ints are appended in decimal, so {1,2,3} with ',' gives "1,2,3".
	 */
	public static synchronized String CombineString(int sStrSource[], char cDevider)
	{
		if (sStrSource.length == 0)
			return "";
		StringBuffer buffer = new StringBuffer();
		buffer.append(sStrSource[0]);
		for (int i = 1; i < sStrSource.length; i++)
		{
			buffer.append(cDevider);
			buffer.append(sStrSource[i]);
		}

		return buffer.toString();
	}

	public static synchronized String CombineString(String sStrSource[], String cDevider)
	{
		if (sStrSource.length == 0)
			return "";
		StringBuffer buffer = new StringBuffer();
		buffer.append(sStrSource[0]);
		for (int i = 1; i < sStrSource.length; i++)
		{
			buffer.append(cDevider);
			buffer.append(sStrSource[i]);
		}

		return buffer.toString();
	}

	public static synchronized String CombineString(int sStrSource[], String cDevider)
	{
		if (sStrSource.length == 0)
			return "";
		StringBuffer buffer = new StringBuffer();
		buffer.append(sStrSource[0]);
		for (int i = 1; i < sStrSource.length; i++)
		{
			buffer.append(cDevider);
			buffer.append(sStrSource[i]);
		}

		return buffer.toString();
	}

}
