package JalvoDor;

/** Holds a business object's string form that a verb may replace (DoVerbFor writes it back). */
public class StringBucket {

	public String content;

	public StringBucket(String content) {
		this.content = content;
	}
}
