package PrineVel.CorbaServices;

import PrineVel.CxContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * Caches CORBA references to locally created servants. CONN and COLLAB list the type ids that
 * removeIdlComponent drops together for one name.
 */
public class IdlCache {
    public final static int ISUBMISSION = 0;
    public final static int ICONN = 10;
    public final static int ICONN_C_STATUS = 13;
    public final static int ICONN_C_STATISTICS = 14;
    public final static int ICONN_CTRL = 15;
    public final static int[] CONN = { ICONN, ICONN_C_STATUS, ICONN_C_STATISTICS,
	    ICONN_CTRL };

    public final static int ICOLLAB = 21;
    public final static int ICOLLAB_ST = 22;

    public final static int IBO_FORMATTER = 23;
    public final static int[] COLLAB = { ICOLLAB, ICOLLAB_ST };

    final private static Map cache = Collections
	    .synchronizedMap(new HashMap());

    /*
     * A cache of locally created IDL components, keyed by component type and
     * name, so that each component is created and registered only once.
     */
    public static Object getIdlComponent(String key, int compId,
	    Object subComp) throws ServantNotActive, WrongPolicy {
	return _getIdlComponent(key, compId, subComp);
    }

    private static Object _getIdlComponent(String key, int compId,
	    Object subComp) throws ServantNotActive, WrongPolicy {
	// The type id followed directly by the name, e.g. compId 10 and key "Conn1" give "10Conn1".
	String cacheKey = new StringBuffer().append(compId).append(key).toString();
	Object comp;
	// Locks on the cache, so each type and name is created once only, whatever subComp callers
	// pass; IBO_FORMATTER ignores subComp, which may be null.
	synchronized (cache) {
	    comp = cache.get(cacheKey);
	    if (comp == null) {
		// The factory's null for an unknown type is stored too, so each later call creates again.
		comp = IdlComponentFactory.createAndRegister(compId, subComp);
		cache.put(cacheKey, comp);
	    }
	}
	return comp;
    }

    /**
     * Deactivates in the root POA, where the factory registered it; failures are only logged.
     */
    private static void release(org.omg.CORBA.Object obj) {
	try {
	    byte[] id = CxCorbaConfig.getRootPOA().reference_to_id(obj);
	    CxCorbaConfig.getRootPOA().deactivate_object(id);
	    obj._release();
	} catch (Exception e) {
	    CxContext.log.logMsg(e.toString());
	}
    }

    /**
     * Types with no cached entry are skipped.
     */
    public static void removeIdlComponent(int[] compId, String key) {
	int length = compId.length;
	String[] cacheKeys = new String[length];
	for (int i = 0; i < length; i++) {
	    cacheKeys[i] = new StringBuffer().append(compId[i]).append(key).toString();
	}
	for (int i = 0; i < length; i++) {
	    org.omg.CORBA.Object obj = (org.omg.CORBA.Object) cache.remove(cacheKeys[i]);
	    if (obj != null) {
		release(obj);
	    }
	}
    }
}
