package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.Connectors.ConnStatus;
import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;
import PrineVel.ReturnStatusDescriptor;

/**
 * The connector agent: takes the business objects that come from the server through its
 * EventMsgInterface, runs each through the connector class its properties name (ConnectorClass,
 * a VerbHandler), and logs and traces for that connector. Its connection state (ConnStatus) is
 * Starting, Active once its queues are open, and Inactive (6) once deactivated or terminated:
 * business objects that arrive then are not run.
 */
public class Agent {

	private String name;
	private VerbHandler connector;
	private volatile int connState = ConnStatus.STARTING;
	EventMsgInterface msgInterface;

	public Agent(AppEndConfig config) throws Exception {
		name = config.getConfigProp("ConnectorName");
		connector = (VerbHandler) Class.forName(config.getConfigProp("ConnectorClass")).getDeclaredConstructor().newInstance();
		BusObjJavaInterface.setBOJavaIF(this);
	}

	/** Opens the listen and send queues; business objects are run from then on. */
	public void start() throws TransportException {
		msgInterface = new EventMsgInterface(this);
		msgInterface.createSession();
		connState = ConnStatus.ACTIVE;
	}

	/**
	 * Builds the business object from boSTR, runs its verb through the connector and writes it
	 * back into boSTR. A failure gives -1, with its message in rcDescriptor.
	 */
	public int DoVerbFor(StringBucket boSTR, String magicID, boolean isTxn, String tag, ReturnStatusDescriptor rcDescriptor) {
		int status;
		try {
			BusinessObject bo = BusinessObject.fromStringMessage(boSTR.content);
			status = connector.doVerbFor(bo);
			boSTR.content = bo.toStringMessage().toString();
		} catch (Exception e) {
			status = -1;
			rcDescriptor.setErrorString(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		logMsg("DoVerbFor " + magicID + (isTxn ? " (transaction)" : "") + " returned " + status, JavaConnectorUtil.XRD_INFO);
		return status;
	}

	public int getConnState() {
		return connState;
	}

	public void trace(String msg) {
		CxContext.trace.write(name, "", msg);
	}

	public void logMsg(String msg, int severity) {
		CxContext.log.logMsg(name + " [" + severity + "] " + msg);
	}

	/** The agent ends: it takes no more business objects. */
	public void terminate() {
		logMsg("Connector agent " + name + " terminating", JavaConnectorUtil.XRD_INFO);
		connState = ConnStatus.INACTIVE;
	}

	public void deactivate() {
		connState = ConnStatus.INACTIVE;
	}
}
