package PrineVel.Tracing;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxLog;

import java.util.HashMap;

/**
 * The server's trace (CxContext.trace). Each subsystem has a trace level, read from the TRACING
 * section (an attribute named after the subsystem) or set with setTraceFor; a line is written
 * when its level is at or below that; callers ask isEnabled before they write. Lines go to TRACING
 * TRACE_FILE, or to standard output when that is empty or STDOUT, mirrored there when
 * MIRROR_TRACE_TO_STDOUT is TRUE.
 */
public class Trace {

	/** True turns every trace off. */
	public static boolean globalTraceOff = false;

	private HashMap traceObjects = new HashMap();
	private CxLog out;

	public Trace(String traceFile) {
		out = new CxLog(traceFile, "TRACING", "MIRROR_TRACE_TO_STDOUT");
	}

	/** A subsystem's trace level. */
	public static class TraceObject {
		private int level;

		public boolean isEnabled(int lvl) {
			return !globalTraceOff && lvl <= level;
		}
	}

	public synchronized TraceObject getMyTraceObject(String subsystem) {
		TraceObject t = (TraceObject) traceObjects.get(subsystem);
		if (t == null) {
			t = new TraceObject();
			try {
				if (CxContext.config != null) {
					String level = CxContext.config.getAttrValueFromUI("TRACING", subsystem);
					if (level.length() > 0)
						t.level = Integer.parseInt(level);
				}
			} catch (CxConfigException e) {
			} catch (NumberFormatException e) {
			}
			traceObjects.put(subsystem, t);
		}
		return t;
	}

	public void setTraceFor(String subsystem, int level) {
		getMyTraceObject(subsystem).level = level;
	}

	public void resetTraceFile(String traceFile) {
		out.resetLogFile(traceFile);
	}

	/** Writes msg at level lvl under name; the caller has checked that the level traces. */
	public void write(int lvl, String name, String msg) {
		write(name, "[" + lvl + "] ", msg);
	}

	/** Writes one trace line for a subsystem, with an optional prefix before the text. */
	public void write(String subsystem, String prefix, String msg) {
		if (!globalTraceOff)
			out.logMsg(subsystem + ": " + prefix + msg);
	}
}
