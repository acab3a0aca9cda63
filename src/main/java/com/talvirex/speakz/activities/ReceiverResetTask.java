/*
 * Posted by MessageBroadcastReceiver 400 ms after each broadcast; running it vibrates the device
 * through that receiver's SettingsFragment.
 */
package com.talvirex.speakz.activities;

class ReceiverResetTask implements Runnable
{
	final MessageBroadcastReceiver receiver ;

	ReceiverResetTask( MessageBroadcastReceiver receiver )
	{
		super( ) ;
		this.receiver = receiver ;
	}

	@Override
	public void run ( )
	{
		receiver.fragment.vibrate( ) ;
	}
}
