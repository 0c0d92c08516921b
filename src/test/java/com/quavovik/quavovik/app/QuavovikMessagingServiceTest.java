/*
 * Robolectric tests that call the app's messaging service callbacks directly and follow what they
 * cause. A new token must be stored in the "ah_firebase" preferences, then reach
 * Constants.userJSON as device_token after a logged-in start of LoginActivity. A received message
 * must be broadcast, posted as a notification, and shown by the activity that notification opens.
 */
package com.quavovik.quavovik.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuavovikMessagingServiceTest extends Screens {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewTokenIsKeptAndSentWithTheNextLogin() throws Exception {
        service().onNewToken("token-42");
        assertEquals("token-42", app.getSharedPreferences("ah_firebase", 0).getString("regId", null));

        api("action", "user_register", "email", "ann@mail.example", "password", "secret");
        // commit() rather than apply(), so these values are written before LoginActivity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isIntroShown", true).putBoolean("isLoggedIn", true)
                .putString("email", "ann@mail.example").putString("password", "secret").commit();
        LoginActivity login = start(LoginActivity.class, null);
        // device_token is checked only once LoginActivity has started another activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("token-42", Constants.userJSON.getString("device_token"));
    }

    @Test
    public void aMessageIsBroadcastAndItsNotificationShowsTheText() {
        Bundle data = new Bundle();
        data.putString("message", "Meet at 5");
        service().onMessageReceived(new RemoteMessage(data));

        // get(0) takes the service's broadcast to be the first one sent during this test.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("notificateionReviced", broadcast.getAction());
        assertEquals("Meet at 5", broadcast.getStringExtra("message"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotifySMSReceived.NOTIFICATION_ID_RECEIVED);
        // The notification's PendingIntent must open NotifySMSReceived. Starting that activity
        // with the same saved intent checks that the text reaches its screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifySMSReceived.class.getName(), open.getComponent().getClassName());
        start(NotifySMSReceived.class, open);
        waitForMessage("Meet at 5");
    }

    private QuavovikMessagingService service() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving the messaging action first makes the test fail if the manifest does not route
        // that action to this service.
        assertEquals(QuavovikMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        return Robolectric.buildService(QuavovikMessagingService.class).create().get();
    }
}
