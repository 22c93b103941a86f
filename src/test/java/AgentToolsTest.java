/*
 * Starts a name server, an ActiveMQ broker and an engine exported as T1, then launches two agent
 * JVMs and runs the command-line tools as separate processes against them. The agents must be up
 * before any tool runs. StopAgent is checked by waiting for each agent process to exit with status
 * 0.
 */
import static org.junit.Assert.*;

import JalvoDor.AgentTest;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CorbaServices.TestNameServer;
import PrineVel.CxConfig;
import PrineVel.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/**
 * IsConnectorAgentAlive and StopAgent against two connector agents started as their
 * users start them, with the name server, the engine stand-in and a broker.
 */
public class AgentToolsTest {

	/**
	 * Starts the tool's main class in a new JVM pointed at the test name server. All of its output
	 * is read before waitFor, so a full pipe cannot stall the child, and that output is the
	 * message of each failed assertion.
	 */
	private static void assertRun(int exitCode, String output, String... mainAndArgs) throws Exception {
		Process p = TestNameServer.java(TestNameServer.port, mainAndArgs).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, exitCode, p.waitFor());
		assertTrue(out, out.contains(output));
	}

	private static Process agent(String name) throws Exception {
		File out = File.createTempFile("agent", ".out");
		out.deleteOnExit();
		Process p = TestNameServer.java(TestNameServer.port, "JalvoDor.AppEnd", AgentTest.properties(name, "ServerName=T1"))
				.redirectOutput(out).start();
		// Polls the output file every 100 ms, up to 300 times (30 s), stopping early if the
		// process dies; the process is returned either way, so a slow start shows up later as a
		// failing tool run.
		for (int i = 0; i < 300 && p.isAlive() && !Files.readString(out.toPath()).contains("agent " + name + " is up"); i++)
			Thread.sleep(100);
		return p;
	}

	@Test
	public void agentsReportTheirStatusAndStop() throws Exception {
		TestNameServer.start();
		BrokerService broker = TestContext.startBroker();
		CxConfig config = new CxConfig(TestNameServer.config.getPath());
		config.setAttrValueFromUI("MESSAGING", "QUEUE_MANAGER_URL", broker.getTransportConnectors().get(0).getConnectUri().toString());
		// The broker address is saved to the configuration file before either agent JVM is
		// launched.
		config.update();
		CxCorbaConfig.cxExport("T1", new ServerEngine("T1", "admin", "secret"));
		Process a = agent("A"), b = agent("B");
		try {
			assertRun(0, "Connected to Agent B\nConn Status Code: Active\nApp Status Code: Active", "IsConnectorAgentAlive", "-aA", "-aB", "-sT1", "-t");
			assertRun(0, "should not be empty", "IsConnectorAgentAlive", "-a", "-sT1");
			// A is stopped directly and B through -ccontroller, and their output texts differ;
			// after A has stopped, a status check on it must exit with code 1.
			assertRun(0, "Shutting down the running agent :A", "StopAgent", "-aA", "-sT1");
			assertTrue(a.waitFor(30, TimeUnit.SECONDS) && a.exitValue() == 0);
			assertRun(0, "ICS is shutting down the running agent :B", "StopAgent", "-aB", "-sT1", "-ccontroller");
			assertTrue(b.waitFor(30, TimeUnit.SECONDS) && b.exitValue() == 0);
			assertRun(1, "Unable to connect to Agent A", "IsConnectorAgentAlive", "-aA", "-sT1");
		} finally {
			// destroy also ends agents still running when an assertion fails before they stop.
			a.destroy();
			b.destroy();
			broker.stop();
		}
	}
}
