package PrineVel.Messaging;

/**
 * A message the messaging layer carries between the server and a connector: its content, read
 * with getMsg. Subclasses add what identifies the message.
 */
public abstract class MsgObject {

    protected Object msg;

    public Object getMsg() {
        return msg;
    }
}
