// Stand-in for the message queue manager behind CxMQSession: an ActiveMQ broker (see below).
import PrineVel.CxContext;

import org.apache.activemq.broker.BrokerService;

/**
 * Stand-in for the message queue manager behind CxMQSession: an ActiveMQ broker, not persistent,
 * on the config file's MESSAGING QUEUE_MANAGER_URL (a loopback address). bin/run QueueManager
 */
public class QueueManager {

	public static void main(String[] args) throws Exception {
		CxContext.init(null);
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(CxContext.config.getAttrValue("MESSAGING", "QUEUE_MANAGER_URL"));
		broker.start();
		System.out.println("Queue manager started on " + broker.getTransportConnectors().get(0).getConnectUri());
		broker.waitUntilStopped();
	}
}
