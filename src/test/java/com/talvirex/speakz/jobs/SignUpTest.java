/*
 * Runs the phone sign-up end to end through SignUp's helpers and checks the server replacement's
 * state. A wrong code is refused with a toast and leaves the number unverified. A resent code is
 * filled in from a simulated incoming SMS. A number or nickname that is too short stops the flow
 * before any screen starts. Each test uses its own number, so their server records stay apart.
 * deliverPdu builds the raw SMS bytes that SmsReceiver decodes.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.SmsReceiver;
import com.talvirex.speakz.activities.CodeVerificationActivity;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.start.Screens;
import com.talvirex.server.ServerState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up by phone: number, code (typed, or read from the SMS; resent), nickname and picture. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void wrongCodeIsRefusedThenTheRightOneSignsUp() throws Exception {
		// The code typed below is 000000 unless that is the real code, and then 111111, so it is
		// always wrong.
		CodeVerificationActivity code = SignUp.toCode(SignUp.launch(), "5010000002", "Quiet Heron");
		((EditText) code.findViewById(R.id.edtVerificationCode)).setText("000000".equals(SignUp.smsCode("5010000002")) ? "111111" : "000000");
		((Button) code.findViewById(R.id.btnStartSpeakz)).performClick();
		// A refused code shows up only as a toast, so the test waits for one to appear.
		Screens.until(() -> ShadowToast.getLatestToast() != null, 10000);
		assertEquals(code.getString(R.string.err_enter_correct_code), ShadowToast.getTextOfLatestToast());
		assertFalse(code.isFinishing());
		// The server records the number with its 54 prefix, and null shows the number is still
		// unverified.
		assertNull(ServerState.nicknameOfVerifiedPhone("545010000002"));

		HomeActivity home = SignUp.verify(code, SignUp.smsCode("5010000002"));
		assertEquals("Quiet Heron", ServerState.nicknameOfVerifiedPhone("545010000002"));
		assertTrue(PreferenceStore.getBoolean("IsLoggedIn"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void resentCodeIsReadFromTheIncomingSms() throws Exception {
		CodeVerificationActivity code = SignUp.toCode(SignUp.launch(), "5010000003", "Amber Lynx");
		// The first code is kept so the test can tell when the resend has reached the server.
		String first = SignUp.smsCode("5010000003");
		((Button) code.findViewById(R.id.btnResend)).performClick();
		// The resend is done once the latest SMS for the number differs from the first one.
		Screens.until(() -> !first.equals(SignUp.smsCode("5010000003")), 10000);
		Screens.resume(code); // the person looked at the messages app and came back

		// The message ends in the code, the same way the server's own SMS does.
		String sms = "Your SpeakZ verification code is " + SignUp.smsCode("5010000003");
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// SMS_RECEIVED carries an array of raw PDUs under "pdus", and "format" 3gpp marks them as
		// GSM PDUs.
		received.putExtra("pdus", new Object[] { deliverPdu("+545010000003", sms) });
		received.putExtra("format", "3gpp");
		// The receiver is called directly, with the application context, instead of through a
		// broadcast.
		new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(), received);
		// Lets the work the receiver posted run, so the code field is filled in before it is read.
		Screens.settle();
		EditText typed = (EditText) code.findViewById(R.id.edtVerificationCode);
		assertEquals(SignUp.smsCode("5010000003"), typed.getText().toString());

		SignUp.verify(code, typed.getText().toString());
		assertEquals("Amber Lynx", ServerState.nicknameOfVerifiedPhone("545010000003"));
	}

	@Test
	public void shortNumberAndShortNicknameAreRefused() throws Exception {
		Activity login = SignUp.launch();
		((Button) login.findViewById(R.id.btnSmsLogin)).performClick();
		Activity registration = Screens.next();
		((EditText) registration.findViewById(R.id.fragment_add_no_edtMobileNumber)).setText("501234");
		((Button) registration.findViewById(R.id.fragment_add_no_submit_btn)).performClick();
		// The number 501234 has only six digits and is refused with a toast.
		Screens.settle();
		assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
		// A null next activity shows that no screen was started after the refusal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((EditText) registration.findViewById(R.id.fragment_add_no_edtMobileNumber)).setText("5010000004");
		((Button) registration.findViewById(R.id.fragment_add_no_submit_btn)).performClick();
		Activity picture = Screens.next();
		((EditText) picture.findViewById(R.id.edtNickName)).setText("Abc");
		((Button) picture.findViewById(R.id.btnStart)).performClick();
		// The three-character nickname "Abc" is below the nickname limit and is refused.
		Screens.settle();
		assertEquals(picture.getString(R.string.str_nickname_char_limit_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A GSM SMS-DELIVER PDU with a UCS-2 body, as the radio hands it to SMS_RECEIVED. */
	static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The address field holds digits only, so the plus sign is removed and the 0x91 type byte
		// marks the number as international.
		String digits = from.replace("+", "");
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes; for example, "545010000003" gives 12.
		pdu.write(digits.length());
		pdu.write(0x91); // international number
		// An odd digit count is padded with F so that the digits fill whole bytes.
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2)
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		// Seven bytes, the fixed size of the service-centre timestamp field.
		byte[] timestamp = { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 };
		pdu.write(timestamp, 0, timestamp.length);
		// UCS-2 text is written as UTF-16BE, two bytes for each character.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// write keeps only the low eight bits of the length, so the body must stay within 255
		// bytes, about 127 characters.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
