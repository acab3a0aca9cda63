/*
 * Receives "MESSAGE_RECIEVED" broadcasts for ProfileSelectionFragment, which registers it in
 * onResume and unregisters it in onPause. Only the first extra found among CHAT,
 * IDENTIFY_RESPONSE, IDENTIFY_REQUEST and REVOKE_IDENTIFICATION is handled. Chat messages go into
 * ChatCache, and identification events either update the cache or raise a dialog on the fragment.
 * Every broadcast, matched or not, ends by scheduling a ReceiverRefreshTask 400 ms later.
 */
package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class EventReceiver extends BroadcastReceiver
{
	final ProfileSelectionFragment fragment ;

	EventReceiver( ProfileSelectionFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onReceive ( Context context, Intent intent )
	{
		if ( intent.hasExtra( "CHAT" ) )
		{
			MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra( "CHAT" ) ;
			ChatCache cache = ChatCache.getInstance( ) ;
			PageItem message = new PageItem( ) ;
			// A later setChatId replaces this with the chat room id, so the stored PageItem
			// carries the room id while addMessage is still keyed by getChatId.
			message.setChatId( mediaInfo.getChatId( ) + "" ) ;
			message.setSenderId( mediaInfo.getSenderId( ) ) ;
			message.setText( mediaInfo.getText( ) ) ;
			message.setChatId( mediaInfo.getChatRoomId( ) + "" ) ;
			message.setTime( mediaInfo.getTime( ) ) ;
			message.setPictureUrl( mediaInfo.getPictureUrl( ) ) ;
			message.setMessageId( mediaInfo.getMessageId( ) ) ;
			// A null or empty picture URL marks the message as text only.
			if ( ( mediaInfo.getPictureUrl( ) != null ) && ( !mediaInfo.getPictureUrl( ).equalsIgnoreCase( "" ) ) )
				message.setHasPicture( true ) ;
			else
				message.setHasPicture( false ) ;
			cache.addMessage( Integer.parseInt( mediaInfo.getChatId( ) ), message ) ;
		}
		else if ( intent.hasExtra( "IDENTIFY_RESPONSE" ) )
		{
			Person response = (Person) intent.getSerializableExtra( "IDENTIFY_RESPONSE" ) ;
			// An answer of -1 is ignored, and so is any value other than 1 or 0.
			if ( response.getAnswer( ) != -1 )
			{
				if ( response.getAnswer( ) == 1 )
				{
					ChatCache.getInstance( ).addSeenId( response.getChatId( ) ) ;
				}
				else if ( response.getAnswer( ) == 0 )
				{
					fragment.showDeclineIdentificationDialog( response ) ;
				}
			}
		}
		else if ( intent.hasExtra( "IDENTIFY_REQUEST" ) )
		{
			Person request = (Person) intent.getSerializableExtra( "IDENTIFY_REQUEST" ) ;
			fragment.showIdentifyRequestDialog( request ) ;
			// The request is cached after its dialog is built and stays in ChatCache until one of
			// the dialog's buttons removes it.
			ChatCache.getInstance( ).putRequest( request ) ;
		}
		else if ( intent.hasExtra( "REVOKE_IDENTIFICATION" ) )
		{
			Bundle extras = intent.getExtras( ) ;
			KeyValuePair revocation = (KeyValuePair) extras.getSerializable( "REVOKE_IDENTIFICATION" ) ;
			fragment.showRevokeIdentificationDialog( revocation ) ;
		}

		new Handler( ).postDelayed( new ReceiverRefreshTask( this ), 400 ) ;
	}
}
