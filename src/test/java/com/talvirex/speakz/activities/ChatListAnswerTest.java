/*
 * Signs up a user, takes the chat list fragment from the home screen, and feeds its callback two
 * answers that hold no list: an encrypted failure reply and an empty string. After each answer,
 * the fragment must still hold the very same list object and the start-up view must still be
 * visible.
 */
package com.talvirex.speakz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.talvirex.speakz.R;
import com.talvirex.speakz.jobs.SignUp;
import com.talvirex.speakz.utils.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat list answer without a list (failed, or "" offline with nothing cached) leaves the list as it is. */
@RunWith(RobolectricTestRunner.class)
public class ChatListAnswerTest {

	@Test
	public void failedOrUnreadableAnswerKeepsTheList() throws Exception {
		HomeActivity home = SignUp.phone("5012000007", "Fail Homer");
		ChatIndexFragment list = (ChatIndexFragment) home.getSupportFragmentManager()
				.findFragmentByTag(HomeActivity.CHAT_LIST_TAB);
		// This reference is compared by identity, so replacing the list with any new object, even
		// an empty one, fails the test.
		Object shown = list.chats;
		for (String answer : new String[] { AesCipher.encrypt("{\"status\":\"failed\",\"message\":\"User not found\"}"), "" }) {
			// The parser's output goes straight into callBack, the same path a network answer
			// takes.
			list.callBack(list.chatListParser.parse(answer, null));
			assertSame(shown, list.chats);
			assertEquals(View.VISIBLE, home.findViewById(R.id.viewStartUp).getVisibility());
		}
	}
}
