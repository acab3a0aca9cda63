/*
 * Drives a phone sign-up through the app's own screens for tests. launch clears the shared
 * singletons and opens the launcher. toCode fills in the number and the nickname, smsCode reads
 * the code the server replacement sent, and verify submits it and lands on home. toCode must run
 * before verify, because it stores the registration screen in lastRegistration and verify resumes
 * that screen to reach home. phone chains the three steps in that order.
 */
package com.talvirex.speakz.jobs;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.CodeVerificationActivity;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.SplashScreenActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.start.Screens;
import com.talvirex.server.SpeakZServer;

import java.time.Duration;

/**
 * Test helper: a user signs up by phone through the app's own screens, from the launcher to the
 * home screen, against the server replacement (the default country is Argentina, code 54).
 */
public class SignUp {

	/** Opens the launcher on a fresh install and returns the screen it hands on to. */
	public static Activity launch() throws Exception {
		Screens.serve();
		// The app keeps the signed-in user and its chat socket in singletons; a test starts as a fresh install.
		AppConfig.getInstance().reset();
		ChatProtocol.getInstance().getConnection().disconnect();
		Screens.open(SplashScreenActivity.class);
		// Three seconds are allowed for the launcher to hand on before the next started screen is
		// taken.
		Screens.wait(Duration.ofSeconds(3));
		return Screens.next();
	}

	/** From the login screen to the code screen: number, then nickname. */
	public static CodeVerificationActivity toCode(Activity login, String number, String nickname) {
		((Button) login.findViewById(R.id.btnSmsLogin)).performClick();
		Activity registration = Screens.next();
		((EditText) registration.findViewById(R.id.fragment_add_no_edtMobileNumber)).setText(number);
		((Button) registration.findViewById(R.id.fragment_add_no_submit_btn)).performClick();
		Activity picture = Screens.next();
		((EditText) picture.findViewById(R.id.edtNickName)).setText(nickname);
		((Button) picture.findViewById(R.id.btnStart)).performClick();
		// Stored only once the nickname step is done, because after the code is accepted, verify
		// resumes this registration screen, which then opens home.
		lastRegistration = registration;
		return (CodeVerificationActivity) Screens.next();
	}

	/**
	 * Holds null until toCode has run; verify reads whatever the last toCode call stored, even
	 * from an earlier sign-up.
	 */
	static Activity lastRegistration;

	/** The code the server sent by SMS to the number (the last six characters). */
	public static String smsCode(String number) {
		// The server replacement keys messages on the number with the country code 54 in front, so
		// 5010000002 is looked up as 545010000002.
		String sms = SpeakZServer.lastSms("54" + number);
		// The code is the message's final six characters, so "... code is 123456" gives 123456; a
		// message shorter than six characters makes substring throw.
		return sms.substring(sms.length() - 6);
	}

	/** Types the code and starts; the registration screen then opens home. */
	public static HomeActivity verify(CodeVerificationActivity code, String typed) {
		((EditText) code.findViewById(R.id.edtVerificationCode)).setText(typed);
		((Button) code.findViewById(R.id.btnStartSpeakz)).performClick();
		// Waits, with a limit of 10000, for the code screen to finish, which it does once the
		// server has accepted the code.
		Screens.until(code::isFinishing, 10000);
		Screens.resume(lastRegistration);
		return (HomeActivity) Screens.next();
	}

	/** A new user signed up by phone, on the home screen. */
	public static HomeActivity phone(String number, String nickname) throws Exception {
		// launch runs first, so every phone sign-up starts from a reset, fresh-install state.
		CodeVerificationActivity code = toCode(launch(), number, nickname);
		return verify(code, smsCode(number));
	}
}
