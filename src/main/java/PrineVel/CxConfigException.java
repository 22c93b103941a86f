package PrineVel;

import PrineVel.Exceptions.InterchangeExceptions;

/** A config file that cannot be read or written, or a subsystem or attribute it lacks. */
public class CxConfigException extends InterchangeExceptions {

	public CxConfigException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
