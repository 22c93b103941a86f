package PrineVel;

import PrineVel.Tracing.FlowTrace;
import PrineVel.Tracing.Trace;

import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

/**
 * The process-wide context: config, log, message generator and trace. A program calls
 * CxContext.init once at start with its config file; the locale and encoding come from the
 * config's LOCALE section when set there, else from the platform.
 */
public class CxContext {

	/** The config file used when neither init's argument nor the cx.config property names one. */
	public static final String DEFAULT_CONFIG_FILE = "config/cx.cfg";

	public static CxConfig config;
	public static CxLog log;
	public static CxMsgFormat msgs = new CxMsgFormat();
	public static Trace trace;
	public static FlowTrace flowTrace = new FlowTrace();

	/** The FlowExecContexts of the flows running now. */
	private static final Vector flowContextTable = new Vector();

	/**
	 * Reads configFile (null: the cx.config system property, else DEFAULT_CONFIG_FILE) and opens
	 * the log and trace files it names.
	 */
	public static synchronized void init(String configFile) throws CxConfigException {
		if (configFile == null)
			configFile = System.getProperty("cx.config", DEFAULT_CONFIG_FILE);
		config = new CxConfig(configFile);
		log = new CxLog(config.getAttrValueFromUI("LOGGING", "LOG_FILE"));
		trace = new Trace(config.getAttrValueFromUI("TRACING", "TRACE_FILE"));
	}

	public static Collection getFlowContextTable() {
		return flowContextTable;
	}

	public static Locale getLocale() {
		String locale = setting("LOCALE", "LOCALE");
		if (locale == null)
			return Locale.getDefault();
		String[] parts = locale.split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static String getEncoding() {
		String encoding = setting("LOCALE", "ENCODING");
		return encoding == null ? System.getProperty("file.encoding") : encoding;
	}

	private static String setting(String subsystemName, String attrName) {
		try {
			String value = config == null ? null : config.getAttrValue(subsystemName, attrName);
			return value == null || value.length() == 0 ? null : value;
		} catch (CxConfigException e) {
			return null;
		}
	}
}
