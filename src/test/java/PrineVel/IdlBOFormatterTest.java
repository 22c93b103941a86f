/*
 * Runs an IdlBOFormatter servant on a local root POA and calls it through its narrowed reference.
 * Isave turns the \3-separated positional form into bracketed name=value text, and Iload turns it
 * back. Each bad input, in either direction, must come back as ICxServerError with code 0 and a
 * message. The ORB is destroyed in finally.
 */
package PrineVel;

import static org.junit.Assert.*;

import IdlStubs.IBOFormatter;
import IdlStubs.IBOFormatterHelper;
import IdlStubs.ICxServerError;

import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class IdlBOFormatterTest {

	/**
	 * Positional form: type name, verb, locale, then attribute values; a child attribute takes a
	 * count followed by each child's own fields, which the saved text writes as "Address=1" before
	 * the child block.
	 */
	static final String CUSTOMER = String.join("\3", "Customer", "Create", "en_US", "17", "", "CxIgnore",
			"1", "Address", "", "", "Main St", "CxIgnore", "CxIgnore",
			"2", "Order", "", "", "1", "2.5", "CxIgnore", "Order", "", "", "2", "0", "CxIgnore", "e1");
	static final String ORDER = String.join("\3", "Order", "Delete", "", "5", "CxIgnore", "CxIgnore");

	@Before
	public void setUp() throws Exception {
		TestContext.init();
	}

	@Test
	public void saveAndLoadThroughCorba() throws Exception {
		ORB orb = ORB.init(new String[0], null);
		try {
			POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			poa.the_POAManager().activate();
			IBOFormatter formatter = IBOFormatterHelper.narrow(poa.servant_to_reference(new IdlBOFormatter()));

			String order = formatter.Isave(ORDER);
			// Attributes come out in the order of the positional values, and CxIgnore values are
			// written unchanged.
			assertEquals("[Order]\nVerb=Delete\nLocale=\nOrderId=5\nAmount=CxIgnore\nObjectEventId=CxIgnore\n[End Order]\n", order);
			assertEquals(ORDER, formatter.Iload(order));
			String customer = formatter.Isave(CUSTOMER);
			assertTrue(customer, customer.contains("Address=1\n[Address]\nVerb=\nLocale=\nStreet=Main St\n"));
			assertEquals(CUSTOMER, formatter.Iload(customer));
			// the name form takes attributes in any order, and leaves out those not set
			assertEquals(ORDER, formatter.Iload("[Order]\nVerb=Delete\nLocale=\nObjectEventId=CxIgnore\nOrderId=5\n[End Order]"));

			// Bad positional inputs: an unknown type, too few fields, a trailing extra field, a
			// child count that does not match, a child of the wrong type, and an unaccepted locale
			// value.
			String[] badSaves = {"Nobody\3\3", "Order\3Delete", ORDER + "\3x", CUSTOMER.replace("\0031\3Address", "\0032\3Address"),
					CUSTOMER.replace("\0031\3Address", "\0031\3Order"), ORDER.replace("\3\3", "\3english\3")};
			// Bad text inputs: an unknown type, a line without '=', no brackets, an unknown
			// attribute, a missing Locale line, and text after the end marker.
			String[] badLoads = {"[Nobody]\nVerb=\nLocale=\n[End Nobody]", "[Order]\nVerb=\nLocale=\nOrderId", "Order",
					"[Order]\nVerb=\nLocale=\nWho=1\n[End Order]", "[Order]\nVerb=\n[End Order]", order + "more"};
			// One loop covers both arrays: indices below badSaves.length go to Isave and the rest
			// to Iload, so the two arrays must keep the same length.
			for (int i = 0; i < badSaves.length * 2; i++) {
				try {
					if (i < badSaves.length)
						formatter.Isave(badSaves[i]);
					else
						formatter.Iload(badLoads[i - badSaves.length]);
					fail("no error for case " + i);
				} catch (ICxServerError e) {
					assertEquals(0, e.code);
					assertNotNull(e.message);
				}
			}
		} finally {
			orb.destroy();
		}
	}
}
