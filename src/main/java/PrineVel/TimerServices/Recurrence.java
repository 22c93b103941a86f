package PrineVel.TimerServices;

/**
 * How a Timer repeats: type picks the rule (see Timer.incrementNextOccurrence), period is the
 * step in that rule's unit, numWeeks the week of the month for the weekday rules.
 */
public class Recurrence {

	public int type;
	public int numWeeks;
	public int period;

	public Recurrence(int type, int numWeeks, int period) {
		this.type = type;
		this.numWeeks = numWeeks;
		this.period = period;
	}
}
