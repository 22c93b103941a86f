/*
 * Checks how CxBaseEmail turns a generated message into a subject and picks recipients from the
 * EMAIL config section. It uses a subclass whose send methods do nothing. Each test starts from a
 * fresh config copy, so the second test can remove the EMAIL section without touching the first.
 */
package PrineVel.Email;

import static org.junit.Assert.*;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.TestContext;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class CxBaseEmailTest {

	/** A sender that sends nothing: the tests look at subjects and recipients only. */
	static class Email extends CxBaseEmail {
		public void sendEmailNotification(CxExceptionObject o, String s, String r) {}
		public void sendEmailNotification(String s, String c, String r) {}
		public void sendEmailNotification(String s, String c) {}
		public void sendEmailNotification(String c) {}
		public void sendEmailNotification(CxExceptionObject o, String s) {}
		public void sendEmailNotification(String s, String c, Vector r) {}
		public void setEmailPriority(String p) {}
	}

	@Before
	public void setUp() throws Exception {
		TestContext.init();
	}

	@Test
	public void subjectAndRecipientsFromTheEmailSection() throws Exception {
		Email email = new Email();
		Vector recipients = new Vector();
		// The first call, made before getConfiguredSMTPHost and getConfiguredFromAddress are read,
		// is expected to return false; the same subject returns true once they have been read.
		assertFalse(email.createEmailRecipientList("Repository Error", recipients));

		assertEquals("localhost", email.getConfiguredSMTPHost());
		assertEquals("server@localhost", email.getConfiguredFromAddress());
		String subject = email.createEmailSubject(CxContext.msgs.generateMsg(3000, 6));
		assertEquals("Repository Error", subject);
		assertTrue(email.createEmailRecipientList(subject, recipients));
		// The subject chooses which EMAIL key supplies the recipient; this one resolves to
		// repository-admin@localhost.
		assertEquals("[repository-admin@localhost]", recipients.toString());

		// no MQ_SERIES_ERRORS_RECIP: the default recipient
		assertTrue(email.createEmailRecipientList(email.createEmailSubject(CxContext.msgs.generateMsg(9500, 6)), recipients));
		// The list is refilled on each call, so it holds only the latest recipient, not the
		// earlier one.
		assertEquals("[admin@localhost]", recipients.toString());
		// A value set through setAttrValueFromUI is used by the next call without reinitialising
		// the context.
		CxContext.config.setAttrValueFromUI("EMAIL", "TRANSACTIONS_ERRORS_RECIP", "tx-admin@localhost");
		assertTrue(email.createEmailRecipientList(email.createEmailSubject(CxContext.msgs.generateMsg(7500, 6)), recipients));
		assertEquals("[tx-admin@localhost]", recipients.toString());
		// A message with no named subject falls back to DEFAULT_ERROR_SUBJECT.
		assertEquals(CxBaseEmail.DEFAULT_ERROR_SUBJECT, email.createEmailSubject(CxContext.msgs.generateMsg(2000, 6)));
		assertEquals("CORBA Error", email.createEmailSubject(CxContext.msgs.generateMsg(24200, 6)));
	}

	@Test
	public void missingSettingsTurnNotificationOff() throws Exception {
		// Removing the section and adding back only FROM_ADDRESS leaves no SMTP host, which turns
		// the email flag off for a new sender.
		CxContext.config.removeSubsystem("EMAIL");
		CxContext.config.setAttrValueFromUI("EMAIL", "FROM_ADDRESS", "x@localhost");
		Email email = new Email();
		assertNull(email.getConfiguredSMTPHost());
		assertFalse(email.getEmailFlag());

		// Even with the flag forced on, a subject with no recipient configured gives false and
		// clears the list, dropping the stale "old" entry.
		email.setEmailFlag(true);
		Vector recipients = new Vector();
		recipients.add("old");
		assertFalse(email.createEmailRecipientList("Map Error", recipients));
		assertTrue(recipients.isEmpty());
	}
}
