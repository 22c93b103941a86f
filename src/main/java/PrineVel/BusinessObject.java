package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.Exceptions.SetDefaultFailedException;

import java.util.Locale;
import java.util.Vector;

/**
 * A business object built from its definition (CxObjectBase). Its string form (toStringMessage)
 * is a StringMessage of these fields: the name, the verb, the locale ("" for none), then each
 * attribute in definition order: its value, "CxIgnore" when not set, or for an object-type
 * attribute the number of its children, each child following in the same form.
 * fromStringMessage builds the object back from that string.
 */
public class BusinessObject extends CxObjectBase implements BusinessObjectInterface {

	/** Reads one business object of a string form from text, starting at next[0]. */
	interface TextReader {
		BusinessObject read(String[] text, int[] next) throws BOFormatException, BusObjSpecNameNotFoundException;
	}

	private String name;
	private String verb = "";
	private Locale locale;
	CxObjectAttr[] attrs;
	private Object[] values;

	public BusinessObject(String name) throws BusObjSpecNameNotFoundException {
		this(name, CxContext.getLocale());
	}

	public BusinessObject(String name, Locale locale) throws BusObjSpecNameNotFoundException {
		attrs = getSpec(name);
		values = new Object[attrs.length];
		this.name = name;
		this.locale = locale;
	}

	/** locale is "ll" or "ll_CC", with an optional variant after a second "_". */
	public BusinessObject(String name, String locale) throws BusObjSpecNameNotFoundException, IllegalLocaleException {
		this(name, toLocale(locale));
	}

