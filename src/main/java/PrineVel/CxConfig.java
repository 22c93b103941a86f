package PrineVel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's config file: sections in brackets, each holding NAME=value lines. Lines that start
 * with '#' and blank lines are skipped. update() writes the current settings back to the file.
 */
public class CxConfig {

	private static final String DB_CONNECTIVITY = "DB_CONNECTIVITY";

	private String fileName;
	private LinkedHashMap subsystems = new LinkedHashMap();

	public CxConfig(String fileName) throws CxConfigException {
		this.fileName = fileName;
		LinkedHashMap current = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					if (line.startsWith("[") && line.endsWith("]")) {
						current = subsystem(line.substring(1, line.length() - 1).trim(), true);
					} else if (current != null && line.indexOf('=') > 0) {
						int eq = line.indexOf('=');
						current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CxConfigException(CxContext.msgs.generateMsg(1000, 6, fileName, e.toString()));
		}
	}

	private synchronized LinkedHashMap subsystem(String name, boolean create) {
		LinkedHashMap attrs = (LinkedHashMap) subsystems.get(name);
		if (attrs == null && create) {
			attrs = new LinkedHashMap();
			subsystems.put(name, attrs);
		}
		return attrs;
	}

	/** The value of an attribute; an absent subsystem or attribute throws. */
	public synchronized String getAttrValue(String subsystemName, String attrName) throws CxConfigException {
		LinkedHashMap attrs = subsystem(subsystemName, false);
		if (attrs == null || !attrs.containsKey(attrName))
			throw new CxConfigException(CxContext.msgs.generateMsg(1001, 6, subsystemName, attrName, fileName));
		return (String) attrs.get(attrName);
	}

	/** The value as a settings form shows it: "" for an attribute that is not set. */
	public synchronized String getAttrValueFromUI(String subsystemName, String attrName) throws CxConfigException {
		LinkedHashMap attrs = subsystem(subsystemName, false);
		if (attrs == null)
			throw new CxConfigException(CxContext.msgs.generateMsg(1001, 6, subsystemName, attrName, fileName));
		String value = (String) attrs.get(attrName);
		return value == null ? "" : value;
	}

	public void setAttrValueFromUI(String subsystemName, String attrName, String value) throws CxConfigException {
		setAttrValueFromUI(subsystemName, attrName, value, false);
	}

	/**
	 * Sets an attribute, creating its subsystem when needed. attrType is the settings form's type
	 * flag of the attribute; the text file keeps only the value.
	 */
	public synchronized void setAttrValueFromUI(String subsystemName, String attrName, String value, boolean attrType)
			throws CxConfigException {
		if (subsystemName == null || attrName == null)
			throw new CxConfigException(CxContext.msgs.generateMsg(1001, 6, subsystemName, attrName, fileName));
		subsystem(subsystemName, true).put(attrName, value == null ? "" : value);
	}

	public synchronized void removeSubsystem(String subsystemName) {
		subsystems.remove(subsystemName);
	}

	/** The subsystems in file order, each a map of its attributes (name to value) in file order. */
	synchronized Map getSubsystems() {
		return subsystems;
	}

	public String getFileName() {
		return fileName;
	}

	/** Writes the current settings to the config file. */
	public synchronized void update() throws CxConfigException {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(fileName));
			for (Iterator s = subsystems.entrySet().iterator(); s.hasNext();) {
				Map.Entry section = (Map.Entry) s.next();
				out.println("[" + section.getKey() + "]");
				for (Iterator a = ((Map) section.getValue()).entrySet().iterator(); a.hasNext();) {
					Map.Entry attr = (Map.Entry) a.next();
					out.println(attr.getKey() + "=" + attr.getValue());
				}
				out.println();
			}
			out.close();
			if (out.checkError())
				throw new IOException("write failed");
		} catch (IOException e) {
			throw new CxConfigException(CxContext.msgs.generateMsg(1002, 6, fileName, e.toString()));
		}
	}

	/** DB_CONNECTIVITY DEADLOCK_RETRY_COUNT: how many times a statement that deadlocks is tried. */
	public static int getDeadlockRetryCount() {
		return intAttr(DB_CONNECTIVITY, "DEADLOCK_RETRY_COUNT", 5);
	}

	/** DB_CONNECTIVITY DEADLOCK_RETRY_INTERVAL: milliseconds, times the attempt number, between those tries. */
	public static int getDeadlockRetryInterval() {
		return intAttr(DB_CONNECTIVITY, "DEADLOCK_RETRY_INTERVAL", 500);
	}

	private static int intAttr(String subsystemName, String attrName, int dflt) {
		try {
			return Integer.parseInt(CxContext.config.getAttrValue(subsystemName, attrName));
		} catch (Exception e) {
			return dflt;
		}
	}
}
