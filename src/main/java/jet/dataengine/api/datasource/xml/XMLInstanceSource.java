/*
 * Holds where an XML instance document comes from, either a URI from InstanceURIInfo or a stream
 * from InstanceStreamInfo, along with a time zone, locale, validation flag and model source.
 * sourceType records which constructor or setter set the source; wasStreaminfo reports it, so
 * callers know whether to read getStreamInfo or getInstURI. When the URI info has type 1, the URI
 * text is kept as a parameter name, and setParamValueList must be called to replace instURI with
 * that parameter's value before it is used. clone rebuilds a URI-based copy.
 */
package jet.dataengine.api.datasource.xml;

import java.util.Hashtable;
import java.util.Locale;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.XMLTool;

public class XMLInstanceSource
{
    private XMLTool   xmlTool = new XMLTool();
    private String[]  paramNames = new String[0];
    private Hashtable paramValues = new Hashtable();
    private static DSLog logger = null; 
    private String instURI = null;
    private String timeZone = "";
    private Locale locale = null;
    private boolean validate = false;
    private XMLModelSource xmlModelSource = null;
   
    private InstanceStreamInfo streamInfo;
    private InstanceURIInfo uriInfo;
    /**
     * Stays 0 (URITYPE) unless a non-null stream info is given or setStreamInfo is called.
     */
    private int sourceType; //0:urltype, 1:streamtype
    public static final int URITYPE = 0;
    public static final int STREAMTYPE = 1;
	
    static
    {
    	logger = DSLog.getDSLog(XMLInstanceSource.class.getName());
    }

    public XMLInstanceSource(InstanceURIInfo instanceURIInfo){
        this.uriInfo = instanceURIInfo;
		if (uriInfo != null && uriInfo.getURI() != null) {
			instURI = uriInfo.getURI().trim();
			// Type 1 means the trimmed URI text is a parameter name, not an address.
			if (instanceURIInfo.getType() == 1) {
				String[] names = new String[1];
				names[0] = instURI;
				paramNames = names;
			}
		} else {
			logger.debug("Error instanceURIInfo:"+uriInfo);
		}
		sourceType = URITYPE;
		streamInfo = null;
    }
    
    public XMLInstanceSource(InstanceURIInfo instanceURIInfo, String timeZone){
		this(instanceURIInfo);
		this.timeZone = timeZone;
		// The delegated constructor has already set these; only the time zone is new.
		sourceType = URITYPE;
		streamInfo = null;
    }


	/**
	 * Leaves every field at its default, so sourceType is URITYPE and instURI is null.
	 */
	public XMLInstanceSource(InstanceSOAPInfo instanceSOAPInfo) {
	}

	public XMLInstanceSource(InstanceStreamInfo instanceSteamInfo) {
		// A null argument leaves sourceType at URITYPE with no URI, so wasStreaminfo returns
		// false.
		if (instanceSteamInfo != null) {
			streamInfo = instanceSteamInfo;
			sourceType = STREAMTYPE;
			uriInfo = null;
		} else {
			logger.debug("Error instanceStreamInfo,instanceStreamInfo cann't be null");
		}
	}
	
	public XMLInstanceSource(InstanceStreamInfo instanceSteamInfo,  String timeZone) {
		this(instanceSteamInfo);
		this.timeZone = timeZone;
	}
    
    public InstanceStreamInfo getStreamInfo() {
    	return streamInfo;
    }
    	
    /**
     * Switches to stream mode but keeps any earlier uriInfo and instURI.
     */
    public void setStreamInfo(InstanceStreamInfo streamInfo) {
		sourceType = STREAMTYPE;
		this.streamInfo = streamInfo;
	}

	public boolean wasStreaminfo(){
		return sourceType == STREAMTYPE; 
	}
    
    /**
     * @return Returns the instanceURIInfo.
     */
    public InstanceURIInfo getURIInfo()
    {
        return this.uriInfo;
    }
    
	/**
	 * @return Returns the instanceSOAPInfo.
	 */
	public InstanceSOAPInfo getSOAPInfo()
	{
	    return null;
	}

    /**
     * @return Returns the parameterNames.
     */
    public String[] getParamNames()
    {
        return paramNames;
    }
    
    public void setParamValueList(ParameterValueList parameterValueList) throws DSException{
		String name;
		// paramNames holds at most one name, set by the constructor, so one lookup fills instURI.
		for (int i=0;i<paramNames.length;i++){
			name = paramNames[i];
			DbValue value = parameterValueList.getValue(name);
			// A missing or SQL-null value throws 4109 with the value and the name.
			if (value == null || value.isNull()){
				throw new DSException(4109, new Object[]{value, name});
			}else{
				this.instURI = value.toString();
			}
		}
    }
    
    public String getInstURI(){
        return this.instURI;
    }

   
    public void setTimeZone(String timeZone){
        this.timeZone = timeZone;
    }
    
    public String getTimeZone(){
        return this.timeZone;
    }

    public void setLocale(Locale locale){
        this.locale = locale;
    }
    
    public Locale getLocale(){
        return this.locale;
    }
    
    public Object clone(){
        String schemaUri = null;
        // With no parameter, the resolved URI is copied; otherwise the parameter name is copied,
        // so the copy still needs setParamValueList.
        if (paramNames.length == 0) {
        	schemaUri = getInstURI();
        }else {
        	schemaUri = paramNames[0];
        }
        try {
            // Relies on uriInfo and locale being non-null.
            InstanceURIInfo instURIInfo = new InstanceURIInfo(schemaUri, uriInfo.getType());
            XMLInstanceSource xmlInstSrc = new XMLInstanceSource(instURIInfo, this.timeZone);
            xmlInstSrc.setValidate(validate);
            xmlInstSrc.setXMLModelSource(this.xmlModelSource);
            // Builds a new Locale from the language, country and variant, so the copy does not
            // hold the same instance.
            Locale l = new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant());
            xmlInstSrc.setLocale(l);
            return xmlInstSrc;            
        } catch (DSException e) {
            // A DSException from building the URI info is logged, and clone then returns null.
            logger.error(4090, e);
        }
        return null;
    }
    
    /**
     * need it when use, If use it , need validate.
	 * @param validate The validate to set.
	 */
	public void setValidate(boolean validate)
	{
		this.validate = validate;
	}
	
	/**
	 * need it when use, If use it , need validate.
	 */
	public boolean needValidate()
	{
		return validate;
	}

	/**
	 * @param xmlModelSource The xmlModelSource to set.
	 */
	public void setXMLModelSource(XMLModelSource xmlModelSource)
	{
		this.xmlModelSource = xmlModelSource;
	}
	
	/**
	 * @return Returns the xmlModelSource.
	 */
	public XMLModelSource getXMLModelSource()
	{
		return xmlModelSource;
	}
	
	/**
	 * Looks up a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
	 */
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
