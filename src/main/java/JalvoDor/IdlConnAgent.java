package JalvoDor;

import IdlStubs.IConnAgentPOA;

import PrineVel.Connectors.ConnStatus;
import PrineVel.CorbaServices.CxORBBase;

import org.omg.CORBA.IntHolder;

/**
 * The agent's IConnAgent, exported as server + agent + "Agent": the agent's connection state, and
 * its application's (Unreachable once sending to the server failed, else Active); the shutdown
 * ends the agent process once the call has returned.
 */
public class IdlConnAgent extends IConnAgentPOA {

	private Agent agent;

	public IdlConnAgent(Agent agent) {
		this.agent = agent;
	}

	public void IgetStatus(IntHolder connStatus, IntHolder appStatus) {
		connStatus.value = agent.getConnState();
		appStatus.value = agent.msgInterface.getMessageTransportFailed() ? ConnStatus.UNREACHABLE : ConnStatus.ACTIVE;
	}

	public void IshutdownImmediate() {
		agent.terminate();
		CxORBBase.orb.shutdown(false);
	}

	public void testAlive() {
	}
}
