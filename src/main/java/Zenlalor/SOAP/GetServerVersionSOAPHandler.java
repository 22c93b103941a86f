/*
 * Answers the jts module's getServerVersion operation by appending a fixed version string as text
 * to the response node. The request node is ignored.
 */
package Zenlalor.SOAP;

import PrineVel.SOAPServices.CxSOAPHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class GetServerVersionSOAPHandler implements CxSOAPHandler {
    public void handleSOAPRequest(Node requestNode, Node responseNode) {
        String serverVersion = "4.2.2.7";
        // The text node is made by the response's own document, because appendChild rejects nodes
        // from another document.
        Document doc = responseNode.getOwnerDocument();
        Text textNode = doc.createTextNode(serverVersion);
        responseNode.appendChild(textNode);
        return;
    }

    public String getModule() {
        return "jts";
    }

    public String getOperation() {
        return "getServerVersion";
    }
    
    public String getSubOperation() {
        return null;
    }
}
