package PrineVel.Scheduling;

/** The activity a ScheduleEvent runs when it comes due. */
public interface SchedulerCallback {

	void eventOccurred(ScheduleEvent event);
}
