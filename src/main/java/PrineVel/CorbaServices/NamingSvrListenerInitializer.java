package PrineVel.CorbaServices;

import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.CurrentHelper;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * local object will be constructed by the local orb and registers an
 * interceptor that listens to requests handled by the naming server
 */

public class NamingSvrListenerInitializer extends LocalObject implements
        ORBInitializer {

    public void pre_init(ORBInitInfo info) {
    }

    /**
     * Registers the interceptor only on the server side, with a null naming context and a freshly
     * allocated slot, so its client-side send_request is never reached through this registration.
     */
    public void post_init(ORBInitInfo info) {
        try {

            Current piCurrent = CurrentHelper.narrow(info
                    .resolve_initial_references("PICurrent"));

            int outCallIndicatorSlotID = info.allocate_slot_id();

            info.add_server_request_interceptor(new NamingSvrListenerInterceptor(
                    null, piCurrent, outCallIndicatorSlotID));

        } catch (Throwable e) {
            // Any failure is printed and ORB initialization goes on without the interceptor.
            System.out
                    .println("Exception handling not shown."
                            + e);
        }
    }
}
