package PrineVel.Email;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;

import java.util.Vector;

/**
 * Base for e-mail notification senders. It turns server message numbers into subject texts and
 * subject texts into recipient lists read from the EMAIL config section. Recipient lookups only
 * work once the email flag is true.
 */
public abstract class CxBaseEmail implements CxEmail {

	private static final String copyright = "(C) Copyright IBM Corporation 1997, 2003.";

	/** The constant REPOSITORYERROR. */
	private static final String REPOSITORYERROR = "Repository Error";

	/** The constant PERSISTENTSESSIONERROR. */
	private static final String PERSISTENTSESSIONERROR = "Persistent Services, Session Pool Error";

	/** The constant DBACCESSERROR. */
	private static final String DBACCESSERROR = "DB Access Error";

	/** The constant MQSERIESERROR. */
	private static final String MQSERIESERROR = "MQ Series Error";

	/** The constant COLLABERROR. */
	private static final String COLLABERROR = "Collaboration Error";

	/** The constant CONNECTORERROR. */
	private static final String CONNECTORERROR = "Connector Controller Error";

	/** The constant DTPERROR. */
	private static final String DTPERROR = "DTP Error";

	/** The constant MAPERROR. */
	private static final String MAPERROR = "Map Error";

	/** The constant TRANSACTIONSERROR. */
	private static final String TRANSACTIONSERROR = "Transaction Error";

	/** The constant SECURITYERROR. */
	private static final String SECURITYERROR = "Security Error";

	/** The constant ACTIVATIONERROR. */
	private static final String ACTIVATIONERROR = "Activation Error";

	/** The constant SUBMISSIONMGRERROR. */
	private static final String SUBMISSIONMGRERROR = "Submissionmgr Error";

	/** The constant DEADLOCKERROR. */
	private static final String DEADLOCKERROR = "Deadlock Error";

	/** The constant CONNECTORAGENTERROR. */
	private static final String CONNECTORAGENTERROR = "Connector Agent Error";

	/** The constant CORBAERROR. */
	private static final String CORBAERROR = "CORBA Error";

	/** The constant SERVICEERROR. */
	private static final String SERVICEERROR = "Service Error";

	/** The constant MQ_SERIES_ERRORS_RECIP. */
	public static final String MQ_SERIES_ERRORS_RECIP = "MQ_SERIES_ERRORS_RECIP";

	/** The constant REPOSITORY_ERRORS_RECIP. */
	public static final String REPOSITORY_ERRORS_RECIP = "REPOSITORY_ERRORS_RECIP";

	/** The constant DATABASEPERSIST_ERRORS_RECIP. */
	public static final String DATABASEPERSIST_ERRORS_RECIP = "DATABASEPERSIST_ERRORS_RECIP";

	/** The constant DATABASEACCESS_ERRORS_RECIP. */
	public static final String DATABASEACCESS_ERRORS_RECIP = "DATABASEACCESS_ERRORS_RECIP";

	/** The constant TRANSACTIONS_ERRORS_RECIP. */
	public static final String TRANSACTIONS_ERRORS_RECIP = "TRANSACTIONS_ERRORS_RECIP";

	/** The constant COLLAB_ERRORS_RECIP. */
	public static final String COLLAB_ERRORS_RECIP = "COLLAB_ERRORS_RECIP";

	/** The constant MAP_ERRORS_RECIP. */
	public static final String MAP_ERRORS_RECIP = "MAP_ERRORS_RECIP";

	/** The constant SECURITY_ERRORS_RECIP. */
	public static final String SECURITY_ERRORS_RECIP = "SECURITY_ERRORS_RECIP";

	/** The constant CONNECTORCONTROLLER_ERRORS_RECIP. */
	public static final String CONNECTORCONTROLLER_ERRORS_RECIP = "CONNECTORCONTROLLER_ERRORS_RECIP";

