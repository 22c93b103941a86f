/*
 * Starts the name server once, then asks IdlCache.getIdlComponent for each listed type under one
 * name and checks the interface of each reference. For the connector type it checks that a repeat
 * call returns the same reference. It then checks that removeIdlComponent with CONN makes the old
 * reference fail with OBJECT_NOT_EXIST and that the next call builds a new one. The collaboration
 * reference under the same name stays cached throughout.
 */
package PrineVel.CorbaServices;

import static org.junit.Assert.*;

import Collaboration.CollaborationManager;
import Collaboration.CollaborationState;

import Connector.BusObjManager;
import Connector.ConnStatistics;

import PrineVel.Connectors.ConnStatus;
import PrineVel.Messaging.IIOP.IDLController;

import IdlStubs.IBOFormatter;
import IdlStubs.ICollaboration;
import IdlStubs.ICollaborationState;
import IdlStubs.IConnStatistics;
import IdlStubs.IConnStatus;
import IdlStubs.IConnector;
import IdlStubs.IControllerWrapper;
import IdlStubs.ISubmission;

import Server.SubmissionServices.SubmissionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/** IdlCache and IdlComponentFactory: one registered, cached reference per type and name. */
public class IdlCacheTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestNameServer.start();
	}

	@Test
	public void oneReferencePerTypeAndNameUntilRemoved() throws Exception {
		// Each row holds a type constant, the object to wrap and the interface the returned
		// reference must implement; a plain Object is enough for IBO_FORMATTER.
		Object[][] types = { { IdlCache.ISUBMISSION, new SubmissionManager(), ISubmission.class },
				{ IdlCache.ICONN_C_STATUS, new ConnStatus(), IConnStatus.class },
				{ IdlCache.ICONN_C_STATISTICS, new ConnStatistics(), IConnStatistics.class },
				{ IdlCache.ICONN_CTRL, new IDLController(), IControllerWrapper.class },
				{ IdlCache.ICOLLAB, new CollaborationManager(), ICollaboration.class },
				{ IdlCache.ICOLLAB_ST, new CollaborationState(), ICollaborationState.class },
				{ IdlCache.IBO_FORMATTER, new Object(), IBOFormatter.class } };
		for (Object[] type : types)
			assertTrue(((Class) type[2]).isInstance(IdlCache.getIdlComponent("Conn1", (Integer) type[0], type[1])));
		// IBO_FORMATTER also accepts a null object under a name not used before.
		assertTrue(IdlCache.getIdlComponent("Conn2", IdlCache.IBO_FORMATTER, null) instanceof IBOFormatter);

		BusObjManager manager = new BusObjManager(null);
		IConnector connector = (IConnector) IdlCache.getIdlComponent("Conn1", IdlCache.ICONN, manager);
		assertSame(connector, IdlCache.getIdlComponent("Conn1", IdlCache.ICONN, manager));
		// A BusObjManager built with null yields a connector whose agent reference is null.
		assertNull(connector.IgetConnectorAgent());

		Object collaboration = IdlCache.getIdlComponent("Conn1", IdlCache.ICOLLAB, manager);
		IdlCache.removeIdlComponent(IdlCache.CONN, "Conn1");
		try {
			connector.IgetConnectorAgent();
			fail();
		} catch (OBJECT_NOT_EXIST e) {
		}
		assertNotSame(connector, IdlCache.getIdlComponent("Conn1", IdlCache.ICONN, manager));
		assertSame(collaboration, IdlCache.getIdlComponent("Conn1", IdlCache.ICOLLAB, manager));
	}
}
