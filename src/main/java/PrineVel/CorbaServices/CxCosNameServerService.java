package PrineVel.CorbaServices;

import PrineVel.CxContext;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The name server process: the ORB's transient name server on the config's CORBA
 * org.omg.CORBA.ORBInitialPort, with NamingSvrListenerInitializer registered, so that each rebind
 * rewrites the repository file (CORBA NAMESERVER_REPOSITORY: one "name=IOR" line per binding).
 */
public class CxCosNameServerService {

    public static void main(String[] args) throws Exception {
	CxContext.init(null);
	Properties props = System.getProperties();
	CxORBBase.setConfigORBProperty(props, CxORBCosNaming.COSNAMING_NAMESERVER_PORT, null, "CORBA", "", true);
	CxORBBase.setConfigORBProperty(props, CxORBCosNaming.COSNAMING_ORBCLASS, null, "CORBA", "", true);
	// The ORB of this process's own calls (getTransientNameServerContext) is made before the name
	// server puts its own server id and port into the system properties.
	CxORBBase.orb = ORB.init(args, (Properties) props.clone());
	props.put("org.omg.PortableInterceptor.ORBInitializerClass."
		+ NamingSvrListenerInitializer.class.getName(), "");
	TransientNameServer.main(args);
    }

    /**
     * The root context of the name server the config names; null when it gives none. A name
     * server that cannot be reached raises a CORBA SystemException.
     */
    public static NamingContextExt getTransientNameServerContext() {
	CxCorbaConfig.setOrb(null, null);
	try {
	    return NamingContextExtHelper.narrow(CxORBBase.orb.resolve_initial_references("NameService"));
	} catch (InvalidName e) {
	    return null;
	}
    }

    /** Rewrites the repository file with the current bindings of the root context. */
    public static synchronized void updateCosNameServerRepository() {
	try {
	    NamingContextExt nc = getTransientNameServerContext();
	    BindingListHolder list = new BindingListHolder();
	    nc.list(Integer.MAX_VALUE, list, new BindingIteratorHolder());
	    PrintWriter out = new PrintWriter(new FileWriter(CxContext.config.getAttrValue("CORBA",
		    "NAMESERVER_REPOSITORY")));
	    for (Binding b : list.value)
		out.println(b.binding_name[0].id + "="
			+ CxORBBase.orb.object_to_string(nc.resolve(b.binding_name)));
	    out.close();
	} catch (Exception e) {
	    System.out.println("Cannot rewrite the name server repository: " + e);
	}
    }
}
