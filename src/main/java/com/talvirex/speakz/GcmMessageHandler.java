/*
 * Handles push messages on a worker thread. The JSON payload in the "message" extra decides what
 * happens: a "USERONAPP" type posts a new-friend notification. Any other type reconnects the chat
 * socket when it is down, and posts a chat notification only if the app is marked active. An
 * untyped message posts a chat notification only while the socket is disconnected. Notifications
 * open HomeActivity when the user is logged in. Chat notifications also store the message in
 * ChatCache and raise the launcher badge count kept in PreferenceStore.
 */
package com.talvirex.speakz;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.LoginActivity;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends IntentService {

    private Handler handler;
    Random random;
    /**
     * Holds the raw payload of the intent currently being handled; it is set again for each
     * intent.
     */
    String message;
    /**
     * Instance store used only for the badge count, which is kept as a string.
     */
    private PreferenceStore prefStore;

    public GcmMessageHandler() {
        // The name is passed to IntentService, which handles intents one at a time on its own
        // worker thread.
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        random = new Random();
        prefStore = new PreferenceStore();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        message = (String) extras.get("message");

        Log.i("GCM", "Received : (" + messageType + ")  " + message);

        JSONObject json = null;
        try {
            // A payload that is not valid JSON throws here and falls to the outer catch, so no
            // notification is posted. The wakeful intent is still completed afterwards.
            json = new JSONObject(message);
            if (json.has("type")) {
                if (json.getString("type").equalsIgnoreCase("USERONAPP")) {
                    notifyNewFriend(json);
                } else {
                    try {
                        ChatProtocol protocol = ChatProtocol.getInstance();
                        WebSocketConnection connection = protocol.getConnection();
                        // When the socket is already connected nothing is posted here, because the
                        // message can arrive over the live socket instead.
                        if (!connection.isConnected()) {
                            connection.reconnect();
                            SpeakZ speakZ = (SpeakZ) SpeakZ.getAppContext();
                            if (speakZ.isActive()) {
                                // The payload is parsed again into a fresh object rather than
                                // reusing the one already parsed.
                                notifyChatMessage(new JSONObject(message));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    ChatProtocol protocol = ChatProtocol.getInstance();
                    WebSocketConnection connection = protocol.getConnection();
                    // Untyped messages skip the active-app check: they notify whenever the socket
                    // is down, without trying to reconnect.
                    if (!connection.isConnected()) {
                        notifyChatMessage(new JSONObject(message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            //Do nothing
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Copies each field of the "user" object into a Product only when that key is present. It then
     * posts a notification under the fixed id 1999, so a newer new-friend notification replaces an
     * older one.
     */
    private void notifyNewFriend(JSONObject json) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        Product p = new Product();
        // Logged-in users get the chat service started if the socket is down, and a HomeActivity
        // target carrying the friend. Otherwise the target is LoginActivity and the Product stays
        // unfilled.
        if (PreferenceStore.getBoolean("IsLoggedIn")) {
            ChatProtocol protocol = ChatProtocol.getInstance();
            WebSocketConnection connection = protocol.getConnection();
            if (!connection.isConnected()) {
                Intent chatServiceIntent = new Intent(getApplicationContext(), ChatHandlerService.class);
                startService(chatServiceIntent);

            }
            intent = new Intent(this, HomeActivity.class);
            try {
                if (json.has("user")) {
                    JSONObject user = json.getJSONObject("user");
                    if (user.has("userId")) {
                        p.setUserId(user.getString("userId"));
                    }
                    if (user.has("firstname")) {
                        p.setFirstName(user.getString("firstname"));
                    }
                    if (user.has("lastname")) {
                        p.setLastName(user.getString("lastname"));
                    }
                    if (user.has("nickname")) {
                        p.setNickname(user.getString("nickname"));
                    }
                    if (user.has("fbid")) {
                        p.setFacebookId(user.getString("fbid"));
                    }
                    if (user.has("fbpic")) {
                        p.setPictureUrl(user.getString("fbpic"));
                    }
                    if (user.has("gender")) {
                        p.setGender(user.getString("gender"));
                    }
                    if (user.has("icon")) {
                        p.setAvatarName(user.getString("icon"));
                    }
                    if (user.has("muted")) {
                        // Only the exact string "1", in any case, means true; any other present
                        // value, such as "0", means false.
                        if (user.getString("muted").equalsIgnoreCase("1")) {
                            p.setMuted(true);
                        } else {
                            p.setMuted(false);
                        }
                    }
                    if (user.has("hidden")) {
                        if (user.getString("hidden").equalsIgnoreCase("1")) {
                            p.setHidden(true);
                        } else {
                            p.setHidden(false);
                        }
                    }
                    if (user.has("account_type")) {
                        p.setAccountType(user.getString("account_type"));
                    }
                }
                // The extra is attached even when "user" is missing, carrying a Product with no
                // fields set.
                intent.putExtra("NEWFRIEND", p);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            // The request code comes from the current time cast to int, so each new-friend
            // notification gets its own PendingIntent. With FLAG_UPDATE_CURRENT, a later
            // notification therefore does not overwrite an earlier one's NEWFRIEND extra.
            mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) (System.currentTimeMillis()), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT)).setStyle(new NotificationCompat.BigTextStyle(mBuilder).bigText(p.getNickname() + " joined SpeakZ").setBigContentTitle("SpeakZ")).setContentText(p.getNickname() + " joined SpeakZ").setContentTitle("SpeakZ").setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mNotificationManager.notify(1999, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one chat payload into a cached message and a notification. The keys chatid, fromid,
     * fromname, messageid, created_date and message are read; a missing key throws and skips the
     * cache step, but the notification step is still tried. The target intent is built only when
     * the user is logged in.
     */
    public void notifyChatMessage(JSONObject json) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        if (PreferenceStore.getBoolean("IsLoggedIn")) {
            ChatProtocol protocol = ChatProtocol.getInstance();
            WebSocketConnection connection = protocol.getConnection();
            if (!connection.isConnected()) {
                Intent chatServiceIntent = new Intent(getApplicationContext(), ChatHandlerService.class);
                startService(chatServiceIntent);
            }
            intent = new Intent(this, HomeActivity.class);
            try {
                // The chat id is passed on as a string extra under "chatRoomId".
                intent.putExtra("chatRoomId", json.getString("chatid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MediaInfo p = new MediaInfo();
        try {
            // A non-numeric "chatid" throws NumberFormatException here, and that also skips
            // caching.
            p.setChatRoomId(Integer.parseInt(json.getString("chatid")));
            p.setChatId(json.getString("chatid"));
            p.setSenderId(json.getString("fromid"));
            p.setSenderName(json.getString("fromname"));
            p.setMessageId(json.getString("messageid"));
            p.setTime(DateUtils.convertDate(json.getString("created_date")));
            p.setText(json.getString("message"));

            // Add messages to cache
            ChatCache cache = ChatCache.getInstance();
            PageItem msgPage = new PageItem();
            msgPage.setChatId(p.getChatId() + "");
            msgPage.setSenderId(p.getSenderId());
            msgPage.setText(p.getText());
            // This overwrites the chat id set three lines above with the parsed room id. For
            // chatid "007" the first call stores "007" and this one stores "7"; for "12" both
            // store "12".
            msgPage.setChatId(p.getChatRoomId() + "");
            msgPage.setTime(p.getTime());
            msgPage.setMessageId(p.getMessageId());
            // The cache is keyed by the numeric chat id, so "007" and "7" land in the same slot.
            cache.addMessage(Integer.parseInt(p.getChatId()), msgPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            intent.putExtra("NOTIFICATIONTEXT", json.getString("message"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 199 is fixed and FLAG_UPDATE_CURRENT replaces the extras. Every chat
            // notification therefore shares one PendingIntent, and a tap opens the latest
            // chatRoomId. Notification id 199 likewise keeps only one chat notification on screen.
            PendingIntent pIntent = PendingIntent.getActivity(this, 199, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher).setContentTitle("SpeakZ")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(json.getString("fromname") + " : "
                            + json.getString("message")));
            mBuilder.setContentText(json.getString("fromname") + " : "
                    + json.getString("message"));
            mBuilder.setContentIntent(pIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mNotificationManager.notify(199, mBuilder.build());
            // The stored count is a string. Stored "3" becomes 4, which is broadcast and then
            // saved as "4". A non-numeric value throws after the notification is already posted,
            // leaving the badge unchanged.
            int unReadCount = Integer.parseInt(prefStore.getBadgeCount());
            unReadCount = unReadCount + 1;
            updateBadge(getApplicationContext(), unReadCount);
            prefStore.setBadgeCount(unReadCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the BADGE_COUNT_UPDATE action with the count, the package and the launcher
     * activity class; launchers that listen for it show the number. It does nothing when no
     * launcher activity of this package is found.
     */
    public static void updateBadge(Context cntx, int number) {
        String launcherClassName = getLauncherActivityName(cntx);
        if (launcherClassName == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", cntx.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        cntx.sendBroadcast(intent);
    }

    /**
     * Queries every MAIN/LAUNCHER activity and returns the name of the first one whose package
     * equals this app's package, ignoring case. Returns null when none matches.
     */
    public static String getLauncherActivityName(Context cntx) {
        String launcherClassName = null;
        PackageManager localPackageManager = cntx.getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> proList = localPackageManager.queryIntentActivities(localIntent, 0);
        for (ResolveInfo resolveInfo : proList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(cntx
                    .getPackageName())) {
                launcherClassName = resolveInfo.activityInfo.name;
                break;
            }
        }
        return launcherClassName;
    }
}
