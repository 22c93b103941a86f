/*
 * Converts between text/plain data and business objects in both directions. Both getBO forms read
 * a name line first and then hand the rest of the reader to setAttributes. getStringFromBO writes
 * the same name line and NAME=value lines back, and getStreamFromBO encodes that string as bytes.
 */
package com.valredor.DataHandlers.text;

import JalvoDor.JavaConnectorUtil;

import PrineVel.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.DataHandlers.Exceptions.MalformedDataException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;

/**
 * The README's example data handler, for MIME type text/plain (DataHandler's default rule loads
 * it): the first line is the business object's name, each further line NAME=value sets one
 * simple attribute; an attribute that is not set has no line.
 */
public class plain extends DataHandler {

	public BusinessObjectInterface getBO(Reader serializedData, Object cookie) throws Exception {
		BufferedReader in = new BufferedReader(serializedData);
		// readLine gives null only at the end of the stream, so empty input is refused; a blank
		// first line still reaches createBusinessObject as an empty name.
		String name = in.readLine();
		if (name == null)
			throw new MalformedDataException("No business object name");
		BusinessObjectInterface bo = JavaConnectorUtil.createBusinessObject(name.trim());
		setAttributes(in, bo);
		return bo;
	}

	public void getBO(Reader serializedData, BusinessObjectInterface bo, Object cookie) throws Exception {
		BufferedReader in = new BufferedReader(serializedData);
		// The name line is read and dropped, so the name in the data is never compared with bo's
		// own name.
		in.readLine();
		setAttributes(in, bo);
	}

	private void setAttributes(BufferedReader in, BusinessObjectInterface bo) throws Exception {
		String line;
		while ((line = in.readLine()) != null) {
			// The split is at the first '=', so the line Note=a=b sets Note to a=b; the name part
			// is passed to getAttributeIndex untrimmed.
			int eq = line.indexOf('=');
			if (eq < 0)
				throw new MalformedDataException("Not NAME=value: " + line);
			bo.setAttrValue(bo.getAttributeIndex(line.substring(0, eq)), line.substring(eq + 1));
		}
	}

	public String getStringFromBO(BusinessObjectInterface bo, Object cookie) throws Exception {
		StringBuffer out = new StringBuffer(bo.getName()).append('\n');
		for (int i = 0; i < bo.getAttrCount(); i++) {
			// Object-typed attributes, null values and the ignore value are skipped, so an unset
			// attribute gets no line, as the class comment describes.
			if (!bo.getAttrDesc(i).isObjectType() && bo.getAttrValue(i) != null && !JavaConnectorUtil.isIgnoreValue(bo.getAttrValue(i)))
				out.append(bo.getAttrDesc(i).getName()).append('=').append(bo.getAttrValue(i)).append('\n');
		}
		return out.toString();
	}

	public InputStream getStreamFromBO(BusinessObjectInterface bo, Object cookie) throws Exception {
		// UTF8 is used when the handler has no encoding set.
		return new ByteArrayInputStream(getStringFromBO(bo, cookie).getBytes(getEncoding() == null ? "UTF8" : getEncoding()));
	}
}
