package PrineVel.Messaging.jms;

import PrineVel.CxContext;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.ReturnStatusDescriptor;

import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Helpers of the JMS transport: a pool of QueueSessions on the transport's QueueConnection, the
 * text forms of message objects, and log/trace under the TRACING attribute JMS.
 * Text forms (fields separated by '\3', the free text last):
 * untyped message: name, cookie, text; business object: magic id, tag, status and error string
 * of its return descriptor (empty without one), business object string.
 */
public class JMSTransportUtil {

    private static final String SEP = "\3";
    private static QueueConnection connection = null;
    private static LinkedList pool = new LinkedList();

    /** The transport hands in its connection; the sessions of an earlier one are dropped. */
    public JMSTransportUtil(QueueConnection qc) {
        synchronized (pool) {
            connection = qc;
            pool.clear();
        }
    }

    /** For the text forms only: the transport's connection and pool are left alone. */
    public JMSTransportUtil() {
    }

    // A free pooled session, else a new one; the receiver of a reply acknowledges it
    public static QueueSession getSession() throws JMSException {
        synchronized (pool) {
            if (!pool.isEmpty())
                return (QueueSession) pool.removeFirst();
        }
        return connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
    }

    public static void returnSession(QueueSession session) {
        synchronized (pool) {
            pool.addLast(session);
        }
    }

    public String convertUntypedMoToString(UntypedMsgObject mo) {
        return field(mo.getName()) + SEP + field(mo.getCookie()) + SEP + mo.getMsg();
    }

    public String convertBOToString(BusObjMsgObject mo) {
        ReturnStatusDescriptor rc = mo.getReturnObj();
        return field(mo.getMagicId()) + SEP + field(mo.getTag()) + SEP
            + (rc == null ? SEP : rc.toStringMessage()) + SEP + mo.getMsg();
    }

    private static String field(String s) {
        return s == null ? "" : s;
    }

    public TextMessage createTextMessage(QueueSession session, String message) throws JMSException {
        return session.createTextMessage(message);
    }

    // The kind of business object message, so a receiver can tell a transaction's from another
    public String getJmsType(BusObjMsgObject mo) {
        return mo.getClass().getSimpleName();
    }

    // Marks the WSDL operation style of the exchange: a request waiting for its response, or one-way
    public void updateWSDLinfo(Message jmsMessage, MsgObject mo, boolean requestResponse) throws JMSException {
        jmsMessage.setStringProperty("WSDLOperation", requestResponse ? "request-response" : "one-way");
    }

    public boolean isTraceEnabled(int level) {
        return CxContext.trace.getMyTraceObject("JMS").isEnabled(level);
    }

    public void trace(String msg) {
        CxContext.trace.write("JMS", "", msg);
    }

    public void log(String msg) {
        CxContext.log.logMsg(msg);
    }
}
