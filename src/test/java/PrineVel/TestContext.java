package PrineVel;

import org.apache.activemq.broker.BrokerService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Sets CxContext up from a fresh copy of the shipped config file, so a test may change it; starts
 * a test broker.
 */
public class TestContext {

	public static File init() throws Exception {
		File copy = File.createTempFile("config", ".cfg");
		copy.deleteOnExit();
		Files.copy(new File(CxContext.DEFAULT_CONFIG_FILE).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		CxContext.init(copy.getPath());
		return copy;
	}

	/** An ActiveMQ broker, not persistent, on a free loopback port. */
	public static BrokerService startBroker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		return broker;
	}
}
