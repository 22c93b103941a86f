package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** The messaging layer (MsgDriver and its sessions) failed to open, send or receive. */
public class MsgDrvException extends InterchangeExceptions {

	public MsgDrvException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
