/*
 * Sends message objects as JMS text messages and, for request/response, waits for the matching
 * reply. Each send borrows a session from the static pool in JMSTransportUtil and returns it in a
 * finally block, so a failed send still gives the session back. Messages go out in one of three
 * ways: fire-and-forget to the async queue, synchronous request on the request queue with replies
 * on the response queue, or async request on the request queue with an optional reply-to.
 * Synchronous waits are registered in a shared set, so stopRequests, called from another thread,
 * can flag them and close their receivers.
 */
package PrineVel.Messaging.jms;

import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.UntypedMsgObject;

import java.util.HashSet;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

public class Sender {

    private static final String copyright =
    "(C) Copyright Example Vendor 1997, 2003.";

    private JMSTransportUtil jmsTransportUtil = null;

    QueueConnection qc = null;
    String sendAsyncQN = null;
    String sendRequestQN = null;
    String sendResponseQN = null;
    /**
     * Non-persistent unless the constructor's persistent flag is true; used with priority and
     * timeToLive only by sendMessageAsync and sendMessageSync.
     */
    private int deliveryMode = DeliveryMode.NON_PERSISTENT;
    private int priority = 4;
    /**
     * Zero makes sendMessageSync wait with no time limit, polling in 60-second slices; any other
     * value is a single receive timeout in milliseconds.
     */
    private long waitForResponseTimeOut = 0;
    /**
     * In JMS a time-to-live of zero means the message never expires.
     */
    private long timeToLive = 0;
    /**
     * Holds the QueueRecv of every synchronous wait in progress; it is read and changed only
     * inside methods synchronized on this Sender.
     */
    private HashSet requests = new HashSet();

    public Sender (QueueConnection qc, JMSTransportUtil jmsTransportUtil,
            String sendAsyncQN, String sendRequestQN, String sendResponseQN,
            boolean persistent, long waitForResponseTimeOut, long defaultTimeToLive) {
        if (persistent)
            deliveryMode = DeliveryMode.PERSISTENT;
        this.jmsTransportUtil = jmsTransportUtil;
        this.waitForResponseTimeOut = waitForResponseTimeOut;
        timeToLive = defaultTimeToLive;
        this.qc = qc;
        this.sendAsyncQN = sendAsyncQN;
        this.sendRequestQN = sendRequestQN;
        this.sendResponseQN = sendResponseQN;
    }

    public void sendMessageAsync(MsgObject mo) throws JMSException  {
        QueueSender sender = null;
        QueueSession session = null;
        try {
            Message jmsMessage = null;
            session = JMSTransportUtil.getSession();

            // Any MsgObject that is not untyped is cast to BusObjMsgObject, so another subtype
            // throws ClassCastException; only business objects get a JMSType.
            if (mo instanceof UntypedMsgObject) {
                String message =
                    jmsTransportUtil.convertUntypedMoToString((UntypedMsgObject) mo);
                jmsMessage =
                    jmsTransportUtil.createTextMessage(session, message);
            }
            else {
                String message = jmsTransportUtil.convertBOToString((BusObjMsgObject) mo);
                jmsMessage =
                    jmsTransportUtil.createTextMessage(session, message);
                jmsMessage.setJMSType(jmsTransportUtil.getJmsType((BusObjMsgObject) mo));
            }
            // The false flag here differs from the true passed by sendMessageSync, which is the
            // only difference in this call between the two paths.
            jmsTransportUtil.updateWSDLinfo(jmsMessage, mo, false);
            sender = session.createSender(session.createQueue(sendAsyncQN));
            sender.send(jmsMessage, deliveryMode, priority, timeToLive);
            if (jmsTransportUtil.isTraceEnabled(5))
                jmsTransportUtil.trace("Send.sendMessageAsync called. " + jmsMessage);
        }
        finally {
            if (sender != null) {
                sender.close();
                sender = null;
            }
            if (session != null) {
                JMSTransportUtil.returnSession(session);
                session = null;
            }
        }
    }

