package com.valredor.DataHandlers;

import JalvoDor.JavaConnectorUtil;

import PrineVel.BusinessObjectInterface;
import PrineVel.CxContext;
import PrineVel.CxListBuffer;
import PrineVel.CxObjectAttr;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Tracing.Trace;

import com.valredor.DataHandlers.Exceptions.ConfigurationException;
import com.valredor.DataHandlers.Exceptions.MalformedDataException;
import com.valredor.DataHandlers.Exceptions.NotImplementedException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This is the base utility class that provides all other DataHandlers with common functionality.
 * <BR>
 * If no class name is supplied, the default behavior is to load a subclass of DataHandler with
 * the full package name com.valredor.DataHandlers.xxxx where the xxxx is the normalized name
 * of the supplied MIME format.
 * 
 * @see BusinessObjectInterface
 */

public abstract class DataHandler {
    private static final String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
    private Locale locale = null;
    private String encoding = null;
 
	/**
	 * The BO that contains the config for each BO.
	 */
	private static BusinessObjectInterface mimeConfig = null;
 
	private static String packagePath = "com.valredor.DataHandlers";
	
	/**
	 * This is where all the user options are stored
	 */
	protected Hashtable options;

	private static String myTrace = null;
	
	private static String version = "Unknown";
	
	protected String brokerName = null;

	/**
	 * Guards mimeConfig, which setConfigMOName replaces while getConfigBO reads it.
	 */
	private static Object lock = new Object();
	

	protected DataHandler() {
		options = new Hashtable();
	}

	/**
	 * Creates the configuration MO with the given name.
	 */
	public static void setConfigMOName(String configMOName) throws Exception {
		if (configMOName == null) {
			throw new ConfigurationException("setConfigMOName: No MO name specified");
		}

		synchronized(lock) {
			// If createBusinessObject throws, mimeConfig stays null, and getConfigBO then fails
			// with "No configuration MO specified".
			mimeConfig = null;
			mimeConfig = JavaConnectorUtil.createBusinessObject(configMOName);
		}
	}
		
	/**
	 * This method will return the BO attribute of the mimeConfig MO
	 * for the MIME type or the boPrefix.
	 */
	protected static BusinessObjectInterface getConfigBO(String mimeType, String boPrefix) throws Exception {
		// The attribute name is the MIME name, then "_" and the prefix, e.g. "text.xml" and "Cust"
		// give "text.xml_Cust".
		String attrName = "";
		CxObjectAttr attr = null;

		if (mimeType == null && boPrefix == null) {
			throw new ConfigurationException("setupOptions: No MIME or BOPrefix specified");
		}
		if (mimeType != null) {
			attrName += mimeType;
		}
		if (boPrefix != null) {
			attrName += "_" + boPrefix;
		}
		BusinessObjectInterface bo = null;
		synchronized(lock) {
			if(mimeConfig == null) {
				throw new ConfigurationException("No configuration MO specified");
			}
			int index = -1;
			try {
				index = mimeConfig.getAttributeIndex(attrName);
			} catch(CxObjectNoSuchAttributeException e) {
				// If getting BO config failed and boPrefix was specified, 
				// and mimeType was not specified, we don't want to lose 
				// the info of this specific failure.
				if ((boPrefix != null) && (mimeType == null)) {
					throw e;	// rethrow
				}
				// Falls back to the MIME type without the prefix; if that is also missing, null
				// means no configuration.
				attrName = mimeType;		// fall back
				try {
					index = mimeConfig.getAttributeIndex(attrName);
				} catch(CxObjectNoSuchAttributeException ex) {
					return null;	// no config specified
				}
			}
			attr = mimeConfig.getAttrDesc(index);
			if(!attr.isObjectType()) {
				throw new ConfigurationException("Invalid Configuration for "+attrName+".");
			}
			bo = (BusinessObjectInterface)mimeConfig.getAttrValue(index);
		}
		// An empty config attribute is replaced by a fresh object of the declared type, so its
		// defaults can still supply options.
		if(bo == null) {
			bo = JavaConnectorUtil.createBusinessObject(attr.getTypeName());
		}
		return bo;
	}

