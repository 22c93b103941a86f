package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A queue depth query of the messaging layer failed. */
public class MonitorException extends InterchangeExceptions {

	public MonitorException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
