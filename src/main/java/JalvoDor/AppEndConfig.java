package JalvoDor;

import PrineVel.CxProperty;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The connector agent's properties, read at start from its properties file (NAME=value lines).
 * The standard properties are the ones the agent reads (STANDARD); every other one is a user
 * property of the connector. An agent whose MasterName is set is a slave of that master.
 */
public class AppEndConfig {

	static final List STANDARD = Arrays.asList(new String[] {"ConnectorName", "ServerName", "ConnectorClass",
			"ListenQueue", "SendQueue", "MasterName", "SupportedBusObjNames", "UseDefaults", "TraceLevel"});

	/** The TraceLevel property: JavaConnectorUtil and the agent trace at or below it. */
	public static int traceLevel = 0;

	private static AppEndConfig config;

	private TreeMap props = new TreeMap();

	/** Reads the properties file; the result is the config getConfig gives from then on. */
	public static AppEndConfig load(String fileName) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(fileName);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		AppEndConfig c = new AppEndConfig();
		for (Iterator i = p.stringPropertyNames().iterator(); i.hasNext();) {
			String name = (String) i.next();
			c.props.put(name, p.getProperty(name).trim());
		}
		String level = c.getConfigProp("TraceLevel");
		traceLevel = level == null || level.length() == 0 ? 0 : Integer.parseInt(level);
		config = c;
		return c;
	}

	public static AppEndConfig getConfig() {
		return config;
	}

	/** The property's value; null when it is not set. */
	public String getConfigProp(String name) {
		return (String) props.get(name);
	}

	public CxProperty getOneConfigProp(String name) {
		String value = getConfigProp(name);
		return value == null ? null : new CxProperty(name, value);
	}

	public boolean isThisASlave() {
		return getConfigProp("MasterName") != null;
	}

	public Hashtable getAllConnectorAgentProperties() {
		return new Hashtable(props);
	}

	public CxProperty[] getAllConfigProperties() {
		return select(null);
	}

	public CxProperty[] getAllStandardProperties() {
		return select(Boolean.TRUE);
	}

	public CxProperty[] getAllUserProperties() {
		return select(Boolean.FALSE);
	}

	// the properties, by name: all (standard null), or the standard or the user ones
	private CxProperty[] select(Boolean standard) {
		ArrayList result = new ArrayList();
		for (Iterator i = props.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (standard == null || standard.booleanValue() == STANDARD.contains(name))
				result.add(new CxProperty(name, getConfigProp(name)));
		}
		return (CxProperty[]) result.toArray(new CxProperty[result.size()]);
	}

	/** The SupportedBusObjNames property: business object names separated by commas. */
	public String[] getSupportedBusObjNames() {
		String names = getConfigProp("SupportedBusObjNames");
		return names == null || names.length() == 0 ? new String[0] : names.split("\\s*,\\s*");
	}
}
