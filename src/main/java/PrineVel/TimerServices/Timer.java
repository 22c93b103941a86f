package PrineVel.TimerServices;

import PrineVel.CxContext;
import PrineVel.Scheduling.ScheduleEvent;
import PrineVel.Scheduling.SchedulerCallback;
import PrineVel.Scheduling.SchedulerConstants;
import PrineVel.Scheduling.SchedulerException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
A schedule event that fires at a given date and may recur according to a Recurrence.
Its state can be encoded into and restored from a comma separated condition string.
 */
public class Timer extends ScheduleEvent implements SchedulerConstants {

	private static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";
	private static final String DELIM = ",";
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");

	protected Date initialDate;		// Suggested first date of the event
	protected Recurrence recurrence;
	protected Date nextOccurrence;		// Date the event is expected to happen again

	
	public Timer() {
	}

	/**
		The activity (that corresponds to object) is to be invoked at specified scheduled time, with the specified
		priority.
	*/
	public Timer(Date date, int priority, SchedulerCallback obj) {
		// With no recurrence, the next occurrence is the date itself.
		this(date, date, null, priority, obj);
	}

	/**
		The activity (that corresponds to object) is to be invoked at specified scheduled time, with the specified
		priority, and the activity repeats on the base of recurrence
	*/
	public Timer(Date aInitialDate, Date aNextOccurrence, Recurrence aRecurrence, int priority, SchedulerCallback obj) {
		super(priority, obj);
		initialDate = aInitialDate;
		nextOccurrence = aNextOccurrence;
		recurrence = aRecurrence;
		// The next occurrence is derived from the initial date only when none is given and the event
		// recurs.
		if (nextOccurrence == null && recurrence != null) {
			nextOccurrence = initialDate;
			incrementNextOccurrence();
		}
	}

	public Date getInitialDate() { return initialDate; }
	public Date getNextOccurrence() { return nextOccurrence; }
	public Recurrence getRecurrence() { return recurrence; }
	public void setNextOccurrence(Date d) { nextOccurrence = d; }

	// Return the class of manager that takes ScheduleEvents of this type.
	private static Class timerManagerClass;
	public Class getManagerType() {
		// The class is looked up once and cached in a static field.
		if (timerManagerClass == null) timerManagerClass = classForName("PrineVel.TimerServices.TimerManager");
		return timerManagerClass;
	}
	
	/**
	Create an encoded condition string using the following syntax:
		<initialdate-string>,<nextOccurence-string>,<recurrence-string>
	where, the recurrence string may be absent or formatted as
		<recurrence-type>,<num-weeks>,<recurrence-period>,
	*/	
	protected String getConditionString() {
		// The date pattern has no commas and includes the zone, so each date is one token and
		// parses back to the same instant. StringTokenizer skips the empty token after the
		// trailing comma.
		String conditionString = dateFormat.format(initialDate) + DELIM + dateFormat.format(nextOccurrence) + DELIM;
		String recurrenceString = "";
		if(recurrence != null)
			recurrenceString = recurrence.type + DELIM + recurrence.numWeeks + DELIM + recurrence.period + DELIM;
		return conditionString + recurrenceString;
	}

