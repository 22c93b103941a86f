package PrineVel.Messaging;

/** Takes the messages that arrive on a subscribed queue of a DataCommSession. */
public interface ReceiverCallback {

	void receiverCallback(BusObjMsgObject msg);

	void receiverCallback(UntypedMsgObject msg);
}
