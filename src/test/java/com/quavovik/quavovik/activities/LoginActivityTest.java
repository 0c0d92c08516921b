package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.app.Constants;
import com.rubengees.introduction.IntroductionActivity;
import com.rubengees.introduction.IntroductionBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends Screens {

    @Test
    public void firstStartShowsTheIntroSlidesThenTheLoginForm() {
        LoginActivity login = start(LoginActivity.class, null);
        Intent introIntent = shadowOf(login).getNextStartedActivity();
        // Runs the intro as its own activity from the intent that LoginActivity started.
        IntroductionActivity intro = start(IntroductionActivity.class, introIntent);
        assertEquals("Welcome to Quavovik\n", text(intro.findViewById(IntroductionActivity.SLIDE_CONTAINER_ID)));
        // Three slides need three next clicks; the last click finishes the intro with RESULT_OK.
        for (int i = 0; i < 3; i++) intro.findViewById(IntroductionActivity.BUTTON_NEXT_ID).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // Hands the result back so LoginActivity stores isIntroShown; the waitFor call runs the
        // main looper so that pending work completes.
        shadowOf(login).receiveResult(introIntent, Activity.RESULT_OK, null);
        waitFor(() -> true);

        LoginActivity second = start(LoginActivity.class, null);
        // The second start opens nothing, because the intro has been seen and no login is saved.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.findViewById(R.id.txtLoginEmail).isShown());
    }

    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        introSeen();
        api("action", "user_register", "email", "ann@mail.example", "password", "secret", "address", "Richmond");
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText("ann@mail.example");
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        // Peeking leaves the intent in place for the get on the next line.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@mail.example", Constants.userJSON.optString("email"));
        // The flag is true only because this was a user login.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("isLoggedIn", false));
        // No log line may contain the password; ServiceGenerator's adapter writes nothing to the
        // log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret")));
    }

    @Test
    public void aSavedLoginLogsInByItself() throws Exception {
        introSeen();
        api("action", "user_register", "email", "ann@mail.example", "password", "secret", "address", "Richmond");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isLoggedIn", true).putString("email", "ann@mail.example").putString("password", "secret").commit();
        LoginActivity login = start(LoginActivity.class, null);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
        introSeen();
        api("action", "user_register", "email", "ann@mail.example", "password", "secret", "address", "Richmond");
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText("ann@mail.example");
        login.findViewById(R.id.btnLogin).performClick();
        // checkEditText stops the empty password with a toast before any request is sent.
        assertEquals("Password can't be empty value", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The wrong password reaches the backend, whose message is shown in a dialog, and no
        // activity is started.
        waitForMessage("Wrong email or password.");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    static void introSeen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isIntroShown", true).commit();
    }
}
