package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Screens {

    /**
     * Message text of the dialog that asks a guest to register.
     */
    static final String JOIN = "We care about each other.\nEnable all features by simple registration.";

    @Test
    public void aGuestIsAskedToRegisterAndCannotOpenMyPosts() {
        LoginActivityTest.introSeen();
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btnLoginGuest).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        // Waits until isInLoading is false before clicking anything.
        waitFor(() -> !main.isInLoading);

        main.findViewById(R.id.btnMainSetting).performClick();
        // Both the settings button and the first bottom-bar button ask a guest to register; the
        // negative button dismisses the dialog.
        waitForMessage(JOIN).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        child(main, R.id.mainBottomBar, 0).performClick();
        waitForMessage(JOIN).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The third header child opens the side menu; for a guest, its first row starts nothing.
        child(main, R.id.mainHeader, 2).performClick();
        sideMenuItem(main, 0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        ((ViewGroup) main.findViewById(R.id.lblMainAlert).getParent()).getChildAt(0).performClick();
        // The positive button of the same dialog leads to RegisterActivity, whose back button
        // returns to LoginActivity.
        waitForMessage(JOIN).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        RegisterActivity register = next(main, RegisterActivity.class);
        register.findViewById(R.id.btnRegisterBack).performClick();
        next(register, LoginActivity.class);
    }

    @Test
    public void theFeedShowsBothTabsTheLevelAndTheAlertCount() throws Exception {
        String ann = signIn("ann@mail.example").getString("id");
        String bob = api("action", "user_register", "email", "bob@mail.example", "password", "x").getJSONObject("data").getString("id");
        String post = post(ann, 1, "Lost cat found").getJSONObject("data").getString("id");
        post(ann, 5, "Best cafe?");
        // Nine sharing actions give Ann the level that is checked below as green_pea1.
        for (int i = 0; i < 9; i++) api("action", "user_action", "user_id", ann, "action_type", "sharing");
        // Bob's comment on Ann's post is the single alert that is shown below as "1".
        api("action", "post_comment", "user_id", bob, "post_id", post, "comment_text", "Great!");

        MainActivity main = start(MainActivity.class, null);
        // Waits for the second tab's FORUM text, which appears once the feed has loaded.
        waitFor(() -> text(main.findViewById(R.id.pager)).contains("FORUM"));
        String feed = text(main.findViewById(R.id.pager));
        assertTrue(feed, feed.contains("Lost cat found\n") && feed.contains("NEWS CATEGORIES\nWhat's good?\nWhat's bad?\n")
                && feed.contains("Best cafe?\n") && feed.contains("FORUM CATEGORIES\nTalk / Q&A\nPhoto thread\n"));
        assertEquals(R.drawable.green_pea1, shadowOf(((ImageButton) main.findViewById(R.id.btnMainSetting)).getDrawable()).getCreatedFromResId());
        assertEquals("1", ((TextView) main.findViewById(R.id.lblMainAlert)).getText().toString());
        // The report tab starts selected and the talk tab unselected.
        assertEquals(R.drawable.report, shadowOf(main.findViewById(R.id.btnHeaderReport).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.talk_unselected, shadowOf(main.findViewById(R.id.btnHeaderTalk).getBackground()).getCreatedFromResId());

        main.findViewById(R.id.btnHeaderTalk).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        View categories = main.findViewById(R.id.listViewCategory);
        main.findViewById(R.id.layoutCategoryHeader).performClick();
        // The collapse is animated, so 500 ms of looper time lets it end before GONE is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, categories.getVisibility());
    }

    @Test
    public void theSideMenuOpensAPostListTheGuideAndContactUs() throws Exception {
        signIn("ann@mail.example");
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> !main.isInLoading);
        child(main, R.id.mainHeader, 2).performClick();
        // Side-menu row 1 opens the post list for category 7.
        sideMenuItem(main, 1).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryPostListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(7, list.getIntExtra("category_id", -1));

        sideMenuItem(main, 7).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail intent is wrapped in a chooser and is read back from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 6 shows the guide popup on its first page.
        sideMenuItem(main, 6).performClick();
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals("Tap a post to read it and its comments.\nNext\n", text(guide.getContentView()));
    }

    private JSONObject post(String user, int category, String title) throws Exception {
        return api("action", "post_item", "user_id", user, "category_id", "" + category, "title", title, "description", "d");
    }

    private static View child(Activity a, int id, int i) {
        return ((ViewGroup) a.findViewById(id)).getChildAt(i);
    }

    private static View sideMenuItem(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.listViewSideMenu);
        // Each row is built fresh, and the click goes to the lytSideMenu view inside it.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.lytSideMenu);
    }
}