	protected void setupOptions(BusinessObjectInterface bo) throws Exception {
		if(bo == null) {
			return;
		}
		CxObjectAttr attr = null;
		bo.setDefaultAttrValues();
		// Defaults are applied first and then every attribute except the last is copied as an
		// option. Each value is cast to String.
		for(int i=0; i<bo.getAttrCount()-1; i++) {
			attr = bo.getAttrDesc(i);
			setOption(attr.getName(), (String)bo.getAttrValue(i));
		}
	}

	public boolean isTraceEnabled(int level)
	{
		String subsystem = null;

		subsystem = getOption("TracingSubSystem");

		// Only the DATAHANDLERS subsystem uses CxContext.trace. Any other value, including the
		// empty default from getOption, defers to connector tracing.
		if((subsystem == null) || !(subsystem.compareTo("DATAHANDLERS") == 0))
		{
			return JavaConnectorUtil.isTraceEnabled(level);
		}

		if(Trace.globalTraceOff == true)
		{
			return false; // Tracing is turned OFF
		}
		else
		{
			return CxContext.trace.getMyTraceObject(subsystem).isEnabled(level);
		}
	}

	public void traceWrite(String str, int level)
	{
		if(str == null)
			return;

		String subsystem = null;

		if((subsystem == null) || (subsystem.length() == 0))
		{
			subsystem = getOption("TracingSubSystem");
		}

		if((subsystem == null) || !(subsystem.compareTo("DATAHANDLERS") == 0))
		{
			if(JavaConnectorUtil.isTraceEnabled(level))
			{
				String line = "" + getClass() + " :" + str;
				JavaConnectorUtil.traceWrite(level, line);
			}
			return;
		}

		if(Trace.globalTraceOff == true)
		{
			return; // No Tracing
		}
		else
		{
			if (CxContext.trace.getMyTraceObject(subsystem).isEnabled(level)) {
			    String line = "" + getClass() + " :" + str;
			    CxContext.trace.write(subsystem, "" , line);
			}
			return;
		}
	}

	public void setOption(String opt, String val) {
		// A null name or value is ignored and never stored.
		if (opt != null && val != null) {
		traceWrite("Setting option '" + opt + "' to '" + val + "'.", 5);

			options.put(opt, val);
		}
	}

	public String getOption(String opt) {
		String retval = (String) options.get(opt);
		// Callers never get null: a missing option reads as "".
		return (retval == null) ? "" : retval;
	}

	public boolean getBooleanOption(String opt) {
		boolean val = false;
		try {
			// Only "true", in any case, gives true. A missing option reads as "", which gives
			// false.
			val = Boolean.valueOf(getOption(opt)).booleanValue();
		} catch (Exception e) {
			val = false;
		}
		return val;
	}

	public static DataHandler createHandler(String name, String mimeType, String boPrefix) throws Exception {
		return createHandler(name, mimeType, boPrefix, null);
	}

