package com.valredor.DataHandlers;

import com.valredor.DataHandlers.Exceptions.MalformedDataException;

import java.io.Reader;

/**
 * Derives a business object's name from serialized data, for DataHandler.getBOName: a data handler
 * whose NameHandlerClass option names a subclass creates one and hands it itself and its BOPrefix.
 */
public abstract class NameHandler {

	/** The data handler this name handler works for; its options are there. */
	protected DataHandler dh;

	public void setDataHandler(DataHandler dh) {
		this.dh = dh;
	}

	/** The name of the business object in serializedData; null when none can be found. */
	public abstract String getBOName(Reader serializedData, String boPrefix) throws MalformedDataException;
}
