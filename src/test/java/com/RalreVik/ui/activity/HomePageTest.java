/*
 * Tests the home tab against the band: the start button's live figures, goal ring and stop, and
 * the sync button's day-by-day fetch into the pedometer table. Each test connects the band, sets
 * its figures or stored days, clicks a button, then polls the screen, preferences or database
 * until the band's later replies have arrived. The frames the band received are checked as
 * "command/byte 1" strings, and the activity's sync timer is cancelled after each test.
 */
package com.RalreVik.ui.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.ui.view.RoundView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;
import java.util.concurrent.locks.LockSupport;

import band.Wristband;

import org.junit.After;
import org.junit.Test;

public class HomePageTest extends AppTestBase {

	private HomePageActivity home;

	@Override
	protected void prepare() {
		// Turns on the steps goal at 4000, which the ring is measured against: 3500 live steps
		// give 87, the truncated 87.5.
		YHApplication.getInstance().getSharedPreferences("USERS_INFO", 0).edit()
				.putString("sport_type_Steps", "true").putString("sport_step", "4000").commit();
	}

	@After
	public void cancelSyncTimer() throws Exception {
		// mTimer is private, so it is read by reflection; cancelling it drops its scheduled tasks
		// once the test is over.
		Field timer = HomePageActivity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		if (home != null && timer.get(home) != null) {
			((Timer) timer.get(home)).cancel();
		}
	}

	@Test
	public void startShowsTheLiveFiguresAndGoalAndStopZeroesThem() throws Exception {
		pressWithoutBand(R.id.start_btn);

		home = connectBand();
		band.steps = 1000;
		band.calories = 12340;
		band.distance = 1234;
		band.seconds = 125;
		TextView steps = (TextView) home.findViewById(R.id.textView2);
		// once the start reply (72) shows 1000 steps the band counts on, so the reply to 9 differs
		Thread walk = new Thread(() -> {
			// Polls the shown steps every 2 ms, for at most 10 s, before changing the band's
			// count.
			long end = System.currentTimeMillis() + 10000;
			while (!"1000".contentEquals(steps.getText()) && System.currentTimeMillis() < end) {
				LockSupport.parkNanos(2000000);
			}
			band.steps = 3000;
		});
		walk.start();
		click(home, R.id.start_btn);
		waitFor("the reply to 9", () -> "3000".contentEquals(steps.getText()), 10000);
		// in live mode the band keeps reporting: later figures show without another request
		band.steps = 3500;
		waitFor("a later report", () -> "3500".contentEquals(steps.getText()), 5000);
		// Start sends 0x48 (72) and then 9, both with byte 1 zero; the 3500 came from a live
		// report, not from a third request.
		assertEquals(Arrays.asList("72/0", "9/0"), requests());
		// Calories 12340 and distance 1234 arrive in hundredths and show as 123.4 and 12.34; 125
		// seconds show as 02:05.
		assertEquals(Arrays.asList("3500", "123.4", "12.34", "02:05"), figures());
		assertEquals(87, ringPercent());

		// a report that came in before the stop was handled does not show after it
		band.steps = 4000;
		// Waiting past the band's one-second report interval lets a report carrying 4000 come in
		// before the stop click.
		Thread.sleep(1200);
		click(home, R.id.start_btn);
		assertEquals(1, sent(0x0A));
		assertEquals(Arrays.asList("0", "0", "0", "00:00"), figures());
		assertEquals(0, ringPercent());
	}

