package PrineVel.CorbaServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

/**
 * The process's one ORB and its POAs, and the lookup of ORB properties in the system properties
 * and the config file.
 */
public class CxORBBase {

    public static ORB orb = null;
    public static POA rootPOA = null;
    public static POA namedPOA = null;

    /**
     * The value of the ORB property name: a system property first, else name or its alias in the
     * config section key, else, when shared and key is a named section ("CORBA configName"), in the
     * common section "CORBA". A value found is put into props; null when none is set.
     */
    protected static String setConfigORBProperty(Properties props, String name, String alias,
	    String key, String configName, boolean shared) {
	String value = System.getProperty(name);
	if (value == null)
	    value = configValue(key, name, alias);
	if (value == null && shared && configName.length() > 0)
	    value = configValue("CORBA", name, alias);
	if (value != null)
	    props.put(name, value);
	return value;
    }

    private static String configValue(String section, String name, String alias) {
	if (CxContext.config == null)
	    return null;
	try {
	    String value = CxContext.config.getAttrValueFromUI(section, name);
	    if (value.length() == 0 && alias != null)
		value = CxContext.config.getAttrValueFromUI(section, alias);
	    return value.length() == 0 ? null : value;
	} catch (CxConfigException e) {
	    return null; // no such section
	}
    }
}
