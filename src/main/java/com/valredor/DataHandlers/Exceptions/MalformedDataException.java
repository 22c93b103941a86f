/*
 * A checked exception holding only a message; plain throws it when input does not fit its layout.
 */
package com.valredor.DataHandlers.Exceptions;

public class MalformedDataException extends Exception {

	public MalformedDataException(String message) {
		super(message);
	}
}
