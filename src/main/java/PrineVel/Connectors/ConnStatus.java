package PrineVel.Connectors;

/**
 * A connector's status, and the names of the status codes that a connector agent reports for
 * itself and for its application (IConnAgent.IgetStatus).
 */
public class ConnStatus {

	public static final int UNKNOWN = 0;
	public static final int ACTIVE = 1;
	public static final int STARTING = 2;
	public static final int PAUSED = 3;
	public static final int SHUTTING_DOWN = 4;
	public static final int UNREACHABLE = 5;
	public static final int INACTIVE = 6;

	private static final String[] STATUS_STRINGS = { "Unknown", "Active", "Starting", "Paused",
			"Shutting down", "Unreachable", "Inactive" };

	/** The name of a status code; "Unknown" for a code that has none. */
	public static String getStatusString(int status) {
		return status > 0 && status < STATUS_STRINGS.length ? STATUS_STRINGS[status] : STATUS_STRINGS[UNKNOWN];
	}
}
