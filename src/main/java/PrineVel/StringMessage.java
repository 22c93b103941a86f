package PrineVel;

/** A message of text fields; its string form separates them with the character '\3'. */
public class StringMessage {

	public static final char SEPARATOR = '\3';

	private StringBuffer text;

	public void appendField(String field) {
		if (text == null)
			text = new StringBuffer();
		else
			text.append(SEPARATOR);
		text.append(field);
	}

	public String toString() {
		return text == null ? "" : text.toString();
	}
}
