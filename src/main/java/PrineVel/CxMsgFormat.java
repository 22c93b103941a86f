package PrineVel;

import java.util.Vector;

/**
 * The message generator behind CxContext.msgs: a message is its number, severity and inserts.
 */
public class CxMsgFormat {

	public CxExceptionObject generateMsg(int msgNumber, int severity, String... inserts) {
		return new CxExceptionObject(msgNumber, severity, inserts);
	}

	public CxExceptionObject generateMsg(int msgNumber, int severity, Vector inserts) {
		String[] strings = new String[inserts == null ? 0 : inserts.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(inserts.elementAt(i));
		}
		return new CxExceptionObject(msgNumber, severity, strings);
	}
}
