/*
 * A checked exception whose message is the formatted form of its CxExceptionObject.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxObjectNoSuchAttributeException extends InterchangeExceptions {

	public CxObjectNoSuchAttributeException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
