package PrineVel.Messaging.IIOP;

/** The controller of a connector reached over IIOP; its CORBA servant is IdlControllerWrapper. */
public class IDLController {
}
