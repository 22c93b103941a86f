package JallaLin;

import PrineVel.Exceptions.InterchangeExceptions;

/**
 * Base of the processors of repository XML elements. The XML reader sets each attribute and each
 * property (the tags the processor names) of an element on its processor and closes it at the
 * element's end; the processor then adds what it gathered to its delegate, the repository object
 * the reader hands on.
 */
public abstract class XMLBaseProcessor {

	private Object delegate;
	protected String[] propertyTagNames;
	protected String[] propertyAttributeTagNames;

	public XMLBaseProcessor(Object delegate, String[] propertyTagNames, String[] propertyAttributeTagNames) {
		this.delegate = delegate;
		this.propertyTagNames = propertyTagNames;
		this.propertyAttributeTagNames = propertyAttributeTagNames;
	}

	public Object getDelegate() {
		return delegate;
	}

	/** The reader hands on the repository object the element belongs to. */
	public void setDelegate(Object delegate) {
		this.delegate = delegate;
	}

	/** A property's text may come in pieces: each piece is added to what came before. */
	protected String append(String previous, String value) {
		if (previous == null)
			return value;
		if (value == null)
			return previous;
		return previous + value;
	}

	/** The int a property's text gives, trimmed; 0 for absent or unparsable text. */
	protected int parseSafeInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public abstract void reset();

	public abstract void setAttribute(String attrName, String attrValue) throws InterchangeExceptions;

	public abstract void setProperty(String propname, String propValue) throws InterchangeExceptions;

	public abstract void close() throws InterchangeExceptions;
}
