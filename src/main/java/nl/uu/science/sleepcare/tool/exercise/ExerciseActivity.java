/*
 * Runs a timed relaxation exercise as a slide show of audio clips, described by an XML asset
 * picked by length in a spinner. Choosing a length parses the file and enables play. Play shows
 * the current slide, which starts its sound and posts a delayed step on slideShowHandler to the
 * next slide, chaining until the last slide completes the exercise. Pause and reset cancel that
 * pending step, and one MediaPlayer is reset for every slide. The isRunning and isPaused flags
 * decide what the two buttons do, and start, stop and completion are logged to ScheduleManager.
 */
package nl.uu.science.sleepcare.tool.exercise;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.uu.science.coaching.coprocess.datamodel.DaytimeEventType;
import nl.uu.science.coaching.schedule.ScheduleManager;
import nl.uu.science.coaching.schedule.datamodel.ActivityType;
import nl.uu.science.sleepcare.R;
import nl.uu.science.sleepcare.SleepcareActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ExerciseActivity extends SleepcareActivity {

	private static final String TAG = "ExerciseActivity";

	/**
	 * Parsed exercise description, replaced each time a length is chosen.
	 */
	private Document document;

	private ImageButton playPauseButton;

	private ImageButton stopButton;

	private Handler slideShowHandler;

	private MediaPlayer mediaPlayer;

	private Spinner exerciseLengthSpinner;

	private TextView exerciseLengthText;

	/**
	 * The slide elements of document in file order; slide indexes and progress values both count
	 * into this list.
	 */
	private NodeList slideNodes;

	/**
	 * Index of the slide being shown or to resume at; the posted step advances it, and it goes
	 * back to zero only when a new length is chosen.
	 */
	private int currentSlideNumber;

	private ProgressBar progressBar;

	/**
	 * True only between pauseExercise and the next start or reset; together with isRunning it
	 * tells the stop button whether to reset or to leave the activity.
	 */
	private boolean isPaused;

	// From start or resume until pause or reset. The player stops playing when a slide's sound
	// ends, which is before the slide's time is up.
	private boolean isRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_activity);

		setTitle(R.string.exercise_title);

		slideShowHandler = new Handler();
		mediaPlayer = new MediaPlayer();
		isPaused = false;

		// Register event handler for play/pause button
		playPauseButton = (ImageButton) findViewById(R.id.exercise_play_pause_button);
		// Play stays disabled until prepareToStart has loaded an exercise, so slideNodes is set
		// before the first showSlide.
		playPauseButton.setEnabled(false);
		playPauseButton.setClickable(false);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isRunning) {
					if (mediaPlayer != null)
						pauseExercise();
				} else {
					if (mediaPlayer != null)
						startOrResumeExercise();
				}
			}
		});

		// Register event handler for stop button
		stopButton = (ImageButton) findViewById(R.id.exercise_stop_button);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While an exercise is running or paused, stop resets to the length choice;
				// otherwise it ends the activity as cancelled.
				if (isRunning || isPaused) {
					if (mediaPlayer != null)
						resetExercise();
				} else {
					if (mediaPlayer != null)
						stopExercise(false);
				}
			}
		});

		// Register on item selected for the spinner
		exerciseLengthText = (TextView) findViewById(R.id.exercise_chosen_length);
		exerciseLengthText.setVisibility(View.GONE);
		exerciseLengthSpinner = (Spinner) findViewById(R.id.exercise_length_spinner);
		exerciseLengthSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// Position 0 loads nothing, so resetExercise can select it without
						// preparing an exercise; positions 1 to 5 map to the 1, 2, 4, 8 and 16
						// minute files.
						if (pos > 0) {
							switch (pos) {
							case 1:
								prepareToStart("exercise/text/RelaxationExercise1min.xml");
								break;
							case 2:
								prepareToStart("exercise/text/RelaxationExercise2min.xml");
								break;
							case 3:
								prepareToStart("exercise/text/RelaxationExercise4min.xml");
								break;
							case 4:
								prepareToStart("exercise/text/RelaxationExercise8min.xml");
								break;
							case 5:
								prepareToStart("exercise/text/RelaxationExercise16min.xml");
								break;
							default:
								break;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// don't implement this one
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Keep device ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Parses the chosen asset, resets the slide index and progress bar, and enables play; on a
	 * parse or read error it only logs, and the earlier document and button state stay as they
	 * were.
	 */
	private void prepareToStart(String exerciseDescriptionFilename) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			AssetManager assetManager = getAssets();
			InputSource is = new InputSource(
					assetManager.open(exerciseDescriptionFilename));

			document = db.parse(is);
			is.getByteStream().close();

			exerciseLengthSpinner.setEnabled(true);

			slideNodes = document.getElementsByTagName("slide");

			// Preparing seek bar
			currentSlideNumber = 0;
			progressBar = (ProgressBar) findViewById(R.id.seekBar1);
			// The bar counts slide indexes, so its maximum is the last index: eight slides give a
			// range of 0 to 7.
			progressBar.setMax(slideNodes.getLength() - 1);
			progressBar.setProgress(currentSlideNumber);

			// Finishing up
			playPauseButton.setImageResource(R.drawable.btn_play);
			playPauseButton.setEnabled(true);

			Toast.makeText(this, "Klaar voor starten van oefening",
					Toast.LENGTH_SHORT).show();
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		} catch (SAXException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		}
	}

	/**
	 * Starts or resumes at currentSlideNumber; a resume replays that slide from the start of its
	 * sound with its full time, and each call records another EXERCISE_STARTED event.
	 */
	private void startOrResumeExercise() {
		/* Enter EXERCISE_STARTED time point in schedule manager */
		ScheduleManager scheduleManager = new ScheduleManager(this);
		scheduleManager.saveDaytimeEvent(DaytimeEventType.EXERCISE_STARTED);

		// Hiding the exercise selection and reporting chosen exercise length
		exerciseLengthSpinner.setVisibility(View.GONE);
		exerciseLengthText.setVisibility(View.VISIBLE);
		exerciseLengthText.setText("gekozen lengte: "
				+ exerciseLengthSpinner.getSelectedItem().toString());

		showSlide(currentSlideNumber);

		// Showing the seek bar
		progressBar.setVisibility(View.VISIBLE);

		// Enabling correct buttons
		playPauseButton.setImageResource(R.drawable.btn_pause);
		stopButton.setImageResource(R.drawable.btn_refresh);

		isPaused = false;
		isRunning = true;
	}

	private void pauseExercise() {
		// Dropping the pending step keeps the show on the current slide while paused.
		slideShowHandler.removeCallbacksAndMessages(null);

		// Pause audio
		mediaPlayer.pause();

		playPauseButton.setImageResource(R.drawable.btn_play);

		isPaused = true;
		isRunning = false;
	}
	
	/**
	 * Plays one slide's sound and schedules the next step after the slide's time, not after the
	 * sound ends; each step calls showSlide again, so the show is a chain of runnables posted on
	 * the handler made in onCreate.
	 */
	private void showSlide(int slideNumber) {
		Node slideNode = slideNodes.item(slideNumber);

		// Getting the time of display for this slide, if possible
		int slideTimeout;
		// The time attribute is in seconds, so time="20" gives 20000 ms; a slide without it is
		// shown for 3000 ms.
		Node timeNode = slideNode.getAttributes().getNamedItem("time");
		if (timeNode != null) {
			String timeString = timeNode.getNodeValue();
			if (timeString != null)
				slideTimeout = Integer.parseInt(timeString) * 1000;
			else
				slideTimeout = 3000;
		} else
			slideTimeout = 3000;

		// Getting the audio file to be played
		Node audioNode = slideNode.getAttributes().getNamedItem("audio");
		String audioFilename = audioNode.getNodeValue();

		AssetFileDescriptor fd;
		try {
			AssetManager assetManager = getAssets();
			fd = assetManager
					.openFd("exercise/sound/" + audioFilename);

			Log.v(TAG, "Preparing to play " + audioFilename);

			// Start the audio
			mediaPlayer.reset();
			// The offset and length pick this clip out of the asset file descriptor.
			mediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			mediaPlayer.prepare();
			mediaPlayer.start();

			// Advancing the progress bar
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.seekBar1);
			progressBar.setProgress(currentSlideNumber);

			slideShowHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Advance while a later slide exists; once the last slide's time is up the
					// exercise counts as completed.
					if (currentSlideNumber < slideNodes.getLength() - 1) {
						Log.v(TAG, "Getting next slide");

						showSlide(++currentSlideNumber);
					} else {
						stopExercise(true);
					}
				}
			}, slideTimeout);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the activity after stopping audio and pending steps: a completed run logs
	 * EXERCISE_COMPLETED, marks the relaxation entry done and returns RESULT_OK; otherwise it logs
	 * EXERCISE_STOPPED and returns RESULT_CANCELED.
	 */
	private void stopExercise(boolean isCompleted) {
		mediaPlayer.stop();
		slideShowHandler.removeCallbacksAndMessages(null);

		Intent returnIntent = new Intent();
		ScheduleManager scheduleManager = new ScheduleManager(this);
		if (isCompleted) {
			// Insert EXERCISE_COMPLETED time point in schedule manager
			scheduleManager.saveDaytimeEvent(DaytimeEventType.EXERCISE_COMPLETED);
			scheduleManager.markScheduleEntryComplete(ActivityType._RELAXATION);
			setResult(RESULT_OK, returnIntent);
		} else {
			// Enter EXERCISE_STOPPED time point in schedule manager
			scheduleManager.saveDaytimeEvent(DaytimeEventType.EXERCISE_STOPPED);
			setResult(RESULT_CANCELED, returnIntent);
		}

		finish();
	}

	/**
	 * Returns to the length choice without leaving the activity; play is enabled again only when
	 * prepareToStart runs for a new selection.
	 */
	private void resetExercise() {
		// Stopping audio
		mediaPlayer.stop();

		// Removing any more attempts to show the next slide
		slideShowHandler.removeCallbacksAndMessages(null);

		// Resetting the seek bar and hiding
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);

		// Resetting and showing the exercise length spinner
		exerciseLengthSpinner.setVisibility(View.VISIBLE);
		exerciseLengthSpinner.setSelection(0);
		exerciseLengthText.setVisibility(View.GONE);

		// Disabling play until a new exercise length is chosen
		playPauseButton.setEnabled(false);

		// Resetting buttons
		playPauseButton.setImageResource(R.drawable.btn_play);
		stopButton.setImageResource(R.drawable.btn_stop);

		isPaused = false;
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Prevent pending slides from using the released player
		slideShowHandler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
	}
}