	public static DataHandler createHandler(String name, String mimeType, String boPrefix, String brokerName) throws Exception {
		com.valredor.DataHandlers.DataHandler handler = null;
		 
 		/*
			createHandler checks first if 'name' has any value.
			If yes, it loads the specified handler and then sets additional options,
			e.g. BOPrefix, using the setOption() method defined above.
			Otherwise the handler is identified by its mime type.
		 */
		try {
		 	// An explicit class name takes priority over the MIME type. If no MIME type is given,
		 	// only BOPrefix is set and no config options are applied.
		 	if (name != null && name.length() > 0) {
				handler =  (com.valredor.DataHandlers.DataHandler) Class.forName(name).newInstance();				 
				if (boPrefix != null && boPrefix.length() > 0) {					
					handler.setOption("BOPrefix", boPrefix);					
				}
				if ((mimeType == null) || (mimeType.length() == 0)) {				
				 	handler.brokerName = brokerName;				 
					return handler;								
				}
			}
		} catch (Exception e) {
		    throw new Exception("Invalid class name passed to createHandler: " + name
			    + "\n" + "Error: " + e.toString());
		}
		if ((handler == null) && ((mimeType == null) || (mimeType.length() == 0))) {				
			throw new ClassNotFoundException("MIME type is NULL. Class not found!");			
		}
		// normalize the MIME type into a package-like name
		String normalizedMIME = null;
		// mimeType is non-empty here: an empty one either returned above or threw.
		int length = mimeType.length();
		char[] charArray = new char[length];
		mimeType.getChars(0, length, charArray, 0);
		int firstBadChar = 0;       // position of first invalid char, 1-based
		for (int i = 0; i < length; i++) {
		    char mChar = charArray[i];
		    // Example: "text/xml" becomes "text.xml" and "application/x-foo" becomes
		    // "application.x_foo", so the result can be used as a class name suffix.
		    if (mChar == '/')
			charArray[i] = '.';		// change MIME slash to package.
		    else if (!(('A' <= mChar && mChar <= 'Z') || ('a' <= mChar && mChar <= 'z') || ('0' <= mChar && mChar <= '9'))) {		    	
		    	charArray[i] = '_';
			if (firstBadChar == 0)
			    firstBadChar = i + 1;
		    }
		}
		normalizedMIME = new String(charArray);

		// See if there's configuration associated with this MIME type with
		// or without the boPrefix.  If a configuration is found, its
		// ClassName default value names the implementation class.
		// If we don't find a configuration, we move on, since it 
		// isn't required.
		String dataHandlerClass = null;	   
		BusinessObjectInterface bo = null; 
		try {
		    bo = getConfigBO(normalizedMIME, boPrefix);

			String normalizedMIME2 = null;
			if (bo == null) {
				// A second lookup uses underscores instead of dots, e.g. "text_xml".
				normalizedMIME2 = normalizedMIME.replace('.','_');
				bo = getConfigBO(normalizedMIME2, boPrefix);
			}

			if(bo == null) // There was no configuration found
			{
				throw new ConfigurationException("MO Configuration Error: No such attribute : " + normalizedMIME2);
			}
			else	// There was a configuration.  Pick up the class name
			{
				dataHandlerClass = bo.getDefaultAttrValue("ClassName");
			}
		} catch(CxObjectNoSuchAttributeException ex) {
		} catch(ConfigurationException ex) {
		}
		// A handler loaded by name, with a MIME type, still takes its options from any
		// configuration found.
		if (handler != null) {
			handler.setupOptions(bo);
			if (boPrefix != null && boPrefix.length() > 0) {
				handler.setOption("BOPrefix", boPrefix);
			}
			handler.brokerName = brokerName;
			return handler;
		}
		// Default rule: e.g. "text/xml" loads com.valredor.DataHandlers.text.xml.
		if(dataHandlerClass == null || dataHandlerClass.length() == 0)	// Use default rule
		{		dataHandlerClass = packagePath;
			dataHandlerClass += ".";
			dataHandlerClass += normalizedMIME;
		}
		try {
			handler = (com.valredor.DataHandlers.DataHandler) Class.forName(dataHandlerClass).newInstance();				
			handler.setupOptions(bo);
			if (boPrefix != null && boPrefix.length() > 0) {
				handler.setOption("BOPrefix", boPrefix);
			}
			handler.brokerName = brokerName;
			return handler;
		}
		catch(Exception e)
		{
			throw new ClassNotFoundException("could not load data handler for mime type " + mimeType + ": " + e.getMessage());
		}
	}

	/**
	 * This method will call the getBO() matching the type of serializedData.
	 */

