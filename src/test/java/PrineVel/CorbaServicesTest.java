/*
 * Exercises the server's config and flow-trace services through CORBA references. setUp runs once
 * for the class. TestNameServer.start launches the name server and points this process's ORB at
 * it. The second TestContext.init then reinitialises CxContext from a fresh copy of the shipped
 * config. Both tests change shared CxContext state, so the flow test empties the flow context
 * table in a finally block.
 */
package PrineVel;

import static org.junit.Assert.*;

import PrineVel.CorbaServices.TestNameServer;

import IdlStubs.ICwServerException;
import IdlStubs.ICxConfig;
import IdlStubs.ICxFlowTracing;
import IdlStubs.IconfigAttr;
import IdlStubs.IflowExecContextStruct;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server's config and flow trace services through their CORBA references. */
public class CorbaServicesTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// start is synchronized and returns at once once its process exists, so every test class
		// that calls it shares one name server for the run.
		TestNameServer.start();
		TestContext.init();
	}

	/**
	 * The value only matters for writes; reads pass an empty string and get the answer back in
	 * attrValue.
	 */
	private static IconfigAttr attr(String subsystem, String name, String value) {
		return new IconfigAttr(subsystem, name, value, false);
	}

	@Test
	public void configReadSetAndSaved() throws Exception {
		ICxConfig config = IdlCxConfig.getICxConfig();
		// The read takes an array of requests; index 0 holds the answer for the single request
		// sent.
		assertEquals("STDOUT", config.IgetAttrValue(new IconfigAttr[] { attr("LOGGING", "LOG_FILE", "") })[0].attrValue);

		File trace = File.createTempFile("trace", ".log");
		trace.deleteOnExit();
		// Sets three attributes across two subsystems in one call; the next line checks that the
		// DATAHANDLERS level reached CxContext.trace in this process before any update.
		config.IsetAttrValue(new IconfigAttr[] { attr("TRACING", "DATAHANDLERS", "3"),
				attr("TRACING", "TRACE_FILE", trace.getPath()), attr("EMAIL", "SMTP_MAILHOST", "mail.localhost") });
		assertTrue(CxContext.trace.getMyTraceObject("DATAHANDLERS").isEnabled(3));
		// Iupdate writes the config to the file named by IgetConfigFileName, which is then read as
		// text and searched for the key=value lines.
		config.Iupdate();
		String saved = Files.readString(Paths.get(config.IgetConfigFileName()));
		assertTrue(saved, saved.contains("DATAHANDLERS=3") && saved.contains("TRACE_FILE=" + trace.getPath())
				&& saved.contains("SMTP_MAILHOST=mail.localhost"));
		// a request without TRACE_FILE keeps the trace file
		config.IsetAttrValue(new IconfigAttr[] { attr("EMAIL", "SMTP_MAILHOST", "localhost") });
		assertEquals(trace.getPath(), config.IgetAttrValue(new IconfigAttr[] { attr("TRACING", "TRACE_FILE", "") })[0].attrValue);

		try {
			// An unknown subsystem makes the server throw ICwServerException, whose message starts
			// with message number 1001.
			config.IgetAttrValue(new IconfigAttr[] { attr("NO_SUCH_SUBSYSTEM", "LOG_FILE", "") });
			fail();
		} catch (ICwServerException e) {
			assertTrue(e.message, e.message.startsWith("Message 1001"));
		}
	}

	@Test
	public void flowTraceLevelsAndFlowStatuses() throws Exception {
		ICxFlowTracing flowTrace = IdlFlowTrace.IgetFlowTrace();
		// Levels are kept per business object name; a name never set reads back as 0.
		flowTrace.IsetBusObjFlowTraceLevel("Customer", 3);
		assertEquals(3, flowTrace.IgetBusObjFlowTraceLevel("Customer"));
		assertEquals(0, flowTrace.IgetBusObjFlowTraceLevel("Order"));
		try {
			// 6 is rejected, and the failed call leaves the earlier level 3 in place.
			flowTrace.IsetBusObjFlowTraceLevel("Customer", 6);
			fail();
		} catch (ICwServerException e) {
			assertEquals(3, flowTrace.IgetBusObjFlowTraceLevel("Customer"));
		}

		// Both contexts go into the shared table, but only the one with a pushed status is
		// expected in the array; a context with no flow status is left out.
		FlowExecContext running = new FlowExecContext("event1"), notStarted = new FlowExecContext("event2");
		running.pushFlowStatus(new FlowExecStatus("CustomerSync", "Collaboration", "SAPConnector", null));
		CxContext.getFlowContextTable().add(running);
		CxContext.getFlowContextTable().add(notStarted);
		try {
			IflowExecContextStruct[] flows = flowTrace.IgetAllFlowExecStatusesArray();
			assertEquals(1, flows.length);
			assertEquals("event1", flows[0].objectEventId);
			assertEquals("CustomerSync", flows[0].flowStatusTable[0].componentName);
			assertEquals("SAPConnector", flows[0].flowStatusTable[0].initiator);
			// The status was built with a null last argument; relParticipantName is expected as an
			// empty string rather than null.
			assertEquals("", flows[0].flowStatusTable[0].relParticipantName);
		} finally {
			// The table is shared through CxContext, so clearing it here keeps both contexts out
			// of other tests even when an assertion fails.
			CxContext.getFlowContextTable().clear();
		}
	}
}
