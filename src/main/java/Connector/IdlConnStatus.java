package Connector;

import PrineVel.Connectors.ConnStatus;

import IdlStubs.IConnStatusPOA;

/** The CORBA servant of a ConnStatus (IdlCache). */
public class IdlConnStatus extends IConnStatusPOA {

	private ConnStatus status;

	public IdlConnStatus(ConnStatus status) {
		this.status = status;
	}
}
