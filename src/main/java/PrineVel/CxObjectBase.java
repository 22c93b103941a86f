package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of business objects and their containers: the blank and ignore values, and the business
 * object definitions. These come from the definitions file the config names ([BUSINESS_OBJECTS]
 * DEFINITIONS_FILE): "[Name]" starts a business object, and each line after it is one attribute,
 * NAME=TYPE or NAME=TYPE=DEFAULT (see CxObjectAttr for the types).
 */
public abstract class CxObjectBase {

	/** The blank value: an attribute set to nothing. */
	public static final String BLANK_VALUE = "";
	/** The ignore value: an attribute that is not set. */
	public static final String NULL_VALUE = "CxIgnore";

	private static String specFile;
	private static Hashtable specs;

	/** The attributes of the business object definition name, in order. */
	static synchronized CxObjectAttr[] getSpec(String name) throws BusObjSpecNameNotFoundException {
		try {
			String file = CxContext.config.getAttrValueFromUI("BUSINESS_OBJECTS", "DEFINITIONS_FILE");
			if (!file.equals(specFile)) {
				specs = readSpecs(file);
				specFile = file;
			}
		} catch (Exception e) {
			throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, 6, CxVersion.LATESTVERSION.toString(), name, e.toString()));
		}
		Vector spec = (Vector) specs.get(name);
		if (spec == null)
			throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(64, 6, CxVersion.LATESTVERSION.toString(), name));
		return (CxObjectAttr[]) spec.toArray(new CxObjectAttr[spec.size()]);
	}

	private static Hashtable readSpecs(String file) throws IOException {
		Hashtable result = new Hashtable();
		Vector attrs = null;
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					attrs = new Vector();
					result.put(line.substring(1, line.length() - 1).trim(), attrs);
				} else if (attrs != null && line.indexOf('=') > 0) {
					String[] parts = line.split("=", 3);
					attrs.addElement(new CxObjectAttr(parts[0].trim(), parts[1].trim(), parts.length > 2 ? parts[2] : null));
				}
			}
		} finally {
			in.close();
		}
		return result;
	}
}
