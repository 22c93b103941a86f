/*
 * A checked server exception; getMessage returns its generated message's formatted text.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class IllegalLocaleException extends InterchangeExceptions {

	public IllegalLocaleException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
