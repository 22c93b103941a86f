package PrineVel.Scheduling;

/**
 * An event that runs its callback when it comes due. The manager that schedules events of a type
 * is the class getManagerType names; the condition string saves and restores the event's state.
 */
public abstract class ScheduleEvent {

	protected int priority;
	protected SchedulerCallback callback;

	public ScheduleEvent() {
	}

	public ScheduleEvent(int priority, SchedulerCallback callback) {
		this.priority = priority;
		this.callback = callback;
	}

	public int getPriority() {
		return priority;
	}

	/** Runs the event's callback. */
	public void fire() {
		if (callback != null)
			callback.eventOccurred(this);
	}

	public abstract Class getManagerType();

	protected abstract String getConditionString();

	protected abstract void parseConditionString(String s) throws SchedulerException;
}
