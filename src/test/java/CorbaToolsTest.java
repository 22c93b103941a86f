/*
 * Starts the name server and exports an engine as S1 once for the whole class. The tools are then
 * driven both in-process, through IsServerAlive.initOrb, and as child JVMs whose exit code and
 * output are checked. One test exports an IConnAgent servant under S1AAgent and checks that
 * terminating the agent reached through the engine calls its IshutdownImmediate.
 */
import static org.junit.Assert.*;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CorbaServices.TestNameServer;

import IdlStubs.IConnAgentPOA;
import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;

/** IsNameServerAlive and IsServerAlive against the name server and the engine stand-in. */
public class CorbaToolsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestNameServer.start();
		CxCorbaConfig.cxExport("S1", new ServerEngine("S1", "admin", "secret"));
	}

	/**
	 * port selects the name server the child contacts; freePort() gives a port with nothing
	 * listening on it.
	 */
	private static void assertRun(int exitCode, String output, int port, String... mainAndArgs) throws Exception {
		Process p = TestNameServer.java(port, mainAndArgs).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, exitCode, p.waitFor());
		assertTrue(out, out.contains(output));
	}

	@Test
	public void isNameServerAlive() throws Exception {
		assertRun(0, "Connected to name server", TestNameServer.port, "IsNameServerAlive");
		assertRun(1, "Unable to connect to name server", TestNameServer.freePort(), "IsNameServerAlive");
	}

	@Test
	public void rebindRewritesTheNameServerRepository() throws Exception {
		// This test depends on the cxExport in setUp, which must have made the name server rebind
		// and rewrite its repository file.
		assertTrue(Files.readString(TestNameServer.output.toPath()).contains(">>>> Receive rebind command. Refresh IOR file now."));
		assertTrue(Files.readString(TestNameServer.repository.toPath()).contains("S1=IOR:"));
	}

	@Test
	public void isServerAlive() throws Exception {
		assertTrue(IsServerAlive.initOrb("S1", "admin", "secret"));
		// A wrong password or an unknown server name makes initOrb return false rather than throw.
		assertFalse(IsServerAlive.initOrb("S1", "admin", "wrong"));
		assertFalse(IsServerAlive.initOrb("S9", "admin", "secret"));
		// With -pwrong the command line still exits 0 and reports a connection, unlike initOrb
		// above; the unknown option -x prints usage and exits 1.
		assertRun(0, "Connected to server S1", TestNameServer.port, "IsServerAlive", "-sS1", "-pwrong", "-q");
		assertRun(1, "Usage: IsServerAlive", TestNameServer.port, "IsServerAlive", "-sS1", "-x");
	}

	@Test
	public void controllerTerminatesTheAgentThroughItsConnAgent() throws Exception {
		// A one-element array lets the anonymous servant record the call, because a captured local
		// variable must be effectively final.
		final boolean[] shutdown = { false };
		CxCorbaConfig.cxExport("S1AAgent", new IConnAgentPOA() {
			public void IgetStatus(IntHolder connStatus, IntHolder appStatus) {}
			public void IshutdownImmediate() { shutdown[0] = true; }
			public void testAlive() {}
		});
		IEngine engine = (IEngine) CxCorbaConfig.cxBind("S1", IEngineHelper.class);
		engine.IgetConnector("A").IgetConnectorAgent().Iterminate();
		assertTrue(shutdown[0]);
	}
}
