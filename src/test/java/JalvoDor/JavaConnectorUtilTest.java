/*
 * Builds agent configurations through AppEndConfig and an Agent, then checks that
 * JavaConnectorUtil's static calls read that configuration. It also checks that they write log and
 * trace lines, format messages, and create and default business objects. Each AppEndConfig.load
 * changes what later calls see, so a test reloads before the call it checks.
 */
package JalvoDor;

import static org.junit.Assert.*;

import PrineVel.BusinessObjectInterface;
import PrineVel.CxContext;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.SetDefaultFailedException;
import PrineVel.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** JavaConnectorUtil as a connector calls it, in an agent of the example connector. */
public class JavaConnectorUtilTest {

	@Before
	public void setUp() throws Exception {
		TestContext.init();
	}

	@Test
	public void configPropertiesWithSlaveRedirect() throws Exception {
		// SupportedBusObjNames is split at the comma with the space removed, and Color, not a
		// standard key, is the first user property.
		new Agent(AppEndConfig.load(AgentTest.properties("C1", "Color=blue", "SupportedBusObjNames=Customer, Order")));
		assertEquals("C1", JavaConnectorUtil.getConfigProp("ConnectorName"));
		assertEquals("blue", JavaConnectorUtil.getOneConfigProp("Color").getValue());
		assertEquals("Color", JavaConnectorUtil.getAllUserProperties()[0].getName());
		assertEquals(5, JavaConnectorUtil.getAllStandardProperties().length);
		assertEquals(6, JavaConnectorUtil.getAllConnectorAgentProperties().size());
		assertArrayEquals(new String[] {"Customer", "Order"}, JavaConnectorUtil.getSupportedBusObjNames());

		// A MasterName makes ConnectorName read as the master's name, through both getConfigProp
		// and getOneConfigProp.
		AppEndConfig.load(AgentTest.properties("C2", "MasterName=M1"));
		assertEquals("M1", JavaConnectorUtil.getConfigProp("ConnectorName"));
		assertEquals("M1", JavaConnectorUtil.getOneConfigProp("ConnectorName").getValue());
	}

	@Test
	public void logTraceAndMessagesGoThroughTheAgent() throws Exception {
		File log = File.createTempFile("agent", ".log");
		log.deleteOnExit();
		// Log and trace are sent to the same temporary file so one read sees every line.
		CxContext.log.resetLogFile(log.getPath());
		CxContext.trace.resetTraceFile(log.getPath());
		new Agent(AppEndConfig.load(AgentTest.properties("C1", "TraceLevel=2")));
		JavaConnectorUtil.logMsg("failed", JavaConnectorUtil.XRD_ERROR);
		JavaConnectorUtil.traceWrite(2, "traced");
		// TraceLevel=2 lets level 2 through and drops level 3. Log lines carry the connector name
		// and the severity in brackets; trace lines carry the name followed by a colon.
		JavaConnectorUtil.traceWrite(3, "not traced");
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("C1 [6] failed") && text.contains("C1: traced") && !text.contains("not traced"));
		Vector args = new Vector();
		args.add("x");
		assertEquals("Message 5 (severity 6): x", JavaConnectorUtil.generateMsg(5, 6, 1, 0, args));
	}

	@Test
	public void createAndInitBusinessObjects() throws Exception {
		try {
			// A null name is refused with BusObjSpecNameNotFoundException.
			JavaConnectorUtil.createBusinessObject(null);
			fail();
		} catch (BusObjSpecNameNotFoundException e) {
		}
		AppEndConfig.load(AgentTest.properties("C1", "UseDefaults=false"));
		BusinessObjectInterface bo = JavaConnectorUtil.createBusinessObject("Customer");
		JavaConnectorUtil.initAndValidateAttributes(bo);
		assertNull(bo.getAttrValue(2));
		// The value is matched regardless of case: TRUE turns defaults on, and attribute 2 then
		// gets Active.
		AppEndConfig.load(AgentTest.properties("C1", "UseDefaults=TRUE"));
		JavaConnectorUtil.initAndValidateAttributes(bo);
		assertEquals("Active", bo.getAttrValue(2));
		// The text seven in attribute 0 fails validation, and initAndValidateAttributes throws
		// SetDefaultFailedException.
		bo.setAttrValue(0, "seven");
		try {
			JavaConnectorUtil.initAndValidateAttributes(bo);
			fail();
		} catch (SetDefaultFailedException e) {
		}
	}
}
