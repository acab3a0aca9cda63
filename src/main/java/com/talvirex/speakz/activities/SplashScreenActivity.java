/*
 * Shows the splash layout and, after two seconds, picks the next screen from the stored sign-in
 * flag. A Handler runs SplashStartTask after the delay, and onDestroy removes that pending run.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;

/**
 * Launcher screen. It shows the splash layout for a moment and then goes on to the home screen
 * when a sign-in is stored, or to the login screen otherwise.
 */
public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds before startTask runs.
	 */
	private static final int SPLASH_TIME = 2000;

	private final Handler handler = new Handler();
	private final SplashStartTask startTask = new SplashStartTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		handler.postDelayed(startTask, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early (Back) must not open the next screen afterwards.
		handler.removeCallbacks(startTask);
		super.onDestroy();
	}

	final void navigateNext() {
		// Every sign-in path (Facebook, register, SMS verification) stores IsLoggedIn true; logout
		// writes it false.
		if (PreferenceStore.getBoolean("IsLoggedIn")) {
			// Starts the chat service only when the chat connection is not already connected.
			if (!ChatProtocol.getInstance().getConnection().isConnected()) {
				startService(new Intent(getApplicationContext(), ChatHandlerService.class));
			}
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		// The splash is finished so that Back on the next screen does not return to it.
		finish();
	}
}
