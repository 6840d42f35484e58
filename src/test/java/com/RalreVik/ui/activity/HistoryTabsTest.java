/*
 * Stores three days before the app starts (today and the last two days of the previous month) and
 * checks what the Sleep, Activity and Progress tabs show for them. That means the ring percent and
 * texts for the day picked in the month list, the chart values over a span, and zeros for a day
 * without a record. The helpers read the last-added ring or chart in a layout, the one drawn on
 * top, and read its private mPercent or mData by reflection.
 */
package com.RalreVik.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.ui.view.CharSleepView;
import com.RalreVik.ui.view.RoundView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Sleep, Activity and Progress tabs on days stored as the sync stores them. */
public class HistoryTabsTest extends AppTestBase {

	/**
	 * Both start as now. prepare moves last to the previous month's last day.
	 */
	private final Calendar today = Calendar.getInstance();
	private final Calendar last = Calendar.getInstance();
	private final Map<String, PedoMeter> stored = new HashMap<String, PedoMeter>();

	/** Today, and the last two days of the previous month; the other days have no record. */
	@Override
	protected void prepare() {
		// Subtracting today's day of the month lands on day 0, which Calendar takes as the last
		// day of the previous month. On 15 March 2024, for example, going back 15 days gives 29
		// February.
		last.add(Calendar.DAY_OF_MONTH, -today.get(Calendar.DAY_OF_MONTH));
		Calendar before = (Calendar) last.clone();
		before.add(Calendar.DAY_OF_MONTH, -1);
		// Today has 20 calm and 10 motion slots. The tab shows 30 × 15 min = 7:30 and quality 20 /
		// 30 = 66%, while the stored sleepTime is 150.
		store(today, 6543, 31250, 523, 47, 82, 20, 10);
		// 6 calm and 2 motion slots show as 2:00 and 75%, and goal 100 gives a full ring.
		store(last, 12000, 48000, 910, 95, 100, 6, 2);
		store(before, 3000, 9000, 180, 20, 25, 1, 1);
	}

	/** As the sync keeps a day: calm slots -1, motion slots their level, 15 min a motion slot. */
	private void store(Calendar c, int steps, int calories, int distance, int time, int goal, int calm, int motion) {
		PedoMeter p = new PedoMeter();
		p.year = c.get(Calendar.YEAR);
		p.month = c.get(Calendar.MONTH) + 1;
		p.day = c.get(Calendar.DAY_OF_MONTH);
		p.steps = steps;
		p.calories = calories;
		p.distance = distance;
		p.activityTime = time;
		p.dailyGoal = goal;
		for (int i = 0; i < calm + motion; i++) {
			// Slots from 50 on: the calm ones first, then motion levels from 1 to 4 taken from the
			// index.
			p.slept[50 + i] = i < calm ? -1 : 1 + i % 4;
		}
		// Only motion slots count toward the stored sleepTime.
		p.sleepTime = 15 * motion;
		SaveDataBase.savePedometerInfo(RuntimeEnvironment.getApplication(), p);
		stored.put(key(c), p);
	}

	@Test
	public void sleepTabShowsTheStoredSleepOfADay() throws Exception {
		// Leaving and re-entering the Sleep tab must not leave a second ring in the layout.
		Activity sleep = tab(1);
		tab(0);
		tab(1);
		ViewGroup round = (ViewGroup) sleep.findViewById(R.id.sleep_round_layout);
		assertEquals("one ring", 1, IntStream.range(0, round.getChildCount())
				.filter(i -> round.getChildAt(i) instanceof RoundView).count());
		assertSleep(sleep, stored.get(key(today)).slept, "Sleep 7:30", "Quality 66%", 66);
		ListView list = (ListView) sleep.findViewById(R.id.data_list);
		// A day with no record resets the texts, ring and chart to zeros.
		tapDayWithoutRecord(list);
		assertSleep(sleep, new int[96], "Sleep 0:00", "Quality 0%", 0);
		showPreviousMonth(sleep, list);
		tapLastDay(list);
		assertSleep(sleep, stored.get(key(last)).slept, "Sleep 2:00", "Quality 75%", 75);
	}

	@Test
	public void activityTabShowsTheStoredFiguresOfADay() throws Exception {
		Activity activity = tab(2);
		// Calories stored as 31250 show as 312.5 kcal and distance 523 as 5.23 km. Today's goal of
		// 82 is the ring percent.
		assertActivity(activity, 82, "Steps 6543 steps", "Calories 312.5 kcal", "Distance 5.23 km", "Time 47 min");
		ListView list = (ListView) activity.findViewById(R.id.data_list);
		tapDayWithoutRecord(list);
		assertActivity(activity, 0, "Steps 0 steps", "Calories 0 kcal", "Distance 0 km", "Time 0 min");
		showPreviousMonth(activity, list);
		tapLastDay(list);
		// 48000 shows as 480 and 910 as 9.1, with trailing zeros dropped.
		assertActivity(activity, 100, "Steps 12000 steps", "Calories 480 kcal", "Distance 9.1 km", "Time 95 min");
	}

