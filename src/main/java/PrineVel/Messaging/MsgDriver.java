package PrineVel.Messaging;

import PrineVel.CxContext;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Messaging.MQSeries.CxMQSession;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Opens messaging sessions on the queue manager that the config file's MESSAGING
 * QUEUE_MANAGER_URL names (a JMS broker).
 */
public class MsgDriver {

	/** A session for the named client (its subscriptions' client id). */
	public DataCommSession createSession(String clientName) throws MsgDrvException {
		String url = null;
		try {
			url = CxContext.config.getAttrValue("MESSAGING", "QUEUE_MANAGER_URL");
			return new CxMQSession(new ActiveMQConnectionFactory(url), clientName);
		} catch (Exception e) {
			throw new MsgDrvException(CxContext.msgs.generateMsg(9047, 6, "createSession " + url, e.toString()));
		}
	}
}
