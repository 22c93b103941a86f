/*
 * A checked exception holding only a message, handed straight to Exception.
 */
package com.valredor.DataHandlers.Exceptions;

public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}
}
