package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.SessionState2;
import com.talvirex.speakz.model.Setting;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.ChatCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles chat broadcasts while a chat room is open. It acts on the first known extra key the
 * intent carries and ignores any others.
 */
class ChatMessageReceiver extends BroadcastReceiver {

    ChatFragment fragment;
    ChatMessageReceiver (ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("RX", "onMessage received RX");
        if (intent.hasExtra("CHAT")) {
            MediaInfo mediaInfo = (MediaInfo)intent.getSerializableExtra("CHAT");
            PageItem message = new PageItem();
            message.setChatId(mediaInfo.getChatId());
            message.setSenderId(mediaInfo.getSenderId());
            message.setText(mediaInfo.getText());
            message.setChatId("" + mediaInfo.getChatRoomId());
            message.setMessageId(mediaInfo.getMessageId());
            message.setTime(mediaInfo.getTime());
            message.setPictureUrl(mediaInfo.getPictureUrl());

            // A row counts as a picture only when the picture URL is non-null and non-empty.
            if (mediaInfo.getPictureUrl() != null && !mediaInfo.getPictureUrl().equalsIgnoreCase("")) {
                message.setHasPicture(true);
            } else {
                message.setHasPicture(false);
            }

            // The message belongs to the open room, so it is appended, the room's list is cached,
            // and a read receipt goes back over the socket.
            if (this.fragment.chatRoomId == mediaInfo.getChatRoomId()) {
                this.fragment.messages.add(message);
                this.fragment.chatCache.putMessages(this.fragment.chatRoomId, this.fragment.messages);

                try {
                    JSONObject jsonObject = new JSONObject();
                    // The receipt carries the chat id and the message id, and marks it read with
                    // readAllValue.
                    jsonObject.put(ChatProtocol.messageTypeKey, ChatProtocol.receiveReadType);
                    jsonObject.put("chatid", mediaInfo.getChatId());
                    jsonObject.put("messageid", mediaInfo.getMessageId());
                    jsonObject.put("read", ChatProtocol.readAllValue);
                    Log.d("recieve read send", jsonObject.toString());
                    fragment.webSocket.sendTextMessage(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (this.fragment.chatAdapter != null) {
                    this.fragment.chatAdapter.notifyDataSetChanged();
                }
                // Scrolls to the end so the new row is visible.
                this.fragment.chatListView.smoothScrollToPosition(this.fragment.messages.size());
            } else {
                // The message is for another room, so it is cached under its numeric chat id and
                // a notification is shown. A non-numeric chat id makes parseInt throw.
                this.fragment.chatCache.addMessage(Integer.parseInt(mediaInfo.getChatId()), message);

                fragment.showNotification(mediaInfo, mediaInfo.getSenderName() + " : " + mediaInfo.getText(), fragment.chatActivity, fragment.getResources().getString(R.string.app_name));
            }
        } else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
        	Person response = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
        	
        	if(response.getAnswer() != -1){	// not -1 means that someone has responded
        		// Answer 1 means accepted. The first profile is marked identified, the chat
        		// identified "1", and the button switches to revoke.
        		if (response.getAnswer() == 1) {
        			this.fragment.chatDetails.getProfiles().get(0).setIdentified(true);
        			this.fragment.chatDetails.setIdentified("1");
        			this.fragment.identifyButton.setText(this.fragment.getResources().getString(R.string.str_revoke_identification));
        			if (this.fragment.chatAdapter != null) {
        				this.fragment.chatAdapter.notifyDataSetChanged();
        			}
        			this.fragment.updateHeaderForChat();
        			// store to seen list
        			ChatCache.getInstance().addSeenId(response.getChatId());
        		}else if (response.getAnswer() == 0) {
        			// show decline dialog
        			this.fragment.showDeclineDialog(response);
        		}
        	}
        }else if (intent.hasExtra("IDENTIFY_REQUEST")) {
        	Person cachedRequest = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
            Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
            this.fragment.showIdentifyResponseDialog(request);
            // Cache the Identify Request
            ChatCache.getInstance().putRequest(cachedRequest);
        }
        else if (intent.hasExtra("MESSAGE_RECEIVED_RESPONSE")) {
        	// Every row whose message id matches, ignoring case, is marked delivered. Its read
        	// state becomes readAllValue when all read, or readValue when read, and otherwise
        	// stays the same. Nothing happens while chatAdapter is null.
        	SessionState2 sessionState2 = (SessionState2) intent.getSerializableExtra("MESSAGE_RECEIVED_RESPONSE");
        	
            if (this.fragment.chatAdapter != null) {
				
				// set delivered and seen flag for messages
				if (this.fragment.messages != null) {
					for (int i = 0; i < this.fragment.messages.size(); i++) {
						PageItem message = this.fragment.messages
								.get(i);
						if(message != null && message.getMessageId() != null &&
								message.getMessageId()
								.equalsIgnoreCase(
										sessionState2.getMessageId())){
							message.setDelivered(true);
							if(sessionState2.isAllRead()){
								message.setReadState(ChatProtocol.readAllValue);
							}else if(sessionState2.isRead()){
								message.setReadState(ChatProtocol.readValue);
							}
						}
					}
				}
                
                this.fragment.chatAdapter.notifyDataSetChanged();
            }
        }
        else if (intent.hasExtra("UPDATE_MESSAGEID")) {
            // Rows whose message id equals the temporary id take the new message id and the time.
            if (this.fragment.chatAdapter != null) {
            	MediaInfo mediaInfo = (MediaInfo) intent.getExtras()
						.getSerializable("UPDATE_MESSAGEID");
            	if (this.fragment.messages != null) {
					for (int i = 0; i < this.fragment.messages.size(); i++) {
						PageItem message = this.fragment.messages
								.get(i);
						if(message != null && message.getMessageId() != null &&
								message.getMessageId()
								.equalsIgnoreCase(
										mediaInfo.getTempId())){
							message.setMessageId(mediaInfo.getMessageId());
							message.setDelivered(true);
							message.setTime(mediaInfo.getTime());
						}
					}
				}
            	
            	this.fragment.chatAdapter.notifyDataSetChanged();
            }
		}
        else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
        	KeyValuePair revocation = (KeyValuePair) intent.getExtras().getSerializable("REVOKE_IDENTIFICATION");
        	// Ack "1" goes to the home activity. Any other ack shows the revoke dialog.
        	if(revocation.getAck().equalsIgnoreCase("1")){
        		this.fragment.chatActivity.onIdentificationRevoked();
        	}else{
        		this.fragment.showRevokeIdentifyDialog(revocation);
        	}
        }
        else if(intent.hasExtra("TYPING")){
        	// The typing status shows only for the open room. chatID is compared as a string.
        	if( intent.getExtras().get("chatID").equals(this.fragment.chatRoomId + "")){
             this.fragment.userStatusText.setVisibility(View.VISIBLE);
             this.fragment.userStatusText.setText(this.fragment.getResources().getString(R.string.str_typing));
             // After 3000 ms the status text goes back to online.
             new Handler().postDelayed(new OnlineStatusTask(this), 3000);
        	}
        }
        else if(intent.hasExtra("USER_STATUS")){
        	Setting setting = (Setting) intent.getExtras().getSerializable("USER_STATUS");
        	// Presence is updated only when the setting's user id matches the first profile's user
        	// id, ignoring case.
        	if ( this.fragment.chatDetails != null && this.fragment.chatDetails.getProfiles() != null && setting.getUserId().equalsIgnoreCase(this.fragment.chatDetails.getProfiles().get(0).getUserId())) {
                this.fragment.updatePresence(setting);
   			}
        }
    }
}
