package PrineVel.CorbaServices;

import PrineVel.CxContext;
import PrineVel.TestContext;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The name server (CxCosNameServerService) as a child process on a free port, started once per
 * test run and ended with it; this process's ORB (CxCorbaConfig.setOrb) is pointed at it.
 */
public class TestNameServer {

	public static int port;
	public static File config, output, repository;
	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null)
			return;
		port = freePort();
		config = TestContext.init();
		repository = File.createTempFile("nameserver", ".ior");
		output = File.createTempFile("nameserver", ".out");
		repository.deleteOnExit();
		output.deleteOnExit();
		CxContext.config.setAttrValueFromUI("CORBA", "NAMESERVER_REPOSITORY", repository.getPath());
		CxContext.config.update();
		process = java(port, "PrineVel.CorbaServices.CxCosNameServerService").redirectOutput(output).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
		for (int i = 0; i < 200 && !Files.readString(output.toPath()).contains("Ready."); i++)
			Thread.sleep(100);
		System.setProperty(CxORBCosNaming.COSNAMING_NAMESERVER_PORT, String.valueOf(port));
		CxCorbaConfig.setOrb(null, null);
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A program of this project as its users start it, against the name server on port. */
	public static ProcessBuilder java(int port, String... mainAndArgs) {
		List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dcx.config=" + config.getPath(),
				"-Dorg.omg.CORBA.ORBInitialPort=" + port,
				"-Dcom.sun.corba.ee.transport.ORBTCPConnectTimeouts=100:500:100"));
		command.addAll(Arrays.asList(mainAndArgs));
		return new ProcessBuilder(command).redirectErrorStream(true);
	}
}
