package PrineVel.Messaging;

/** A business object message that belongs to a transaction. */
public class TransactionBusObjMsgObject extends BusObjMsgObject {

    public TransactionBusObjMsgObject(String busObj, String magicID) {
        super(busObj, magicID);
    }
}
