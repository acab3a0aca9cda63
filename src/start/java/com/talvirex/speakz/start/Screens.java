package com.talvirex.speakz.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.server.SpeakZServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric is the app's host here: it opens the screens a user would reach, lets the main looper
 * and the app's background work run, and shows a screen as a PNG and as its texts.
 */
public class Screens {

	/** Starts the SpeakZ server replacement of stubs/ (once per JVM). */
	public static void serve() throws Exception {
		SpeakZServer.start();
	}

	public static <T extends Activity> T open(Class<T> activityClass) {
		return open(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	private static final Map<Activity, ActivityController<?>> opened = new HashMap<Activity, ActivityController<?>>();

	public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		opened.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	/** Brings an opened activity back to the front, as when the one above it finishes. */
	public static void resume(Activity activity) {
		opened.get(activity).pause().resume();
		settle();
	}

	/** Sends an opened activity to the background, as the Home key does (paused, then stopped). */
	public static void background(Activity activity) {
		opened.get(activity).pause().stop();
		settle();
	}

	/** Waits for the app to start an activity, and opens it as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		Intent intent = started[0];
		try {
			return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets time pass on the main looper (delayed posts run), with the background work it waits on. */
	public static void wait(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** Runs the main looper while background work (HTTP tasks, the WebSocket) hands results to it. */
	public static void settle() {
		until(() -> false, 400);
	}

	/** Runs the main looper until the condition holds, or fails after timeoutMillis. */
	public static void until(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (timeoutMillis > 400)
			throw new AssertionError("timed out waiting");
	}

	/** The texts shown on a view tree: each visible TextView's text, or its hint when empty. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				texts.add(shown.toString());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Writes the activity's window as target/screens/NAME.png and prints its texts. */
	public static File show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file.getAbsolutePath());
		for (String text : texts(root))
			System.out.println("  " + text);
		return file;
	}
}
