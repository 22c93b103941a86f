/*
 * Tests Timer: where its next occurrence falls for several recurrence types, how a TimerManager
 * fires it, and how its condition string round-trips through parseConditionString. Dates are built
 * at 10:00 local time so equality checks compare exact instants.
 */
package PrineVel.TimerServices;

import static org.junit.Assert.*;

import PrineVel.Scheduling.ScheduleEvent;
import PrineVel.Scheduling.SchedulerCallback;
import PrineVel.Scheduling.SchedulerException;
import PrineVel.TestContext;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class TimerTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestContext.init();
	}

	/**
	 * month is the zero-based Calendar constant; the time is fixed at 10:00 in the default zone.
	 */
	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day, 10, 0).getTime();
	}

	@Test
	public void recurringTimerFiresThroughTimerManager() throws Exception {
		final CountDownLatch fired = new CountDownLatch(2);
		SchedulerCallback callback = new SchedulerCallback() {
			public void eventOccurred(ScheduleEvent event) {
				fired.countDown();
			}
		};
		// every minute from 150 s ago: the occurrences 90 s and 30 s ago are due at once
		Date start = new Date(System.currentTimeMillis() - 150000);
		// Recurrence here is Calendar.MINUTE with period 1; the next occurrence starts as the
		// start plus one period, 60000 ms, even though that is in the past.
		Timer timer = new Timer(start, null, new Recurrence(Calendar.MINUTE, 0, 1), 1, callback);
		assertEquals(start.getTime() + 60000, timer.getNextOccurrence().getTime());
		// The timer names its manager class, which is created by reflection through its
		// no-argument constructor.
		TimerManager manager = (TimerManager) timer.getManagerType().getDeclaredConstructor().newInstance();
		manager.addEvent(timer);
		// Two firings, one for each missed occurrence, are expected within 10 seconds.
		assertTrue(fired.await(10, TimeUnit.SECONDS));
		Thread.sleep(500);
		// Occurrences fall 90 s and 30 s ago, so after catching up the next one is about 30 s
		// ahead.
		assertTrue(timer.getNextOccurrence().after(new Date()));
		manager.stop();
	}

	@Test
	public void monthlyRecurrenceKeepsToTheMonthsLastDay() {
		// Type 2, period 1: from 31 January 2025 the next is 28 February, since 2025 is not a leap
		// year; the following one stays on the 28th, 28 March.
		Timer monthly = new Timer(date(2025, Calendar.JANUARY, 31), null, new Recurrence(2, 0, 1), 1, null);
		assertEquals(date(2025, Calendar.FEBRUARY, 28), monthly.getNextOccurrence());
		monthly.incrementNextOccurrence();
		assertEquals(date(2025, Calendar.MARCH, 28), monthly.getNextOccurrence());

		Timer lastDay = new Timer(date(2024, Calendar.JANUARY, 10), null, new Recurrence(31, 0, 1), 1, null);
		// Type 31 goes to the last day of the next month; February 2024 has 29 days.
		assertEquals(date(2024, Calendar.FEBRUARY, 29), lastDay.getNextOccurrence());

		// second Monday of the next month
		Timer weekday = new Timer(date(2025, Calendar.JANUARY, 6), null, new Recurrence(21, 2, 1), 1, null);
		// 6 January 2025 is a Monday; February 2025's Mondays fall on the 3rd and 10th, so the
		// second is the 10th.
		assertEquals(date(2025, Calendar.FEBRUARY, 10), weekday.getNextOccurrence());

		// an unknown type leaves the date where it is
		Timer unknown = new Timer(date(2025, Calendar.JANUARY, 6), date(2025, Calendar.MAY, 1), new Recurrence(99, 0, 1), 1, null);
		unknown.incrementNextOccurrence();
		assertEquals(date(2025, Calendar.MAY, 1), unknown.getNextOccurrence());
	}

	@Test
	public void conditionStringRoundTrip() throws Exception {
		// Hourly recurrence with period 6; initial date, next occurrence, type and period must all
		// survive the round trip.
		Timer timer = new Timer(date(2025, Calendar.MARCH, 3), null, new Recurrence(Calendar.HOUR_OF_DAY, 0, 6), 1, null);
		Timer copy = new Timer();
		copy.parseConditionString(timer.getConditionString());
		assertEquals(timer.getInitialDate(), copy.getInitialDate());
		assertEquals(timer.getNextOccurrence(), copy.getNextOccurrence());
		assertEquals(6, copy.getRecurrence().period);
		assertEquals(Calendar.HOUR_OF_DAY, copy.getRecurrence().type);

		// A timer without recurrence gives a string that parses back to a null recurrence; the
		// three-argument constructor's date becomes the next occurrence.
		Timer once = new Timer(date(2025, Calendar.MARCH, 3), date(2025, Calendar.MARCH, 4), null, 1, null);
		copy.parseConditionString(once.getConditionString());
		assertNull(copy.getRecurrence());
		copy.parseConditionString(new Timer(date(2025, Calendar.MARCH, 5), 1, null).getConditionString());
		assertEquals(date(2025, Calendar.MARCH, 5), copy.getNextOccurrence());

		// A bare date, non-dates, and a valid string with extra fields must each fail with message
		// 1655 or 1656.
		String[] bad = { "2025.03.03 10:00:00 UTC", "x,y,", once.getConditionString() + "1,2," };
		for (int i = 0; i < bad.length; i++) {
			try {
				copy.parseConditionString(bad[i]);
				fail(bad[i]);
			} catch (SchedulerException e) {
				assertTrue(e.getExceptionObject().getMsgNumber() == 1655 || e.getExceptionObject().getMsgNumber() == 1656);
			}
		}
	}
}
