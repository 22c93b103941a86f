/*
 * Tests PersistentBlob on an in-memory Derby database reached through the jdbc:db2derby URL set
 * once in setUp. Each test creates its table, works on it and drops it. The deadlock test also
 * changes the retry settings and the log file, and resets the log to STDOUT at the end.
 */
package PrineVel.PersistentServices;

import static org.junit.Assert.*;

import PrineVel.CxContext;
import PrineVel.CxVersion;
import PrineVel.Exceptions.PersistentBlobException;
import PrineVel.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

public class PersistentBlobTest {

	/**
	 * create=true makes the named in-memory database on first connect; later connects reach the
	 * same one, which the deadlock test needs for its second, plain JDBC connection.
	 */
	private static final String URL = "jdbc:db2derby:memory:blobtest;create=true";

	@BeforeClass
	public static void setUp() throws Exception {
		TestContext.init();
		CxContext.config.setAttrValueFromUI("DB_CONNECTIVITY", "JDBC_URL", URL);
	}

	/**
	 * Registers the table's accessors on the session, then creates the table, in that order.
	 */
	private static PersistentBlob schema(PersistentSession sess, String table) throws Exception {
		PersistentBlob blob = new PersistentBlob(table);
		blob.registerAccessors(sess);
		blob.createSchema(sess);
		return blob;
	}

	@Test
	public void blobsOnBothTables() throws Exception {
		PersistentSession sess = PersistentSession.getSession(0);
		// The same steps run on both tables, and each new table reports version 2.0.0.
		for (String table : new String[] {"CxWipBlobs", "CxTransBlobs"}) {
			PersistentBlob blob = schema(sess, table);
			assertEquals(new CxVersion(2, 0, 0), blob.getVersion(table));
			// Non-ASCII text must come back unchanged, and each create returns a new id.
			long one = blob.createBLOB(sess, "one \u00e9");
			long two = blob.createBLOB(sess, "two");
			assertNotEquals(one, two);
			assertEquals("one \u00e9", blob.retrieveBLOB(sess, one));
			assertEquals("two", blob.retrieveBLOB(sess, two));
			blob.updateBLOB(sess, one, "uno");
			assertEquals("uno", blob.retrieveBLOB(sess, one));
			blob.deleteBLOB(sess, one);
			// A deleted id reads back as null, not as an error.
			assertNull(blob.retrieveBLOB(sess, one));
			long three = blob.createBLOB(sess, "three");
			// The string form of deleteBLOB takes a condition on the id, here "in (" plus the id
			// of two.
			blob.deleteBLOB(sess, "in (" + two + ")");
			assertNull(blob.retrieveBLOB(sess, two));
			assertEquals("three", blob.retrieveBLOB(sess, three));
			blob.deleteAll(sess);
			assertNull(blob.retrieveBLOB(sess, three));
			blob.dropSchema(sess);
			// After dropSchema the table is gone, checked with a null schema name.
			assertFalse(sess.existsTable(null, table));
		}
		sess.release();
	}

	@Test
	public void sessionsWritingAtOnceEachReadBackTheirOwnBlobs() throws Exception {
		PersistentSession sess = PersistentSession.getSession(0);
		PersistentBlob blob = schema(sess, "CxWipBlobs");
		blob.createBLOB(sess, "first"); // the sequence has drawn before, as in a table in use
		// Counters sit in an array so the lambdas can change them; an exception adds 100, so it
		// can't pass for a few wrong reads.
		int[] wrong = {0};
		Thread[] writers = new Thread[2];
		for (int t = 0; t < writers.length; t++) {
			String name = "writer " + t + ", blob ";
			writers[t] = new Thread(() -> {
				try {
					// Each writer takes its own session and creates and reads back 25 blobs while
					// the other writer does the same.
					PersistentSession own = PersistentSession.getSession(0);
					for (int i = 0; i < 25; i++) {
						if (!(name + i).equals(blob.retrieveBLOB(own, blob.createBLOB(own, name + i))))
							wrong[0]++;
					}
					own.release();
				} catch (Exception e) {
					wrong[0] += 100;
				}
			});
			writers[t].start();
		}
		for (Thread writer : writers)
			writer.join();
		assertEquals(0, wrong[0]);
		blob.dropSchema(sess);
		sess.release();
	}

	@Test
	public void deadlockIsRetriedThenThrownOtherErrorsAtOnce() throws Exception {
		// Three tries with an interval of 1; the log goes to a temp file so the tries can be
		// counted by message number.
		CxContext.config.setAttrValueFromUI("DB_CONNECTIVITY", "DEADLOCK_RETRY_COUNT", "3");
		CxContext.config.setAttrValueFromUI("DB_CONNECTIVITY", "DEADLOCK_RETRY_INTERVAL", "1");
		File log = File.createTempFile("blob", ".log");
		log.deleteOnExit();
		CxContext.log.resetLogFile(log.getPath());
		PersistentSession sess = PersistentSession.getSession(0);
		PersistentBlob blob = schema(sess, "CxTransBlobs");
		long id = blob.createBLOB(sess, "locked");
		try (Connection other = DriverManager.getConnection(URL); Statement st = other.createStatement()) {
			// The lock wait timeout is set database-wide; the second connection then holds an
			// uncommitted update on the row, so the read waits and times out.
			st.execute("call SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.locks.waitTimeout', '1')");
			other.setAutoCommit(false);
			st.executeUpdate("update CxTransBlobs set content = null where id = " + id);
			try {
				blob.retrieveBLOB(sess, id);
				fail("a lock timeout is a deadlock: thrown after the last try");
			} catch (PersistentBlobException e) {
				String text = new String(Files.readAllBytes(log.toPath()));
				// Three tries are expected to log message 5533 twice and 5532 once.
				assertEquals(2, text.split("Message 5533 ").length - 1);
				assertEquals(1, text.split("Message 5532 ").length - 1);
			}
			// The rollback releases the row lock, so the next read gets the original content.
			other.rollback();
		}
		assertEquals("locked", blob.retrieveBLOB(sess, id));
		try {
			// An invalid condition is not a lock timeout: it fails on the first try, and the 5533
			// count stays at 2.
			blob.deleteBLOB(sess, "no such condition");
			fail();
		} catch (PersistentBlobException e) {
			assertEquals(2, new String(Files.readAllBytes(log.toPath())).split("Message 5533 ").length - 1);
		}
		blob.dropSchema(sess);
		sess.release();
		CxContext.log.resetLogFile("STDOUT");
	}
}
