package PrineVel.CorbaServices;

import PrineVel.CxContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

/**
 * CORBA set-up for a process that finds and publishes objects through a CosNaming name server. The
 * ORB and POAs live in CxORBBase statics and the root naming context in a static here, so every
 * instance shares one set.
 */
public class CxORBCosNaming extends CxORBBase {

    private static final String copyright = "(C) Copyright Acme Software 1997, 2003.";

    // Error string used when the name server cannot be reached
    static final String ERROR_ROOTCONTEXT = "Error: Cannot connect to the CORBA name server; It may not be running or is running at a different port.";
    
    /**
	 * CosName server host property
	 */
    public static final String COSNAMING_NAMESERVER_HOST = "org.omg.CORBA.ORBInitialHost";
    public static final String COSNAMING_NAMESERVER_HOST_DFVALUE = "localhost";

    /**
	 * Real host of CosNameServer initialized from ORB property
	 */
    public static String cosNamingHost = null;

    /**
	 * CosName server port property
	 */
    public static final String COSNAMING_NAMESERVER_PORT = "org.omg.CORBA.ORBInitialPort";
    public static final String COSNAMING_NAMESERVER_PORT_DFVALUE = "14500";

    /**
	 * Real port of CosNameServer initialized from ORB property
	 */
    public static String cosNamingPort = null;

    public static final String COSNAMING_LOCAL_HOST_ALIAS = "OAipAddr";
    public static final String LOCAL_HOST = "com.ibm.CORBA.LocalHost";

    public static final String COSNAMING_LISTENER_PORT_ALIAS = "OAport";
    public static final String LISTENER_PORT = "com.ibm.CORBA.ListenerPort";

    public static final String COSNAMING_ORBCLASS = "org.omg.CORBA.ORBClass";
    public static final String COSNAMING_ORBCLASS_DFVALUE = "com.ibm.CORBA.iiop.ORB";

    public static final String COSNAMING_SINGLETONCLASS = "org.omg.CORBA.ORBSingletonClass";
    public static final String COSNAMING_SINGLETONCLASS_DFVALUE = "com.ibm.rmi.corba.ORBSingleton";

    private static String cosNamingClass = null;

    private static String cosNamingSingletonClass = null;

    // ORB tuning properties constants
    public static final String COSNAMING_OATHREADMAXIDLE = "com.ibm.CORBA.ThreadPool.InactivityTimeout";
    public static final String COSNAMING_OATHREADMAXIDLE_ALIAS = "OAthreadMaxIdle";
    public static final String COSNAMING_OATHREADMAX = "com.ibm.CORBA.ThreadPool.MaximumSize";
    public static final String COSNAMING_OATHREADMAX_ALIAS = "OAthreadMax";

    // Request timeout property
    public static final String REQUEST_TIMEOUT = "com.ibm.CORBA.RequestTimeout";

    // Define ORB properties
    private static Properties orbProps = null;

    // Define root context
    private static NamingContextExt rootContext = null;

