/*
 * Runs two SOAP handlers against a repository held in an in-memory Derby database, which the
 * db2derby URL set once before all tests reaches. call wraps artifact triples and flag names into
 * a request element, hands it to handleSOAPRequest with an empty response body inside a
 * SOAP-ENV:envelope, and returns the envelope so that error codes can be searched for anywhere in
 * it. The sql, artifact and artifacts helpers seed and count the repository tables, each taking
 * session 0 and releasing it. The deletion test is one sequence whose steps depend on the rows the
 * earlier steps left.
 */
package Server.metadata;

import static org.junit.Assert.*;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.SOAPServices.CxSOAPHandler;
import PrineVel.TestContext;

import Zenlalor.SOAP.GetServerVersionSOAPHandler;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The server's SOAP service's part: a request element and a response in its SOAP-ENV:envelope. */
public class SOAPHandlersTest {

	private static File config;

	@BeforeClass
	public static void setUp() throws Exception {
		config = TestContext.init();
		CxContext.config.setAttrValueFromUI("DB_CONNECTIVITY", "JDBC_URL", "jdbc:db2derby:memory:repostest;create=true");
	}

	private static Document document() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** Runs a request of the given artifacts (type:name:version) and flags; gives the envelope. */
	private static Element call(CxSOAPHandler handler, String[] artifacts, String... flags) throws Exception {
		Element request = document().createElement("request");
		for (String a : artifacts) {
			// Each entry needs all three colon-separated parts; a shorter one makes parts[2]
			// throw.
			String[] parts = a.split(":");
			Element artifact = request.getOwnerDocument().createElement("artifact");
			artifact.setAttribute("type", parts[0]);
			artifact.setAttribute("name", parts[1]);
			artifact.setAttribute("version", parts[2]);
			request.appendChild(artifact);
		}
		// Flags such as deep, force or dropRepos travel as empty child elements named by the flag.
		for (String f : flags)
			request.appendChild(request.getOwnerDocument().createElement(f));
		Document response = document();
		Element envelope = response.createElement("SOAP-ENV:envelope");
		response.appendChild(envelope);
		Element body = response.createElement("response");
		envelope.appendChild(body);
		handler.handleSOAPRequest(request, body);
		return envelope;
	}

	private static void sql(String sql, String... args) throws Exception {
		PersistentSession session = PersistentSession.getSession(0);
		CxVector v = new CxVector();
		for (String a : args)
			v.add(a);
		session.executeImmediate(sql, v);
		session.release();
	}

	private static void artifact(String name, String... uses) throws Exception {
		// The uses rows list the user first, then the artifact it uses, so artifact("Order",
		// "Address") records that Order uses Address.
		sql("insert into CxReposArtifacts values ('BusinessObject', ?, '1.0.0')", name);
		for (String used : uses)
			sql("insert into CxReposUses values ('BusinessObject', ?, '1.0.0', 'BusinessObject', ?, '1.0.0')", name, used);
	}

	private static int artifacts() throws Exception {
		PersistentSession session = PersistentSession.getSession(0);
		session.executeImmediate("select count(*) from CxReposArtifacts");
		// count(*) comes back as the first column of the only row; going through Number reads it
		// whatever numeric class it arrives as.
		int n = ((Number) session.nextElement().get(0)).intValue();
		session.release();
		return n;
	}

	@Test
	public void serverVersion() throws Exception {
		GetServerVersionSOAPHandler handler = new GetServerVersionSOAPHandler();
		assertEquals("jts", handler.getModule());
		// The request has no artifacts and no flags, and the whole envelope's text is the version
		// string.
		assertEquals("4.2.2.7", call(handler, new String[0]).getTextContent());
	}

	@Test
	public void deleteArtifactsThenDropTheRepository() throws Exception {
		artifact("Address");
		artifact("Phone");
		artifact("Order", "Address");
		artifact("Customer", "Order", "Phone");
		artifact("Invoice", "Phone");
		CxDeleteSOAPHandler handler = new CxDeleteSOAPHandler();

		// Order is used by Customer: refused without force, nothing deleted
		Element envelope = call(handler, new String[] {"BusinessObject:Order:1.0.0", "BusinessObject:Invoice:1.0.0"});
		// The refusal covers the whole request, so Invoice, which could go alone, is kept too and
		// all five rows remain.
		assertEquals("2807", envelope.getElementsByTagName("code").item(0).getTextContent());
		assertEquals(5, artifacts());

		// deleted together with its user; deep takes Address (used by Order alone), not Phone
		envelope = call(handler, new String[] {"BusinessObject:Order:1.0.0", "BusinessObject:Customer:1.0.0"}, "deep");
		assertEquals(0, envelope.getElementsByTagName("error").getLength());
		// Five rows minus Order, Customer and Address leaves Phone and Invoice.
		assertEquals(2, artifacts());

		envelope = call(handler, new String[] {"BusinessObject:Phone:1.0.0"}, "force");
		assertEquals(0, envelope.getElementsByTagName("error").getLength());
		// force deletes Phone although Invoice still uses it, which leaves only Invoice.
		assertEquals(1, artifacts());

		// The recovery setting is put in place before dropRepos, and the file check below shows
		// that the drop writes the config back without it.
		CxContext.config.setAttrValueFromUI("RECOVERY_MODE", "RECOVERY", "TRUE");
		call(handler, new String[0], "dropRepos");
		PersistentSession session = PersistentSession.getSession(0);
		assertFalse(session.existsTable(null, "CxReposArtifacts"));
		session.release();
		assertFalse(new String(Files.readAllBytes(config.toPath())).contains("RECOVERY_MODE"));

		// a config file that cannot be saved is reported
		assertTrue(config.delete() && config.mkdir());
		envelope = call(handler, new String[0], "dropRepos");
		// Removes the directory that stood in for the config file, so nothing is left at that
		// path.
		assertTrue(config.delete());
		assertEquals("1002", envelope.getElementsByTagName("code").item(0).getTextContent());

		// no repository: the error is written into the envelope
		envelope = call(handler, new String[] {"BusinessObject:Invoice:1.0.0"});
		assertEquals("2806", envelope.getElementsByTagName("code").item(0).getTextContent());
	}
}
