package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.CxContext;
import PrineVel.CxObjectBase;
import PrineVel.CxObjectContainer;
import PrineVel.CxObjectContainerInterface;
import PrineVel.CxProperty;
import PrineVel.CxVersion;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.Exceptions.SetDefaultFailedException;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Static helpers for connector code: configuration lookup, logging, tracing, message text, blank
 * and ignore markers, and business object creation.
 */
public class JavaConnectorUtil
{
    private static final String copyright = "(C) Copyright Example Corporation 1997, 2003.";
    /**
     * Message file selectors passed as the last argument of generateMsg. The five-argument
     * generateMsg always uses 0.
     */
    public static int CONNECTOR_MESSAGE_FILE = 0;
    public static int INFRASTRUCTURE_MESSAGE_FILE = 1;

    public static final int XRD_WARNING = 4;
    public static final int XRD_TRACE = 1;
    public static final int XRD_INFO = 2;
    public static final int XRD_ERROR = 6;
    public static final int XRD_FATAL = 8;

    public static final int LEVEL1 = 1;
    public static final int LEVEL2 = 2;
    public static final int LEVEL3 = 3;
    public static final int LEVEL4 = 4;
    public static final int LEVEL5 = 5;

    /*
    	Retrieve the value of a configuration property
    */
    public static final String getConfigProp(String name)
    {
        AppEndConfig config = AppEndConfig.getConfig();
        // On a slave, a lookup of "ConnectorName" is redirected to "MasterName". The match is
        // exact and case-sensitive, and a null name throws NullPointerException.
        if (name.equals("ConnectorName") && config.isThisASlave())
        {
            name = "MasterName";
        }
        return config.getConfigProp(name);
    }

    /*
    	Retrieve a CxProperty corresponding to the name passed
    */
    public static final CxProperty getOneConfigProp(String name)
    {
        AppEndConfig config = AppEndConfig.getConfig();
        // Same slave redirection as getConfigProp, applied to the property object.
        if (name.equals("ConnectorName") && config.isThisASlave())
        {
            name = "MasterName";
        }
	return config.getOneConfigProp(name);
    }

    /*
    	Retrieve a copy of the entire hashtable of connector/agent props
    */
    public static final Hashtable getAllConnectorAgentProperties()
    {
		return AppEndConfig.getConfig().getAllConnectorAgentProperties();
    }

    public static final CxProperty[] getAllConfigProp()
    {
        return AppEndConfig.getConfig().getAllConfigProperties();
    }

    public static final CxProperty[] getAllStandardProperties()
    {
        return AppEndConfig.getConfig().getAllStandardProperties();
    }

    public static final CxProperty[] getAllUserProperties()
    {
        return AppEndConfig.getConfig().getAllUserProperties();
    }

    /*
    	Interface method used to log a message having <msg> and <severity level>
    */
    public static final void logMsg(String msg, int msgType)
    {
        // Messages are dropped silently when there is no interface or the message is null. The
        // non-short-circuit & evaluates both checks.
        if (((BusObjJavaInterface.getBOJavaIF() != null)&(msg != null)))
        {
            BusObjJavaInterface.getBOJavaIF().logMsg(msg, msgType);
        }
    }

    /*
    	Interface method used to log a message
    */
    public static final void logMsg(String msg)
    {
        if (((BusObjJavaInterface.getBOJavaIF() != null)&(msg != null)))
        {
            BusObjJavaInterface.getBOJavaIF().logMsg(msg);
        }
    }

    /*
    	Interface method used to write trace messages
    */
    public static final void traceWrite(int lvl, String msg)
    {
        String agentName = null;
        // Traces only at or below the configured level. Without an interface, it writes through
        // CxContext.trace at level 3 under the connector name.
        if (lvl <= AppEndConfig.traceLevel)
        {
            if (BusObjJavaInterface.getBOJavaIF() != null)
            {
                BusObjJavaInterface.getBOJavaIF().trace(msg);
            }
            else
            {
                agentName = AppEnd.getTheEnd().getConnectorName();
                CxContext.trace.write(LEVEL3, agentName, msg);
            }
        }
    }

    /*
     	Interface method to generate a complete flat file message
    */
    public static final String generateMsg(int num, int lvl, int numArgs, int errorLoc,
                                           Vector args)
    {
        String msg = null;
        // Returns null when no interface is present, so callers must handle a null message.
        if (BusObjJavaInterface.getBOJavaIF() != null)
        {
            msg = BusObjJavaInterface.getBOJavaIF().generateMsg(num, lvl, numArgs,
                                                                errorLoc, args, 0);
        }
        return msg;
    }