	@Test
	public void syncStoresEachDaySinceTheLastSync() throws Exception {
		pressWithoutBand(R.id.sync_btn);

		home = connectBand();
		// Each day n back gets value n+2 at slot 10+n, -1 at slot 60+n and 5 at slot 90, so every
		// slot can be traced to the row it lands in.
		for (int n = 0; n <= 3; n++) {
			int[] slots = new int[96];
			slots[10 + n] = n + 2;
			slots[60 + n] = -1;
			slots[90] = 5;
			band.sleep.put(Wristband.day(n), slots);
			band.totals.put(Wristband.day(n), new int[] { 1000 + n, 200 + n, 300 + n, 40 + n });
			band.goals.put(Wristband.day(n), 50 + n);
		}
		// the last sync was two days ago: that day is fetched again, its old row replaced
		PedoMeter old = new PedoMeter();
		int[] ymd = ymd(2);
		old.year = ymd[0];
		old.month = ymd[1];
		old.day = ymd[2];
		old.slept[5] = 7;
		SaveDataBase.savePedometerInfo(home, old);
		// user_time marks the last sync, and the sync starts from that day.
		home.getSharedPreferences("DateTime", 0).edit().putString("user_time", Wristband.day(2)).commit();

		click(home, R.id.sync_btn);
		View progress = home.findViewById(R.id.ll_con_pb);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertFalse(home.findViewById(R.id.start_btn).isClickable() || home.findViewById(R.id.sync_btn).isClickable()
				|| home.findViewById(R.id.setting_btn).isClickable());
		String[] today = Wristband.day(0).split("-");
		String end = base.getString(R.string.bluetooth_updateDataNow) + ":" + today[0] + "." + today[1] + "."
				+ base.getString(R.string.month) + today[2] + base.getString(R.string.day);
		// 90 s allows for the 96 slot frames the band sends per day.
		waitFor("the end toast", () -> end.equals(toast()), 90000);
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(home.findViewById(R.id.start_btn).isClickable() && home.findViewById(R.id.sync_btn).isClickable());
		assertEquals(Wristband.day(0), home.getSharedPreferences("DateTime", 0).getString("user_time", ""));
		// Sleep (0x43) is asked for 2, 1 and then 0 days back, oldest first; day 3, before the
		// last sync, is never fetched.
		assertEquals(Arrays.asList(2, 1, 0), band.received.stream().filter(f -> f[0] == 0x43).map(f -> (int) f[1])
				.distinct().collect(Collectors.toList()));

		// each row: its own early slots are the band's 48-95 of that day, its night the next day's 0-47
		for (int n = 0; n <= 3; n++) {
			PedoMeter row = SaveDataBase.getPedometerInfo(home, ymd(n)[0], ymd(n)[1], ymd(n)[2]);
			// Day 3's row was never written, so its totals and goal read zero.
			int[] totals = n <= 2 ? band.totals.get(Wristband.day(n)) : new int[4];
			assertEquals(Arrays.asList(totals[0], totals[1], totals[2], totals[3], n <= 2 ? 50 + n : 0),
					Arrays.asList(row.steps, row.calories, row.distance, row.activityTime, row.dailyGoal));
			int[] slept = new int[96];
			// Worked: day 1's row puts band day 1 slot 61 (-1) at 13 and slot 90 (5) at 42, then
			// day 0's slot 10 (2) at 58; day 2's old slept[5] of 7 is replaced by band slot 53,
			// zero.
			System.arraycopy(fetchedSlots(n), 48, slept, 0, 48);
			System.arraycopy(fetchedSlots(n - 1), 0, slept, 48, 48);
			assertArrayEquals("day " + n, slept, row.slept);
		}
	}

	@Test
	public void theSyncTimersCheckAsksTheBandForNothing() throws Exception {
		home = connectBand();
		home.getSharedPreferences("DateTime", 0).edit().putString("user_time", Wristband.day(1)).commit();
		click(home, R.id.sync_btn);
		waitFor("the first request", () -> sent(0x43) > 0, 5000);
		// the timer's check while the sync has not reached yesterday: ResolveData asks, not the timer
		home.handler.sendEmptyMessage(2);
		waitFor("the end of the sync", () -> Wristband.day(0).equals(home.getSharedPreferences("DateTime", 0)
				.getString("user_time", "")), 30000);
		// Each day is asked for sleep (67, that is 0x43), totals (7) and goal (8), yesterday (byte
		// 1 = 1) before today.
		assertEquals(Arrays.asList("67/1", "7/1", "8/1", "67/0", "7/0", "8/0"), requests());
	}

	/** Each frame the band got, as "command/byte 1". */
	private List<String> requests() {
		// The command is masked so values above 127 print unsigned; byte 1 prints as a signed
		// byte.
		return band.received.stream().map(f -> (f[0] & 0xff) + "/" + f[1]).collect(Collectors.toList());
	}

	/** Without a band the button gives the "not connected" toast and nothing is sent. */
	private void pressWithoutBand(int button) {
		home = (HomePageActivity) tab(0);
		click(home, button);
		assertEquals(base.getString(R.string.home_page_blutooth_dialog), toast());
		assertTrue(band.received.isEmpty());
	}

	private int[] fetchedSlots(int daysAgo) {
		// Only days 0 to 2 are fetched in the sync test; any other day, including -1 after today,
		// counts as all-zero slots.
		return daysAgo >= 0 && daysAgo <= 2 ? band.sleep.get(Wristband.day(daysAgo)) : new int[96];
	}

	private static int[] ymd(int daysAgo) {
		// Splits the "yyyy-MM-dd" key into {year, month 1 to 12, day}.
		return Arrays.stream(Wristband.day(daysAgo).split("-")).mapToInt(Integer::parseInt).toArray();
	}

	private List<String> figures() {
		return Arrays.asList(text(R.id.textView2), text(R.id.textView4), text(R.id.textView6), text(R.id.textView8));
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static int ringPercent() throws Exception {
		ViewGroup rings = YHApplication.dataGoaldLayout;
		Field percent = RoundView.class.getDeclaredField("mPercent");
		percent.setAccessible(true);
		// The last child of the shared goal layout is the ring read; its private mPercent is taken
		// by reflection.
		return percent.getInt(rings.getChildAt(rings.getChildCount() - 1));
	}
}
