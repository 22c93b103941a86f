/*
 * Runs a connector agent in-process with the example connector and an ActiveMQ broker. A peer
 * session plays the server: it puts requests on T.LISTEN and reads replies from T.SEND. setUp must
 * point MESSAGING QUEUE_MANAGER_URL at the broker before AppEnd.start, and tearDown closes the
 * peer connection before the broker stops. The tests check replies by verb status and subscription
 * delivery under MAX_QUEUE_DEPTH. They also check that a deactivated message interface or agent
 * takes nothing from the queue.
 */
package JalvoDor;

import static org.junit.Assert.*;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.TestContext;

import java.io.File;
import java.io.FileWriter;

import javax.jms.*;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The connector agent started as AppEnd starts it, with the example connector, on an ActiveMQ broker. */
public class AgentTest {

	/**
	 * Fields are joined by the \3 character: name, verb, locale, then attribute values; each
	 * CxIgnore leaves its attribute unset, so defaults can fill it.
	 */
	static final String CUSTOMER = "Customer\3Create\3en_US\3" + "7\3Jo\3CxIgnore\3CxIgnore\3CxIgnore\3CxIgnore";

	private BrokerService broker;
	private QueueConnection qc;
	private QueueSession peer;
	private AppEnd end;

	/** A properties file for agent name, with the example connector and the lines given. */
	public static String properties(String name, String... lines) throws Exception {
		File f = File.createTempFile("agent", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("ConnectorName=" + name + "\nConnectorClass=com.valredor.connectors.ExampleConnector\nListenQueue="
				+ name + ".LISTEN\nSendQueue=" + name + ".SEND\n" + String.join("\n", lines) + "\n");
		w.close();
		return f.getPath();
	}

	@Before
	public void setUp() throws Exception {
		TestContext.init();
		broker = TestContext.startBroker();
		String url = broker.getTransportConnectors().get(0).getConnectUri().toString();
		CxContext.config.setAttrValueFromUI("MESSAGING", "QUEUE_MANAGER_URL", url);
		qc = new ActiveMQConnectionFactory(url).createQueueConnection();
		qc.start();
		peer = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		// UseDefaults=true makes Create fill unset attributes, which is why attribute 2 reads
		// Active in the first test.
		end = AppEnd.start(properties("T", "UseDefaults=true"));
	}

	@After
	public void tearDown() throws Exception {
		qc.close();
		broker.stop();
	}

	private void put(String magicId, String bo) throws JMSException {
		// The request is the magic id, a tag and two empty fields, then the business object, all
		// joined by \3, sent with JMS type BusObjMsgObject.
		TextMessage m = peer.createTextMessage(magicId + "\3tag\3\3\3" + bo);
		m.setJMSType("BusObjMsgObject");
		peer.createSender(peer.createQueue("T.LISTEN")).send(m);
	}

	private String reply(long wait) throws JMSException {
		// A receiver is opened and closed on each call so none stays open to take a later reply;
		// null means nothing arrived within wait milliseconds.
		QueueReceiver r = peer.createReceiver(peer.createQueue("T.SEND"));
		TextMessage m = (TextMessage) r.receive(wait);
		r.close();
		return m == null ? null : m.getText();
	}

	@Test
	public void answersByVerbStatusAndDeliversSubscriptions() throws Exception {
		put("m1", CUSTOMER);
		// The limit of 5 keeps the business object, which holds \3 separators of its own, whole in
		// f[4].
		String[] f = reply(5000).split("\3", 5);
		// Create answers with the magic id, status 1 and a null third field, and returns the
		// object with its default filled in.
		assertEquals("m1 1 null", f[0] + " " + f[2] + " " + f[3]);
		BusinessObject bo = BusinessObject.fromStringMessage(f[4]);
		assertEquals("Active", bo.getAttrValue(2));

		// A Delete carrying its attribute values gets status 0 and no error message; the shorter
		// form with a single value gets -1 and ErrorMsgPresent.
		put("m2", "Order\3Delete\3\3" + "5\3CxIgnore\3CxIgnore");
		assertEquals("ACK\3m2\3ACK\3" + "0\3ErrorMsgNotPresent", reply(5000));
		put("m3", "Order\3Delete\3\3" + "5");
		assertTrue(reply(5000).startsWith("ACK\3m3\3ACK\3-1\3ErrorMsgPresent\3"));

		EventMsgInterface emi = end.agent.msgInterface;
		// With MAX_QUEUE_DEPTH set to none, deliverBusObj returns -1. With a number it returns 0
		// and the subscription appears on T.SEND.
		CxContext.config.setAttrValueFromUI("MESSAGING", "MAX_QUEUE_DEPTH", "none");
		assertEquals(-1, emi.deliverBusObj(bo, 0));
		CxContext.config.setAttrValueFromUI("MESSAGING", "MAX_QUEUE_DEPTH", "1000");
		assertEquals(0, emi.deliverBusObj(bo, 0));
		assertEquals("SubscriptionDelivery\3\3" + "0\3null\3" + bo.toStringMessage(), reply(5000));
	}

	@Test
	public void suspendedOrInactiveAgentTakesNoBusinessObject() throws Exception {
		EventMsgInterface emi = end.agent.msgInterface;
		// With the message interface deactivated the request stays unanswered for a second;
		// activate then lets the waiting message through. Deactivating the agent blocks requests
		// the same way.
		emi.deactivate();
		put("m1", CUSTOMER);
		assertNull(reply(1000));
		emi.activate();
		assertNotNull(reply(5000));

		end.agent.deactivate();
		put("m2", CUSTOMER);
		assertNull(reply(1000));
	}
}
