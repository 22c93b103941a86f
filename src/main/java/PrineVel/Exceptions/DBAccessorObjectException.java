package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A named statement (DBAccessorObject) of a session cannot be set up. */
public class DBAccessorObjectException extends PersistentSessionException {

	public DBAccessorObjectException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
