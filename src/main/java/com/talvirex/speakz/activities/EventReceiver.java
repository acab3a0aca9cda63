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
			PageItem item = new PageItem( ) ;
			item.setSubtitle( mediaInfo.getTitle( ) + "" ) ;
			item.setUrl( mediaInfo.getAlbum( ) ) ;
			item.setDescription( mediaInfo.getArtist( ) ) ;
			item.setSubtitle( mediaInfo.getCode( ) + "" ) ;
			item.setAuthor( mediaInfo.getDuration( ) ) ;
			item.setPath( mediaInfo.getCoverUrl( ) ) ;
			item.setTitle( mediaInfo.getSubtitle( ) ) ;
			if ( ( mediaInfo.getCoverUrl( ) != null ) && ( !mediaInfo.getCoverUrl( ).equalsIgnoreCase( "" ) ) )
				item.setLoaded( true ) ;
			else
				item.setLoaded( false ) ;
			cache.addMessage( Integer.parseInt( mediaInfo.getTitle( ) ), item ) ;
		}
		else if ( intent.hasExtra( "IDENTIFY_RESPONSE" ) )
		{
			Person response = (Person) intent.getSerializableExtra( "IDENTIFY_RESPONSE" ) ;
			if ( response.getAge( ) != -1 )
			{
				if ( response.getAge( ) == 1 )
				{
					ChatCache.getInstance( ).addSeenId( response.getSurname( ) ) ;
				}
				else if ( response.getAge( ) == 0 )
				{
					fragment.showDeclineIdentificationDialog( response ) ;
				}
			}
		}
		else if ( intent.hasExtra( "IDENTIFY_REQUEST" ) )
		{
			Person info = (Person) intent.getSerializableExtra( "IDENTIFY_REQUEST" ) ;
			fragment.showIdentifyRequestDialog( info ) ;
			ChatCache.getInstance( ).putRequest( info ) ;
		}
		else if ( intent.hasExtra( "REVOKE_IDENTIFICATION" ) )
		{
			Bundle extras = intent.getExtras( ) ;
			KeyValuePair pair = (KeyValuePair) extras.getSerializable( "REVOKE_IDENTIFICATION" ) ;
			fragment.showRevokeIdentificationDialog( pair ) ;
		}

		new Handler( ).postDelayed( new ReceiverRefreshTask( this ), 400 ) ;
	}
}
