package PrineVel.Messaging;

import PrineVel.ReturnStatusDescriptor;

/**
 * A business object in its string form, with the magic id that its reply carries back, its tag
 * and, on a reply, the return status descriptor of the verb that ran it.
 */
public class BusObjMsgObject extends MsgObject {

    protected String magicId;
    protected String tag;
    protected ReturnStatusDescriptor returnObj;

    public BusObjMsgObject(String busObj, String magicID) {
        msg = busObj;
        magicId = magicID;
    }

    public String getMagicId() {
        return magicId;
    }

    public String getTag() {
        return tag;
    }

    public ReturnStatusDescriptor getReturnObj() {
        return returnObj;
    }

    public void setReturnObj(ReturnStatusDescriptor returnObj) {
        this.returnObj = returnObj;
    }
}