    /**
     * Builds the ORB once per process; later calls return at once, whatever configName they pass.
     * Settings are looked up under "CORBA <configName>", or "CORBA" when configName is null. The
     * process exits when no root naming context can be obtained.
     */
    protected void setOrb(String configName, String[] args) {
	if (CxORBBase.orb != null)
	    return;

	String key = null;
	if (configName != null) {
	    key = new StringBuffer().append("CORBA ").append(
		    configName).toString();
	} else {
	    key = "CORBA";
	    configName = "";
	}

	orbProps = System.getProperties();

	// Need to clone orbProps, or else changes to orbProps will affect
	// what's in System Properties
	orbProps = (Properties) orbProps.clone();

	cosNamingHost = setConfigORBProperty(orbProps, COSNAMING_NAMESERVER_HOST, null, key,
		configName, true);
	// Only orbProps receives the default; cosNamingHost stays null, and the same holds for the
	// port and the two class names below.
	if (cosNamingHost == null) {
	    orbProps.put(COSNAMING_NAMESERVER_HOST,
		    COSNAMING_NAMESERVER_HOST_DFVALUE);
	}

	cosNamingPort = setConfigORBProperty(orbProps, COSNAMING_NAMESERVER_PORT, null, key,
		configName, true);
	if (cosNamingPort == null) {
	    orbProps.put(COSNAMING_NAMESERVER_PORT,
		    COSNAMING_NAMESERVER_PORT_DFVALUE);
	}

	cosNamingClass = setConfigORBProperty(orbProps, COSNAMING_ORBCLASS, null, key,
		configName, true);
	if (cosNamingClass == null) {
	    orbProps.put(COSNAMING_ORBCLASS, COSNAMING_ORBCLASS_DFVALUE);
	}

	cosNamingSingletonClass = setConfigORBProperty(orbProps,
		COSNAMING_SINGLETONCLASS, null, key, configName, true);
	if (cosNamingSingletonClass == null) {
	    orbProps.put(COSNAMING_SINGLETONCLASS,
		    COSNAMING_SINGLETONCLASS_DFVALUE);
	}

	// Set other optional properties defined in external CORBA configuration
	// file
	setConfigORBProperty(orbProps, LISTENER_PORT,
		COSNAMING_LISTENER_PORT_ALIAS, key, configName, false);
	setConfigORBProperty(orbProps, LOCAL_HOST,
		COSNAMING_LOCAL_HOST_ALIAS, key, configName, true);
	setConfigORBProperty(orbProps, COSNAMING_OATHREADMAX,
		COSNAMING_OATHREADMAX_ALIAS, key, configName, true);
	setConfigORBProperty(orbProps, COSNAMING_OATHREADMAXIDLE,
		COSNAMING_OATHREADMAXIDLE_ALIAS, key, configName, true);
	setConfigORBProperty(orbProps, REQUEST_TIMEOUT, null, key,
		configName, true);

	// Initialize the ORB.
	CxORBBase.orb = ORB.init(args, orbProps);

	// Populate the rootContext variable and perform simple test to ensure
	// that
	// the Naming Server is running
	rootContext = getNameServerContext();
	// getNameServerContext returns null only after logging through CxContext.log; without a log it
	// has already exited.
	if (null == rootContext) {
	    System.exit(-1);
	}
    }

    /**
     * Must run after setOrb; with no ORB the resulting exception lands in the catch and the
     * process exits. Runs once per process.
     */
    protected void setPOA() {
	if (CxORBBase.rootPOA != null)
	    return;

	try {
	    // Get reference to root POA and activate the POAManager
	    CxORBBase.rootPOA = POAHelper.narrow(CxORBBase.orb
		    .resolve_initial_references("RootPOA"));
	    CxORBBase.namedPOA = getNamedPOA(CxORBBase.rootPOA, CxORBBase.orb);
	    // The named POA shares the root POA's manager, so this one activation starts request
	    // processing for both.
	    CxORBBase.rootPOA.the_POAManager().activate();
	} catch (Exception exp) {
	    if (CxContext.log != null)
		CxContext.log.logMsg(CxContext.msgs.generateMsg(24003,
			8) );
	    else
		System.out
			.println("ERROR: A fatal error was encountered while initializing POA. Shutting down the process. Make sure no process is running with the same CORBA name or with same port number.");

	    exp.printStackTrace();

	    System.exit(-1);
	}
    }

    /**
     * Lazy fallback: an ORB made here uses no named configuration and no command-line args. The
     * warning is logged after initialization.
     */
    protected ORB getOrb() {
	if (CxORBBase.orb != null)
	    return CxORBBase.orb;

	// Default initialization
	setOrb(null, null);

	if (CxContext.log != null)
	    CxContext.log.logMsg(CxContext.msgs.generateMsg(24005,
		    5) );
	else
	    System.out
		    .println("Warning: The orb is not initialized yet. Using the default value and args to initialize it.");

	return CxORBBase.orb;
    }

