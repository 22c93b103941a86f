/*
 * Its message and details come only from the CxExceptionObject it is built with.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A repository operation failed. */
public class RepositoryException extends InterchangeExceptions {

	public RepositoryException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