	/** The constant DTP_ERRORS_RECIP. */
	public static final String DTP_ERRORS_RECIP = "DTP_ERRORS_RECIP";

	/** The constant CONNECTORAGENT_ERRORS_RECIP. */
	public static final String CONNECTORAGENT_ERRORS_RECIP = "CONNECTORAGENT_ERRORS_RECIP";

	/** The constant CORBA_ERRORS_RECIP. */
	public static final String CORBA_ERRORS_RECIP = "CORBA_ERRORS_RECIP";

	/** The constant ACTIVATION_ERRORS_RECIP. */
	public static final String ACTIVATION_ERRORS_RECIP = "ACTIVATION_ERRORS_RECIP";

	/** The constant SUBMISSIONMGR_ERRORS_RECIP. */
	public static final String SUBMISSIONMGR_ERRORS_RECIP = "SUBMISSIONMGR_ERRORS_RECIP";

	/** The constant DEADLOCK_ERRORS_RECIP. */
	public static final String DEADLOCK_ERRORS_RECIP = "DEADLOCK_ERRORS_RECIP";

	/** The constant back end specific errors go to the DEFAULT_EMAIL_RECIP. */
	public static final String DEFAULT_EMAIL_RECIP = "DEFAULT_EMAIL_RECIP";

	/** The constant DEFAULT_ERROR_SUBJECT. */
	public static final String DEFAULT_ERROR_SUBJECT = "IBM WebSphere InterChange Server Error Notification";

	/** The constant EMAIL_RECIPIENTS_DEFAULT_TABLE. */
	public static final String EMAIL_RECIPIENTS_DEFAULT_TABLE[] = { MQ_SERIES_ERRORS_RECIP,
			REPOSITORY_ERRORS_RECIP, DATABASEPERSIST_ERRORS_RECIP, DATABASEACCESS_ERRORS_RECIP,
			TRANSACTIONS_ERRORS_RECIP, COLLAB_ERRORS_RECIP, MAP_ERRORS_RECIP, SECURITY_ERRORS_RECIP,
			CONNECTORCONTROLLER_ERRORS_RECIP, DTP_ERRORS_RECIP, CONNECTORAGENT_ERRORS_RECIP,
			CORBA_ERRORS_RECIP, ACTIVATION_ERRORS_RECIP, SUBMISSIONMGR_ERRORS_RECIP,
			DEADLOCK_ERRORS_RECIP, DEFAULT_EMAIL_RECIP };

	/** The constant EMAIL_SEND_TYPE. */
	public static final String EMAIL_SEND_TYPE = "EMAIL_SEND_TYPE";

	/** The constant SMTP_MAILHOST. */
	public static final String SMTP_MAILHOST = "SMTP_MAILHOST";

	/** The constant FROM_ADDRESS. */
	public static final String FROM_ADDRESS = "FROM_ADDRESS";

	/** The constant CONNECTORMAIL. */
	public static final String CONNECTORMAIL = "CONNECTORMAIL";

	/** Whether e-mail notification is enabled. */
	private boolean email = false;

	/*
	 * Send notification mail for the exception encountered by the server
	 * 
	 * @param exceptionObject CxExceptionObject object @param subject Subject @param
	 * errorRecipientList
	 */
	abstract public void sendEmailNotification(CxExceptionObject exceptionObject, String subject,
			String errorRecipientList);

	/*
	 * Send notification mail for a message
	 * 
	 * @param emailSubject @param content @param errorRecipientList
	 */
	abstract public void sendEmailNotification(String emailSubject, String content,
			String errorRecipientList);

	/*
	 * Send notification mail for a message
	 * 
	 * @param emailSubject @param content
	 */
	abstract public void sendEmailNotification(String emailSubject, String content);

	/*
	 * Send notification mail for a message
	 * 
	 * @param content
	 */
	abstract public void sendEmailNotification(String content);

