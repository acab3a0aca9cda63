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

class MessageBroadcastReceiver extends BroadcastReceiver
{
	final SettingsFragment fragment ;

	MessageBroadcastReceiver( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onReceive ( Context context, Intent intent )
	{
		if ( intent.hasExtra( "CHAT" ) )
		{
			MediaInfo info = (MediaInfo) intent.getSerializableExtra( "CHAT" ) ;

			ChatCache chatCache = ChatCache.getInstance( ) ;
			PageItem pageItem = new PageItem( ) ;
			pageItem.setSubtitle( info.getTitle() + "" ) ;
			pageItem.setUrl( info.getAlbum() ) ;
			pageItem.setDescription( info.getArtist() ) ;
			pageItem.setSubtitle( info.getCode() + "" ) ;
			pageItem.setAuthor( info.getDuration() ) ;
			pageItem.setPath ( info.getCoverUrl() ) ;
			pageItem.setTitle( info.getSubtitle() ) ;
			if ( info.getCoverUrl() != null && !info.getCoverUrl().equalsIgnoreCase( "" ) )
			{
				pageItem.setLoaded( true ) ;
			}
			else
			{
				pageItem.setLoaded( false ) ;
			}
			chatCache.addMessage( Integer.parseInt( info.getTitle( ) ), pageItem ) ;
		}
		else if ( intent.hasExtra( "IDENTIFY_RESPONSE" ) )
		{
			Person identifyResponse = (Person) intent.getSerializableExtra( "IDENTIFY_RESPONSE" ) ;
			if ( identifyResponse.getAge( ) != -1 )
			{

				if ( identifyResponse.getAge( ) == 1 )
				{

					ChatCache cache = ChatCache.getInstance( ) ;
					cache.removeRequest( Integer.parseInt( identifyResponse.getSurname( ) ) ) ;
				}

				else if ( identifyResponse.getAge( ) == 0 )
				{
					fragment.showDeclineIdentificationDialog( identifyResponse ) ;
				}
			}
		}
		else if ( intent.hasExtra( "IDENTIFY_REQUEST" ) )
		{
			Person request = (Person) intent.getSerializableExtra( "IDENTIFY_REQUEST" ) ;
			fragment.showIdentifyRequestDialog( request ) ;
			ChatCache cache = ChatCache.getInstance( ) ;
			cache.putRequest( request ) ;
		}
		else if ( intent.hasExtra( "REVOKE_IDENTIFICATION" ) )
		{
			Bundle bundle = intent.getExtras( ) ;
			KeyValuePair object = (KeyValuePair) bundle.getSerializable( "REVOKE_IDENTIFICATION" ) ;
			fragment.showRevokeIdentificationDialog( object ) ;
		}
		new Handler( ).postDelayed( new ReceiverResetTask( this ), 400 ) ;
	}
}
