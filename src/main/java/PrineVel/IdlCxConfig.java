/*
 * Exposes the server configuration to CORBA clients through one lazily created servant. Reads and
 * writes go to CxContext.config by subsystem and attribute name. Writes also have side effects:
 * trace-level attributes update CxContext.trace. Log-file, trace-file and mirror attributes are
 * only collected during the attribute loop and are applied afterwards, so each file reset sees the
 * final mirror setting. Every InterchangeExceptions is rethrown as an ICwServerException with its
 * message and zero codes.
 */
package PrineVel;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.Exceptions.InterchangeExceptions;

import IdlStubs.ICwServerException;
import IdlStubs.ICxConfig;
import IdlStubs.ICxConfigHelper;
import IdlStubs.ICxConfigPOA;
import IdlStubs.IconfigAttr;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class IdlCxConfig extends ICxConfigPOA {	
    	private static final String copyright = "(C) Copyright Sample Vendor 1997, 2003.";
	private  static final String MQSERIES_TRACE_LEVEL = "MQSERIES_TRACE_LEVEL";
    	private  static final String DOMAIN_STATE_SERVICE = "DOMAIN_STATE_SERVICE";
    	private  static final String DB_CONNECTIVITY = "DB_CONNECTIVITY";  
    	private  static final String EVENT_MANAGEMENT = "EVENT_MANAGEMENT";  
	private  static final String REPOSITORY = "REPOSITORY";
	private  static final String MESSAGING = "MESSAGING";
	private  static final String DATAHANDLERS = "DATAHANDLERS";
	private  static final String USER_DB_CONNECTION = "USER_DB_CONNECTION";	
	private  static final String LOGGING = "LOGGING";
    	private  static final String LOG_FILE = "LOG_FILE";
    	private  static final String TRACING = "TRACING";
    	private  static final String TRACE_FILE = "TRACE_FILE";	
	private  static final String MIRROR_LOG = "MIRROR_LOG_TO_STDOUT";
	private  static final String MIRROR_TRACE = "MIRROR_TRACE_TO_STDOUT";
	private  static final String PERSISTENT_MONITORING_SERVICE = "PERSISTENT_MONITORING_SERVICE";
    	private  static final String FLOWCONTROL = "FLOWCONTROL";
	/**
	 * These are the subsystem names under which the mirror and file attributes are written once
	 * the loop in IsetAttrValue has finished.
	 */
	private  final String logSubSystemName = "LOGGING";
	private  final String traceSubSystemName = "TRACING";	
	
	// This represents the singleton instance of this class that will be exported via CORBA.
    	private static ICxConfig iCxConfig;
	
	// private to ensure that no instances of this class can be created.
	private IdlCxConfig () {}

	// static method used to create the singleton instance of this class that will be exported via CORBA
	public static ICxConfig getICxConfig() throws ServantNotActive, WrongPolicy {

		// The servant is registered with the root POA and its narrowed reference is cached, so
		// later calls return that same reference.
		if (iCxConfig == null) {
			IdlCxConfig iConfigServant = new IdlCxConfig();
			org.omg.CORBA.Object obj = CxCorbaConfig.getRootPOA().servant_to_reference(iConfigServant);
			iCxConfig = ICxConfigHelper.narrow(obj);
		}
		return iCxConfig;
	}
	
	/**
	 * Fills attrValue in place in the caller's array and returns that same array. The first
	 * failing lookup aborts the loop, leaving earlier entries filled and later ones unchanged.
	 */
	final public IconfigAttr[] IgetAttrValue(IconfigAttr[] attrs) throws ICwServerException{
		String value = "";
		int size = attrs.length;
		for (int j = 0; j < size; j++) {
			try {
				value = CxContext.config.getAttrValueFromUI(attrs[j].subsystemName, attrs[j].attrName);
				attrs[j].attrValue = value;
			}catch (InterchangeExceptions cxe){
				throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
			}
		}
		return attrs;
	}
	
	final public void IsetAttrValue(IconfigAttr[] attrs) throws ICwServerException{
		int size = attrs.length;
		int count = 0;
		String newLogFile = "";
		String newTraceFile = "";
		boolean mirrorLog = false;
		// Integer flags record whether a mirror attribute arrived at all, since a false mirrorLog
		// could otherwise mean either unset or explicitly false.
		int isMirrorLogSet = 0;
		boolean mirrorTrace = false;
		int isMirrorTraceSet = 0;
		
		for (int j = 0; j < size; j++){
			count = 0;
			String attrName = attrs[j].attrName;
			boolean attrType = attrs[j].attrType;
			try {
				// LOG_FILE, MIRROR_LOG and TRACE_FILE are matched case-sensitively, while
				// MIRROR_TRACE is matched ignoring case. All four are captured here and written
				// only after the loop.
				if (attrName.equals(LOG_FILE)) {
					if (attrs[j].attrValue != null) {
						newLogFile = attrs[j].attrValue;
					}
				}
				else if (attrName.equals(MIRROR_LOG)){
					// Boolean.valueOf gives true only for "true" in any case; "YES", "1" or null
					// all give false.
					mirrorLog = Boolean.valueOf(attrs[j].attrValue).booleanValue();
					isMirrorLogSet = 1;
				}
				else if (attrName.equals(TRACE_FILE)){
					if (attrs[j].attrValue != null){
						newTraceFile = attrs[j].attrValue;
					}
				}
				else if (attrName.equalsIgnoreCase(MIRROR_TRACE)){
					mirrorTrace = Boolean.valueOf(attrs[j].attrValue).booleanValue();
					isMirrorTraceSet = 1;
				}
				else if (attrName.equals(MQSERIES_TRACE_LEVEL) ||
						attrName.equals(DOMAIN_STATE_SERVICE) ||
						attrName.equals(DB_CONNECTIVITY) ||
						attrName.equals(EVENT_MANAGEMENT) ||
						attrName.equals(REPOSITORY) ||
						attrName.equals(DATAHANDLERS) ||
						attrName.equals(USER_DB_CONNECTION) ||
						attrName.equals(MESSAGING) ||
						attrName.equals(PERSISTENT_MONITORING_SERVICE) ||
						attrName.equals(FLOWCONTROL)){

						// An empty value skips the trace update but is still stored. For example,
						// "3" sets trace level 3 for the subsystem named by attrName. A
						// non-numeric value makes Integer.parseInt throw NumberFormatException,
						// which propagates past the InterchangeExceptions handler.
						String newTraceLevel = attrs[j].attrValue;

						if(!newTraceLevel.equals("")) {
							int nwTrcLevel = Integer.parseInt(newTraceLevel);
							CxContext.trace.setTraceFor(attrName, nwTrcLevel);
						}
						CxContext.config.setAttrValueFromUI(attrs[j].subsystemName,
							attrName, attrs[j].attrValue, attrType);
				}
				else {
					// Any other attribute is stored as given, with its attrType passed through.
					CxContext.config.setAttrValueFromUI(attrs[j].subsystemName, attrName,
						attrs[j].attrValue, attrType);
				}
			}catch (InterchangeExceptions cxe){
				throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
			}
		}
		// The mirror flag is stored upper-cased as "TRUE" or "FALSE". If no LOG_FILE attribute
		// came in, newLogFile is still "", and that empty name is passed to resetLogFile and
		// stored.
		if (isMirrorLogSet == 1) {
			try{
				CxContext.config.setAttrValueFromUI(logSubSystemName, MIRROR_LOG, 
					String.valueOf(mirrorLog).toUpperCase());
				String configLogFile = CxContext.config.getAttrValueFromUI(logSubSystemName, LOG_FILE);
				if (!newLogFile.equalsIgnoreCase(configLogFile)){
					CxContext.log.resetLogFile(newLogFile);
				}
				else {
					// the log file is reset even when unchanged, so the new mirror setting takes effect
					CxContext.log.resetLogFile(newLogFile);
				}
				CxContext.config.setAttrValueFromUI(logSubSystemName, LOG_FILE, newLogFile);
			} catch (InterchangeExceptions cxe){
				throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
			}
		}
		else {
			// Without a mirror flag, a non-empty log file is always stored. The log is reset only
			// when the new name differs from the configured one ignoring case; for example,
			// "a.log" against "A.LOG" triggers no reset.
			if ((newLogFile != null) && !(newLogFile.equals(""))){
				try {
					String configLogFile = CxContext.config.getAttrValueFromUI(logSubSystemName, LOG_FILE);
					if (!newLogFile.equalsIgnoreCase(configLogFile)){
						CxContext.log.resetLogFile(newLogFile);
					}
					CxContext.config.setAttrValueFromUI(logSubSystemName, LOG_FILE,
														newLogFile);
				} catch (InterchangeExceptions cxe) {
					throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
				}
			}
		}

		// Unlike the log path, the trace file is stored before it is reset and is never compared
		// with the configured value. An empty newTraceFile is applied too when the mirror flag is
		// present.
		if (isMirrorTraceSet == 1) {
			try {
				CxContext.config.setAttrValueFromUI(traceSubSystemName, MIRROR_TRACE, 
					String.valueOf(mirrorTrace).toUpperCase());
				CxContext.config.setAttrValueFromUI(traceSubSystemName, TRACE_FILE, newTraceFile);
				CxContext.trace.resetTraceFile(newTraceFile);
			} catch (InterchangeExceptions cxe) {
				throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
			}
		}
		else {
			// Without a mirror flag, only a non-empty trace file is applied.
			if ((newTraceFile != null) && !(newTraceFile.equals(""))) {
				try {
					CxContext.config.setAttrValueFromUI(traceSubSystemName, TRACE_FILE, newTraceFile);
					CxContext.trace.resetTraceFile(newTraceFile);
				} catch (InterchangeExceptions cxe) {
					throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
				}
			}
		}	
	}	
		
	final public void Iupdate() throws ICwServerException{
		try {
			CxContext.config.update();
		} catch (InterchangeExceptions cxe){
			throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
		}
	}
		
	/**
	 * A null name is returned as "" because a CORBA string cannot carry null.
	 */
	final public String IgetConfigFileName() {
		String name = CxContext.config.getFileName();
		if (name == null)
			return "";
		else {
			return name;
		}
	}
}
