/*
 * Checks that the launcher hands on to login on a fresh install, and to home once a phone sign-up
 * has been done.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertTrue;

import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.LoginActivity;
import com.talvirex.speakz.activities.SplashScreenActivity;
import com.talvirex.speakz.start.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher hands on to login on a fresh install, to home once signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensLoginThenHomeWhenSignedIn() throws Exception {
		assertTrue(SignUp.launch() instanceof LoginActivity);
		SignUp.phone("5010000001", "Start User");
		// The launcher is opened again without launch's reset, so it sees the stored sign-in and
		// opens home.
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		assertTrue(Screens.next() instanceof HomeActivity);
	}
}
