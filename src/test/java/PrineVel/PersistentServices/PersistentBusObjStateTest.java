/*
 * Tests PersistentBusObjState on fresh in-memory Derby databases, one per name, built by
 * database(). States are written with messages; a message sits in CxPBusObjMessage with a blob in
 * CxWipBlobs. The tests query states by owner, status and connector. They step a workflow through
 * waiting, timeout, cancel and response arrival. They also check errors, deletes, accessor handles
 * and schema upgrades. Each database() call points the shared JDBC_URL at a new name before
 * connecting.
 */
package PrineVel.PersistentServices;

import static org.junit.Assert.*;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.Exceptions.PersistentBusObjStateException;
import PrineVel.TestContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class PersistentBusObjStateTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestContext.init();
	}

	/** A fresh database with the accessors registered as the server's start does, and the blob table. */
	private static PersistentSession database(String name) throws Exception {
		// JDBC_URL must change before getConnection so the session opens the new named database;
		// create=true makes it empty.
		CxContext.config.setAttrValueFromUI("DB_CONNECTIVITY", "JDBC_URL", "jdbc:db2derby:memory:" + name + ";create=true");
		PersistentBusObjState pbos = new PersistentBusObjState();
		pbos.initAccessors();
		PersistentSession sess = pbos.getConnection(0);
		pbos.registerAccessors(sess);
		pbos.registerSpecialAccessors(sess);
		// Only the blob table is created here; each test creates or builds the state tables
		// itself.
		PersistentBlob blob = new PersistentBlob("CxWipBlobs");
		blob.registerAccessors(sess);
		blob.createSchema(sess);
		return sess;
	}

	private static PersistentBusObjState state(String owner, String conn, int qIdx, int status, String message) {
		PersistentBusObjState s = new PersistentBusObjState();
		s.setStateOwnerName(owner);
		s.setConnectorName(conn);
		s.setQueueIndex(qIdx);
		s.setStatus(status);
		s.setMessage(message);
		return s;
	}

	/**
	 * Returns the single count column of the first row of the session's last query.
	 */
	private static int count(PersistentSession sess, String table) throws Exception {
		sess.executeImmediate("select count(*) from " + table);
		return ((Integer) sess.nextElement().elementAt(0)).intValue();
	}

	private static CxVector vec(Object... values) {
		CxVector v = new CxVector();
		v.addAll(Arrays.asList(values));
		return v;
	}

	/**
	 * Inserts a WIP row directly with business object Customer and verb Create, so state queries
	 * that join WIP rows can report the name.
	 */
	private static void wipObject(PersistentSession sess, String conn, int qIdx) throws Exception {
		sess.executeImmediate("insert into CxWIPObjects values (?, ?, ?, ?)", vec(conn, qIdx, "Customer", "Create"));
	}

	@Test(timeout = 30000)
	public void statesWithMessages() throws Exception {
		PersistentSession sess = database("statetest");
		PersistentBusObjState pbos = new PersistentBusObjState();
		pbos.createSchema(sess);
		// Two states on one connector: ownerA at queue index 1 with status 1 and ownerB at index 2
		// with status 2, each with a message.
		state("ownerA", "C1", 1, 1, "message one").write(sess);
		state("ownerB", "C1", 2, 2, "message two").write(sess);
		wipObject(sess, "C1", 1);
		wipObject(sess, "C1", 2);

		CxVector loaded = new CxVector();
		pbos.load(loaded, "ownerA");
		assertEquals(1, loaded.size());
		assertEquals(1, ((PersistentBusObjState) loaded.get(0)).getQueueIndex());
		pbos.loadRecoveryEventsByOwner(loaded, "ownerA");
		assertEquals(2, loaded.size());
		CxVector withMessage = new CxVector();
		// Status 2 with an empty extra condition finds ownerB's state, its message and, from the
		// WIP row, the business object name.
		pbos.loadWithMessage(2, withMessage, "");
		assertEquals(1, withMessage.size());
		PersistentBusObjState failed = (PersistentBusObjState) withMessage.get(0);
		assertEquals("message two", failed.getMessage());
		assertEquals("Customer", failed.getBusObjName());
		// Each owner's event set is limited to the given queue indices: one match each, two in
		// all.
		assertEquals(2, pbos.loadEventSet("ownerA", new int[] {1, 2}).size() + pbos.loadEventSet("ownerB", new int[] {2}).size());
		assertEquals(2, pbos.maxQueueIndexForConnector("C1"));
		// A connector with no states gives -1, not 0.
		assertEquals(-1, pbos.maxQueueIndexForConnector("C9"));
		assertEquals(1, pbos.countEventsInStatus(2, ""));
		// Status 0 counts unresolved events: the status 2 state counts, the status 1 state does
		// not.
		assertEquals(1, pbos.countUnresolvedEvents(0, ""));
		assertTrue(pbos.isItAnUnresolvedEvent("C1", 2));
		assertFalse(pbos.isItAnUnresolvedEvent("C1", 1));
		assertEquals(1, pbos.getWipRefCount("C1", 1));

		// The keys pick the state by connector, queue index and owner; the UUID is stored with it
		// and used later to find the workflow.
		pbos.updateStatusByKeys(sess, 7, "C1", 1, "uuid-1", "ownerA");
		assertTrue(pbos.isItAnInTransitRuntimeEvent("C1", 1));
		// workflow: waiting (11) with an expiration, then timeout, cancel and response arrival
		pbos.updateStatusByKeys(sess, 4, "C1", 1, "uuid-1", "ownerA");
		// After status 4 the ownerA state counts as unresolved too, so the count is 2.
		assertEquals(2, pbos.countUnresolvedEvents(0, ""));
		// status 9 is unresolved for the count as for loadWithMessage
		state("ownerB", "C1", 2, 9, null).update(sess);
		CxVector unresolved = new CxVector();
		pbos.loadWithMessage(0, unresolved, "");
		assertEquals(2, unresolved.size());
		assertEquals(2, pbos.countUnresolvedEvents(0, ""));
		// Back to status 2, so status 9 does not affect the counts further on.
		state("ownerB", "C1", 2, 2, null).update(sess);
		Timestamp past = new Timestamp(System.currentTimeMillis() - 60000);
		// An expiration a minute in the past makes the event show up in getExpiredWorkflowEvents.
		pbos.setWorkflowExpirationDateTime(sess, "uuid-1", "C1", 1, "scen", 3, "collab", "ownerA", past, false);
		assertEquals(1, pbos.getExpiredWorkflowEvents().size());
		// Moving every expiration a minute ahead leaves nothing expired, and the method then
		// answers null rather than an empty list.
		pbos.resetWorkflowExpirationDateTime(System.currentTimeMillis() + 60000);
		assertNull(pbos.getExpiredWorkflowEvents());
		PersistentBusObjState waiting = pbos.retrieveWaitingWorkflow("ownerA", "C1", 1);
		assertEquals("uuid-1", waiting.getUUID());
		// Timeout sets status 13 on the passed object, and the state is no longer returned as
		// waiting.
		assertTrue(pbos.setWaitingWorkflowToTimeout(waiting, sess));
		assertEquals(13, waiting.getStatus());
		assertNull(pbos.retrieveWaitingWorkflow("ownerA", "C1", 1));
		// The expiration is set again before the cancel, which sets status 14.
		pbos.setWorkflowExpirationDateTime(sess, "uuid-1", "C1", 1, "scen", 3, "collab", "ownerA", past, false);
		assertTrue(pbos.setWaitingWorkflowToCancel(waiting, sess));
		assertEquals(14, waiting.getStatus());
		// With a null expiration the first response arrival for these keys returns true and a
		// repeat returns false.
		pbos.setWorkflowExpirationDateTime(sess, "uuid-1", "C1", 1, "scen", 3, "collab", "ownerA", null, false);
		assertTrue(pbos.setWorkflowResponseArrival("uuid-1", "collab", "scen", 3));
		assertFalse(pbos.setWorkflowResponseArrival("uuid-1", "collab", "scen", 3));
		assertEquals(1, pbos.getEventCountForOwnerForStatus(1, "ownerA"));

		// Updating with a new message replaces the stored one, as the read after the loop shows.
		state("ownerA", "C1", 1, 2, "message one, again").update(sess);
		withMessage.clear();
		// every failing call gives both its sessions back: the pool (10) is not used up
		for (int i = 0; i < 10; i++) {
			try {
				// The appended condition names a column that does not exist, so each call fails
				// with message 7029.
				pbos.loadWithMessage(0, withMessage, " and s.noSuchColumn = 1", 0);
				fail();
			} catch (PersistentBusObjStateException e) {
				assertEquals(7029, e.getExceptionObject().getMsgNumber());
			}
		}
		// The condition is appended to the query, where s stands for the state table.
		pbos.loadWithMessage(2, withMessage, " and s.stateOwnerName = 'ownerA'");
		assertEquals("message one, again", ((PersistentBusObjState) withMessage.get(0)).getMessage());

		// delete takes the message row and its blob too
		assertEquals(2, count(sess, "CxWipBlobs"));
		// Two messages mean two blobs; deleting ownerB's state removes one message row and one
		// blob.
		pbos.delete(sess, "ownerB", "C1", 2);
		assertEquals(1, count(sess, "CxWipBlobs"));
		assertEquals(1, count(sess, "CxPBusObjMessage"));
		assertEquals(0, pbos.loadEventSet("ownerB", new int[] {2}).size());
		try {
			pbos.delete(sess, "ownerB", "C1", 2);
			fail("no such state");
		} catch (PersistentBusObjStateException e) {
			// A second delete of the same keys finds no state and fails with 2117.
			assertEquals(2117, e.getExceptionObject().getMsgNumber());
		}

		// an error that is not a deadlock is thrown at once
		sess.executeImmediate("drop table CxPBusObjMessage");
		try {
			state("ownerA", "C1", 1, 2, "lost").update(sess);
			fail("update");
		} catch (PersistentBusObjStateException e) {
		}
		try {
			state("ownerA", "C1", 3, 2, "lost").write(sess);
			fail("write");
		} catch (PersistentBusObjStateException e) {
		}
		sess.release();
	}

	@Test
	public void accessorKinds() throws Exception {
		// Calls, in braces or with a result placeholder, are not updates; a plain delete is.
		assertFalse(DBAccessorObject.isUpdate("{ call p(?) }"));
		assertFalse(DBAccessorObject.isUpdate("? = call p(?)"));
		assertTrue(DBAccessorObject.isUpdate("delete from t"));
		Connection con = DriverManager.getConnection("jdbc:derby:memory:accessors;create=true");
		assertTrue(new DBAccessorObject("p", "{ call p(?) }", con, null).isStoredProcedureCall());
		// The result-placeholder form is recognised with or without a space after the question
		// mark.
		assertTrue(new DBAccessorObject("p", "?= call p(?)", con, null).isStoredProcedureCall());
		// a closed handle is prepared again
		DBAccessorObject select = new DBAccessorObject("one", "select 1 from sysibm.sysdummy1", con, null);
		select.getStmtHandle();
		// closePreparedStatement returns true after closing the handle, and the next getStmtHandle
		// prepares a statement that runs.
		assertTrue(select.closePreparedStatement());
		assertTrue(select.getStmtHandle().executeQuery().next());
		con.close();
	}

	@Test
	public void upgradeOfAnOlderSchema() throws Exception {
		PersistentSession sess = database("upgradetest");
		PersistentBusObjState pbos = new PersistentBusObjState();
		// Builds tables shaped as an older schema by hand and marks them version 4.0.0, so upgrade
		// has work to do.
		sess.executeImmediate("create table CxPBusObjState (stateOwnerName varchar(255), connectorName varchar(255), "
			+ "queueIndex int, objectStatus int, failureDateTime timestamp default null)");
		sess.executeImmediate("create table CxPBusObjMessage (messageIndex int, messageChunk varchar(255), "
			+ "stateOwnerName varchar(255), connectorName varchar(255), queueIndex int)");
		pbos.insertVersion("CxPBusObjState", new CxVersion(4, 0, 0));
		pbos.insertVersion("CxPBusObjMessage", new CxVersion(4, 0, 0));
		// A state with status 1 is still in progress, so upgrade refuses with 2164 and leaves the
		// version at 4.0.0.
		sess.executeImmediate("insert into CxPBusObjState values ('ownerA', 'C1', 7, 1, null)");
		// Names are upper case, as Derby stores unquoted identifiers.
		CxVector tables = vec("CXPBUSOBJSTATE", "CXPBUSOBJMESSAGE", "CXWIPBLOBS");
		try {
			pbos.upgrade(sess, tables);
			fail("an event in progress stops the upgrade");
		} catch (PersistentBusObjStateException e) {
			assertEquals(2164, e.getExceptionObject().getMsgNumber());
		}
		assertEquals(new CxVersion(4, 0, 0), pbos.getVersion("CxPBusObjState"));
		sess.executeImmediate("update CxPBusObjState set objectStatus = 2");
		// With every state at status 2 the upgrade goes through, reaching
		// STATE_TABLE_VERSION_NUMBER and adding the index PBusObjMessageIdx2.
		assertTrue(pbos.upgrade(sess, tables));
		assertEquals(PersistentBusObjState.STATE_TABLE_VERSION_NUMBER, pbos.getVersion("CxPBusObjState"));
		assertTrue(sess.existsIndex(null, "CxPBusObjMessage", "PBusObjMessageIdx2"));
		PersistentBusObjState old = (PersistentBusObjState) pbos.loadEventSet("ownerA", new int[] {7}).get(0);
		// The old row reads back with scenario state 0.
		assertEquals(0, old.getScenarioState());
		state("ownerA", "C1", 8, 1, "after upgrade").write(sess);
		// The old row and a new state written after the upgrade make two records together.
		assertEquals(2, pbos.howManyStateRecords("C1", 7) + pbos.howManyStateRecords("C1", 8));
		sess.release();

		// before 1.3.2 failureDateTime is to be added, which has no DB2 form: the upgrade fails
		sess = database("upgrade130test");
		sess.executeImmediate("create table CxPBusObjState (stateOwnerName varchar(255), connectorName varchar(255), "
			+ "queueIndex int, objectStatus int)");
		// 1.3.0 is below 1.3.2, so upgrade must add failureDateTime and fails with message 2139.
		pbos.insertVersion("CxPBusObjState", new CxVersion(1, 3, 0));
		try {
			pbos.upgrade(sess, vec("CXPBUSOBJSTATE"));
			fail("no failureDateTime");
		} catch (PersistentBusObjStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Message 2139"));
		}
		sess.release();
	}
}
