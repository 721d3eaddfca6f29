/*
 * Tests the mode screen on its own, without a machine: the title and description of the chosen
 * mode, the run mode stored in the AppsRunner singleton, the confirmation shown when changing mode
 * during a paused run, the language buttons and the back dialog. The buttons map as follows:
 * modeButton2 to mode 1, modeButton3 to mode 2 (Hill Climb) and modeButton4 to mode 3 (5K). touch
 * and text are static so the other activity tests in the package can reuse them. Because the
 * connector is process-wide, tearDown stops its polling after each test.
 */
package com.landatia.shell.treadmill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landatia.shell.treadmill.AppsApplication;
import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.R;

@RunWith(RobolectricTestRunner.class)
public class AppsModeChooseActivityTest {

	private AppsApplication app;

	@Before
	public void setUp() {
		app = (AppsApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// the connector is a process-wide singleton: stop its polling between tests
		AppsRunnerConnector.getInstance(app).startUpdate(false, 0, 0);
		AppsRunnerConnector.getInstance(app).init();
	}

	/**
	 * Sends only ACTION_DOWN, since the screen's buttons act on press, then runs the queued
	 * main-looper work so that its effects can be checked right away.
	 */
	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(AppsModeChooseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AppsModeChooseActivity launch() {
		return Robolectric.buildActivity(AppsModeChooseActivity.class).setup().get();
	}

	@Test
	public void opensOnManualWithTheGuestsName() {
		AppsModeChooseActivity activity = launch();
		assertEquals("Manual", text(activity, R.id.modeTextView));
		assertEquals("User: Guest", text(activity, R.id.modeTextView7));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.modeImageView1).getVisibility());
		// The selected mode's button is disabled, so it cannot be chosen again.
		assertFalse(activity.findViewById(R.id.modeButton1).isEnabled());
	}

	@Test
	public void choosingAModeShowsItAndStoresIt() {
		AppsModeChooseActivity activity = launch();
		touch(activity.findViewById(R.id.modeButton3));
		assertEquals("Hill Climb", text(activity, R.id.modeTextView));
		assertEquals("The speed rises and falls like a climb up and down hills.", text(activity, R.id.modeDescTextView));
		// Choosing a mode stores it at once in the runner singleton, not only on screen.
		assertEquals(2, AppsRunner.getInstance(app).getCurrentRunMode(app));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.modeImageView3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.modeImageView1).getVisibility());

		// Changing the machine type alters the wording of the fat-burn description; on an EP999 it
		// speaks of resistance and elevation.
		AppsRunner.getInstance(app).setCurrentMachineType(app, AppsRunner.MACHINE_EP999);
		touch(activity.findViewById(R.id.modeButton2));
		assertEquals("Resistance and elevation change in intervals to burn fat.", text(activity, R.id.modeDescTextView));
		assertEquals(1, AppsRunner.getInstance(app).getCurrentRunMode(app));
	}

	@Test
	public void changingModeDuringAPausedRunAsksFirst() {
		AppsModeChooseActivity activity = launch();
		AppsRunner runner = AppsRunner.getInstance(app);
		// A started and then paused run makes a mode change need confirmation.
		runner.startRun(0);
		runner.pauseRun();

		touch(activity.findViewById(R.id.modeButton4));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.STR_ALERT_TIP_STOP_RUN3), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Until the dialog is confirmed the stored mode stays 0.
		assertEquals(0, runner.getCurrentRunMode(app));

		dialog.findViewById(R.id.confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming stops the paused run and applies the change, here to mode 3.
		assertEquals(3, runner.getCurrentRunMode(app));
		assertEquals("5K", text(activity, R.id.modeTextView));
	}

	@Test
	public void languageButtonsSwitchTheTextsAndTheChoiceSurvivesARestart() {
		AppsModeChooseActivity activity = launch();
		// The language layouts also act on a single touch, and the texts switch immediately, the
		// user line included.
		touch(activity.findViewById(R.id.frenchLayout));
		assertEquals("Manuel", text(activity, R.id.modeTextView1));
		assertEquals("Utilisateur: Invité", text(activity, R.id.modeTextView7));
		touch(activity.findViewById(R.id.spanishLayout));
		assertEquals("Iniciar", text(activity, R.id.startButton));
		// The dialog raised by back is already in the last chosen language.
		activity.onBackPressed();
		assertEquals("Aviso", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

		// a restart: the locale is lost, the application applies the saved one again
		app.getResources().getConfiguration().locale = Locale.ENGLISH;
		app.getResources().updateConfiguration(app.getResources().getConfiguration(), null);
		app.onCreate();
		assertEquals("Quema de grasa", text(launch(), R.id.modeTextView2));
	}

	@Test
	public void backAsksBeforeLeaving() {
		AppsModeChooseActivity activity = launch();
		// Cancelling the exit dialog closes it and leaves the screen running, with nothing new
		// launched.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Exit the app?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.startButton).isShown());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
