package com.quavovik.quavovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.backend.BackendServer;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Config;
import com.quavovik.quavovik.app.Constants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: a fresh backend stand-in per test, and ways to wait for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    protected HttpServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 takes any free port, so every test gets its own empty backend.
        server = BackendServer.start(0);
        // Set before any screen starts, since each service is built from this value on every call.
        Config.SERVER_URL = "http://localhost:" + server.getAddress().getPort();
        // These statics outlive a test in the same JVM, so every test starts them from empty.
        Constants.userJSON = new JSONObject();
        Constants.categoryList = new JSONArray();
        CommonObjects.setIsInDialog(false);
        CommonObjects.setIsGuestRegister(false);
        CommonObjects.setBitmapImage(null);
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (the backend answers arrive there). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s. Each round runs the queued main-looper work, checks, then sleeps 20
        // ms so server threads can answer.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
        // Checks once more after the deadline, so only a condition that is still false fails.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a dialog with this message and returns it. */
    protected static AlertDialog waitForMessage(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** All the text that shows in a view tree, one line a TextView. */
    protected static String text(View view) {
        // Hidden TextViews add nothing, so only what a user would see is compared.
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that this one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && activityClass.getName().equals(intent.getComponent().getClassName()));
        return start(activityClass, intent);
    }

    /** Sends a form to the backend stand-in, as the app does, and returns its JSON answer. */
    protected JSONObject api(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name, value pairs, and an odd count throws on the last name. Only the
        // values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // Every action goes to the root path. The "action" field picks what the backend does.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.SERVER_URL + "/").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Registers a user on the backend and signs the app in as that user, as LoginActivity does. */
    protected JSONObject signIn(String email) throws Exception {
        // Fills Constants as a login does, but leaves the preferences alone and starts no screen.
        JSONObject result = api("action", "user_register", "email", email, "password", "secret", "address", "Richmond VIC");
        Constants.userJSON = result.getJSONObject("data");
        Constants.categoryList = result.getJSONArray("categoryList");
        return Constants.userJSON;
    }
}
