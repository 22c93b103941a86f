/*
 * Raised when a business object definition is unknown or its definitions file cannot be read.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class BusObjSpecNameNotFoundException extends InterchangeExceptions {

	public BusObjSpecNameNotFoundException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