	static Locale toLocale(String s) throws IllegalLocaleException {
		if (s == null || !s.matches("[a-z]{2,3}(_([A-Z]{2}|[0-9]{3})(_\\w+)?)?"))
			throw new IllegalLocaleException(CxContext.msgs.generateMsg(66, 6, String.valueOf(s)));
		String[] p = s.split("_", 3);
		return new Locale(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
	}

	static Locale localeFromText(String s) throws BOFormatException {
		try {
			return s.length() == 0 ? null : toLocale(s);
		} catch (IllegalLocaleException e) {
			throw new BOFormatException(e.getMessage());
		}
	}

	public String getName() {
		return name;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public int getAttrCount() {
		return attrs.length;
	}

	public int getAttributeIndex(String attrName) throws CxObjectNoSuchAttributeException {
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].getName().equals(attrName))
				return i;
		}
		throw noSuchAttribute(attrName);
	}

	public CxObjectAttr getAttrDesc(int index) throws CxObjectNoSuchAttributeException {
		return attrs[check(index)];
	}

	public Object getAttrValue(int index) throws CxObjectNoSuchAttributeException {
		return values[check(index)];
	}

	public void setAttrValue(int index, Object value) throws CxObjectNoSuchAttributeException {
		values[check(index)] = value;
	}

	public String getDefaultAttrValue(String attrName) throws CxObjectNoSuchAttributeException {
		return attrs[getAttributeIndex(attrName)].getDefault();
	}

	public void setDefaultAttrValues() {
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].getDefault() != null)
				values[i] = attrs[i].getDefault();
		}
	}

	private int check(int index) throws CxObjectNoSuchAttributeException {
		if (index < 0 || index >= attrs.length)
			throw noSuchAttribute(Integer.toString(index));
		return index;
	}

	private CxObjectNoSuchAttributeException noSuchAttribute(String attr) {
		return new CxObjectNoSuchAttributeException(CxContext.msgs.generateMsg(65, 6, name, attr));
	}

	/**
	 * When useDefaults is true, gives each simple attribute that is not set (null or the ignore
	 * value) its default; then checks that each simple value set reads as its attribute's type.
	 * Child business objects are done the same way.
	 */
	public void initAndValidateAttributes(boolean useDefaults) throws SetDefaultFailedException {
		for (int i = 0; i < attrs.length; i++) {
			Object v = values[i];
			if (attrs[i].isObjectType()) {
				Vector children = children(i);
				for (int k = 0; k < children.size(); k++)
					((BusinessObject) children.elementAt(k)).initAndValidateAttributes(useDefaults);
				continue;
			}
			if (useDefaults && (v == null || v == NULL_VALUE) && attrs[i].getDefault() != null)
				values[i] = v = attrs[i].getDefault();
			if (v != null && v != NULL_VALUE && !BLANK_VALUE.equals(v) && !attrs[i].isValid(v.toString()))
				throw new SetDefaultFailedException(CxContext.msgs.generateMsg(67, 6, name, attrs[i].getName(), v.toString()));
		}
	}

	/** The child business objects that attribute i holds: none, one, or a container's. */
	Vector children(int i) {
		if (values[i] instanceof CxObjectContainer)
			return ((CxObjectContainer) values[i]).objects;
		Vector result = new Vector();
		if (values[i] instanceof BusinessObjectInterface)
			result.addElement(values[i]);
		return result;
	}

	/** The text of attribute i in the string forms. */
	String textOf(int i) {
		if (values[i] == null)
			return NULL_VALUE;
		if (attrs[i].isObjectType() && values[i] != NULL_VALUE)
			return Integer.toString(children(i).size());
		return values[i].toString();
	}

	/** Sets attribute i from its text in a string form; reader reads the children that follow. */
	void setFromText(int i, String text, TextReader reader, String[] all, int[] next)
			throws BOFormatException, BusObjSpecNameNotFoundException {
		if (text.equals(NULL_VALUE) || !attrs[i].isObjectType()) {
			values[i] = text.equals(NULL_VALUE) ? NULL_VALUE : text;
			return;
		}
		int count = text.matches("[0-9]+") ? Integer.parseInt(text) : -1;
		if (count < 0 || (count != 1 && !attrs[i].isMultipleCard()))
			throw new BOFormatException("Bad child count for " + name + "." + attrs[i].getName() + ": " + text);
		CxObjectContainer container = attrs[i].isMultipleCard() ? new CxObjectContainer(attrs[i].getTypeName()) : null;
		for (int k = 0; k < count; k++) {
			BusinessObject child = reader.read(all, next);
			if (!child.name.equals(attrs[i].getTypeName()))
				throw new BOFormatException(name + "." + attrs[i].getName() + " holds " + attrs[i].getTypeName() + ", not " + child.name);
			if (container == null)
				values[i] = child;
			else
				container.insertBusinessObject(child);
		}
		if (container != null)
			values[i] = container;
	}

	public StringMessage toStringMessage() {
		StringMessage message = new StringMessage();
		append(message);
		return message;
	}

	private void append(StringMessage message) {
		message.appendField(name);
		message.appendField(verb);
		message.appendField(locale == null ? "" : locale.toString());
		for (int i = 0; i < attrs.length; i++) {
			message.appendField(textOf(i));
			Vector children = children(i);
			for (int k = 0; k < children.size(); k++)
				((BusinessObject) children.elementAt(k)).append(message);
		}
	}

	/**
	 * The business object whose string form (toStringMessage) text is. Text not in that form throws
	 * BOFormatException, an unknown business object name BusObjSpecNameNotFoundException.
	 */
	public static BusinessObject fromStringMessage(String text) throws BOFormatException, BusObjSpecNameNotFoundException {
		String[] fields = text.split(String.valueOf(StringMessage.SEPARATOR), -1);
		int[] next = {0};
		BusinessObject bo = read(fields, next);
		if (next[0] != fields.length)
			throw new BOFormatException("Fields after the end of business object " + bo.name);
		return bo;
	}

	private static BusinessObject read(String[] fields, int[] next) throws BOFormatException, BusObjSpecNameNotFoundException {
		if (fields.length - next[0] < 3)
			throw new BOFormatException("Business object text ends early");
		BusinessObject bo = new BusinessObject(fields[next[0]++], (Locale) null);
		bo.verb = fields[next[0]++];
		bo.locale = localeFromText(fields[next[0]++]);
		for (int i = 0; i < bo.attrs.length; i++) {
			if (next[0] >= fields.length)
				throw new BOFormatException("Business object text ends early");
			bo.setFromText(i, fields[next[0]++], BusinessObject::read, fields, next);
		}
		return bo;
	}
}