    /**
     * Creates both POAs on first use.
     */
    protected POA getNamedPOA() {
	if (CxORBBase.namedPOA != null)
	    return CxORBBase.namedPOA;

	// Default initialization
	setPOA();

	return CxORBBase.namedPOA;
    }

    /**
     * USER_ID lets cxExport choose object ids itself; PERSISTENT lets references outlive the
     * process that created them. A second POA named "Cx_named_poa" in the same ORB cannot be
     * created, which here ends the process.
     */
    protected static POA getNamedPOA(POA rootPOA, ORB orb) {
	POA tmpPOA = null;

	// Create poa policies that we'll need when creating the POA.
	try {
	    Policy[] poapolicies = { rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
		    rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT) };

	    tmpPOA = rootPOA.create_POA("Cx_named_poa", rootPOA
		    .the_POAManager(), poapolicies);
	} catch (Exception exp) {
	    if (CxContext.log != null)
		CxContext.log.logMsg(CxContext.msgs.generateMsg(24004,
			8) );
	    else
		System.out
			.println("ERROR: A fatal error was encountered while creating the named POA. Shutting down the process.");

	    exp.printStackTrace();

	    System.exit(-1);
	}

	return tmpPOA;
    }

    /**
     * Returns null when the name server cannot be reached and a log is available; without a log
     * the process exits instead. A system exception from narrow is not caught and reaches the
     * caller.
     */
    private NamingContextExt getNameServerContext() {
	org.omg.CORBA.Object objref = null;
	NamingContextExt ctx = null;

	try {
	    objref = orb.resolve_initial_references("NameService");
	    ctx = NamingContextExtHelper.narrow(objref);
	    // narrow yields null when objref is null.
	    if (ctx == null) {
		if (CxContext.log != null && CxContext.msgs != null)
		    CxContext.log.logMsg(CxContext.msgs.generateMsg(24006,
			    8, " ") );
		else {
		    System.out
			    .println("Error: Cannot connect to the CORBA name server;"
				    + " It may not be running or is running at a different port.");
		    System.exit(-1);
		}
	    }
	} catch (InvalidName e) {
	    if (ctx == null) {
		if (CxContext.log != null && CxContext.msgs != null)
		    CxContext.log.logMsg(CxContext.msgs.generateMsg(24006,
			    8, e.toString()) );
		else {
		    System.out
			    .println("Error: Cannot connect to the CORBA name server;"
				    + " It may not be running or is running at a different port.\n"
				    + e.toString());
		    System.exit(-1);
		}
	    }
	}

	return ctx;
    }

    /**
	 * Resolves the object reference named strName from the root naming
	 * context, narrows it and checks that it is alive. On a system failure
	 * the root context is resolved again and the lookup is retried once.
	 * 
	 * @param strName
	 *            a string containing the name of the object reference the
	 *            user is looking for, example : BankAgent/GSAN/account
	 * @param objectClass
	 *            a Class whose static narrow method converts the resolved
	 *            reference.
	 * 
	 * @returns return the object reference of the specified object
	 * 
	 */
    protected org.omg.CORBA.Object cxBind(String strName, Class objectClass)
	    throws SystemException {
	// At most two attempts (i = 0 and 1). Naming and reflection errors end at once with
	// OBJECT_NOT_EXIST; anything else re-resolves the root context, sleeps and retries. After a
	// second such failure objRef is returned as it stands, which can be null.
	org.omg.CORBA.Object objRef = null;
	int count = 1;
	Method method;

	for (int i = 0; i <= count; i++) {
	    try {
		// A null rootContext raises NullPointerException here, which takes the retry path.
		objRef = rootContext.resolve_str(strName);

		// Get the corresponding static narrow method of the objectClass
		// argument
		method = objectClass.getMethod("narrow",
			new Class[] { org.omg.CORBA.Object.class });
		// narrow is static, so the target argument is ignored. A null result makes the
		// OBJECT_NOT_EXIST below fall into the generic Exception catch, so it is retried rather
		// than thrown at once.
		objRef = (org.omg.CORBA.Object) method.invoke(objectClass,
			new Object[] { objRef });

		// Need to do some checking here for a null object reference,
		// the narrow method can return an object reference equal to
		// null
		if (objRef == null)
		    throw new OBJECT_NOT_EXIST();

		// Test if our object reference is still functional;
		// if it's not, the call to testAlive() will raise an exception
		Method testAlive = objRef.getClass().getMethod("testAlive",
			null);
		// Reflection wraps any exception from testAlive, system ones included, in
		// InvocationTargetException, so a dead object fails at once without retry.
		testAlive.invoke(objRef, null);
	    } catch (org.omg.CosNaming.NamingContextPackage.InvalidName e) {
		throw new OBJECT_NOT_EXIST();
	    } catch (NotFound e) {
		throw new OBJECT_NOT_EXIST();
	    } catch (NoSuchMethodException e) {
		throw new OBJECT_NOT_EXIST();
	    } catch (IllegalAccessException e) {
		throw new OBJECT_NOT_EXIST();
	    } catch (InvocationTargetException e) {
		throw new OBJECT_NOT_EXIST();
	    } catch (CannotProceed e) {
		throw new OBJECT_NOT_EXIST();
	    } catch (Exception e) {
		// If exception was EOF, NO_IMPLEMENT, TRANSIENT,
		// COMM_FAILURE or any other system exception
		// try to recover by re-resolving the root context and,
		// after an interval, retrying.
		rootContext = getNameServerContext();
		try {
		    // One minute per failure, so two failed attempts block the caller for about 120
		    // seconds.
		    Thread.sleep(60000L); // Nap time
		} catch (Exception ex) {
		    // Ignore
		}
		continue;
	    }

	    // If the objRef.testAlive() was successful, we exit the loop
	    break;
	}

	// Return the object reference
	return objRef;
    }

    /**
     * The object id is strName's bytes in the platform default charset, so one name always maps to
     * one id. to_name runs first so a malformed name fails before anything is activated. Naming
     * and POA errors go to System.err and are not rethrown; system exceptions propagate.
     */
    protected void cxExport(String strName, Servant servant) {
	try {
	    NameComponent strBrokenUpName[] = rootContext.to_name(strName);

	    // Activate the servant in the named POA
	    try {
		// Activation failures other than ServantAlreadyActive are swallowed; servant_to_reference
		// below then reports a still inactive servant as ServantNotActive.
		getNamedPOA().activate_object_with_id(strName.getBytes(),
			servant);
	    } catch (ServantAlreadyActive tmp) {
		// already active
	    } catch (Exception c) {
		// ignored
	    }

	    // rebind replaces any existing binding for the name.
	    rootContext.rebind(strBrokenUpName, getNamedPOA()
		    .servant_to_reference(servant));

	} catch (org.omg.CosNaming.NamingContextPackage.InvalidName ex) {
	    System.err.println(ex.getMessage());
	} catch (CannotProceed ex) {
	    System.err.println(ex.getMessage());
	} catch (NotFound ex) {
	    System.err.println(ex.getMessage());
	} catch (ServantNotActive ex) {
	    System.err.println(ex.getMessage());
	} catch (WrongPolicy ex) {
	    System.err.println(ex.getMessage());
	}
    }

    /**
     * Creates both POAs on first use.
     */
    protected POA getRootPOA() {
	if (CxORBBase.rootPOA != null)
	    return CxORBBase.rootPOA;

	// Default initialization
	setPOA();

	return CxORBBase.rootPOA;
    }
}
