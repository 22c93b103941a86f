package PrineVel;

/** Serialized data in the text form a data handler reads and writes. */
public class CxListBuffer {

	private String content;

	public CxListBuffer(String content) {
		this.content = content;
	}

	public String toString() {
		return content;
	}
}
