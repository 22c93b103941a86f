package PrineVel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The server's log (CxContext.log). It writes to LOGGING LOG_FILE, or to standard output when that
 * is empty or STDOUT, and mirrors to standard output when LOGGING MIRROR_LOG_TO_STDOUT is TRUE.
 * The trace writes its lines through a CxLog of its own, on the TRACING section's settings.
 */
public class CxLog {

	private PrintWriter out;
	private boolean toStdout;
	private String subsystem;
	private String mirrorAttr;

	public CxLog(String logFile) {
		this(logFile, "LOGGING", "MIRROR_LOG_TO_STDOUT");
	}

	/** A log on logFile, mirrored to standard output when subsystem's mirrorAttr is TRUE. */
	public CxLog(String logFile, String subsystem, String mirrorAttr) {
		this.subsystem = subsystem;
		this.mirrorAttr = mirrorAttr;
		resetLogFile(logFile);
	}

	/** Closes the current log file and goes on in logFile. */
	public synchronized void resetLogFile(String logFile) {
		if (out != null && !toStdout)
			out.close();
		toStdout = logFile == null || logFile.length() == 0 || logFile.equalsIgnoreCase("STDOUT");
		if (!toStdout) {
			try {
				out = new PrintWriter(new FileWriter(logFile, true), true);
			} catch (IOException e) {
				System.err.println("Cannot open " + logFile + ": " + e);
				toStdout = true;
			}
		}
		if (toStdout)
			out = new PrintWriter(System.out, true);
	}

	public synchronized void logMsg(String msg) {
		String line = "[" + new Date() + "] " + msg;
		out.println(line);
		if (!toStdout && mirror())
			System.out.println(line);
	}

	public void logMsg(CxExceptionObject msg) {
		logMsg(msg.getFormattedMsg());
	}

	/**
	 * noNotification marks a message that must not raise an e-mail notification, such as one
	 * about e-mail itself; this log raises none.
	 */
	public void logMsg(CxExceptionObject msg, boolean noNotification) {
		logMsg(msg);
	}

	private boolean mirror() {
		try {
			return CxContext.config != null
					&& "TRUE".equalsIgnoreCase(CxContext.config.getAttrValueFromUI(subsystem, mirrorAttr));
		} catch (CxConfigException e) {
			return false;
		}
	}
}
