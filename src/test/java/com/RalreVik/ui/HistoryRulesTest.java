/*
 * Checks three rules without starting the app. The first is CharSleepView's sleep time and quality
 * from the 96 slots, together with SleepRoundGoalView's labels. The second is CalendarData with
 * DataListAdapter giving a month's day count and weekday names. The third is
 * ProgressActivity.getSpanDays listing each day from the start of a week, month or year up to
 * today.
 */
package com.RalreVik.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalreVik.R;
import com.RalreVik.ui.activity.ProgressActivity;
import com.RalreVik.ui.adapter.DataListAdapter;
import com.RalreVik.ui.calendar.CalendarData;
import com.RalreVik.ui.view.CharSleepView;
import com.RalreVik.ui.view.SleepRoundGoalView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the history tabs rest on: sleep totals, the month's days, the span's days. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sleepTimeAndQualityComeFromTheSlots() {
		// Four slots hold data, so 4 × 15 = 60 minutes of sleep. Only slots 0 and 1 are calm, so 2
		// × 15 = 30 minutes of good sleep.
		int[] slots = new int[96];
		slots[0] = -1;
		slots[1] = -1;
		slots[2] = 4;
		slots[95] = 1;
		new CharSleepView(context).setData(slots);
		// Every slot with data is 15 minutes; only the calm ones (-1) are good sleep.
		assertEquals(60, CharSleepView.currentSleepTime);
		assertEquals(30, CharSleepView.currentBestSleepTime);
		// An all-zero day puts both static totals back to 0 after the call above.
		new CharSleepView(context).setData(new int[96]);
		assertEquals(0, CharSleepView.currentSleepTime);
		assertEquals(0, CharSleepView.currentBestSleepTime);

		LinearLayout data = (LinearLayout) View.inflate(context, R.layout.sleep_page, null)
				.findViewById(R.id.sleep_data_layout);
		new SleepRoundGoalView(context, null, data, 46, 65, 30);
		assertEquals("Sleep 1:05", ((TextView) data.findViewById(R.id.sleep_accom_text)).getText().toString());
		assertEquals("Quality 46%", ((TextView) data.findViewById(R.id.sleep_accom_text2)).getText().toString());
	}

	@Test
	public void monthListHasTheDaysAndWeekdaysOfTheMonth() {
		// The calendar starts at the current month, and the listener counts each change.
		CalendarData month = new CalendarData();
		int[] changes = new int[1];
		month.setOnMonthChangeListener(() -> changes[0]++);
		Calendar now = Calendar.getInstance();
		// The month offset from now to February 2024 is the years apart × 12 plus the difference
		// in months, so one call lands on February 2024 from any current date.
		month.changeMonth((2024 - now.get(Calendar.YEAR)) * 12 + 2 - (now.get(Calendar.MONTH) + 1));
		assertDays(month, 2024, 2, 29, "Thu", "Sun", "Sat", "Thu");

		// Going back 12 months reaches February 2023, which has 28 days.
		month.changeMonth(-12);
		assertDays(month, 2023, 2, 28, "Wed", "Sat", "Fri", "Tue");

		// Two more months back crosses into the previous year, December 2022.
		month.changeMonth(-2);
		assertDays(month, 2022, 12, 31, "Thu", "Sun", "Sat", "Sat");
		// One listener call per changeMonth, so three in all.
		assertEquals(3, changes[0]);
	}

	/** Weekdays of the 1st, the 4th, the 10th and the last day. */
	private void assertDays(CalendarData month, int year, int m, int count, String... weekdays) {
		assertEquals(year, month.getCurrentYear());
		assertEquals(m, month.getCurrentMonth());
		// The adapter has one item per day of the month, and each item is that day's weekday name.
		DataListAdapter days = new DataListAdapter(context, month);
		assertEquals(count, days.getCount());
		assertArrayEquals(weekdays, new Object[] { days.getItem(0), days.getItem(3), days.getItem(9),
				days.getItem(count - 1) });
	}

	@Test
	public void spanDaysRunFromTheSpansStartToToday() {
		// A week is the seven days ending today, so it can cross a month end and, in the next
		// case, a year end.
		List<String> week = days(ProgressActivity.WEEK, 2024, 3, 2);
		assertEquals("[2024-2-25, 2024-2-26, 2024-2-27, 2024-2-28, 2024-2-29, 2024-3-1, 2024-3-2]", week.toString());
		assertEquals("[2024-12-28, 2024-12-29, 2024-12-30, 2024-12-31, 2025-1-1, 2025-1-2, 2025-1-3]",
				days(ProgressActivity.WEEK, 2025, 1, 3).toString());
		// A month runs from its 1st and a year from 1 January. Leap year 2024 therefore gives 366
		// days by 31 December.
		assertEquals("[2024-3-1, 2024-3-2]", days(ProgressActivity.MONTH, 2024, 3, 2).toString());
		assertEquals("[2024-1-1]", days(ProgressActivity.YEAR, 2024, 1, 1).toString());

		List<String> year = days(ProgressActivity.YEAR, 2024, 12, 31);
		assertEquals(366, year.size());
		assertEquals("2024-1-1", year.get(0));
		assertEquals("2024-12-31", year.get(365));
	}

	/** The span's days for a today late in the day. */
	private static List<String> days(int span, int y, int m, int d) {
		Calendar today = Calendar.getInstance();
		// A time late in the day, and the span must still end on that date.
		today.set(y, m - 1, d, 23, 59, 30);
		List<String> days = new ArrayList<String>();
		for (int[] day : ProgressActivity.getSpanDays(span, today)) {
			days.add(day[0] + "-" + day[1] + "-" + day[2]);
		}
		return days;
	}
}
