package Connector;

import IdlStubs.IConnectorAgent;
import IdlStubs.IConnectorPOA;

/** The CORBA servant of a BusObjManager (IdlCache), the IConnector of a connector. */
public class IdlBusObjManager extends IConnectorPOA {

	private BusObjManager manager;

	public IdlBusObjManager(BusObjManager manager) {
		this.manager = manager;
	}

	public IConnectorAgent IgetConnectorAgent() {
		return manager.getConnectorAgent();
	}
}
