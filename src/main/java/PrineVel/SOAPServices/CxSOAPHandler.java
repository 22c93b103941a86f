package PrineVel.SOAPServices;

import org.w3c.dom.Node;

/**
 * A handler of the server's SOAP service: the service hands each request for the handler's module,
 * operation and sub-operation to handleSOAPRequest, with the request element and the response
 * node to fill.
 */
public interface CxSOAPHandler {

	void handleSOAPRequest(Node requestNode, Node responseNode);

	String getModule();

	String getOperation();

	String getSubOperation();
}
