package jet.dataengine.api.datasource.xml;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.XMLTool;

/**
 * XMLDataSource Tool class
 * <p>check value</p>
 */
public class XMLDSTool
{

	private static DSLog log = DSLog.getDSLog(XMLDSTool.class.getName());

	public XMLDSTool()
	{
		super();
	}

	/**
	 * Judge whether is validate.
	 * @param modelSrc validtor
	 * @param ximd 
	 * @param instSrc 
	 * @return true for valid, false for invalid.
	 * @throws DSException
	 */
	public static boolean isValidate(XMLModelSource modelSrc, String ximd, XMLInstanceSource instSrc)
		throws DSException
	{
		String meta_uri = null, schemaURI = null, instURI = null;

		// With no URI info, meta_uri stays null and DSException 4108 is thrown.
		if (modelSrc.getURIInfo() != null) {
			meta_uri = modelSrc.getURIInfo().getURI();
		}
		instURI = instSrc.getInstURI();
		if (null == meta_uri || null == instURI || null == ximd) {
			// The three values are passed as message arguments so that the null one shows.
			throw new DSException(4108, new Object[]{meta_uri, instURI, ximd});
		}
		return XMLTool.isValid(meta_uri, ximd, instURI);
	}
	
	/**
	 * Judge whether is validate.(only for xml instance)
	 * @param modelSrc validtor
	 * @param instSrc 
	 * @return true for valid, false for invalid.
	 * @throws DSException
	 */	
	public static boolean isValidate(XMLModelSource modelSrc, XMLInstanceSource instSrc)throws DSException
	{
		String meta_uri;
		// Unlike the three-argument overload, this does not guard against null getURIInfo().
		meta_uri = modelSrc.getURIInfo().getURI();
		if (instSrc.wasStreaminfo()) {
			try {
				// A new input stream is created for each validation. An IOException becomes
				// DSException 2140 with the cause attached.
				return XMLTool.validate( meta_uri, 
						instSrc.getStreamInfo().getStreamFactory().createInputStream()
					);
			}catch (IOException e){
				throw new DSException(2140, 
						new String[]{"An IOException  was thrown when do xml instance validate.Detail:" + e.getMessage()}, 
						e);
			}
		}else{
			String inst_uri = instSrc.getInstURI();
			// These checks run only with assertions enabled. Otherwise null URIs reach
			// XMLTool.validate.
			assert(meta_uri != null) : " Schema URI is null !";
			assert(inst_uri != null) : " Instance URI is null !";	
			return XMLTool.validate(meta_uri, inst_uri);
		}
	}
	
	/**
	 * 
	 * <p>
	 * Check pattern valid
	 * </p>
	 */
	public static boolean isValidPattern(String pattern)
	{
		try{
			// Valid means SimpleDateFormat accepts the pattern. Any exception, including one for a
			// null pattern, is logged at debug and gives false. For example, "yyyy-MM-dd" gives
			// true and "yyyy-qq" gives false.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		}catch(Exception e){
			log.debug(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Check the pattern and types Validate.
	 * @param inter -InterNode; valueKind -value kind; newValue -wait for check
	 *            value
	 * @return true-legal default value
	 * @throws DSException -the value does not pass the check, or the value
	 *             kind conflicts with the default or fixed value.
	 */
	public static boolean checkTypeValPatt(InterNode inter, String valueKind,
			String newValue) throws DSException
	{
		return checkTypeValPatt(inter, valueKind, newValue, null);
	}

	/**
	 * Check the pattern and types Validate.
	 * @param inter -InterNode; valueKind -value kind; newValue -wait for check
	 *            value;locale
	 * @return true-legal default value
	 * @throws DSException -the value does not pass the check, or the value
	 *             kind conflicts with the default or fixed value.
	 */
	public static boolean checkTypeValPatt(InterNode inter, String valueKind,
			String newValue,java.util.Locale locale) throws DSException
	{
		assert(newValue != null) : "This new value is null !";
		boolean isNormal = true;
		int intType;
		String kind = inter.getType();

		intType = XSDTypes.getXSDIntTypeByStr(kind);

		String pattern = inter.getPattern();
		int patternType = inter.getPatternIntType();
		if (patternType != -1 && patternType == 1) {
			// Only pattern type 1 runs the value check, and its DSException propagates.
			DataValueCheck.checkValue(intType, newValue, pattern,inter.getPatternIntType(),locale);
		}
		//check the default and fixed value
		String defalt = inter.getDefault();
		String fixed = inter.getFixed();
		// Setting a fixed value while a default exists, or a default while a fixed value exists,
		// is rejected. When both exist, 4123 is thrown.
		isNormal = (defalt == null || !valueKind.equals("FixedValue"))
			&& (fixed == null || !valueKind.equals("DefaultValue"));
		if (!isNormal) {
			if (defalt != null) {
				throw new DSException(4123);
			} else {
				throw new DSException(4124);
			}
		}
		return true;
	}

	static Class class$(String s)
	{
		Class class1;
		try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}


}
