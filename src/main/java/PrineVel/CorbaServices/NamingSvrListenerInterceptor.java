/*
 * Server request interceptor that NamingSvrListenerInitializer registers during ORB post_init,
 * passing a null naming context, the PICurrent and a freshly allocated slot id. On the server side
 * only send_reply acts: it matches the operation name and calls CxCosNameServerService to rewrite
 * its repository. On the client side only send_request acts: it marks an outgoing request with a
 * fixed service context depending on the slot's contents. All other hooks are empty.
 */
package PrineVel.CorbaServices;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TCKind;
import org.omg.CosNaming.NamingContext;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Refreshes the COS name server repository whenever a rebind request
 * has been answered.
 */

public class NamingSvrListenerInterceptor extends LocalObject implements
        ClientRequestInterceptor, ServerRequestInterceptor {

    private NamingContext nameService;

    private Current piCurrent;

    /**
     * Slot in PICurrent, allocated by the initializer, that carries the out-call indicator.
     */
    private int outCallIndicatorSlotId;

    /**
     * Service context id attached to marked outgoing requests; the receiving side must look for
     * this same id.
     */
    private static final int serviceContextId = 100001;

    private static final byte[] serviceContextData = {
            1
    };

    public NamingSvrListenerInterceptor(NamingContext aNameService,
            Current aPICurrent, int aOutCallIndicatorSlotId)
    {
        nameService = aNameService;
        piCurrent = aPICurrent;
        outCallIndicatorSlotId = aOutCallIndicatorSlotId;
    }

    public String name() {
        return "NamingSvrListenerInterceptor";
    }

    public void destroy() {
    }

    /**
     * An unset slot holds an Any of kind tk_null, so requests are marked only after something has
     * stored a boolean in this slot. The replace flag is false, so a request that already carries
     * this context id raises BAD_INV_ORDER.
     */
    public void send_request(ClientRequestInfo cri) {
        try {
            // When the out call indicator slot holds a boolean, attach the
            // service context to the request.
            if (cri.get_slot(outCallIndicatorSlotId).type().kind().equals(
                    TCKind.tk_boolean))
            {
                cri.add_request_service_context(new ServiceContext(
                        serviceContextId, serviceContextData), false);
            }
        } catch (InvalidSlot slot) {
            System.out
                    .println("Exception handling not shown.");
        }
    }

    public void send_poll(ClientRequestInfo cri) {
        // don't implement
    }

    public void receive_reply(ClientRequestInfo cri) {
        // don't implement
    }

    public void receive_exception(ClientRequestInfo cri) {
        // don't implement
    }

    public void receive_other(ClientRequestInfo cri) {
        // don't implement
    }

    public void receive_request_service_contexts(ServerRequestInfo sri) {
        // don't implement
    }

    public void receive_request(ServerRequestInfo sri) {
        // don't implement
    }

    public void send_reply(ServerRequestInfo sri) {
        // The match is exact and case sensitive, so operations such as rebind_context or bind do
        // not trigger a refresh. Running in send_reply means the refresh happens only after the
        // rebind produced a normal reply; failed rebinds reach send_exception instead.
        if (sri.operation().compareTo("rebind") == 0) {
            System.out
                    .println(">>>> Receive rebind command. Refresh IOR file now.");
            CxCosNameServerService.updateCosNameServerRepository();
        }
    }

    public void send_exception(ServerRequestInfo sri) {
        // don't implement
    }

    public void send_other(ServerRequestInfo sri) {
        // don't implement
    }

}
