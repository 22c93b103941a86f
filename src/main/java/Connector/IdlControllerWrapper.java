package Connector;

import PrineVel.Messaging.IIOP.IDLController;

import IdlStubs.IControllerWrapperPOA;

/** The CORBA servant of a IDLController (IdlCache). */
public class IdlControllerWrapper extends IControllerWrapperPOA {

	private IDLController controller;

	public IdlControllerWrapper(IDLController controller) {
		this.controller = controller;
	}
}
