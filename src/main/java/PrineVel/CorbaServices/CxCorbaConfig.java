package PrineVel.CorbaServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;

import java.io.IOException;
import java.net.ServerSocket;

import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * The static CORBA calls of the programs and services; they all share one CxORBCosNaming.
 */
public class CxCorbaConfig {

    private static final String PERSISTENT_SERVER_PORT = "com.sun.corba.ee.POA.ORBPersistentServerPort";
    private static final String SERVER_ID = "org.omg.CORBA.ORBServerId";
    private static final CxORBCosNaming cosNaming = new CxORBCosNaming();

    /**
     * Sets the ORB up once per process. A program that has not read its config file yet (the
     * command-line tools) reads the default one here; without one the ORB takes system properties only.
     */
    public static synchronized void setOrb(String configName, String[] args) {
	if (CxContext.config == null) {
	    try {
		CxContext.init(null);
	    } catch (CxConfigException e) {
		System.out.println(e.getMessage());
	    }
	}
	if (CxORBBase.orb != null)
	    return;
	// The glassfish ORB makes the named POA (PERSISTENT) only with a server id and a persistent
	// server port: a free port, unless given. They are set for this ORB alone.
	boolean portGiven = System.getProperty(PERSISTENT_SERVER_PORT) != null;
	boolean idGiven = System.getProperty(SERVER_ID) != null;
	try (ServerSocket socket = new ServerSocket(0)) {
	    if (!portGiven)
		System.setProperty(PERSISTENT_SERVER_PORT, String.valueOf(socket.getLocalPort()));
	} catch (IOException e) {
	    System.out.println(e);
	}
	if (!idGiven)
	    System.setProperty(SERVER_ID, "1");
	try {
	    cosNaming.setOrb(configName, args);
	} finally {
	    if (!portGiven)
		System.clearProperty(PERSISTENT_SERVER_PORT);
	    if (!idGiven)
		System.clearProperty(SERVER_ID);
	}
    }

    public static org.omg.CORBA.Object cxBind(String strName, Class objectClass) throws SystemException {
	return cosNaming.cxBind(strName, objectClass);
    }

    public static void cxExport(String strName, Servant servant) {
	cosNaming.cxExport(strName, servant);
    }

    public static POA getRootPOA() {
	return cosNaming.getRootPOA();
    }
}
