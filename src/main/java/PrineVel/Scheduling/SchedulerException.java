/*
 * Failure of the scheduler, thrown when ScheduleEvent.parseConditionString cannot restore an
 * event's state from its condition string.
 */
package PrineVel.Scheduling;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

public class SchedulerException extends InterchangeExceptions {

	public SchedulerException(CxExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
