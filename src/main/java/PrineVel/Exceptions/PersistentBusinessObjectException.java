package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A persistent business object's schema cannot be made on the configured database. */
public class PersistentBusinessObjectException extends InterchangeExceptions {

	public PersistentBusinessObjectException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
