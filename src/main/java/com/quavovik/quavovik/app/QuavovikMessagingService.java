/*
 * Stores the Firebase token under "regId" in the "ah_firebase" preferences, where
 * LoginActivity.login reads it. Each incoming message becomes a broadcast for any open screen plus
 * a system notification that opens NotifySMSReceived.
 */
package com.quavovik.quavovik.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class QuavovikMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", token).commit();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String message = remoteMessage.getData().get("message");
		// The data payload's "message" wins and the notification body is the fallback; message
		// stays null if neither is present.
		if (message == null && remoteMessage.getNotification() != null) {
			message = remoteMessage.getNotification().getBody();
		}

		Intent broadcast = new Intent("notificateionReviced");
		broadcast.putExtra("message", message);
		sendBroadcast(broadcast);

		Intent intent = new Intent(this, NotifySMSReceived.class);
		intent.putExtra("message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT puts the latest message's extra into an existing pending intent
		// instead of keeping the old one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("Quavovik")
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The id is fixed, so a new notification replaces one that is still showing.
		manager.notify(NotifySMSReceived.NOTIFICATION_ID_RECEIVED, notification);
	}
}
