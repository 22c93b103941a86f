package PrineVel.WIPServices;

/**
 * The key of an event in work in progress; it carries the number of state records that refer to
 * the event (set when the recovery counts them).
 */
public class WIPKey {

	private int stateRefCount;

	public void setStateRefCount(int stateRefCount) {
		this.stateRefCount = stateRefCount;
	}
}
