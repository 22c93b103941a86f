package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/**
 * A statement or connection of a PersistentSession failed. A deadlock (or lock timeout) is marked
 * so that callers can try the work again.
 */
public class PersistentSessionException extends InterchangeExceptions {

	private boolean deadlock;

	public PersistentSessionException(CxExceptionObject exceptionObject) {
		this(exceptionObject, false);
	}

	public PersistentSessionException(CxExceptionObject exceptionObject, boolean deadlock) {
		super(exceptionObject);
		this.deadlock = deadlock;
	}

	public boolean isThisADeadlockException() {
		return deadlock;
	}
}
