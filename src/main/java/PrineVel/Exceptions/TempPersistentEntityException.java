package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A persistent entity cannot get a session or read or write its table version. */
public class TempPersistentEntityException extends InterchangeExceptions {

	public TempPersistentEntityException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
