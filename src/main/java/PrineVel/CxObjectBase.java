package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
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

	/** The definitions file, read as a config file: a section a business object. */
	private static Hashtable readSpecs(String file) throws CxConfigException {
		Hashtable result = new Hashtable();
		for (Iterator s = new CxConfig(file).getSubsystems().entrySet().iterator(); s.hasNext();) {
			Map.Entry section = (Map.Entry) s.next();
			Vector attrs = new Vector();
			for (Iterator a = ((Map) section.getValue()).entrySet().iterator(); a.hasNext();) {
				Map.Entry attr = (Map.Entry) a.next();
				String[] parts = ((String) attr.getValue()).split("=", 2);
				attrs.addElement(new CxObjectAttr((String) attr.getKey(), parts[0].trim(), parts.length > 1 ? parts[1] : null));
			}
			result.put(section.getKey(), attrs);
		}
		return result;
	}
}
