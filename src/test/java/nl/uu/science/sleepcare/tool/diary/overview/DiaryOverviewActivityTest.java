package nl.uu.science.sleepcare.tool.diary.overview;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import nl.uu.science.coaching.schedule.PlanFixture;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.storage.Sleepcare;
import nl.uu.science.sleepcare.tool.diary.DiaryFixture;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.enterAwakening;
import static nl.uu.science.sleepcare.tool.diary.DiaryFixture.enterNight;
import static nl.uu.science.coaching.schedule.PlanFixture.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryOverviewActivityTest {

	private DateTime start;

	@After
	public void releaseClock() {
		PlanFixture.releaseClock();
	}

	@Test
	public void threePagesChartTheEnteredNights() {
		// today is day 10; nights 2 and 3 fall in week 1, nights 8 and 9 in week 2
		start = DiaryFixture.coldStart(10);
		enterNight(2, evening(2, 23, 0), morning(2, 8, 15), 6, "Koffie");
		// an awakening corrected in the diary: the replaced row stays, no longer current
		enterAwakening(2, "regular", morning(2, 2, 0), 75, false);
		ContentValues replaced = new ContentValues();
		replaced.put("current", 0);
		RuntimeEnvironment.getApplication().getContentResolver().update(Sleepcare.Diary.Awakenings.CONTENT_URI, replaced, "night_id = 2", null);
		enterAwakening(2, "regular", morning(2, 2, 0), 60, false);
		enterNight(3, evening(3, 22, 40), morning(3, 6, 30), 8, "");
		enterNight(8, evening(8, 23, 30), morning(8, 7, 30), 5, "Druk");
		enterAwakening(8, "sleep_onset", evening(8, 23, 30), 30, true);
		enterNight(9, morning(9, 0, 15), morning(9, 8, 0), 7, "Laat");

		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		DiaryOverviewActivity activity = Robolectric.buildActivity(DiaryOverviewActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pages_view_pager);

		// sleep and awake times: the hours run from 22:00 (earliest bedtime 22:40, night 3) to 09:00
		// (latest rise 08:15, night 2)
		SleepAwakeGraph graph = (SleepAwakeGraph) activity.findViewById(R.id.diary_overview_sleep_awake_graph);
		settleUntil(() -> graph.hoursSpentInBed > 0);
		assertEquals(22, graph.minRestTimeHours_hour);
		assertEquals(10, graph.hoursSpentInBed);
		// a bar a night, and on the rows of nights 2 and 8 their current awakenings alone
		PlanFixture.settle();
		Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		Set<Float> rows = new HashSet<Float>();
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			rows.add(drawn.getDrawnRect(i).top);
		}
		assertEquals(2, drawn.getRectPaintHistoryCount() - rows.size());

		// sleep efficiency: the weekly averages, then the nights of each week
		pager.setCurrentItem(1);
		ListView efficiency = (ListView) activity.findViewById(R.id.sleep_efficiency_listview);
		settleUntil(() -> efficiency.getAdapter() != null);
		assertEquals(3, efficiency.getAdapter().getCount());
		assertEquals("0:94 1:96", bars(efficiency, 0));
		assertEquals("1:89 2:100", bars(efficiency, 1));
		assertEquals("0:93 1:100", bars(efficiency, 2));
		// a tap on the bar of night 2 shows its comment
		settleUntil(() -> efficiency.getChildCount() > 1);
		tap((BarChart) efficiency.getChildAt(1).findViewById(R.id.chart), 1);
		assertEquals("Opmerking: Koffie", ShadowToast.getTextOfLatestToast());

		// sleep quality per night of each week
		pager.setCurrentItem(2);
		ListView quality = (ListView) activity.findViewById(R.id.sleep_quality_listview);
		settleUntil(() -> quality.getAdapter() != null);
		assertEquals(2, quality.getAdapter().getCount());
		assertEquals("1:6 2:8", bars(quality, 0));
		assertEquals("0:5 1:7", bars(quality, 1));
		settleUntil(() -> quality.getChildCount() > 1);
		tap((BarChart) quality.getChildAt(1).findViewById(R.id.chart), 1);
		assertEquals("Opmerking: Laat", ShadowToast.getTextOfLatestToast());

		// a night up till 10:15 widens the hours to 12 while the graph keeps its size: 50 quarters
		// from 22:00 (three before 22:40) to 10:30 (one after 10:15) share its width
		pager.setCurrentItem(0);
		SleepAwakeGraph shown = (SleepAwakeGraph) activity.findViewById(R.id.diary_overview_sleep_awake_graph);
		settleUntil(() -> shown.quarterSize > 0);
		enterNight(5, evening(5, 23, 0), morning(5, 10, 15), 7, "");
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		settleUntil(() -> shown.hoursSpentInBed == 12);
		PlanFixture.settle();
		assertEquals(shown.getWidth() / 50, shown.quarterSize);
	}

	/** The bars of a chart as "x:value" pairs. */
	private static String bars(ListView list, int position) {
		StringBuilder bars = new StringBuilder();
		for (BarEntry entry : ((BarData) list.getAdapter().getItem(position)).getDataSets().get(0).getEntries()) {
			bars.append(bars.length() > 0 ? " " : "").append(entry.getXIndex()).append(':').append((int) entry.getVal());
		}
		return bars.toString();
	}

	/** Lifts a finger in the middle of the slot of the given day. */
	private static void tap(BarChart chart, int xIndex) {
		float padding = 8 * chart.getResources().getDisplayMetrics().density;
		float slot = (chart.getWidth() - 2 * padding) / 7;
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, padding + (xIndex + 0.5f) * slot,
				chart.getHeight() / 2f, 0));
	}

	private DateTime evening(int night, int hour, int minute) {
		return start.plusDays(night - 2).withTime(hour, minute, 0, 0);
	}

	private DateTime morning(int night, int hour, int minute) {
		return start.plusDays(night - 1).withTime(hour, minute, 0, 0);
	}
}
