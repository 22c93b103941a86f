package PrineVel;

import java.util.Vector;

/**
 * The server's vector of values: message inserts, statement arguments and result rows.
 */
public class CxVector extends Vector {

	public CxVector() {
		super();
	}

	public CxVector(int initialCapacity) {
		super(initialCapacity);
	}
}