	/**
	Update timer event handler from an encoded condition string using the following syntax:
		<initialdate-string>,<nextOccurence-string>,<recurrence-string>
	where, the recurrence string may be absent or formatted as
		<recurrence-type>,<num-weeks>,<recurrence-period>
	*/
	protected void parseConditionString(String s) throws SchedulerException {
		StringTokenizer tokenizer = new StringTokenizer(s, DELIM);

		try {
			initialDate = dateFormat.parse(tokenizer.nextToken());
			nextOccurrence = dateFormat.parse(tokenizer.nextToken());
			// Any token after the two dates means all three recurrence ints must follow, in the
			// order type, numWeeks, period. Fewer than three raise NoSuchElementException.
			if (tokenizer.hasMoreTokens()) { // recurrence
				recurrence = new Recurrence(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()),
					Integer.parseInt(tokenizer.nextToken()));
			} else {
				recurrence = null;
			}
		} catch (NoSuchElementException e) {
			throw new SchedulerException(CxContext.msgs.generateMsg(1656, 6, s));
		} catch (NumberFormatException e) {
			throw new SchedulerException(CxContext.msgs.generateMsg(1656, 6, s));
		} catch (ParseException e) {
			throw new SchedulerException(CxContext.msgs.generateMsg(1655, 6, s, e.toString(), new Integer(0).toString()));
		}
	}

	/**
		Returns the class name followed by the condition string.
	*/
	public String toString() {
		return getClass().getName() + DELIM + getConditionString();
	}


	 /**
		incrementNextOccurrence progresses the next execution date to the next date based on the recurrence.
		assumes a valid recurrence for parameters
	*/
	private static GregorianCalendar calendar = new GregorianCalendar();
	public void incrementNextOccurrence() {
		int days[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int day;
		int nextdays;
		boolean isleapyear;
		int intoweek;
		int daysofweek;
		if (recurrence != null) {
			calendar.setTime(nextOccurrence);

			// Types 1, 3, 6, 11 and 12 match Calendar.YEAR, WEEK_OF_YEAR, DAY_OF_YEAR, HOUR_OF_DAY
			// and MINUTE, so period is added in that unit.
			switch (recurrence.type) {
				// the recurrence type is used directly as the calendar field to advance
				case 1 :
				case 3 :
				case 6 :
				case 11 :
				case 12 :
					calendar.add(recurrence.type, recurrence.period);
					break;

				case 2 :
					int daynumber = calendar.get(Calendar.DAY_OF_MONTH);
					calendar.add(Calendar.MONTH, recurrence.period);
					// days 29-31 could go off into space
					if ((daynumber >= 29) && (daynumber <= 31)) {
						day = calendar.get(Calendar.DATE);
						int month = calendar.get(Calendar.MONTH);
						// days is indexed by the zero-based Calendar.MONTH, and only February
						// (month 1) is adjusted for leap years.
						int lastday = days[month];
						if (month == 1 && calendar.isLeapYear(calendar.get(Calendar.YEAR))) {
							lastday = 29;
						}
						// This keeps the original day where the new month allows it. For example,
						// Jan 30 plus one month in a non-leap year gives Feb 28, because 30 >= 28.
						if (daynumber >= lastday) {
							// if month couldn't go that far, then take the last day of the month
							calendar.set(Calendar.DATE, lastday);
						} else {
							// otherwise set other choice
							calendar.set(Calendar.DATE, daynumber);
						}
					}
					break;

				case 20 :
				case 21 :
				case 22 :
				case 23 :
				case 24 :
				case 25 :
				case 26 :
					// type - 19 is the Calendar day of week
					calendar.add(GregorianCalendar.MONTH, recurrence.period);
					GregorianCalendar cal2 = (GregorianCalendar) calendar.clone();
					cal2.set(GregorianCalendar.DATE, 1); // day of month
					intoweek = cal2.get(GregorianCalendar.DAY_OF_WEEK);
					daysofweek = 7;
					int startofweek = calendar.getFirstDayOfWeek();
					calendar.set(GregorianCalendar.WEEK_OF_MONTH, recurrence.numWeeks);
					// Types 20 to 26 map to 1 to 7, which is SUNDAY to SATURDAY. For example, type
					// 21 is MONDAY.
					calendar.set(GregorianCalendar.DAY_OF_WEEK, recurrence.type - 19);
					if (intoweek < startofweek) {
						intoweek += daysofweek;
					}
					// earlier than the given day?
					int typenumber = recurrence.type - 19;
					// The target weekday can fall before the 1st in the partial first week. For
					// example, with weeks starting Sunday (1), a month starting Wednesday (4) and
					// type 21 (Monday, 2), that Monday lies in the previous month, so the result
					// moves on a week.
					if ((typenumber >= startofweek) && (typenumber < intoweek)) {
						// go one more week
						calendar.add(GregorianCalendar.WEEK_OF_MONTH, 1);
					}
					break;

				case 31 :
					// last day of the month
					calendar.add(GregorianCalendar.MONTH, recurrence.period);
					// This is the number of days left to the month's end. For example, on Feb 10
					// it is 28 - 10 = 18, giving Feb 28, and the leap-year check below adds one
					// more to reach Feb 29.
					nextdays = days[calendar.get(GregorianCalendar.MONTH)] - calendar.get(GregorianCalendar.DAY_OF_MONTH);
					isleapyear = calendar.isLeapYear(calendar.get(GregorianCalendar.YEAR));
					calendar.add(GregorianCalendar.DAY_OF_MONTH, nextdays);
					if ((calendar.get(GregorianCalendar.MONTH) == 1) && isleapyear) {
						calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
					}
					break;

				default :
					// For an unknown type the calendar is not moved, so nextOccurrence keeps its
					// current value.
					CxContext.log.logMsg(CxContext.msgs.generateMsg(1654, 6, String.valueOf(recurrence.type)));
			}
			nextOccurrence = calendar.getTime();
		} else {
			nextOccurrence = null;
		}
	}

  static Class classForName(String className) {
       Class result = null;
       try {
          result = Class.forName(className);
       } catch (ClassNotFoundException cxe) {
          // This turns the checked exception into an unchecked Error, so callers need no throws
          // clause.
          throw new NoClassDefFoundError(cxe.getMessage());
       }
       return result;
    }
}
