package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** An accessor name is already registered for another statement. */
public class DuplicateAccessorException extends PersistentSessionException {

	public DuplicateAccessorException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
