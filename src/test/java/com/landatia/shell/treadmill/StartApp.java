package com.landatia.shell.treadmill;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.shell.treadmill.activity.AppsModeChooseActivity;
import com.landatia.shell.treadmill.activity.AppsRunningActivity;

import standin.TreadmillStandIn;

/**
 * Starts the app under Robolectric with the treadmill stand-in beside it: launches the mode
 * screen through the Application, prints what it shows and writes target/start.png, then pairs
 * with the stand-in, runs a minute of a workout started on its console and writes
 * target/running.png. Not part of the test run; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Bluetooth permissions and an enabled adapter must be in place before the mode screen
		// starts, so the connector can scan and connect.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TreadmillStandIn machine = new TreadmillStandIn("AFG Sport 5.0");

		Activity activity = Robolectric.buildActivity(AppsModeChooseActivity.class).setup().get();
		// Runs the work the screen posted, so the first screenshot shows its settled state.
		shadowOf(Looper.getMainLooper()).idle();
		show(activity, "target/start.png");

		// pair with the stand-in, start a workout on its console and let it run for a minute
		AppsRunnerConnector.getInstance(activity).connectDevice(machine.device());
		machine.answerConnection();
		shadowOf(Looper.getMainLooper()).idle();
		machine.pressStart(0, 0, 60, 20, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The console start makes the mode screen request the running screen; that intent is
		// launched by hand here.
		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity running = Robolectric.buildActivity(AppsRunningActivity.class, next).setup().get();
		// Sixty one-second steps. At step 20 the machine's speed becomes 9.0 (90 in tenths).
		for (int t = 0; t < 60; t++) {
			machine.advance(1);
			if (t == 20) {
				machine.speedX10 = 90;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		show(running, "target/running.png");
		// Stops the connector's polling, which would otherwise go on after the run.
		AppsRunnerConnector.getInstance(activity).startUpdate(false, 0, 0);
	}

	/** Prints the screen's texts and writes it to the file. */
	static void show(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		// The bitmap takes the decor view's size, set by the 800x480 landscape qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	/**
	 * Prints non-empty TextViews in tree order. A view that is not visible is skipped together
	 * with all its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
