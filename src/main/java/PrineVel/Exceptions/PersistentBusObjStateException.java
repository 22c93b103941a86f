package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A PersistentBusObjState operation failed. */
public class PersistentBusObjStateException extends InterchangeExceptions {

	public PersistentBusObjStateException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}

	/** A failure known only by its text: a message without a number, the text its insert. */
	public PersistentBusObjStateException(String text) {
		super(new CxExceptionObject(0, 6, new String[] {text}));
	}

	/** sessionException, the cause, may be null. */
	public PersistentBusObjStateException(CxExceptionObject exceptionObject, PersistentSessionException sessionException) {
		super(exceptionObject);
		initCause(sessionException);
	}
}
