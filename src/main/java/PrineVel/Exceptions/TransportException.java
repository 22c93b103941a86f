package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A connector agent could not set up or use its message transport. */
public class TransportException extends InterchangeExceptions {

	public TransportException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
