package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A PersistentBlob operation failed; it keeps the session exception behind it, if any. */
public class PersistentBlobException extends InterchangeExceptions {

	private PersistentSessionException sessionException;

	public PersistentBlobException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}

	public PersistentBlobException(CxExceptionObject exceptionObject, PersistentSessionException sessionException) {
		super(exceptionObject);
		this.sessionException = sessionException;
		initCause(sessionException);
	}

	/** The session exception that caused this one, or null. */
	public PersistentSessionException getPersistentSessionExceptionObject() {
		return sessionException;
	}
}
