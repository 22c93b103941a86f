/*
 * Drives Sender against a non-persistent ActiveMQ broker started for each test. A second session
 * on the same connection plays the other side of the queues. Each sender uses the queues ASYNC,
 * REQUEST and RESPONSE and a timeout chosen per test. tearDown closes the connection before
 * stopping the broker.
 */
package PrineVel.Messaging.jms;

import static org.junit.Assert.*;

import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MQSeries.CxMQSession;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.TestContext;

import javax.jms.*;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sender on an ActiveMQ broker on a free loopback port, as the server's JMS transport uses it. */
public class SenderTest {

	private BrokerService broker;
	private QueueConnection qc;
	private QueueSession peer;

	@Before
	public void setUp() throws Exception {
		TestContext.init();
		broker = TestContext.startBroker();
		qc = new ActiveMQConnectionFactory(broker.getTransportConnectors().get(0).getConnectUri()).createQueueConnection();
		qc.start();
		peer = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@After
	public void tearDown() throws Exception {
		qc.close();
		broker.stop();
	}

	/**
	 * The timeout is the last-but-one argument; 0 is used where an unlimited wait is wanted.
	 */
	private Sender sender(long timeout) {
		return new Sender(qc, new JMSTransportUtil(qc), "ASYNC", "REQUEST", "RESPONSE", false, timeout, 0);
	}

	/**
	 * A fresh receiver per call, closed afterwards, so messages still queued stay for the next
	 * receive; returns null if none arrives in 5 seconds.
	 */
	private Message receive(String queue) throws JMSException {
		QueueReceiver r = peer.createReceiver(peer.createQueue(queue));
		Message m = r.receive(5000);
		r.close();
		return m;
	}

	@Test
	public void asyncMessagesArriveAsText() throws Exception {
		Sender s = sender(0);
		// an agent's messaging session on another broker leaves the transport's pool alone
		BrokerService other = TestContext.startBroker();
		// Opening a CxMQSession on a second broker must not disturb the sender's connection, shown
		// by both sends below arriving.
		new CxMQSession(new ActiveMQConnectionFactory(other.getTransportConnectors().get(0).getConnectUri()), null);
		s.sendMessageAsync(new UntypedMsgObject("ACK\3" + "0", "id7", "ACK"));
		s.sendMessageAsync(new BusObjMsgObject("Customer body", "id8"));
		TextMessage untyped = (TextMessage) receive("ASYNC");
		// The text is the third constructor argument, then the second, then the first, joined by
		// \3: "ACK", "id7", "ACK\30"; no JMS type is set.
		assertEquals("ACK\3id7\3ACK\3" + "0", untyped.getText());
		assertNull(untyped.getJMSType());
		TextMessage bo = (TextMessage) receive("ASYNC");
		// A business object message puts the id first, then four empty fields, then the body, and
		// is typed BusObjMsgObject with a one-way WSDLOperation.
		assertEquals("id8\3\3\3\3Customer body", bo.getText());
		assertEquals("BusObjMsgObject", bo.getJMSType());
		assertEquals("one-way", bo.getStringProperty("WSDLOperation"));
		other.stop();
	}

	@Test
	public void syncRequestGetsItsCorrelatedReply() throws Exception {
		QueueSession rs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		// The responder first sends a reply with a foreign correlation id, so the assertion shows
		// the sender takes only the reply whose correlation id matches its request's message id.
		rs.createReceiver(rs.createQueue("REQUEST")).setMessageListener(m -> {
			try {
				QueueSender out = rs.createSender((Queue) m.getJMSReplyTo());
				TextMessage other = rs.createTextMessage("not yours");
				other.setJMSCorrelationID("ID:other");
				out.send(other);
				TextMessage reply = rs.createTextMessage("reply to " + ((TextMessage) m).getText());
				reply.setJMSCorrelationID(m.getJMSMessageID());
				out.send(reply);
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
		});
		TextMessage reply = (TextMessage) sender(5000).sendMessageSync(new UntypedMsgObject("ping", "c1", "PING"));
		assertEquals("reply to PING\3c1\3ping", reply.getText());
	}

	@Test
	public void syncRequestTimesOutWithNull() throws Exception {
		long start = System.currentTimeMillis();
		// With a 300 ms timeout and no responder, the call returns null after at least that long.
		// The request was still sent with RequestType Request and reply-to RESPONSE.
		assertNull(sender(300).sendMessageSync(new BusObjMsgObject("bo", "m1")));
		assertTrue(System.currentTimeMillis() - start >= 300);
		Message request = receive("REQUEST");
		assertEquals("Request", request.getStringProperty("RequestType"));
		assertEquals("RESPONSE", ((Queue) request.getJMSReplyTo()).getQueueName());
	}

	@Test(timeout = 20000)
	public void stopRequestsReleasesAnUnlimitedWait() throws Exception {
		Sender s = sender(0);
		// A one-element array lets the lambda store its result; the initial text tells a null
		// answer apart from a call that never returned.
		Object[] result = { "no answer" };
		Thread caller = new Thread(() -> {
			try {
				result[0] = s.sendMessageSync(new BusObjMsgObject("bo", "m2"));
			} catch (JMSException e) {
				result[0] = e;
			}
		});
		caller.start();
		assertNotNull(receive("REQUEST"));
		// stopRequests is repeated until the caller ends, because one call could come before the
		// sender starts waiting; the caller must end with null, not an exception.
		while (caller.isAlive()) {
			s.stopRequests();
			caller.join(100);
		}
		assertNull(result[0]);
	}

	@Test
	public void asyncRequestNamesTheAsyncQueueOnlyWhenAResponseIsExpected() throws Exception {
		Sender s = sender(0);
		// With true the request names ASYNC as its reply-to; with false it names none. The
		// assertions take the two from REQUEST in send order.
		s.sendAsyncRequest(new BusObjMsgObject("bo1", "r1"), true);
		s.sendAsyncRequest(new BusObjMsgObject("bo2", "r2"), false);
		Message expecting = receive("REQUEST");
		assertEquals("ASYNC", ((Queue) expecting.getJMSReplyTo()).getQueueName());
		assertEquals("BusObjMsgObject", expecting.getJMSType());
		assertNull(receive("REQUEST").getJMSReplyTo());
	}
}
