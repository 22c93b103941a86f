package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A deploy or delete of repository artifacts that must stop; its error code is its message number. */
public class DeployHaltException extends InterchangeExceptions {

	public DeployHaltException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}

	public int getErrorCode() {
		return getExceptionObject().getMsgNumber();
	}
}
