package PrineVel;

/**
 * The outcome of a verb that a connector hands back with its reply: a status and an error string.
 */
public class ReturnStatusDescriptor {

	private int status;
	private String errorString;

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Status and error string, separated by '\3' like the other fields of a message. */
	public String toStringMessage() {
		return Integer.toString(status) + StringMessage.SEPARATOR + errorString;
	}
}
