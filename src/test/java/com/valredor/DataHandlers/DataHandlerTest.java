/*
 * Tests DataHandler's factory, its reading of business objects from each input form it takes, and
 * its naming of them through a name-handler class. FirstLine is that name handler, loaded by class
 * name from the NameHandlerClass option. Each test starts from TestContext.init.
 */
package com.valredor.DataHandlers;

import static org.junit.Assert.*;

import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.CxListBuffer;
import PrineVel.TestContext;

import com.valredor.DataHandlers.Exceptions.MalformedDataException;
import com.valredor.DataHandlers.Exceptions.NotImplementedException;
import com.valredor.DataHandlers.text.plain;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

public class DataHandlerTest {

	/** Names the business object by the prefix and the data's first line. */
	public static class FirstLine extends NameHandler {
		public String getBOName(Reader data, String boPrefix) {
			Scanner in = new Scanner(data);
			// Empty data has no line, so the result is null rather than the prefix alone.
			return in.hasNextLine() ? boPrefix + in.nextLine() : null;
		}
	}

	/**
	 * The first line names the object, and CustomerId=3 and Name=Jo become attributes 0 and 1.
	 */
	static final String DATA = "Customer\nCustomerId=3\nName=Jo";

	@Before
	public void setUp() throws Exception {
		TestContext.init();
	}

	@Test
	public void createHandler() throws Exception {
		// Given a class name, no MIME type is needed, and the prefix is kept as the BOPrefix
		// option.
		DataHandler byName = DataHandler.createHandler(plain.class.getName(), null, "Cust");
		assertEquals("Cust", byName.getOption("BOPrefix"));

		DataHandler.setConfigMOName("MO_DataHandler_Default");
		// config found: application_x_customer (after application.x_customer_Cust and the others)
		DataHandler configured = DataHandler.createHandler(null, "application/x-customer", "Cust");
		assertTrue(configured instanceof plain);
		assertEquals(plain.class.getName(), configured.getOption("ClassName"));
		assertEquals("Cust", configured.getOption("BOPrefix"));
		// no config for text/plain: the default package rule
		assertTrue(DataHandler.createHandler(null, "text/plain", null) instanceof plain);

		// Each row is a class name and a MIME type. The two rows without a class name must fail
		// with ClassNotFoundException, and the unknown class name must fail with another exception
		// whose message starts with Invalid class name.
		String[][] failing = {{null, null}, {null, "text/none"}, {"no.Such", null}};
		for (int i = 0; i < failing.length; i++) {
			try {
				DataHandler.createHandler(failing[i][0], failing[i][1], null);
				fail();
			} catch (ClassNotFoundException e) {
				assertTrue(i < 2);
			} catch (Exception e) {
				assertTrue(e.getMessage().startsWith("Invalid class name"));
			}
		}
	}

	@Test
	public void getBOFromEachForm() throws Exception {
		DataHandler dh = new plain();
		dh.setLocale(Locale.FRANCE);
		Object[] forms = {DATA, new StringReader(DATA), new ByteArrayInputStream(DATA.getBytes()), new CxListBuffer(DATA)};
		// The loop runs one pass past the array, and that last pass reads UTF8 bytes. All five
		// forms must give Jo and carry the handler's FRANCE locale onto the object.
		for (int i = 0; i <= forms.length; i++) {
			BusinessObjectInterface bo = i < forms.length ? dh.getBO(forms[i], null) : dh.getBO(DATA.getBytes("UTF8"), null);
			assertEquals("Jo", bo.getAttrValue(1));
			assertEquals(Locale.FRANCE, bo.getLocale());
		}
		// A round trip through the byte form keeps CustomerId.
		BusinessObjectInterface bo = dh.getBO(dh.getByteArrayFromBO(dh.getBO(DATA, null), null), null);
		assertEquals("3", bo.getAttrValue(0));
		// an attribute not set stays not set through the text, so it takes its default
		bo = dh.getBO(dh.getStringFromBO(BusinessObject.fromStringMessage(
			"Customer\3Create\3en_US\3CxIgnore\3Jo\3CxIgnore\3CxIgnore\3CxIgnore\3CxIgnore"), null), null);
		((BusinessObject) bo).initAndValidateAttributes(true);
		assertEquals("Active", bo.getAttrValue(bo.getAttributeIndex("Status")));
		try {
			dh.getBO(Integer.valueOf(1), null);
			fail();
		} catch (NotImplementedException e) {
		}
	}

	@Test
	public void getBONameThroughNameHandler() throws Exception {
		DataHandler dh = new plain();
		dh.setOption("NameHandlerClass", FirstLine.class.getName());
		assertNull(dh.getBOName(DATA));
		dh.setOption("BOPrefix", "Cust_");
		assertEquals("Cust_Customer", dh.getBOName(DATA));
		try {
			// Empty data is rejected as malformed rather than giving null.
			dh.getBOName("");
			fail();
		} catch (MalformedDataException e) {
		}
		// A name-handler class that cannot be loaded shows up as NotImplementedException when a
		// name is asked for, not when the option is set.
		dh.setOption("NameHandlerClass", "no.Such");
		try {
			dh.getBOName(DATA);
			fail();
		} catch (NotImplementedException e) {
		}
	}
}