    public static final String generateMsg(int msgFile, int num, int lvl, int numArgs,
                                           int errorLoc, Vector args)
    {
        String msg = null;
        if (BusObjJavaInterface.getBOJavaIF() != null)
        {
            msg = BusObjJavaInterface.getBOJavaIF().generateMsg(num, lvl, numArgs,
                                                                errorLoc, args, msgFile);
        }
        return msg;
    }

    /*
        Interface method to determine if the specified trace level is enabled.
    */
    public static final boolean isTraceEnabled (int lvl)
    {
        return (AppEndConfig.traceLevel >= lvl);
    }

    /*
    	Interface method used to get the "blank" (null) string
    */
    public static String getBlankValue()
    {
        return CxObjectBase.BLANK_VALUE;
    }

    /*
    	Interface method used to check for the "blank" object
        Checks both by reference and by equals
    */
    public static boolean isBlankValue(Object v)
    {
        // Null is never blank. Blank matches by identity or by equals, so any equal string also
        // counts as blank.
        if (v == null)
        {
            return false;
        }
        return ((v == CxObjectBase.BLANK_VALUE) || v.equals(CxObjectBase.BLANK_VALUE));
    }

    /*
    	Interface method used to get the "ignore" (NULL) object
    */
    public static String getIgnoreValue()
    {
        return CxObjectBase.NULL_VALUE;
    }

    /*
    	Interface method used to check for the "ignore" object
        Reference check is sufficient for the ignore value
    */
    public static boolean isIgnoreValue(Object v)
    {
        // Only the exact NULL_VALUE instance counts as ignore; an equal but distinct object does
        // not.
        return (v == CxObjectBase.NULL_VALUE);
    }

    /*
    	Create a BusinessObject populated with the attributes of the client's busobj specialization.
    */
    public static BusinessObjectInterface createBusinessObject(String Name) throws BusObjSpecNameNotFoundException
    {
        // A null name is rejected with message 64 before any construction is attempted.
        if (Name == null)
        {
            throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, XRD_ERROR, CxVersion.LATESTVERSION.toString(), "Null"));
        }
        return new BusinessObject(Name);
    }

    /*
        Creates a BusinessObject with the specified locale.
    */
    public static BusinessObjectInterface createBusinessObject( String Name, Locale l ) throws BusObjSpecNameNotFoundException
    {
        if (Name == null) {
            throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, XRD_ERROR, CxVersion.LATESTVERSION.toString(), "Null"));
        }
        return new BusinessObject( Name, l );

    }

    /*
        Creates a BusinessObject with the specified locale.
    */
    public static BusinessObjectInterface createBusinessObject( String Name, String locale ) throws BusObjSpecNameNotFoundException,
                                                                                                IllegalLocaleException
    {
        if (Name == null) {
            throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, XRD_ERROR, CxVersion.LATESTVERSION.toString(), "Null"));
        }
        return new BusinessObject( Name, locale );

    }

    /*
    	Create an object container populated with the attributes of the business object of the client's busobj specialization.
    */
    public static CxObjectContainerInterface createContainer(String Name) throws BusObjSpecNameNotFoundException
    {
        if (Name == null)
        {
            throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, XRD_ERROR, CxVersion.LATESTVERSION.toString(), "Null"));
        }
        return new CxObjectContainer(Name);
    }

    /*
        This call will iterate through a business object and set defaults
        and then perform attribute validation on the defaulted business object.
    */
    public static void initAndValidateAttributes(BusinessObjectInterface bo) throws
        BusObjSpecNameNotFoundException, SetDefaultFailedException
    {
        boolean shouldSetDefaults = false;
        String defVal = null;

        // A null business object is reported as a missing specification name.
        if (bo == null)
        {
            throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, XRD_ERROR, CxVersion.LATESTVERSION.toString(), "Null"));
        }
        else
        {
            // How to determine if an attribute should be null or
            // default based on default property
            defVal = getConfigProp("UseDefaults");
            // Defaults are set only when UseDefaults equals "true", ignoring case. A missing
            // property or any other value means no defaults.
            if (defVal == null)
                shouldSetDefaults = false;
            else
            {
                if (defVal.equalsIgnoreCase("true"))
                    shouldSetDefaults = true;
            }
            ((BusinessObject)bo).initAndValidateAttributes(shouldSetDefaults);
        }
    }

    /*
        Get a list of supported Business Object names.
    */
    public static String[] getSupportedBusObjNames()
    {
        return AppEndConfig.getConfig().getSupportedBusObjNames();
    }

    /*
    	Get current locale.
    */
    public static String getLocale()
    {
        return CxContext.getLocale().toString();
    }

    /*
    	Get current encoding.
    */
    public static String getEncoding()
    {
        return CxContext.getEncoding();
    }
}