	public BusinessObjectInterface getBO(Object serializedData, Object cookie)
		throws Exception, NotImplementedException {

		BusinessObjectInterface bo = null;

		// A CxListBuffer is parsed through its String form. Any other input type is rejected.
		if (serializedData instanceof String) {
	        bo = getBO((String)serializedData, cookie);
		} else if (serializedData instanceof Reader) {
	        bo = getBO((Reader)serializedData, cookie);
		} else if (serializedData instanceof InputStream) {
	        bo = getBO((InputStream)serializedData, cookie);
		} else if (serializedData instanceof CxListBuffer) {
	        bo = getBO(((CxListBuffer)serializedData).toString(), cookie);
		} else {
			throw new NotImplementedException("The instance of serializedData is not supported!");
		}
		// The locale is set here as well because the Reader overload is abstract and does not
		// apply it.
		if (locale != null && bo != null) {
			bo.setLocale(locale);
		}
		return bo;
	}

	/**
	 * Returns a BusinessObjectInterface which contains the serializedData.
	 * <P>
	 * @param serializedData Reader that contains the serialized content
	 */

	public abstract BusinessObjectInterface getBO(Reader serializedData, Object cookie) throws Exception;

	/**
	 * Returns a BusinessObjectInterface which contains the serializedData.
	 * <P>
	 * @param serializedData String that contains the serialized content
	 */

	public BusinessObjectInterface getBO(String serializedData, Object cookie) throws Exception {
		StringReader sr = new StringReader(serializedData);
		BusinessObjectInterface bo = getBO(sr, cookie);
		if (locale != null && bo != null) {
			bo.setLocale(locale);
		}
		return bo;
	}

	/**
	 * Returns a BusinessObjectInterface which contains the serializedData.
	 * <P>
	 * @param serializedData InputStream that contains the serialized content
	 */

	public BusinessObjectInterface getBO(InputStream serializedData, Object cookie) throws Exception {
		InputStreamReader sr;
		if (encoding == null) {
			// With no encoding set, the platform default charset is used. The byte[] overload uses
			// UTF8 instead.
			sr = new InputStreamReader(serializedData);
		} else {
			sr = new InputStreamReader(serializedData, encoding);
		}
		BusinessObjectInterface bo = getBO(sr, cookie);
		if (locale != null && bo != null) {
			bo.setLocale(locale);
		}
		return bo;
	}

	public void getBO(Object serializedData, BusinessObjectInterface bo, Object cookie)
		throws Exception, NotImplementedException {

		if (serializedData instanceof String) {
	        getBO(new StringReader((String)serializedData), bo, cookie);
		} else if (serializedData instanceof Reader) {
	        getBO((Reader)serializedData, bo, cookie);
		} else if (serializedData instanceof InputStream) {
			InputStreamReader sr;
			if (encoding == null) {
				sr = new InputStreamReader((InputStream)serializedData);
			} else {
				sr = new InputStreamReader((InputStream)serializedData, encoding);
			}
			getBO(sr, bo, cookie);
		} else if (serializedData instanceof CxListBuffer) {
	        getBO(new StringReader(((CxListBuffer)serializedData).toString()), bo, cookie);
		} else {
			throw new NotImplementedException("The instance of serializedData is not supported!");
		}
		if (locale != null && bo != null) {
			bo.setLocale(locale);
		}
	}

	public abstract void getBO(Reader serializedData, BusinessObjectInterface bo, Object cookie) throws Exception;


	/**
	 * Produces a string.
	 * <P>
	 * @param element Element to serialize
	 */

	public abstract String getStringFromBO(BusinessObjectInterface element, Object cookie) throws Exception;

	public CxListBuffer getListFromBO(BusinessObjectInterface element, Object cookie) throws Exception {
		String s = getStringFromBO(element, cookie);
		return new CxListBuffer(s);
	}

	/**
	 * Produces an input stream.
	 * <P>
	 * @param element Element to convert to an InputStream object
	 */

	public abstract InputStream getStreamFromBO(BusinessObjectInterface element, Object cookie) throws Exception;

	/**
	 * This method may be overridden by the subclasses. 
	 *
	 */

