package PrineVel;

/**
 * A generated message: its number, its severity and its inserts. The formatted form lists these
 * three; no catalogue text is added.
 */
public class CxExceptionObject {

	private int msgNumber;
	private int severity;
	private String[] inserts;

	public CxExceptionObject(int msgNumber, int severity, String[] inserts) {
		this.msgNumber = msgNumber;
		this.severity = severity;
		this.inserts = inserts == null ? new String[0] : inserts;
	}

	public int getMsgNumber() {
		return msgNumber;
	}

	public int getSeverity() {
		return severity;
	}

	public String getFormattedMsg() {
		StringBuffer buf = new StringBuffer();
		buf.append("Message ").append(msgNumber).append(" (severity ").append(severity).append(")");
		for (int i = 0; i < inserts.length; i++) {
			buf.append(i == 0 ? ": " : ", ").append(inserts[i]);
		}
		return buf.toString();
	}

	public String toString() {
		return getFormattedMsg();
	}
}
