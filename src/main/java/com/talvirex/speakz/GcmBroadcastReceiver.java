/*
 * Forwards each incoming GCM intent to GcmMessageHandler by setting that handler as the intent's
 * component and starting it as a wakeful service, so the device stays awake while the message is
 * handled.
 */
package com.talvirex.speakz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's intents and hands each to GcmMessageHandler, holding a wake lock until the handler
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName handler = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
		startWakefulService(context, intent.setComponent(handler));
	}
}
