/*
 * Watches incoming SMS for messages containing "SpeakZ". It treats the last six characters of such
 * a message as a code and broadcasts it inside the app under the "MESSAGE_RECIEVER" action with
 * the "CODE" extra.
 */
package com.talvirex.speakz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			final Object[] pdusObj = (Object[]) bundle.get("pdus");
			for (int i = 0; i < pdusObj.length; i++) {
				SmsMessage currentMessage = SmsMessage
						.createFromPdu((byte[]) pdusObj[i]);
				currentMessage.getOriginatingAddress();
				String message = currentMessage.getMessageBody();
				if(message.contains("SpeakZ")){
					int length = message.length();
					// A body containing "SpeakZ" has at least six characters, so the start index
					// is never negative. For example, "... SpeakZ code 482913" yields "482913".
					String code = message.substring(length-6);
					Intent sendIntent = new Intent("MESSAGE_RECIEVER");
					// Setting the package limits delivery to this app's own receivers.
					sendIntent.setPackage(context.getPackageName());
					sendIntent.putExtra("CODE", code);
					context.sendBroadcast(sendIntent);
						
				}
			}
		}
	}
}
