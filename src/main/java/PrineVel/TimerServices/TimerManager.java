package PrineVel.TimerServices;

import java.util.Date;
import java.util.TimerTask;

/**
 * The manager of Timer events (the class Timer.getManagerType names). An added timer fires at its
 * next occurrence, or at its initial date when it has none; a recurring one is then advanced with
 * incrementNextOccurrence and fires again. An occurrence already past fires at once.
 */
public class TimerManager {

	private java.util.Timer scheduler = new java.util.Timer("TimerManager", true);

	public void addEvent(final Timer timer) {
		Date when = timer.getNextOccurrence() != null ? timer.getNextOccurrence() : timer.getInitialDate();
		if (when == null)
			return;
		scheduler.schedule(new TimerTask() {
			public void run() {
				timer.fire();
				if (timer.getRecurrence() != null) {
					Date last = timer.getNextOccurrence();
					timer.incrementNextOccurrence();
					// a rule that does not move the date would fire without end
					if (timer.getNextOccurrence() != null && timer.getNextOccurrence().after(last))
						addEvent(timer);
				}
			}
		}, when);
	}

	public void stop() {
		scheduler.cancel();
	}
}