	/*
	 * Send notification mail for the exception encountered by the server
	 * 
	 * @param exceptionObject CxExceptionObject object @param subject
	 */
	abstract public void sendEmailNotification(CxExceptionObject exceptionObject, String subject);

	/*
	 * Send notification mail for the message content
	 * 
	 * @param emailSubject @param content @param errorRecipientList
	 */
	abstract public void sendEmailNotification(String emailSubject, String content, Vector errorRecipientList);

	/**
	 * <p>Sets the email priority.</p>
	 *
	 * @param priority a {@link java.lang.String} object.
	 */
	abstract public void setEmailPriority(String priority);

	/*
	 * Gets configured value for the SMTP host
	 */
	/**
	 * <p>Getter for the field <code>configuredSMTPHost</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getConfiguredSMTPHost() {
		// This is the only method here, besides setEmailFlag, that turns notification on. It must
		// succeed before createEmailRecipientList can return true.
		String sHost = null;
		try {
			sHost = CxContext.config.getAttrValue("EMAIL", SMTP_MAILHOST);
			email = true;
		} catch (CxConfigException e) {
			// On a missing host the flag is forced off, so a later recipient lookup returns false
			// even if it had been enabled before.
			CxContext.log.logMsg(CxContext.msgs.generateMsg(195, 6, "SMTP_MailHost", e.toString()), true);
			sHost = null;
			email = false;
		}
		return sHost;
	}

	/*
	 * Gets the FROM Address which sends the mail
	 */
	/**
	 * <p>Getter for the field <code>configuredFromAddress</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getConfiguredFromAddress() {
		String strFromAddress = null;
		try {
			// A missing FROM_ADDRESS is logged and returns null but leaves the email flag
			// unchanged.
			strFromAddress = CxContext.config.getAttrValue("EMAIL", FROM_ADDRESS);
		} catch (CxConfigException e) {
			CxContext.log.logMsg(CxContext.msgs.generateMsg(203, 6, "FROM_ADDRESS", e.getMessage()), true);
		}
		return strFromAddress;
	}

	/*
	 * Creates e-mail subject based on the exception Id
	 */
	/**
	 * <p>createEmailSubject.</p>
	 *
	 * @param exceptionObject a {@link PrineVel.CxExceptionObject} object.
	 * @return a {@link java.lang.String} object.
	 */
	public String createEmailSubject(CxExceptionObject exceptionObject) {
		// The caller must pass a non-null exception object, because its message number picks the
		// subject.
		int msgNumber = exceptionObject.getMsgNumber();

		String strSubject = null;
		// Branch order matters because several ranges overlap, and the first match wins. For
		// example, 24120 gives Activation Error rather than CORBA, and 24200 gives CORBA rather
		// than Service. Service Error is therefore only reached for 24600..25199. Numbers in the
		// gaps (2000 itself, 5500, 6501..6999, 12500..13199, 13300..13999, 21000..23999 and
		// others) fall through to DEFAULT_ERROR_SUBJECT.
		if ((msgNumber > 2000) && (msgNumber <= 4999)) {
			strSubject = REPOSITORYERROR;
		} else if ((msgNumber >= 5000) && (msgNumber <= 5499)) {
			strSubject = PERSISTENTSESSIONERROR;
		} else if ((msgNumber >= 5501) && (msgNumber <= 6500)) {
			strSubject = DBACCESSERROR;
		} else if ((msgNumber >= 9000) && (msgNumber <= 10999)) {
			strSubject = MQSERIESERROR;
		} else if ((msgNumber >= 11000) && (msgNumber <= 12499)) {
			strSubject = COLLABERROR;
		} else if ((msgNumber >= 14000) && (msgNumber <= 14999)) {
			strSubject = CONNECTORERROR;
		} else if ((msgNumber >= 7000) && (msgNumber <= 8999)) {
			strSubject = TRANSACTIONSERROR;
		} else if ((msgNumber >= 15000) && (msgNumber <= 15999)) {
			strSubject = MAPERROR;
		} else if ((msgNumber >= 13200) && (msgNumber <= 13299)) {
			strSubject = SECURITYERROR;
		} else if ((msgNumber >= 24100) && (msgNumber <= 24179)) {
			strSubject = ACTIVATIONERROR;
		} else if ((msgNumber >= 24251) && (msgNumber <= 24599)) {
			strSubject = SUBMISSIONMGRERROR;
		} else if ((msgNumber >= 26100) && (msgNumber <= 26199)) {
			strSubject = DEADLOCKERROR;
		} else if ((msgNumber >= 16000) && (msgNumber <= 16999)) {
			strSubject = DTPERROR;
		} else if ((msgNumber >= 17000) && (msgNumber <= 20999)) {
			strSubject = CONNECTORAGENTERROR;
		} else if ((msgNumber >= 24000) && (msgNumber <= 24250)) {
			strSubject = CORBAERROR;
		} else if ((msgNumber >= 24180) && (msgNumber <= 25199)) {
			strSubject = SERVICEERROR;
		}
		// Any other message number (e.g. backend specific errors) gets the default subject
		else
			strSubject = DEFAULT_ERROR_SUBJECT;

		return strSubject;
	}

