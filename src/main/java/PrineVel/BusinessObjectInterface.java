package PrineVel;

import PrineVel.Exceptions.CxObjectNoSuchAttributeException;

import java.util.Locale;

/**
 * A business object: an instance of a definition (CxObjectBase), with a verb, a locale and one
 * value per attribute. A simple attribute holds a String (BLANK_VALUE, NULL_VALUE or null when not
 * set); an object-type attribute a BusinessObjectInterface, or a CxObjectContainerInterface for a
 * "Name[]" attribute. An index or name that is no attribute throws.
 */
public interface BusinessObjectInterface {

	String getName();

	String getVerb();

	void setVerb(String verb);

	Locale getLocale();

	void setLocale(Locale locale);

	int getAttrCount();

	int getAttributeIndex(String attrName) throws CxObjectNoSuchAttributeException;

	CxObjectAttr getAttrDesc(int index) throws CxObjectNoSuchAttributeException;

	Object getAttrValue(int index) throws CxObjectNoSuchAttributeException;

	void setAttrValue(int index, Object value) throws CxObjectNoSuchAttributeException;

	/** The default of the named attribute in its definition; null when it has none. */
	String getDefaultAttrValue(String attrName) throws CxObjectNoSuchAttributeException;

	/** Sets each attribute that has a default to it. */
	void setDefaultAttrValues();

	/** The string form, which BusinessObject.fromStringMessage reads back. */
	StringMessage toStringMessage();
}
