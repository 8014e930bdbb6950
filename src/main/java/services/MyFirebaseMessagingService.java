/*
 * Handles incoming Firebase Cloud Messaging messages. The data payload is routed by its type
 * field. Location-message updates and location deletions are parsed into typed extras and sent as
 * local broadcasts; friend requests are ignored; any other type sends a generic broadcast naming
 * the logged-in user. Separately, a notification payload is posted as a system notification that
 * opens UserProfileActivity. Values arrive as strings, and apostrophes are stripped before numeric
 * parsing.
 */
package services;

import activities.UserProfileActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Fetched again in each broadcasting method; local broadcasts reach only receivers inside this
     * app process.
     */
    private LocalBroadcastManager broadcaster;
    private final String DEBUG_TAG = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The data and notification payloads are handled independently, so one message can trigger
        // both a broadcast and a notification.
        if (message.getData().size() > 0) {
            handleData(message.getData());
        }

        if (message.getNotification() != null) {
            sendNotification(message);
        }
    }

    private void sendNotification(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        Intent intentToActivity = new Intent(getApplication(), UserProfileActivity.class);
        // The payload's click action becomes the intent action, so a payload without one leaves
        // the intent with no action.
        intentToActivity.setAction(notification.getClickAction());

        // The notification opens the profile of its "user_id" data field, if it has one. A
        // non-integer value throws here, and then no notification is shown.
        Bundle data = new Bundle();

        // Strip apostrophes before parsing.
        if (message.getData().get("user_id") != null)
            data.putInt("user_id", Integer.parseInt(message.getData().get("user_id").replace("'", "")));
        intentToActivity.putExtras(data);
        intentToActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Reuse an existing instance instead of stacking a new one

        Log.d(DEBUG_TAG, "\tuser_id is: " + message.getData().get("user_id"));
        // FLAG_ONE_SHOT lets this pending intent fire only once. FLAG_UPDATE_CURRENT gives it this
        // notification's user, as it replaces the one before.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Cast back to the v7 Builder because the chained setters return the base builder type;
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentTitle(notification.getTitle())
                .setSmallIcon(R.drawable.icon_pointer)
                .setContentText(notification.getBody())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }

    private void handleData(Map<String, String> data) {
        // Each branch null-checks type, so a message without type falls through to the generic
        // broadcast.
        if (data.get("type") != null && data.get("type").equals("locationMessageUpdates")) {
            updateLocationMessages(data);
        }
        else if (data.get("type") != null && data.get("type").equals("deleteLocation")) {
            deleteLocation(data);
        }
        else if (data.get("type") != null && data.get("type").equals("friend_request")) {

        }
        else {
            broadcaster = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.zenlario.myFCMData");
            // The generic broadcast carries only the logged-in user's ID, read from the
            // LoggedInUser singleton.
            intent.putExtra("com.zenlario.owner", LoggedInUser.getInstance().getUserid());
            broadcaster.sendBroadcast(intent);
        }
    }

    private void updateLocationMessages(Map<String, String> data) {
        Log.d(DEBUG_TAG, "location_owner_id: " + data.get("location_owner_id"));
        Log.d(DEBUG_TAG, "message owner is: " + data.get("user_id"));
        Log.d(DEBUG_TAG, "message: " + data.get("message"));
        Log.d(DEBUG_TAG, "location_id: " + data.get("location_id"));
        Log.d(DEBUG_TAG, "name: " + data.get("name"));
        Log.d(DEBUG_TAG, "time: " + data.get("time"));

        // Every field must be present, and numeric where parsed; a null field or bad number throws
        // and no broadcast is sent. For example, '42' becomes 42 after stripping.
        broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.zenlario.fcmLocationMessagesUpdate");
        intent.putExtra("com.zenlario.user_id", Integer.parseInt((data.get("user_id")).replace("'", "")));
        intent.putExtra("com.zenlario.name", (data.get("name")).replace("'", ""));
        intent.putExtra("com.zenlario.message", (data.get("message")).replace("'", ""));
        // The time is parsed as a long, while the IDs are parsed as ints.
        intent.putExtra("com.zenlario.time", Long.parseLong((data.get("time")).replace("'", "")));
        intent.putExtra("com.zenlario.location_id", Integer.parseInt((data.get("location_id")).replace("'", "")));
        intent.putExtra("com.zenlario.location_owner_id", Integer.parseInt((data.get("location_owner_id")).replace("'", "")));
        broadcaster.sendBroadcast(intent);
    }

    private void deleteLocation(Map<String, String> data) {
        Log.d(DEBUG_TAG, "deleteLocation() called. \t About to delete: " + data.get("location_id"));
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Deletion reuses the generic broadcast action and is told apart by its data_type extra.
        Intent intent = new Intent("com.zenlario.myFCMData");
        intent.putExtra("com.zenlario.data_type", "deleteLocation");
        intent.putExtra("com.zenlario.location_id", Integer.parseInt((data.get("location_id")).replace("'", "")));
        // Coordinates are parsed as doubles for the receivers; for example, '52.5' becomes 52.5.
        intent.putExtra("com.zenlario.latitude", Double.parseDouble((data.get("latitude")).replace("'", "")));
        intent.putExtra("com.zenlario.longitude", Double.parseDouble((data.get("longitude")).replace("'", "")));
        broadcaster.sendBroadcast(intent);
    }
}
