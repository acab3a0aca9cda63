/*
 * Runs the app's first screens once: starts the local server and https handling, opens the splash
 * activity, lets three seconds of looper time pass for it to hand on, then opens whatever activity
 * it started and saves that screen under the name start.
 */
package com.talvirex.speakz.start;

import android.app.Activity;

import com.talvirex.speakz.activities.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens SpeakZ as a user would, on Robolectric against the server replacement. The
 * launcher (SplashScreenActivity) hands on to the login screen, or home when a user is signed in;
 * that screen goes to target/screens/start.png and its texts are printed. Not a test: the README's
 * start command runs it by name (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Screens.serve();
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		Activity screen = Screens.next();
		Screens.show(screen, "start");
	}
}
