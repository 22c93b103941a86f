package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.Exceptions.TransportException;

/**
 * Delivers subscription business objects from a connector to the server. deliverBusObj gives 0
 * when sent, -1 when not.
 */
public interface DeliveryProxy {

	int deliverBusObj(BusinessObject bobj, int deliveryMode) throws TransportException;
}
