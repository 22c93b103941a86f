package PrineVel.Scheduling;

/** Constants shared by the scheduler's events; the events in this part use none of them yet. */
public interface SchedulerConstants {
}
