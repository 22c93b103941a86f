package PrineVel.Messaging.MQSeries;

import PrineVel.CxContext;
import PrineVel.Exceptions.MonitorException;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.DataCommSession;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.ReceiverCallback;
import PrineVel.Messaging.TransactionBusObjMsgObject;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.JMSTransportUtil;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * A messaging session on the queue manager, spoken to through javax.jms. Messages travel as text
 * in JMSTransportUtil's forms; the JMS type of a business object message names its class, an
 * untyped message has none. Subscribed queues are read on a connection of their own, which
 * suspendMessaging stops. The depth of a queue is counted by browsing it; its maximum depth is
 * the config file's MESSAGING MAX_QUEUE_DEPTH.
 */
public class CxMQSession implements DataCommSession, MessageListener {

	private QueueConnection connection, inConnection;
	private QueueSession session;
	private QueueSender sender;
	private ReceiverCallback callback;
	private JMSTransportUtil util;

	/** clientName, when given, is the client id of the subscribing connection. */
	public CxMQSession(QueueConnectionFactory factory, String clientName) throws JMSException {
		connection = factory.createQueueConnection();
		inConnection = factory.createQueueConnection();
		if (clientName != null)
			inConnection.setClientID(clientName);
		util = new JMSTransportUtil();
		session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		connection.start();
		inConnection.start();
	}

	public synchronized void publish(String queueName) throws MsgDrvException {
		try {
			sender = session.createSender(session.createQueue(queueName));
		} catch (JMSException e) {
			throw failure("publish " + queueName, e);
		}
	}

	public void subscribe(String queueName, ReceiverCallback callback) throws MsgDrvException {
		this.callback = callback;
		try {
			QueueSession in = inConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			in.createReceiver(in.createQueue(queueName)).setMessageListener(this);
		} catch (JMSException e) {
			throw failure("subscribe " + queueName, e);
		}
	}

	public synchronized void send(MsgObject msg) throws MsgDrvException {
		try {
			TextMessage m;
			if (msg instanceof UntypedMsgObject) {
				m = session.createTextMessage(util.convertUntypedMoToString((UntypedMsgObject) msg));
			} else {
				m = session.createTextMessage(util.convertBOToString((BusObjMsgObject) msg));
				m.setJMSType(util.getJmsType((BusObjMsgObject) msg));
			}
			sender.send(m);
		} catch (Exception e) {
			throw failure("send", e);
		}
	}

	public void onMessage(Message m) {
		try {
			String text = ((TextMessage) m).getText();
			String type = m.getJMSType();
			if (type != null && type.endsWith("BusObjMsgObject")) {
				// magic id, tag, status, error string, business object
				String[] f = text.split("\3", 5);
				BusObjMsgObject mo = type.startsWith("Transaction") ? new TransactionBusObjMsgObject(f[4], f[0])
						: new BusObjMsgObject(f[4], f[0]);
				mo.setTag(f[1]);
				callback.receiverCallback(mo);
			} else {
				// name, cookie, text
				String[] f = text.split("\3", 3);
				callback.receiverCallback(new UntypedMsgObject(f[2], f[1], f[0]));
			}
		} catch (Exception e) {
			CxContext.log.logMsg(CxContext.msgs.generateMsg(9047, 6, "receive", e.toString()));
		}
	}

	public void suspendMessaging() {
		try {
			inConnection.stop();
		} catch (JMSException e) {
			CxContext.log.logMsg(failure("suspendMessaging", e).getExceptionObject());
		}
	}

	public void resumeMessaging() {
		try {
			inConnection.start();
		} catch (JMSException e) {
			CxContext.log.logMsg(failure("resumeMessaging", e).getExceptionObject());
		}
	}

	/** The number of messages on the queue now. */
	public synchronized int getCurrDepth(String queueName) throws MonitorException {
		try {
			QueueBrowser browser = session.createBrowser(session.createQueue(queueName));
			int depth = 0;
			for (Enumeration e = browser.getEnumeration(); e.hasMoreElements(); e.nextElement())
				depth++;
			browser.close();
			return depth;
		} catch (JMSException e) {
			throw new MonitorException(failure("getCurrDepth " + queueName, e).getExceptionObject());
		}
	}

	public int getMaxDepth(String queueName) throws MonitorException {
		try {
			return Integer.parseInt(CxContext.config.getAttrValue("MESSAGING", "MAX_QUEUE_DEPTH"));
		} catch (Exception e) {
			throw new MonitorException(failure("getMaxDepth " + queueName, e).getExceptionObject());
		}
	}

	private static MsgDrvException failure(String what, Exception e) {
		return new MsgDrvException(CxContext.msgs.generateMsg(9047, 6, what, e.toString()));
	}
}
