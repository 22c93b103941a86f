package PrineVel;

/**
 * One attribute of a business object definition: its name, its type and its default value. The
 * type is a simple one (String, Integer, Long, Float, Double, Boolean) or, for an object-type
 * attribute, the name of the child business object; "Name[]" holds a container of them.
 */
public class CxObjectAttr {

	private static final String SIMPLE_TYPES = " String Integer Long Float Double Boolean ";

	private String name;
	private String typeName;
	private boolean multipleCard;
	private String defaultValue;

	CxObjectAttr(String name, String type, String defaultValue) {
		this.name = name;
		multipleCard = type.endsWith("[]");
		typeName = multipleCard ? type.substring(0, type.length() - 2) : type;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isObjectType() {
		return SIMPLE_TYPES.indexOf(" " + typeName + " ") < 0;
	}

	boolean isMultipleCard() {
		return multipleCard;
	}

	String getDefault() {
		return defaultValue;
	}

	/** Whether a simple value reads as this attribute's type. */
	boolean isValid(String value) {
		try {
			if (typeName.equals("Integer"))
				Integer.parseInt(value);
			else if (typeName.equals("Long"))
				Long.parseLong(value);
			else if (typeName.equals("Float") || typeName.equals("Double"))
				Double.parseDouble(value);
			else if (typeName.equals("Boolean"))
				return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
