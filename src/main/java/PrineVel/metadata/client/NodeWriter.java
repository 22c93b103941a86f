package PrineVel.metadata.client;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes elements into a DOM document. */
public class NodeWriter {

	/** Creates an element named name and appends it to parent. */
	public Element createElement(Node parent, String name) {
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	/** Creates an element holding text and appends it to parent. */
	public Element createElement(Node parent, String name, String text) {
		Element element = createElement(parent, name);
		element.appendChild(parent.getOwnerDocument().createTextNode(text));
		return element;
	}
}
