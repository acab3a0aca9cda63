/*
 * Checks JsonParser's static parse and build methods against bodies encrypted with AesCipher, in
 * the form the server sends them. It also checks the values some parses leave in PreferenceStore
 * and AppConfig. Each test writes its JSON by hand, encrypts it with body, and checks the result's
 * StatusCode and mapped fields. The builder is checked by decrypting what it produces. The tests
 * show that an unencrypted body, a failed status or an unreadable field gives APP_ERROR, and that
 * a missing status key leaves the status null.
 */
package com.talvirex.speakz.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.model.AccountResult;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.ArticleListResult;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.model.EmptyResult;
import com.talvirex.speakz.model.ListingResult;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.PageListResult;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.model.UserAccount;
import com.talvirex.speakz.utils.AesCipher;
import com.talvirex.speakz.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * JsonParser's rules on bodies as the server sends them: AES-encrypted JSON with a "status".
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JsonParserTest {

	private static String body(String json) {
		// Encrypts the JSON so that the parser's decryption step succeeds; the tests for
		// unencrypted input pass raw strings instead.
		return AesCipher.encrypt(json);
	}

	@Test
	public void loginSuccessMapsTheUserRecord() {
		// Every value comes as a string, flags included: muted "1" reads as true and hidden "0" as
		// false.
		ProductResult result = JsonParser.parseLogin(body("{\"status\":\"success\",\"data\":{\"userId\":\"42\","
				+ "\"firstname\":\"Ada\",\"lastname\":\"Byron\",\"nickname\":\"ada\",\"fbid\":\"1001\",\"phone\":\"4915\","
				+ "\"icon\":\"usericon3.png\",\"muted\":\"1\",\"hidden\":\"0\",\"gender\":\"female\",\"account_type\":\"SMS\","
				+ "\"account_status\":\"1\"}}"));

		assertEquals(StatusCode.OK, result.getStatusCode());
		Product user = result.getProduct();
		assertEquals("42", user.getUserId());
		assertEquals("Ada", user.getFirstName());
		assertEquals("Byron", user.getLastName());
		assertEquals("ada", user.getNickname());
		assertEquals("1001", user.getFacebookId());
		assertEquals("4915", user.getPhone());
		assertEquals("usericon3.png", user.getAvatarName());
		assertTrue(user.isMuted());
		assertFalse(user.isHidden());
		assertEquals("female", user.getGender());
		assertEquals("SMS", user.getAccountType());
		// The login parse also stores the user's account_status "1" in PreferenceStore under
		// "status" as the int 1.
		assertEquals(1, PreferenceStore.getInt("status"));
	}

	@Test
	public void failedStatusCarriesTheServerMessage() {
		ProductResult result = JsonParser.parseLogin(body("{\"status\":\"failed\",\"message\":\"Nickname taken\"}"));

		// A failed status becomes APP_ERROR and carries the server's message as the status
		// message.
		assertEquals(StatusCode.APP_ERROR, result.getStatusCode());
		assertEquals("Nickname taken", result.getStatusMessage());
	}

	@Test
	public void failedLoginWithoutMessageIsAnErrorWithoutText() {
		ProductResult result = JsonParser.parseLogin(body("{\"status\":\"failed\"}"));

		assertEquals(StatusCode.APP_ERROR, result.getStatusCode());
		// With no message in the body, the status message is null, not an empty string.
		assertNull(result.getStatusMessage());
	}

	@Test
	public void missingStatusLeavesTheStatusUnset() {
		EmptyResult result = JsonParser.parseStatus(body("{\"data\":{}}"));

		// Without a status key, the status is neither OK nor APP_ERROR but stays null.
		assertNull(result.getStatusCode());
	}

	@Test
	public void bodyThatIsNotEncryptedIsAnError() {
		// Raw JSON fails decryption, so the result is an error even though the body says success.
		assertEquals(StatusCode.APP_ERROR, JsonParser.parseStatus("{\"status\":\"success\"}").getStatusCode());
		assertFalse(JsonParser.isSuccessResponse("{\"status\":\"success\"}"));
	}

	@Test
	public void chatDataSuccessWithoutDataIsAnError() {
		BatchResult result = JsonParser.parseChatData(body("{\"status\":\"success\"}"));

		// A success status alone is not enough; without data the chat list is an error.
		assertEquals(StatusCode.APP_ERROR, result.getStatusCode());
	}

	@Test
	public void chatDataWithAnUnreadableNumberIsAnError() {
		BatchResult result = JsonParser.parseChatData(body("{\"status\":\"success\",\"data\":{\"chat_data\":["
				+ "{\"chat_id\":\"7\",\"blocked\":\"null\",\"mate\":{\"id\":\"9\",\"nickname\":\"bob\"}}]}}"));

		// The text "null" in the numeric blocked field makes the whole result APP_ERROR; the chat
		// is not just skipped.
		assertEquals(StatusCode.APP_ERROR, result.getStatusCode());
	}

	@Test
	public void chatDataListsEachChatWithItsMate() {
		// Set to 1 beforehand so the final check shows that the mate's account_status "0" did not
		// overwrite the user's value.
		PreferenceStore.setInt("status", 1);
		BatchResult result = JsonParser.parseChatData(body("{\"status\":\"success\",\"data\":{\"chat_data\":["
				+ "{\"chat_id\":\"7\",\"identified\":\"1\",\"mate\":{\"id\":\"9\",\"nickname\":\"bob\",\"account_status\":\"0\"}},"
				+ "{\"chat_id\":\"-1\",\"identified\":\"\",\"mate\":{\"id\":\"10\",\"nickname\":\"eve\"}}]}}"));

		assertEquals(StatusCode.OK, result.getStatusCode());
		assertEquals(2, result.getBatches().size());
		assertEquals(7, result.getBatches().get(0).getChatId());
		// Identified "1" reads as 1, and the second chat's empty identified field still leaves the
		// result OK.
		assertEquals(1, result.getBatches().get(0).getIdentified());
		assertEquals("bob", result.getBatches().get(0).getProfile().getNickname());
		// A negative chat id such as -1 is kept as it is.
		assertEquals(-1, result.getBatches().get(1).getChatId());
		assertEquals("10", result.getBatches().get(1).getProfile().getUserId());
		assertEquals("a mate's account status is not the user's", 1, PreferenceStore.getInt("status"));
	}

	@Test
	public void loadChatKeepsIdentifiedAndTheMate() {
		// Here unread "null" does no harm, unlike blocked "null" in chat data, and id and
		// identified stay strings.
		ListingResult result = JsonParser.parseChat(body("{\"status\":\"success\",\"data\":{\"id\":\"7\",\"identified\":\"0\","
				+ "\"unread\":\"null\",\"mate\":{\"id\":\"9\",\"nickname\":\"bob\"}}}"));

		assertEquals(StatusCode.OK, result.getStatusCode());
		assertEquals("7", result.getChatId());
		assertEquals("0", result.getIdentified());
		// The mate becomes a list holding one profile.
		assertEquals(1, result.getProfiles().size());
		assertEquals("bob", result.getProfiles().get(0).getNickname());
	}

	@Test
	public void messagesAreDecodedAndFilesGetTheMediaAddress() {
		// Content is form-encoded, so "hi+there%21" decodes to "hi there!", with + as a space and
		// %21 as an exclamation mark.
		PageListResult result = JsonParser.parseMessageList(body("{\"status\":\"success\",\"data\":["
				+ "{\"id\":\"1\",\"chat_id\":\"7\",\"user_id\":\"9\",\"content\":\"hi+there%21\",\"file\":\"\"},"
				+ "{\"id\":\"2\",\"chat_id\":\"7\",\"user_id\":\"42\",\"content\":\"\",\"file\":\"up/a.jpeg\"}]}"));

		PageItem text = result.getMessages().get(0);
		PageItem picture = result.getMessages().get(1);
		assertEquals("1", text.getMessageId());
		assertEquals("7", text.getChatId());
		assertEquals("9", text.getSenderId());
		assertEquals("hi there!", text.getText());
		assertFalse(text.hasPicture());
		// A loaded message counts as delivered even though the body has no delivery field.
		assertTrue(text.isDelivered());
		assertTrue(picture.hasPicture());
		// A non-empty file path is appended to the media address, while an empty one means the
		// message has no picture.
		assertEquals("http://m.chat.example/app/up/a.jpeg", picture.getPictureUrl());
	}

	@Test
	public void blockListNeedsItsListWhenDataIsPresent() {
		ArticleListResult listed = JsonParser.parseBlockList(body("{\"status\":\"success\",\"data\":{\"blocklist\":["
				+ "{\"blocked\":\"9\",\"nickname\":\"bob\",\"icon\":\"usericon2.png\"}]}}"));
		// A data object without a blocklist key makes the result APP_ERROR.
		ArticleListResult broken = JsonParser.parseBlockList(body("{\"status\":\"success\",\"data\":{}}"));

		assertEquals(StatusCode.OK, listed.getStatusCode());
		assertEquals("9", listed.getBlockedUsers().get(0).getUserId());
		assertEquals("bob", listed.getBlockedUsers().get(0).getNickname());
		assertEquals(StatusCode.APP_ERROR, broken.getStatusCode());
	}

	@Test
	public void verifiedNumberStoresTheUserId() {
		// Verified "1" gives 1, and userid "55" is stored both as the int 55 in AppConfig and as
		// the string "55" in PreferenceStore.
		int verified = JsonParser.parseVerification(body("{\"status\":\"success\",\"data\":{\"verified\":\"1\",\"userid\":\"55\"}}"));

		assertEquals(1, verified);
		assertEquals(55, AppConfig.getInstance().getUserId());
		assertEquals("55", PreferenceStore.getString("userId"));
	}

	@Test
	public void verificationRejectedOrUnreadable() {
		// A failed status gives -1; an unreadable body or a verified value that is not a number
		// gives -2.
		assertEquals(-1, JsonParser.parseVerification(body("{\"status\":\"failed\",\"message\":\"wrong code\"}")));
		assertEquals(-2, JsonParser.parseVerification("not encrypted"));
		assertEquals(-2, JsonParser.parseVerification(body("{\"status\":\"success\",\"data\":{\"verified\":\"null\"}}")));
	}

	@Test
	public void profilePictureRequestCarriesEveryContact() throws Exception {
		// The request is encrypted, and decrypting it gives JSON whose contacts array keeps the
		// numbers in the order passed.
		String request = JsonParser.buildProfilePictureWithFriends(AppConfig.getInstance(),
				new ArrayList<String>(Arrays.asList("4915", "4916")));

		assertEquals("[\"4915\",\"4916\"]", new JSONObject(AesCipher.decrypt(request)).getJSONArray("contacts").toString());
	}

	@Test
	public void createChatAnswersTheChatId() {
		// The data value 12 is the new chat id, and a failed status gives -1.
		assertEquals(12, JsonParser.parseResultCode(body("{\"status\":\"success\",\"data\":12}")));
		assertEquals(-1, JsonParser.parseResultCode(body("{\"status\":\"failed\"}")));
	}

	@Test
	public void chatListKeepsUnblockedChatsWithANamedMate() {
		// Built but not started, the activity serves only as the context that parseChatList and
		// DateUtils need.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).get();
		// Of the four chats, id 11 is dropped because blocked is "1", and id 13 because its
		// nickname is empty, which leaves 7 and 8 in order.
		AccountResult result = JsonParser.parseChatList(body("{\"status\":\"success\",\"data\":{\"chatlist\":["
				+ "{\"id\":\"7\",\"identified\":\"1\",\"blocked\":\"0\",\"count\":\"2\",\"last_message_content\":\"hi%21\","
				+ "\"mate\":{\"id\":\"9\",\"firstname\":\"Bob\",\"nickname\":\"bob\",\"icon\":\"usericon2.png\"}},"
				+ "{\"id\":\"8\",\"identified\":\"0\",\"blocked\":\"0\",\"mate\":{\"id\":\"10\",\"nickname\":\"eve\"}},"
				+ "{\"id\":\"11\",\"identified\":\"0\",\"blocked\":\"1\",\"mate\":{\"id\":\"12\",\"nickname\":\"mal\"}},"
				+ "{\"id\":\"13\",\"identified\":\"0\",\"blocked\":\"0\",\"mate\":{\"id\":\"14\",\"nickname\":\"\"}}]}}"),
				activity);

		assertEquals(StatusCode.OK, result.getStatusCode());
		assertEquals(2, result.getChats().size());
		UserAccount identified = result.getChats().get(0);
		UserAccount anonymous = result.getChats().get(1);
		assertEquals("7", identified.getChatId());
		assertFalse(identified.isAnonymous());
		// The identified chat shows the mate's firstname, while the anonymous chat, whose mate has
		// no firstname, shows the nickname.
		assertEquals("Bob", identified.getDisplayName());
		assertEquals("hi!", identified.getLastMessage());
		assertEquals("2", identified.getUnreadCount());
		// The expected value is built from 2, the number in the mate's icon name usericon2.png.
		assertEquals(DateUtils.getProfileText(2, activity), identified.getAvatarResource());
		assertTrue(anonymous.isAnonymous());
		assertEquals("eve", anonymous.getDisplayName());
	}
}
