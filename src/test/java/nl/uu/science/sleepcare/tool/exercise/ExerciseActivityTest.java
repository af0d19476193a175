/*
 * Drives the relaxation exercise screen with a shadowed MediaPlayer that knows every sound asset
 * by its package offset and length. Each test builds the activity and picks a length in the
 * spinner, which loads a script of slides from the assets. It plays the script by running the main
 * looper forward in milliseconds, checking the player's data source, the progress bar and whether
 * the activity finished. Outcomes are read back through the content provider: the status of
 * schedule entries and the order of daytime events. settle runs after start, choose and finishing,
 * so that provider work has landed before anything is read.
 */
package nl.uu.science.sleepcare.tool.exercise;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.coaching.schedule.datamodel.ScheduledActivityStatusType;
import nl.uu.science.sleepcare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

	/**
	 * Minutes for spinner positions 1 to 5, matched by index position - 1; at position 0 play
	 * stays disabled.
	 */
	private static final int[] LENGTHS = { 1, 2, 4, 8, 16 };

	private ActivityController<ExerciseActivity> controller;
	private ExerciseActivity activity;
	/**
	 * Shadow of the most recently created player, replaced by the create listener each time the
	 * activity makes a new one.
	 */
	private ShadowMediaPlayer player;

	/**
	 * Tells the MediaPlayer shadow of every shipped sound, under the asset's offset in the package
	 * (the file descriptor the activity hands over is a new one for each openFd), with the length
	 * read from the WAV header, and catches the activity's player to make it act as a real one
	 * in invalid states.
	 */
	@Before
	public void setUp() throws Exception {
		// Keys data sources on the offset alone, so two descriptors opened on the same asset
		// compare equal.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			@Override
			public String toString(FileDescriptor fd, long offset) {
				return "asset@" + offset;
			}
		});
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		for (String sound : assets.list("exercise/sound")) {
			// Registers each sound with its measured length and a preparation delay of 0, so the
			// shadow can prepare and play any asset the activity hands it.
			ShadowMediaPlayer.addMediaInfo(dataSource(sound), new MediaInfo(lengthMillis(sound), 0));
		}
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
				player = shadow;
			}
		});
	}

	@Test
	public void oneMinuteExercisePlaysEverySlideAndCompletesTodaysAppointment() throws Exception {
		int today = TimeHelper.getDayNumberForNow();
		// Two planned relaxation entries, one for today and one for tomorrow, let the test show
		// that finishing marks only today's.
		long todaysEntry = addRelaxationEntry(today);
		long tomorrowsEntry = addRelaxationEntry(today + 1);
		start();
		assertFalse(playPause().isEnabled());
		choose(1);
		assertTrue(playPause().isEnabled());

		List<Element> slides = slides(1);
		playPause().performClick();
		assertEquals(View.VISIBLE, progress().getVisibility());
		// The progress bar counts slide indexes from 0, so its maximum is the number of slides
		// minus one.
		assertEquals(slides.size() - 1, progress().getMax());
		for (int i = 0; i < slides.size(); i++) {
			assertEquals("slide " + i, dataSource(slides.get(i).getAttribute("audio")), player.getDataSource());
			assertTrue("slide " + i, player.isReallyPlaying());
			assertEquals(i, progress().getProgress());
			// Advancing by the slide's time in seconds, times 1000, moves the activity on to the
			// next slide; after the last slide it finishes.
			advance(Integer.parseInt(slides.get(i).getAttribute("time")) * 1000);
		}

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The schedule and event updates must be delivered before they are read, hence the settle
		// first.
		settle();
		assertEquals(ScheduledActivityStatusType.ACTUAL.name(), status(todaysEntry));
		assertEquals(ScheduledActivityStatusType.PLANNED.name(), status(tomorrowsEntry));
		assertEquals("[EXERCISE_STARTED, EXERCISE_COMPLETED]", events().toString());
	}

	/**
	 * The placeholder sounds are shorter than their slides, so pause and stop also come while no
	 * sound plays.
	 */
	@Test
	public void pauseHoldsTheSlideAndStopResetsWhileRunningOrLeavesWhenIdle() throws Exception {
		start();
		choose(1);
		playPause().performClick();
		// At 9000 ms the script is in slide 1 and that slide's sound has already ended, so the
		// pause comes during silence.
		advance(6000 + 3000);
		assertEquals(1, progress().getProgress());
		assertFalse(player.isReallyPlaying());
		playPause().performClick();
		// A full minute while paused moves neither the progress nor the activity.
		advance(60000);
		assertEquals(1, progress().getProgress());
		assertFalse(activity.isFinishing());
		// resume replays the slide with its full time, then goes on one slide at a time
		playPause().performClick();
		assertTrue(player.isReallyPlaying());
		advance(5900);
		assertEquals(1, progress().getProgress());
		// Slide 1 is replayed from the resume: at 5900 ms it is still on, and at 6100 ms slide 2
		// begins.
		advance(200);
		assertEquals(2, progress().getProgress());
		advance(6000);
		assertEquals(3, progress().getProgress());

		// stop while running (again in the silence after a slide's sound): back to choosing a length
		advance(3000);
		stop().performClick();
		assertFalse(activity.isFinishing());
		Spinner spinner = (Spinner) activity.findViewById(R.id.exercise_length_spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals(View.GONE, progress().getVisibility());
		assertFalse(playPause().isEnabled());
		// No slide timer survives the stop: a further minute does not finish the activity.
		advance(60000);
		assertFalse(activity.isFinishing());

		// stop when idle leaves
		stop().performClick();
		assertTrue(activity.isFinishing());
		// Leaving from idle reports RESULT_CANCELED, unlike the RESULT_OK of a completed script.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		settle();
		// Stop was pressed twice and play/pause three times, yet the log holds two starts and a
		// single stop.
		assertEquals("[EXERCISE_STARTED, EXERCISE_STARTED, EXERCISE_STOPPED]", events().toString());
	}

	/**
	 * The player is still idle then; its stop() only reports an error, as a real one does.
	 */
	@Test
	public void stopBeforeAnyPlaybackLeavesAsStopped() {
		start();
		stop().performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Runs the rest of the lifecycle so that pause, stop and destroy handling also happen
		// before the events are read.
		controller.pause().stop().destroy();
		settle();
		// There is no start event, since nothing ever played.
		assertEquals("[EXERCISE_STOPPED]", events().toString());
	}

	/**
	 * Each length in the spinner loads its own script, whose slide times add up to that length and
	 * whose sounds are stored uncompressed, so that openFd opens them.
	 */
	@Test
	public void everyLengthShipsAScriptOfThatLength() throws Exception {
		start();
		for (int position = 1; position <= LENGTHS.length; position++) {
			// Position p loads the script of LENGTHS[p - 1] minutes; for example, position 3 reads
			// the 4-minute file.
			List<Element> slides = slides(LENGTHS[position - 1]);
			int seconds = 0;
			for (Element slide : slides) {
				seconds += Integer.parseInt(slide.getAttribute("time"));
				// The result is dropped; the call fails the test by throwing when an audio
				// attribute names an asset that openFd cannot open.
				dataSource(slide.getAttribute("audio"));
			}
			// For 1 minute the slide times must add up to 60 seconds, and for 16 minutes to 960.
			assertEquals(LENGTHS[position - 1] * 60, seconds);
			choose(position);
			assertEquals(slides.size() - 1, progress().getMax());
		}
		// the shadow tells the sounds apart, so the played order in the other tests means something
		Set<DataSource> sources = new HashSet<DataSource>();
		String[] sounds = RuntimeEnvironment.getApplication().getAssets().list("exercise/sound");
		for (String sound : sounds) {
			sources.add(dataSource(sound));
		}
		// Equal sizes mean no two sounds share an offset, so each slide's expected source in the
		// other tests picks out one file.
		assertEquals(sounds.length, sources.size());
	}

	private void start() {
		// setup runs create, start and resume, and settle then delivers the activity's first
		// provider callbacks.
		controller = Robolectric.buildActivity(ExerciseActivity.class).setup();
		activity = controller.get();
		settle();
	}

	private void choose(int position) {
		((Spinner) activity.findViewById(R.id.exercise_length_spinner)).setSelection(position);
		settle();
	}

	private View playPause() {
		return activity.findViewById(R.id.exercise_play_pause_button);
	}

	private View stop() {
		return activity.findViewById(R.id.exercise_stop_button);
	}

	private ProgressBar progress() {
		return (ProgressBar) activity.findViewById(R.id.seekBar1);
	}

	private static void advance(long millis) {
		// Runs main-looper tasks due within the given time while moving the shadow clock forward,
		// which is how slide timers fire here.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Lets the provider's async handlers finish and delivers their callbacks. */
	private static void settle() {
		// Background loopers are drained first, so the results they post to the main looper are
		// there when it idles last.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataSource dataSource(String sound) throws Exception {
		AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("exercise/sound/" + sound);
		// left open like the activity's own: closing one here needs java.io opened to Robolectric
		return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}

	private static int lengthMillis(String sound) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(
				RuntimeEnvironment.getApplication().getAssets().open("exercise/sound/" + sound)));
		AudioFormat format = in.getFormat();
		// Frame count over frame rate gives seconds, and multiplying by 1000 first keeps the
		// milliseconds; for example, 66150 frames at 22050 frames per second give 3000.
		int millis = (int) (in.getFrameLength() * 1000 / format.getFrameRate());
		in.close();
		return millis;
	}

	private static List<Element> slides(int minutes) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(RuntimeEnvironment
				.getApplication().getAssets().open("exercise/text/RelaxationExercise" + minutes + "min.xml"));
		// Collects every slide element in document order, whatever its nesting.
		NodeList nodes = document.getElementsByTagName("slide");
		List<Element> slides = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			slides.add((Element) nodes.item(i));
		}
		return slides;
	}

	private static long addRelaxationEntry(int dayNumber) {
		ContentValues values = new ContentValues();
		// The entry is scheduled at the current time in seconds, with offset 0, in the PLANNED
		// state; the new row's id is the last segment of the URI that insert returns.
		values.put("scheduled_time", TimeHelper.getNow().getMillis() / 1000);
		values.put("timezone_offset", 0);
		values.put("day_number", dayNumber);
		values.put("title", "");
		values.put("activity_type", ActivityType._RELAXATION.name());
		values.put("activity", "");
		values.put("technique", "");
		values.put("status", ScheduledActivityStatusType.PLANNED.name());
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Coaching.Schedule.CONTENT_URI, values).getLastPathSegment());
	}

	private static String status(long entryId) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Coaching.Schedule.CONTENT_URI,
				new String[] { "status" }, "_id = ?", new String[] { String.valueOf(entryId) }, null);
		// Expects the entry to exist; the cursor holds at most one row, matched on _id.
		cursor.moveToFirst();
		String status = cursor.getString(0);
		cursor.close();
		return status;
	}

	private static List<String> events() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Coaching.CoProcess.DaytimeEvents.CONTENT_URI, new String[] { "event_type" }, null, null, "_id ASC");
		List<String> events = new ArrayList<String>();
		while (cursor.moveToNext()) {
			events.add(cursor.getString(0));
		}
		cursor.close();
		return events;
	}
}
