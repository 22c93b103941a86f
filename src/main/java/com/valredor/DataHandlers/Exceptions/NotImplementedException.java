/*
 * A checked exception holding only a message, passed unchanged to Exception's constructor.
 */
package com.valredor.DataHandlers.Exceptions;

public class NotImplementedException extends Exception {

	public NotImplementedException(String message) {
		super(message);
	}
}
