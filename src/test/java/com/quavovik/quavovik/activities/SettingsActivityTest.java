/*
 * Checks SettingsActivity for a signed-in user with one post. It shows the post count, the
 * formatted user id and the green pea count; inviting a friend goes through ACTION_SEND and
 * credits a pea; Feedback opens a market link; and Log out clears the login flag and opens
 * LoginActivity.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends Screens {

    @Test
    public void showsTheFiguresInvitesAFriendOpensTheStoreAndLogsOut() throws Exception {
        String ann = signIn("ann@mail.example").getString("id");
        api("action", "post_item", "user_id", ann, "category_id", "5", "title", "Hi", "description", "All");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Marks the intro as seen and the user as logged in, so logging out has a stored flag to
        // clear.
        prefs.edit().putBoolean("isIntroShown", true).putBoolean("isLoggedIn", true).commit();

        SettingsActivity settings = start(SettingsActivity.class, null);
        // The count shows the one post made above once the profile has loaded.
        waitFor(() -> label(settings, R.id.lblProfilePostCount).equals("1"));
        // The id label is "QV" plus the id padded to five digits.
        assertEquals(String.format("QV%05d", Integer.parseInt(ann)), label(settings, R.id.lblProfileUserID));
        assertEquals("0", label(settings, R.id.lblProfileGreenCount));

        button(settings, "Invite a friend").performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        waitForMessage("Thanks - Successfully invited!");
        // A successful invite raises the green count from 0 to 1.
        assertEquals("1", label(settings, R.id.lblProfileGreenCount));

        button(settings, "Feedback").performClick();
        assertEquals("market://details?id=com.quavovik.quavovik", shadowOf(settings).getNextStartedActivity().getDataString());

        button(settings, "Log out").performClick();
        LoginActivity login = next(settings, LoginActivity.class);
        // The default is true, so this passes only if isLoggedIn is stored as false.
        assertFalse(prefs.getBoolean("isLoggedIn", true));
        // After logging out, LoginActivity must stay put rather than move on to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text case-insensitively by containment. The first match is
        // used, and get(0) throws if nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
