package PrineVel.Messaging;

/**
 * A message that is not a business object, such as an ack: its text, the cookie (the magic id of
 * the message it answers) and its name.
 */
public class UntypedMsgObject extends MsgObject {

    private String cookie;
    private String name;

    public UntypedMsgObject(String msg, String cookie, String name) {
        this.msg = msg;
        this.cookie = cookie;
        this.name = name;
    }

    public String getCookie() {
        return cookie;
    }

    public String getName() {
        return name;
    }
}