	/**
	 * <p>setEmailFlag.</p>
	 *
	 * @param value a boolean.
	 */
	public void setEmailFlag(boolean value) {
		// This overrides the state set by getConfiguredSMTPHost. Setting it to true without a
		// configured host lets recipient lists be built anyway.
		email = value;
	}

	/**
	 * <p>getEmailFlag.</p>
	 *
	 * @return a boolean.
	 */
	public boolean getEmailFlag() {
		return email;
	}

	/**
	 * Creates default subject for backend specific (ie. errors we dont have a
	 * msgid) errors.
	 */
	public String createDefaultEmailSubject() {
		/* Create default Text for the Subject */
		// This is the same text createEmailSubject falls back to, so createEmailRecipientList maps
		// it to DEFAULT_EMAIL_RECIP.
		return DEFAULT_ERROR_SUBJECT;
	}

	/**
	 * <p>createEmailRecipientList.</p>
	 *
	 * @param subject a {@link java.lang.String} object.
	 * @param errorRecipientList a {@link java.util.Vector} object.
	 * @return a boolean.
	 */
	public boolean createEmailRecipientList(String subject, Vector errorRecipientList) {
		String strEmailRecp = null;
		boolean retValue = false;
		// A null subject returns false and leaves the caller's vector untouched. Service subjects
		// match no branch below, so they use the DEFAULT_EMAIL_RECIP key.
		if (subject != null) {
			if (subject.compareTo(REPOSITORYERROR) == 0)
				retValue = createRecipientVector(REPOSITORY_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(PERSISTENTSESSIONERROR) == 0)
				retValue = createRecipientVector(DATABASEPERSIST_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(DBACCESSERROR) == 0)
				retValue = createRecipientVector(DATABASEACCESS_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(MQSERIESERROR) == 0)
				retValue = createRecipientVector(MQ_SERIES_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(COLLABERROR) == 0)
				retValue = createRecipientVector(COLLAB_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(CONNECTORERROR) == 0)
				retValue = createRecipientVector(CONNECTORCONTROLLER_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(DTPERROR) == 0)
				retValue = createRecipientVector(DTP_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(CONNECTORAGENTERROR) == 0)
				retValue = createRecipientVector(CONNECTORAGENT_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(CORBAERROR) == 0)
				retValue = createRecipientVector(CORBA_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(MAPERROR) == 0)
				retValue = createRecipientVector(MAP_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(TRANSACTIONSERROR) == 0)
				retValue = createRecipientVector(TRANSACTIONS_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(SECURITYERROR) == 0)
				retValue = createRecipientVector(SECURITY_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(ACTIVATIONERROR) == 0)
				retValue = createRecipientVector(ACTIVATION_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(SUBMISSIONMGRERROR) == 0)
				retValue = createRecipientVector(SUBMISSIONMGR_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(DEADLOCKERROR) == 0)
				retValue = createRecipientVector(DEADLOCK_ERRORS_RECIP, errorRecipientList);
			else if (subject.compareTo(DEFAULT_ERROR_SUBJECT) == 0)
				retValue = createRecipientVector(DEFAULT_EMAIL_RECIP, errorRecipientList);
			else
				// all other errors go to default recipient...
				retValue = createRecipientVector(DEFAULT_EMAIL_RECIP, errorRecipientList);
		}
		return retValue;
	}

