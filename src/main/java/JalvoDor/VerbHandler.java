package JalvoDor;

import PrineVel.BusinessObjectInterface;

/**
 * A connector's verb logic, written by the connector's author: the agent's ConnectorClass
 * property names the class. doVerbFor runs the business object's verb and may change the object;
 * its status decides the reply: 1 (or -5) sends the object back, any other an ack; -1 is a
 * failure, -2 deactivates the agent and ends it. An exception counts as -1, its message the
 * error string of the ack.
 */
public interface VerbHandler {

	int doVerbFor(BusinessObjectInterface bo) throws Exception;
}
