/*
 * Runs as a started service that opens the shared chat WebSocket and posts the app's status-bar
 * notifications. Each start command takes the connection from the ChatProtocol singleton and
 * connects it, with a ChatSocketHandler bound to this service, only if it is not already
 * connected. sendOnlineStatus writes to that same shared connection. Every notification method
 * builds a PendingIntent that reopens HomeActivity, with extras saying what to show, then checks
 * the isMute and hideNotification preferences before posting. The service cannot be bound, since
 * onBind returns null.
 */
package com.talvirex.speakz.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.SpeakZ;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.chathistory.ChatHistoryHelper;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.Person;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketOptions;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ChatHandlerService extends Service {

    /**
     * Holds the connection object owned by the ChatProtocol singleton, so other code using
     * ChatProtocol sees the same socket state.
     */
    WebSocketConnection socket;
    AppConfig session;
    SpeakZ app;
    ChatHistoryHelper chatHistoryHelper;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ChatService", "service started");
        // Runs on every start command. Repeated starts are cheap because connectSocket skips
        // connecting when the shared socket is already connected.
        connectSocket();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connectSocket() {
        final WebSocketOptions options = new WebSocketOptions();
        options.setReceiveTextMessagesRaw(true);
        // The connection comes from the singleton rather than being created here, so it outlives
        // any one start of this service.
        socket = ChatProtocol.getInstance().getConnection();
        try {
            // Connecting only when disconnected keeps a second start command from opening a
            // parallel connection on the same object.
            if (!socket.isConnected()) {
                socket.connect("ws://chat.example:8080", new ChatSocketHandler(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a JSON object carrying ChatProtocol's message-type key set to the online-notification
     * type, plus "online" set to status. It sends only when the shared connection reports
     * connected; otherwise nothing is sent and no error reaches the caller.
     */
    void sendOnlineStatus(String status) {
        WebSocketConnection conn = ChatProtocol.getInstance().getConnection();
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();
            jobj.put(ChatProtocol.messageTypeKey,
                    ChatProtocol.onlineNotificationType);
            jobj.put("online", status);

            // If the connection is missing or down, the singleton is asked again in case it now
            // holds a different, connected instance.
            if (conn == null || !conn.isConnected()) {
                conn = ChatProtocol.getInstance().getConnection();
            }

            if (conn != null && jobj != null && conn.isConnected()) {
                conn.sendTextMessage(jobj.toString());
                Log.e("user offline", jobj.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
	 *
	 * show notifications
	 */

    protected void showRevokedNotification(KeyValuePair revoke)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        Intent appIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // A notificationReq value of 3 tells HomeActivity that this notification is about a
        // revoked identification.
        appIntent.putExtra("notificationReq", 3);
        // The request code is the current time in milliseconds cut to an int, so each call makes a
        // distinct PendingIntent. Combined with FLAG_UPDATE_CURRENT, a matching one has its extras
        // replaced.
        int reqCode = (int) System.currentTimeMillis();
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), reqCode, appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        String text = revoke.getMateName()+" Revoked Identification";
        // The sound is added after this chain, and it still reaches the posted notification
        // because the builder is built again at notify time.
        builder.setContentIntent(pi)
                .setStyle(
                        new NotificationCompat.BigTextStyle(builder).bigText(text)
                                .setBigContentTitle(getResources().getString(R.string.str_revoke_identification)))
                .setContentText(text).setContentTitle(getResources().getString(R.string.str_revoke_identification))
                .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                .build();
        // The default notification sound is added only while the isMute preference is false. A
        // muted user still gets a silent notification.
        if (!PreferenceStore.getBoolean("isMute")) {
            builder.setSound(RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // When hideNotification is true, nothing is posted at all.
        boolean hide = PreferenceStore.getBoolean("hideNotification");
        if (hide) {
        } else {
            // Id 100 is shared with the chat-message and id-request notifications, so each of them
            // replaces whichever of the others is showing.
            nm.notify(100, builder.build());
        }

    }

    /*
    * show chat message notification
    */

    final void showChatMessageNotification(MediaInfo mediaInfo, String message, Context context, String title) {

        final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent appIntent = new Intent(this.getApplicationContext(), HomeActivity.class);
        // The chat id goes into chatRoomId so HomeActivity can open that conversation. mediaInfo
        // and message must be non-null, because both are dereferenced here and when trimming.
        appIntent.putExtra("chatRoomId", mediaInfo.getChatId());
        int reqCode = (int) System.currentTimeMillis();
        // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task and drops whatever
        // activities were already in it.
        PendingIntent pi = PendingIntent.getActivity(this.getApplicationContext(), reqCode,
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pi)
                .setStyle(
                        new NotificationCompat.BigTextStyle(builder).bigText(message.trim())
                                .setBigContentTitle(title))
                .setContentText(message.trim()).setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                .build();

        builder.setAutoCancel(true);
        if (!PreferenceStore.getBoolean("isMute")) {
            builder.setSound(RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        boolean hide = PreferenceStore.getBoolean("hideNotification");
        if (hide) {
        } else {
            // Posting under id 100 replaces any earlier chat or revoke notification, so only the
            // latest message is shown.
            nm.notify(100, builder.build());
        }

    }


    /**
     * Announces an identification request from sender. The whole Person is put into the intent, so
     * Person must be Parcelable or Serializable for putExtra to accept it.
     */
    protected void showSentIdRequestNotification(Person sender) {

        NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        Intent appIntent = new Intent(getApplicationContext(), HomeActivity.class);
        appIntent.putExtra("chatRoomId", sender.getChatId());
        appIntent.putExtra("responseidenitiy", sender);
        // The same notificationReq value, 2, is used by the response notification below, and the
        // Person extra is what sets this case apart.
        appIntent.putExtra("notificationReq", 2);
        String text = sender.getMateName()+" "+getResources().getString(R.string.str_sent_id_request);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        int reqCode = (int) System.currentTimeMillis();
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), reqCode, appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pi)
                .setStyle(
                        new NotificationCompat.BigTextStyle(builder).bigText(text.trim())
                                .setBigContentTitle(getResources().getString(R.string.app_name)))
                .setContentText(text.trim()).setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                .build();
        if (!PreferenceStore.getBoolean("isMute")) {
            builder.setSound(RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        boolean hide = PreferenceStore.getBoolean("hideNotification");
        if (hide) {
        } else {
            // Shares id 100 with the message and revoke notifications and replaces them.
            nm.notify(100, builder.build());
        }
    }

    protected void showResponseIdRequestNotification(Person sender) {
        NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        Intent appIntent = new Intent(getApplicationContext(), HomeActivity.class);
        appIntent.putExtra("chatRoomId", sender.getChatId());
        appIntent.putExtra("notificationReq", 2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext())
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(sender.getMateName()+" "+getResources().getString(R.string.str_response_id_request))
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(
                        PendingIntent.getActivity(
                                getApplicationContext(),
                                (int) (System.currentTimeMillis()),
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                PendingIntent.FLAG_UPDATE_CURRENT));
        // In a vibration pattern, entries alternate between wait and vibrate in milliseconds.
        // These nine values give a 500 ms wait followed by four 500 ms buzzes separated by 500 ms
        // gaps, about 4.5 s in total.
        long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
        builder.setVibrate(pattern);
        // An InboxStyle with no lines added leaves the content text as the only body.
        builder.setStyle(new NotificationCompat.InboxStyle());
        if (!PreferenceStore.getBoolean("isMute")) {
            builder.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        boolean hide = PreferenceStore.getBoolean("hideNotification");
        if (hide) {
        } else {
            // Id 300 keeps this notification apart from the id-100 ones, so it neither replaces
            // them nor is replaced by them.
            nm.notify(300, builder.build());
        }
    }

}
