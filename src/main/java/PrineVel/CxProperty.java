package PrineVel;

/** A connector configuration property: its name and value. */
public class CxProperty {

	private String name;
	private String value;

	public CxProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
