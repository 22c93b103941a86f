package PrineVel.Messaging;

import PrineVel.Exceptions.MsgDrvException;

/**
 * A connector's session with the messaging layer (MsgDriver.createSession): it publishes on one
 * queue, where send puts each message, and hands what arrives on a subscribed queue to its
 * ReceiverCallback. suspendMessaging holds that delivery back until resumeMessaging.
 */
public interface DataCommSession {

	void publish(String queueName) throws MsgDrvException;

	void subscribe(String queueName, ReceiverCallback callback) throws MsgDrvException;

	void send(MsgObject msg) throws MsgDrvException;

	void suspendMessaging();

	void resumeMessaging();
}