    // Sends a request and waits for the response correlated to it
    public javax.jms.Message sendMessageSync(MsgObject mo) throws JMSException  {

        Message response = null;
        QueueSender sender = null;
        QueueSession session = null;
        // Created before the try so the finally block can always test its receiver, even when the
        // send fails early.
        QueueRecv recvQueue = new QueueRecv ();

        try {

            Message jmsMessage = null;
            session = JMSTransportUtil.getSession();
            Queue queue = session.createQueue(sendResponseQN);
            if (mo instanceof UntypedMsgObject) {
                String message =
                    jmsTransportUtil.convertUntypedMoToString((UntypedMsgObject) mo);
                jmsMessage =
                    jmsTransportUtil.createTextMessage(session, message);
            }
            else {
                String message = jmsTransportUtil.convertBOToString((BusObjMsgObject) mo);
                jmsMessage =
                    jmsTransportUtil.createTextMessage(session, message);
                jmsMessage.setJMSType(jmsTransportUtil.getJmsType((BusObjMsgObject) mo));
            }
            jmsTransportUtil.updateWSDLinfo(jmsMessage, mo, true);
            jmsMessage.setStringProperty("RequestType", "Request");
            // Replies are expected on the response queue, the same queue the receiver below
            // listens on.
            jmsMessage.setJMSReplyTo(queue);

            sender = session.createSender(session.createQueue(sendRequestQN));
            sender.send(jmsMessage, deliveryMode, priority, timeToLive);

            if (jmsTransportUtil.isTraceEnabled(5))
                jmsTransportUtil.trace("Send.sendMessageSync is waiting for response ...");

            // The provider assigns the message ID during send, so it can be read only after the
            // send above; the replier must copy it into the reply's JMSCorrelationID.
            String correlationID = jmsMessage.getJMSMessageID();
            // For example, a message ID of ID:abc gives the selector JMSCorrelationID = 'ID:abc',
            // so this receiver only sees its own reply.
            String selectString = "JMSCorrelationID = '" + correlationID + "'";

            recvQueue.queueReceiver = session.createReceiver(queue, selectString);
            // Registered before the blocking receive, so stopRequests can interrupt a wait that
            // has already begun.
            addRequestInProgress(recvQueue);
            // Wait for response; without a timeout, poll until a reply arrives or a close is requested
            if (waitForResponseTimeOut == 0) {
                do {
                    // receive returns null after 60 seconds or once stopRequests closes the
                    // receiver; the loop ends on a reply or on the closing flag, which
                    // stopRequests sets before closing.
                    response = recvQueue.queueReceiver.receive(60000);
                } while (response == null && !recvQueue.check_close());
            }
            else {
                // Returns null if no reply arrives in time, and that null is passed back to the
                // caller.
                response = recvQueue.queueReceiver.receive(waitForResponseTimeOut);
            }

            if (response != null)  {
                response.acknowledge();
            }
            if (jmsTransportUtil.isTraceEnabled(5))
                jmsTransportUtil.trace("Send.sendMessageSync got response --" + response);

            // A non-text reply is only traced and logged; it is still returned to the caller.
            if ((response != null) && !(response instanceof TextMessage)) {
                jmsTransportUtil.trace("ERROR: Send.sendMessageSync response contains unsupported \"JMS Message class\" --" + response);
                jmsTransportUtil.log("ERROR: Send.sendMessageSync response contains unsupported \"JMS Message class\" --" + response);
            }
            return response;
        } finally {
            // The request is removed from the set before its receiver closes, and the receiver
            // closes before its session goes back to the pool.
            if (recvQueue.queueReceiver != null) {
                removeRequestInProgress(recvQueue);
                recvQueue.queueReceiver.close();
                recvQueue.queueReceiver = null;
                recvQueue = null;
            }
            if (sender != null) {
                sender.close();
                sender = null;
            }
            if (session != null) {
                JMSTransportUtil.returnSession(session);
                session = null;
            }
        }
    }


    /**
     * Always converts a business object, unlike the other two send methods, and sets no WSDL info
     * and no RequestType property.
     */
    public void sendAsyncRequest(BusObjMsgObject mo, boolean responseExpected) throws JMSException {
        QueueSender sender = null;
        QueueSession session = null;
        try
        {
            if (jmsTransportUtil.isTraceEnabled(5))
                jmsTransportUtil.trace("Sender.sendAsyncRequest called. " + mo);
            session = JMSTransportUtil.getSession();
            Queue queue = session.createQueue(sendAsyncQN);
            String message = jmsTransportUtil.convertBOToString(mo);
            Message jmsMessage = jmsTransportUtil.createTextMessage(session, message);
            jmsMessage.setJMSType(jmsTransportUtil.getJmsType(mo));
            if (responseExpected) {
                // The reply-to is the async queue, not the response queue that sendMessageSync
                // uses.
                jmsMessage.setJMSReplyTo(queue);
            }
            sender = session.createSender(session.createQueue(sendRequestQN));
            // Sent with the sender's default delivery mode, priority and time-to-live, not the
            // values set in the constructor.
            sender.send(jmsMessage);
        }
        finally {
            if (sender != null) {
                sender.close();
                sender = null;
            }
            if (session != null) {
                JMSTransportUtil.returnSession(session);
                session = null;
            }
        }
    }


    synchronized void addRequestInProgress(QueueRecv r) {
        requests.add(r);
    }

    synchronized void removeRequestInProgress(QueueRecv r) {
        requests.remove(r);
    }

    public synchronized void stopRequests() {
        // Works on a snapshot array of the set; add and remove cannot run meanwhile because they
        // are synchronized on the same monitor.
        Object[] objArray = requests.toArray();
        for (int i=0; i<objArray.length;i++) {
            try {
                // The flag is set before the close so the woken polling loop sees it and stops;
                // any error is swallowed so the remaining receivers are still closed.
                if (objArray[i] instanceof QueueRecv) {
                    ((QueueRecv)objArray[i]).request_close();
                    ((QueueRecv)objArray[i]).queueReceiver.close();
                }
            } catch (Throwable ex) { }
        }
    }

    /**
     * Pairs one waiting receiver with a closing flag; the flag's accessors are synchronized
     * because one thread sets it while another polls it.
     */
    class QueueRecv {
        private boolean closing = false;
        public QueueReceiver queueReceiver = null;
        public synchronized void request_close() {
            this.closing = true;
        }
        public synchronized void release_close() {
            this.closing = false;
        }
        public synchronized boolean check_close() {
            return this.closing;
        }
    }
}
