package Connector;

import IdlStubs.IConnectorAgent;

/** A connector as the server manages it: here, the handle of its agent's controller. */
public class BusObjManager {

	private IConnectorAgent connectorAgent;

	public BusObjManager(IConnectorAgent connectorAgent) {
		this.connectorAgent = connectorAgent;
	}

	public IConnectorAgent getConnectorAgent() {
		return connectorAgent;
	}
}
