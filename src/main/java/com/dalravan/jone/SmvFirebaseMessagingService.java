/*
 * Turns incoming Firebase data messages into system notifications that reopen MainActivity with
 * the message text. onMessageReceived parses the JSON held under the data key message and passes
 * its text and uniq_id to showNotification, which builds the intent, pending intent and
 * notification. MainActivity recognises the intent by its notification action and shows the text
 * in a dialog.
 */
package com.dalravan.jone;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SmvFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = SmvFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
			// Messages without a message entry are ignored; invalid JSON or a missing message or
			// uniq_id field is only printed, and no notification is shown.
			if(remoteMessage.getData().get("message")!=null) {
				JSONObject json = new JSONObject(remoteMessage.getData().get("message"));

				showNotification(json.getString("message"), json.getInt("uniq_id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void showNotification(String message, int notificationId) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity shows the dialog only for this action name.
        intent.setAction("notification");
        intent.putExtra("message", message);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task before the
        // intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used only once. Each notification id has its own
        // pending intent, and a message that replaces a notification replaces its extras too.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Default notification sound of the device.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Using uniq_id as the id means a new message with the same id replaces the notification
        // on screen, while a new id adds another one.
        notificationManager.notify(/*ID of notification*/ notificationId, notificationBuilder.getNotification());
    }
}