	/**
	 * <p>createRecipientVector.</p>
	 *
	 * @param recipientsSettingName a {@link java.lang.String} object.
	 * @param errorRecipientList a {@link java.util.Vector} object.
	 * @return a boolean.
	 */
	private boolean createRecipientVector(String recipientsSettingName, Vector errorRecipientList) {
		String recipientsString = null;

		// This returns before the vector is cleared, so with notification disabled the caller's
		// list keeps whatever it held before.
		if (email == false)
			return false;

		//first clear the vector list
		clearRecipientVector(errorRecipientList);
		// If no recipient setting specific to the event is found, we will revert
		// to the config key called DEFAULT_EMAIL_RECIP
		recipientsString = getRecipientsString(recipientsSettingName);

		// The vector was already cleared, so when neither the topic key nor the default key is
		// configured, the caller gets false and an empty list.
		if (recipientsString == null) {
			// if there was no config value for the recipientsSettingName, try 
			// DEFAULT_EMAIL_RECIP
			recipientsString = getRecipientsString(DEFAULT_EMAIL_RECIP);
			if (recipientsString == null) {
				// No valid recipients, not even for DEFAULT_EMAIL_RECIP
				return false;
			} else {
				addRecipientsToVector(recipientsString, errorRecipientList);
			}
		} else {
			addRecipientsToVector(recipientsString, errorRecipientList);
		}

		return true;
	}

	// This method returns "null" in case, no recipient settings could be found
	// for strRecp
	/**
	 * <p>getRecipientsString.</p>
	 *
	 * @param strRecp a {@link java.lang.String} object.
	 * @return a {@link java.lang.String} object.
	 */
	private String getRecipientsString(String strRecp) {
		String recipientsString = null;
		try {
			recipientsString = CxContext.config.getAttrValue("EMAIL", strRecp);
		} catch (CxConfigException e) {
			recipientsString = null;
			// A missing topic-specific key is not logged because the default key is tried next.
			// Only a failure on the default key is logged.
			if (strRecp.compareTo(DEFAULT_EMAIL_RECIP) == 0)
				CxContext.log.logMsg(CxContext.msgs.generateMsg(199, 4, e.toString()), true);
		}
		return recipientsString;
	}

	/**
	 * <p>addRecipientsToVector.</p>
	 *
	 * @param recipientsString a {@link java.lang.String} object.
	 * @param errorRecipientList a {@link java.util.Vector} object.
	 */
	private void addRecipientsToVector(String recipientsString, Vector errorRecipientList) {
		// The whole configured value is stored as one element, unsplit. setSize(1) then drops
		// anything after it, so the list always holds exactly one entry on success.
		errorRecipientList.add(0, recipientsString);
		errorRecipientList.setSize(1);
	}

	/**
	 * <p>clearRecipientVector.</p>
	 *
	 * @param errorRecipientList a {@link java.util.Vector} object.
	 */
	private void clearRecipientVector(Vector errorRecipientList) {
		// The list is emptied so that a list reused across calls never mixes recipients of
		// different subjects.
		if (errorRecipientList.size() != 0)
			errorRecipientList.clear();
	}
}
