/*
 * Checks BusinessObject against the Customer and Order specs. It parses the string form that
 * IdlBOFormatterTest uses and writes it back unchanged. It fills and validates defaults through a
 * container of child objects. It raises errors for unknown names, attributes and locales.
 * TestContext.init runs before each test.
 */
package PrineVel;

import static org.junit.Assert.*;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.Exceptions.SetDefaultFailedException;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class BusinessObjectTest {

	@Before
	public void setUp() throws Exception {
		TestContext.init();
	}

	@Test
	public void builtBackFromItsStringForm() throws Exception {
		BusinessObject bo = BusinessObject.fromStringMessage(IdlBOFormatterTest.CUSTOMER);
		assertEquals("Create", bo.getVerb());
		assertEquals(Locale.US, bo.getLocale());
		assertEquals("17", bo.getAttrValue(bo.getAttributeIndex("CustomerId")));
		// An attribute sent as null comes back as the shared NULL_VALUE object, which is why
		// assertSame is used.
		assertSame(CxObjectBase.NULL_VALUE, bo.getAttrValue(bo.getAttributeIndex("Status")));
		BusinessObjectInterface address = (BusinessObjectInterface) bo.getAttrValue(bo.getAttributeIndex("Address"));
		assertEquals("Main St", address.getAttrValue(0));
		CxObjectContainerInterface orders = (CxObjectContainerInterface) bo.getAttrValue(bo.getAttributeIndex("Orders"));
		assertEquals(2, orders.getObjectCount());
		assertEquals("2", orders.getBusinessObject(1).getAttrValue(0));
		// Writing the parsed object back must reproduce the exact input string, nested object and
		// two-order container included.
		assertEquals(IdlBOFormatterTest.CUSTOMER, bo.toStringMessage().toString());
	}

	@Test
	public void initAndValidateAttributes() throws Exception {
		BusinessObject bo = new BusinessObject("Customer");
		CxObjectContainer orders = new CxObjectContainer("Order");
		orders.insertBusinessObject(new BusinessObject("Order"));
		bo.setAttrValue(4, orders);
		bo.setAttrValue(0, CxObjectBase.BLANK_VALUE);
		// With false no default is set: attribute 2 and the contained order's attribute 1 stay
		// null.
		bo.initAndValidateAttributes(false);
		assertNull(bo.getAttrValue(2));
		assertNull(orders.getBusinessObject(0).getAttrValue(1));

		// With true a NULL_VALUE attribute also receives its default, the order inside the
		// container gets 0, and BLANK_VALUE reads back as the empty string.
		bo.setAttrValue(2, CxObjectBase.NULL_VALUE);
		bo.initAndValidateAttributes(true);
		assertEquals("Active", bo.getAttrValue(2));
		assertEquals("0", orders.getBusinessObject(0).getAttrValue(1));
		assertEquals("", bo.getAttrValue(0));

		// An invalid value inside a contained order fails even with false, and the exception
		// carries message 67.
		orders.getBusinessObject(0).setAttrValue(0, "one");
		try {
			bo.initAndValidateAttributes(false);
			fail();
		} catch (SetDefaultFailedException e) {
			assertEquals(67, e.getExceptionObject().getMsgNumber());
		}
	}

	@Test
	public void unknownNamesAndLocales() throws Exception {
		try {
			new BusinessObject("Nobody");
			fail();
		} catch (BusObjSpecNameNotFoundException e) {
			assertEquals(64, e.getExceptionObject().getMsgNumber());
		}
		try {
			new BusinessObject("Order").getAttributeIndex("Nope");
			fail();
		} catch (CxObjectNoSuchAttributeException e) {
		}
		// english is refused as a locale, while fr_CA gives Locale.CANADA_FRENCH.
		try {
			new BusinessObject("Order", "english");
			fail();
		} catch (IllegalLocaleException e) {
		}
		assertEquals(Locale.CANADA_FRENCH, new BusinessObject("Order", "fr_CA").getLocale());
	}
}
