/*
 * Handles the chat WebSocket's lifecycle for the owning ChatHandlerService. On open it registers
 * the stored user id with a NEWUSER frame and prepares the service's history helper and app
 * reference; on close it asks the socket to reconnect. Each incoming frame is decrypted, parsed as
 * JSON and dispatched on its messagetype into a model object. Depending on the app's isActive()
 * state, the result is either broadcast as a "MESSAGE_RECIEVED" intent or turned into a
 * notification, and chat messages and presence changes also update the shared ChatCache.
 */
package com.talvirex.speakz.services;

import android.content.Intent;
import android.util.Log;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.SpeakZ;
import com.talvirex.speakz.chathistory.ChatHistoryHelper;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.SessionState2;
import com.talvirex.speakz.model.Setting;
import com.talvirex.speakz.utils.AesCipher;
import com.talvirex.speakz.utils.DateUtils;

import de.tavendo.autobahn.WebSocketConnectionHandler;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ChatSocketHandler extends WebSocketConnectionHandler {
    /**
     * Owning service; these callbacks write its session, chatHistoryHelper and app fields and send
     * through its socket, so those fields change as a side effect of socket events.
     */
    final ChatHandlerService service;

    ChatSocketHandler(ChatHandlerService service) {
        this.service = service;
    }

    @Override
    public void onOpen() {
        Log.d("ChatService", "Service started");

        JSONObject confirmation = new JSONObject();
        try {
            service.session = AppConfig.getInstance();
            String userID = PreferenceStore.getString("userId");

            confirmation.put("userid", userID);
            confirmation.put(ChatProtocol.messageTypeKey, ChatProtocol.newUserType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put above failed, the exception is only printed and the object is still sent with
        // whatever fields it has.
        String confirm = confirmation.toString();
        service.chatHistoryHelper = new ChatHistoryHelper(service.getApplicationContext());

        // The registration goes out as plain JSON text, not through AesCipher, and is the first
        // frame this callback sends.
        service.socket.sendTextMessage(confirm);

        System.out.println("Connection open \n\n" + confirm);

        service.app = (SpeakZ) SpeakZ.getAppContext();
        // Sent after the registration, so the status frame follows the NEWUSER frame on the same
        // socket.
        if (service.app.isActive()) {
            service.sendOnlineStatus("0");
        }
    }

    @Override
    public void onTextMessage(String payload) {
        Log.d("ChatService", "onTextMessage, before Deceryption: " + payload);

        System.out.println("onTextMessage " + payload);
        try {
            // On a decryption failure the error is logged and the original payload is parsed
            // as-is, so unencrypted JSON frames are still handled.
            payload = AesCipher.decrypt(payload);
        }
        catch (Exception e) {
            Log.d("ChatService", "ERROR IN DECRYPTION");
            e.printStackTrace();
        }

        Log.d("ChatService", "onTextMessage, after Deceryption: " + payload);

        try {
            JSONObject obj = new JSONObject(payload);

            // Frames without a messagetype key, or with an unknown type, are ignored; any
            // exception in a branch, such as a missing field or a non-numeric chatid, lands in the
            // final catch and the frame is dropped.
            if (obj.has(ChatProtocol.messageTypeKey)) {
                String type = obj.getString(ChatProtocol.messageTypeKey);
                if (type.equalsIgnoreCase(ChatProtocol.chatMessageType)) {
                    MediaInfo chat = new MediaInfo();
                    // chatid must parse as an int; the room id keeps the numeric form while chatId
                    // keeps the original string, so "07" gives room 7 and chat id "07".
                    chat.setChatRoomId(Integer.parseInt(obj.getString("chatid")));
                    chat.setChatId(obj.getString("chatid"));
                    chat.setSenderId(obj.getString("fromid"));
                    chat.setSenderName(obj.getString("fromname"));
                    chat.setMessageId(obj.getString("messageid"));

                    // A file value of "" or the literal "null" means there is no attachment;
                    // otherwise the file name is appended to the server's app path to form the
                    // picture URL.
                    if (!obj.getString("file").equalsIgnoreCase("") && !obj.getString("file").equalsIgnoreCase("null"))
                        chat.setPictureUrl("http://m.messenger.example/app/"+obj.getString("file"));
                    else
                        chat.setPictureUrl("");

                    chat.setTime(DateUtils.convertServerDate(obj.getString("created_date")));
                    try {
                        // The text arrives URL-encoded, so "hi%20there" becomes "hi there"; a
                        // malformed escape such as "50%" throws IllegalArgumentException and the
                        // raw text is kept instead.
                        chat.setText(URLDecoder.decode(obj.getString("message"), "utf-8"));
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        chat.setText(obj.getString("message"));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    String message;
                    // Empty text marks an image-only message, so the notification line names the
                    // sender instead of quoting any text.
                    if (chat.getText().equalsIgnoreCase("")) {
                        message = chat.getSenderName() + " sent you an image";
                    }
                    else {
                        message = chat.getSenderName() + " : "+chat.getText();
                    }

                    Intent broadCastIntent = new Intent("MESSAGE_RECIEVED");
                    broadCastIntent.putExtra("CHAT", chat);

                    // acknowledge the received message as read
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ChatProtocol.messageTypeKey, ChatProtocol.receiveReadType);
                    jsonObject.put("chatid", chat.getChatId());
                    jsonObject.put("messageid", chat.getMessageId());
                    jsonObject.put("read", ChatProtocol.readValue);

                    // The read receipt is sent before the delivery path is chosen, so the server
                    // gets it whichever branch runs below.
                    service.socket.sendTextMessage(jsonObject.toString());

                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    // When isActive() is false the parsed message is broadcast for an in-app
                    // receiver; otherwise it is added to the cache and a notification is shown.
                    if (!service.app.isActive()) {
                        service.sendBroadcast(broadCastIntent);

                    } else {
                        com.talvirex.speakz.utils.ChatCache cache = com.talvirex.speakz.utils.ChatCache.getInstance();
                        PageItem item = new PageItem();
                        item.setChatId("" + chat.getChatId());
                        item.setSenderId(chat.getSenderId());
                        item.setText(chat.getText());

                        if (chat.getText().equalsIgnoreCase("")) {
                            item.setPictureUrl(chat.getPictureUrl());
                            item.setHasPicture(true);
                        }

                        // Overwrites the id set above with the numeric room id, so the cached item
                        // holds the normalised form: "07" becomes "7".
                        item.setChatId("" + chat.getChatRoomId());
                        item.setTime(chat.getTime());
                        item.setMessageId(chat.getMessageId() );

                        // addMessage only appends when this chat's list was already loaded with
                        // putMessages; for any other chat the item is not cached.
                        cache.addMessage(Integer.parseInt(chat.getChatId()), item);

                        if (!message.equalsIgnoreCase("")) {
                            service.showChatMessageNotification(chat, message, service.getApplicationContext(), service.getResources().getString(R.string.app_name));
                        }

                    }

                } else if (type.equalsIgnoreCase(ChatProtocol.responseIdentificationType)) {
                    Person person = new Person();
                    person.setRequestId(obj.getString("requestid"));
                    person.setChatId(obj.getString("chatid"));
                    person.setApproverId(obj.getString("approverid"));
                    person.setAnswer(obj.getInt("approve"));
                    person.setMateName(obj.getString("approvername"));

                    Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                    responseIntent.putExtra("IDENTIFY_RESPONSE", person);

                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    if (!service.app.isActive()) {
                        service.sendBroadcast(responseIntent);
                    } else {

                        // With isActive() true, a notification appears only when approve was 1;
                        // any other answer is not shown.
                        if (person.getAnswer() == 1) {
                            service.showResponseIdRequestNotification(person);
                        }
                    }
                } else if (type.equalsIgnoreCase(ChatProtocol.requestIdentificationType)) {
                    Person person = new Person();
                    person.setRequestId(obj.getString("requestid"));
                    person.setChatId(obj.getString("chatid"));
                    person.setRequesterId(obj.getString("requesterid"));
                    person.setMateName(obj.getString("requestername"));

                    Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                    responseIntent.putExtra("IDENTIFY_REQUEST", person);

                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    if (!service.app.isActive()) {
                        service.sendBroadcast(responseIntent);
                    } else {
                        service.showSentIdRequestNotification(person);
                    }
                } else if (type.equalsIgnoreCase(ChatProtocol.receiveReadType)) {
                    SessionState2 receipt = new SessionState2();
                    receipt.setChatId(obj.getString("chatid"));
                    receipt.setMessageId(obj.getString("messageid"));
                    // Maps the read field: "1" gives read only, "2" gives read and all-read, and
                    // anything else leaves both false. Only the broadcast path exists, so with
                    // isActive() true the receipt goes nowhere.
                    if (obj.getString("read").equalsIgnoreCase(ChatProtocol.readValue)) {
                        receipt.setRead(true);
                        receipt.setAllRead(false);
                    } else if (obj.getString("read").equalsIgnoreCase(ChatProtocol.readAllValue)) {
                        receipt.setAllRead(true);
                        receipt.setRead(true);

                    } else {
                        receipt.setAllRead(false);
                        receipt.setRead(false);
                    }

                    receipt.setReaderId(obj.getString("readerid"));



                    Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                    responseIntent.putExtra("MESSAGE_RECEIVED_RESPONSE", receipt);

                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    if (!service.app.isActive()) {
                        service.sendBroadcast(responseIntent);
                    }
                } else if (type.equalsIgnoreCase(ChatProtocol.updateMessageIdType)) {
                    MediaInfo chat = new MediaInfo();
                    chat.setChatRoomId(Integer.parseInt(obj.getString("chatid")));
                    chat.setChatId(obj.getString("chatid"));
                    // This frame also carries tmpid, and its message text is stored as received,
                    // without the URL decoding applied to chat messages.
                    chat.setTempId(obj.getString("tmpid"));
                    chat.setSenderId(obj.getString("fromid"));
                    chat.setSenderName(obj.getString("fromname"));
                    chat.setMessageId(obj.getString("messageid"));
                    chat.setTime(DateUtils.convertServerDate(obj.getString("created_date")));
                    chat.setText(obj.getString("message"));

                    Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                    responseIntent.putExtra("UPDATE_MESSAGEID", chat);
                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    if (!service.app.isActive()) {
                        service.sendBroadcast(responseIntent);
                    }
                } else if (type.equalsIgnoreCase(ChatProtocol.identificationRevokeType) ) {
                    // When ack is present, only ack "1" produces a broadcast or notification, but
                    // any ack value clears the cached fbFriends list. Without ack, the revoke is
                    // always delivered and reported with ack "0".
                    if (obj.has("ack")) {
                        if (obj.getString("ack").equalsIgnoreCase("1")) {
                            KeyValuePair keyValue = new KeyValuePair();
                            keyValue.setChatId(obj.getString("chatid"));
                            keyValue.setMateId(obj.getString("mateid"));
                            keyValue.setMateName(obj.getString("matename"));
                            keyValue.setAck(obj.getString("ack"));

                            Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                            responseIntent.putExtra("REVOKE_IDENTIFICATION", keyValue);
                            service.app = (SpeakZ) SpeakZ.getAppContext();
                            if (!service.app.isActive()) {
                                service.sendBroadcast(responseIntent);
                            } else {
                                service.showRevokedNotification(keyValue);
                            }

                        }
                        // Replaces the cached list with an empty copy rather than null, so readers
                        // of getFbFriends get an empty list.
                        com.talvirex.speakz.utils.ChatCache.getInstance().setFbFriends(new ArrayList<Batch>());
                    }
                    else {
                        KeyValuePair keyValue = new KeyValuePair();
                        keyValue.setChatId(obj.getString("chatid"));
                        keyValue.setMateId(obj.getString("mateid"));
                        keyValue.setMateName(obj.getString("matename"));
                        keyValue.setAck("0");

                        Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                        responseIntent.putExtra("REVOKE_IDENTIFICATION", keyValue);
                        service.app = (SpeakZ) SpeakZ.getAppContext();
                        if (!service.app.isActive()) {
                            service.sendBroadcast(responseIntent);
                        } else {
                            service.showRevokedNotification(keyValue);
                        }
                    }
                } else if (type.equalsIgnoreCase(ChatProtocol.typingType) ) {
                    Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                    responseIntent.putExtra("TYPING", true);
                    // Typing frames carry only the chat id; the extra is keyed "chatID" with this
                    // capitalisation, which receivers must match.
                    responseIntent.putExtra("chatID", obj.getString("chatid"));
                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    if (!service.app.isActive()) {
                        service.sendBroadcast(responseIntent);
                    }
                } else if (type.equalsIgnoreCase(ChatProtocol.onlineNotificationType) ) {
                    Setting setting = new Setting();

                    // When online is absent, the Setting keeps its default isOnline() value, which
                    // still decides below whether the user is added or removed.
                    if (obj.has("online"))
                    {
                        if (obj.getString("online") != null && obj.getString("online").equalsIgnoreCase("1"))
                            setting.setOnline(true);
                        else
                            setting.setOnline(false);
                    }
                    // last_seen is first converted from the server's date format and then
                    // formatted as display text.
                    if (obj.has("last_seen"))
                        setting.setLastSeenText(DateUtils.formatLastSeen(DateUtils.convertServerDate(obj.getString("last_seen"))));
                    if (obj.has("userid"))
                        setting.setUserId(obj.getString("userid"));

                    com.talvirex.speakz.utils.ChatCache cache = com.talvirex.speakz.utils.ChatCache.getInstance();
                    // userid must parse as an int because the presence set is keyed by int; a
                    // parse failure ends in the outer catch before the broadcast.
                    if (setting.isOnline())
                        cache.addOnlineUser(Integer.parseInt(setting.getUserId()));
                    else
                        cache.removeOnlineUser(Integer.parseInt(setting.getUserId()));

                    Intent responseIntent = new Intent("MESSAGE_RECIEVED");
                    responseIntent.putExtra("USER_STATUS", setting);
                    service.app = (SpeakZ) SpeakZ.getAppContext();
                    if (!service.app.isActive()) {
                        service.sendBroadcast(responseIntent);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClose(int code, String reason) {

        Log.d("ChatService", "Service closed");
        System.out.println("onClose " + reason);

        // Every close triggers a reconnect of the same socket, whatever its code or reason.
        service.socket.reconnect();
    }
}