	@Test
	public void progressTabShowsAMeasureOverASpan() throws Exception {
		Activity progress = tab(3);
		// The expected week is each of the seven days ending today, with 0 where nothing is
		// stored.
		int[] week = new int[7];
		Calendar day = (Calendar) today.clone();
		day.add(Calendar.DAY_OF_MONTH, -7);
		for (int i = 0; i < 7; i++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			PedoMeter p = stored.get(key(day));
			week[i] = p == null ? 0 : p.steps;
		}
		// Back to the week's first day, which the start label must show.
		day.add(Calendar.DAY_OF_MONTH, -6);
		assertProgress(progress, week, key(day));

		// For sleep over the month, each day's value is its stored sleepTime. Today's is 15 × 10 =
		// 150, and the month's other days have none.
		click(progress, R.id.sleep);
		click(progress, R.id.month_ib);
		int[] month = new int[today.get(Calendar.DAY_OF_MONTH)];
		month[month.length - 1] = 150;
		assertProgress(progress, month, String.format("%tY-%<tm-01", today));
	}

	private void assertSleep(Activity a, int[] slots, String time, String quality, int percent) throws Exception {
		assertEquals(time, text(a, R.id.sleep_accom_text));
		assertEquals(quality, text(a, R.id.sleep_accom_text2));
		assertEquals(percent, field(top(a, R.id.sleep_round_layout, RoundView.class), "mPercent"));
		assertArrayEquals(slots, (int[]) field(top(a, R.id.sleep_char_layout, CharSleepView.class), "mData"));
	}

	private void assertActivity(Activity a, int percent, String... rows) throws Exception {
		List<String> shown = new ArrayList<String>();
		ViewGroup layout = (ViewGroup) a.findViewById(R.id.activity_data_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View row = layout.getChildAt(i);
			shown.add(text(row, R.id.tag_textView) + " " + text(row, R.id.data_textView) + " "
					+ text(row, R.id.unit_textView));
		}
		assertEquals(Arrays.asList(rows), shown);
		assertEquals(percent, field(top(a, R.id.activity_round_layout, RoundView.class), "mPercent"));
	}

	private void assertProgress(Activity a, int[] values, String start) throws Exception {
		assertArrayEquals(values, (int[]) field(top(a, R.id.show_progress_data_layout, CharSleepView.class), "mData"));
		assertEquals(start, text(a, R.id.year_month_day_star));
		assertEquals(key(today), text(a, R.id.year_month_day_end));
	}

	/** A day of this month other than today, which has no record. */
	private void tapDayWithoutRecord(ListView list) {
		// Position 0 is the 1st of the month, or position 1 (the 2nd) when today is the 1st, so
		// the tapped day is never today.
		shadowOf(list).performItemClick(today.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : 0);
		idle();
	}

	private void showPreviousMonth(Activity a, ListView list) {
		// reduce_bt moves back one month. The bar, day count and first weekday must then match the
		// previous month.
		click(a, R.id.reduce_bt);
		assertEquals(String.format("%tY-%<tm", last), text(a, R.id.year_and_month_tv));
		assertEquals(last.get(Calendar.DAY_OF_MONTH), list.getAdapter().getCount());
		Calendar first = (Calendar) last.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Locale.US because the list's weekday names are English short names.
		assertEquals(String.format(Locale.US, "%ta", first), list.getAdapter().getItem(0));
	}

	private void tapLastDay(ListView list) {
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
		idle();
	}

	/**
	 * The same zero-padded year-month-day form that the progress tab prints for its span ends.
	 */
	private static String key(Calendar c) {
		return String.format("%tY-%<tm-%<td", c);
	}

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The topmost view of that kind in the layout: the one the user sees. */
	private static View top(Activity a, int layoutId, Class<?> kind) {
		ViewGroup layout = (ViewGroup) a.findViewById(layoutId);
		for (int i = layout.getChildCount() - 1; i >= 0; i--) {
			if (kind.isInstance(layout.getChildAt(i))) {
				return layout.getChildAt(i);
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " shown");
	}

	/**
	 * Walks up the class chain, since mPercent is declared on RoundView and not on the subclasses
	 * that are shown.
	 */
	private static Object field(View view, String name) throws Exception {
		Class<?> c = view.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(view);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}
}