	public String getBOName(Reader serializedData) throws NotImplementedException, MalformedDataException {
		String bName;
		traceWrite("Entering DataHandler.getBOName()", 4);


	    String boPrefix = getOption("BOPrefix");

		// Without BOPrefix, or without NameHandlerClass below, no name is derived and null is
		// returned.
		if(boPrefix.length() == 0) {
			return null;
		}


	    String boHandlerName = getOption("NameHandlerClass");
		if ((boHandlerName != null) && (boHandlerName.length() != 0)){
		
		traceWrite("DataHandler.getBOName(): Using '" + boHandlerName + "' as the NameHandler for boPrefix '"  + boPrefix + ".", 5);


			NameHandler nh = null;
			try {
				// A new NameHandler is created on every call and bound to this handler.
				nh = (NameHandler)Class.forName(boHandlerName).newInstance();
				nh.setDataHandler(this);
			} catch (Exception iee) {
	
				traceWrite("DataHandler.getBOName(): Error on newInstance of '" + boHandlerName + "'. Error message: " + iee.getMessage(), 5);

		      	throw new NotImplementedException(iee.getMessage());
	       	}

			bName = nh.getBOName(serializedData,boPrefix);
		} else {
			// Return a null bo name
			return null;
		}      	
		// A configured handler that finds no name is treated as malformed data, not as "no name".
		if(bName == null) {
			throw new MalformedDataException("Unable to determine the name");
		}
		return bName;        				
	}

	/**
	 * This method may be overridden by subclasses. 
	 * This returns the Business Object name extracted from the string 
	 * using the configured Name Handler class.
	 */

	public String getBOName(String serializedData) throws NotImplementedException, MalformedDataException {
		return getBOName(new StringReader(serializedData));
	}
	
	/**
	 * This method may be overridden by the subclasses. 
	 *
	 */
	public String getBOName(InputStream serializedData) throws NotImplementedException, MalformedDataException {
		InputStreamReader sr;
		try {
			if (encoding == null) {
				sr = new InputStreamReader(serializedData);
			} else {
				sr = new InputStreamReader(serializedData, encoding);
			}
		} catch (UnsupportedEncodingException e) {
			throw new MalformedDataException(e.getMessage());
		}
		return getBOName(sr);	
	}

	/**
	 * Returns the locale associated with this data handler. null if none.
	 */

	public final Locale getLocale() {
		return locale;
	}


	/**
	 * Sets the locale of this data handler. null if default locale 
	 * should be used.
	 */

	public final void setLocale(Locale loc) {
		locale = loc;
	}


	/**
	 * Returns the encoding associated with this data handler. null if none.
	 */

	public final String getEncoding() {
		return encoding;
	}

	/**
	 * Sets the encoding of this data handler. null if default encoding 
	 * should be used.
	 */

	public final void setEncoding(String enc) {
		encoding = enc;
	}

	/**
	* Returns a BusinessObjectInterface which contains the serializedData.
	* <P>
	* @param serializedData byte[] that contains the serialized content
	* @param cookie Any optional extra data
	*/
	public BusinessObjectInterface getBO(byte[] serializedData, Object cookie) throws Exception {
		// Bytes default to UTF8 when no encoding is set, unlike the InputStream overload.
		InputStream in = new ByteArrayInputStream(serializedData);
		InputStreamReader sr;
		if (encoding == null) {
			sr = new InputStreamReader(in, "UTF8");
		} else {
			sr = new InputStreamReader(in, encoding);
		}
		BusinessObjectInterface bo = getBO(sr, cookie);
		if (locale != null && bo != null) {
			bo.setLocale(locale);
		}
		return bo;
	}


	/**
	* Returns a byte[] with the content of the stream produced for the element.
	* <P>
	* @param element Element to serialize
	* @param cookie Any optional extra data
	*/
	public byte[] getByteArrayFromBO(BusinessObjectInterface element, Object cookie) throws Exception {
		InputStream in = getStreamFromBO(element, cookie);
		// The stream is read once to count its bytes and then rewound. getStreamFromBO must return
		// a stream whose reset() returns to the start, or reset throws.
		int arrayLen = 0;
		while(in.read() != -1)
			arrayLen++;
		in.reset();
		byte[] byteArray = new byte[arrayLen];
		// Filled by a single read call, which is not guaranteed to return every byte.
		in.read(byteArray);
		return byteArray;
	}
}
