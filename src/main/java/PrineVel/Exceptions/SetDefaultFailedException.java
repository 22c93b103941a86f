/*
 * A checked server exception; it keeps its generated message for getExceptionObject.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class SetDefaultFailedException extends InterchangeExceptions {

	public SetDefaultFailedException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
