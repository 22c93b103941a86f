package PrineVel;

/** Business object text that is not in the form its reader expects. */
public class BOFormatException extends Exception {

	public BOFormatException(String message) {
		super(message);
	}
}
