package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/**
 * Base of the server's checked exceptions. Each one carries the CxExceptionObject of the message
 * that describes it; getMessage gives that message in its formatted form.
 */
public class InterchangeExceptions extends Exception {

	private CxExceptionObject exceptionObject;

	public InterchangeExceptions(CxExceptionObject exceptionObject) {
		super(exceptionObject == null ? null : exceptionObject.getFormattedMsg());
		this.exceptionObject = exceptionObject;
	}

	public CxExceptionObject getExceptionObject() {
		return exceptionObject;
	}
}
