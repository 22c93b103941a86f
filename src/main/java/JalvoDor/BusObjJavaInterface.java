package JalvoDor;

import PrineVel.CxContext;

import java.util.Vector;

/**
 * The running agent's log, trace and messages as a Java connector reaches them
 * (JavaConnectorUtil); there is none until an Agent starts.
 */
public class BusObjJavaInterface {

	private static BusObjJavaInterface boJavaIF;

	private Agent agent;

	static void setBOJavaIF(Agent agent) {
		boJavaIF = new BusObjJavaInterface();
		boJavaIF.agent = agent;
	}

	public static BusObjJavaInterface getBOJavaIF() {
		return boJavaIF;
	}

	public void logMsg(String msg, int msgType) {
		agent.logMsg(msg, msgType);
	}

	public void logMsg(String msg) {
		agent.logMsg(msg, JavaConnectorUtil.XRD_INFO);
	}

	public void trace(String msg) {
		agent.trace(msg);
	}

	/**
	 * Message num at severity lvl with the inserts args: number, severity and inserts, as every
	 * message here (no message file holds catalogue text, so msgFile and errorLoc select nothing).
	 */
	public String generateMsg(int num, int lvl, int numArgs, int errorLoc, Vector args, int msgFile) {
		return CxContext.msgs.generateMsg(num, lvl, args).getFormattedMsg();
	}
}
