/*
 * Checks NotificationListActivity against the backend reached through api. Each test signs in two
 * users and has one act on the other's post, then reads the notification ListView through its
 * adapter. The first test checks three things: unread rows show in bold, opening one through
 * PostDetailActivity lowers alert_count and unbolds that row after resume, and the bottom bar's
 * clear button empties the list once the dialog is confirmed. The second test checks that a
 * notification for a deleted post shows a message instead of opening anything.
 */
package com.quavovik.quavovik.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.app.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationListActivityTest extends Screens {

    /**
     * Set by annsPostCommentedByBob so each test can act as either user by id.
     */
    private String ann, bob;

    @Test
    public void listsUnreadInBoldOpeningOneMarksItReadAndClearEmptiesTheList() throws Exception {
        String post = annsPostCommentedByBob();
        // Bob's like adds a second notification for Ann on top of the comment one, which is why
        // the list below must reach exactly two rows.
        api("action", "like_item", "user_id", bob, "post_id", post, "comment_id", "-1", "like_type", "like");
        ActivityController<NotificationListActivity> controller = Robolectric.buildActivity(NotificationListActivity.class).setup();
        NotificationListActivity list = controller.get();
        ListView listView = list.findViewById(R.id.listViewNotification);
        // The adapter is null until the list is filled, so the null check must come before the
        // count.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        assertEquals("Your post has received a new Pea!", item(listView, 0).getText().toString());
        assertTrue(bold(item(listView, 0)) && bold(item(listView, 1)));

        ((View) item(listView, 1).getParent()).performClick();
        controller.pause();
        next(list, PostDetailActivity.class);
        // With two unread notifications, reading one leaves alert_count at 1.
        waitFor(() -> Constants.userJSON.optInt("alert_count") == 1);
        controller.resume();
        waitFor(() -> !bold(item(listView, 1)));

        ((ViewGroup) list.findViewById(R.id.notificationBottomBar)).getChildAt(2).performClick();
        waitForMessage("Do you want to empty your notification list?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> listView.getAdapter().getCount() == 0);
    }

    @Test
    public void aNotificationForARemovedPostSaysSo() throws Exception {
        String post = annsPostCommentedByBob();
        // Ann deletes her own post, so Bob's comment notification now points at a post that no
        // longer exists.
        api("action", "action_item", "user_id", ann, "post_id", post, "comment_id", "-1", "action_type", "delete");
        NotificationListActivity list = start(NotificationListActivity.class, null);
        ListView listView = list.findViewById(R.id.listViewNotification);
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        ((View) item(listView, 0).getParent()).performClick();
        waitForMessage("Original post has been removed!");
        // The message takes the place of navigation, so no activity may have been started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Ann, signed in, posts; Bob comments on it. */
    private String annsPostCommentedByBob() throws Exception {
        bob = signIn("bob@mail.example").getString("id");
        ann = signIn("ann@mail.example").getString("id");
        String post = "" + api("action", "post_item", "user_id", ann, "category_id", "5", "title", "Hi", "description", "All").getInt("new_post_id");
        api("action", "post_comment", "user_id", bob, "post_id", post, "comment_text", "Hello");
        return post;
    }

    /**
     * A null typeface counts as not bold. Only a style exactly equal to Typeface.BOLD passes, so
     * BOLD_ITALIC would fail.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
    }

    private static TextView item(ListView listView, int i) {
        // Passing null as convertView makes the adapter inflate a new row on each call, so this
        // works whether or not the ListView has laid the row out.
        return listView.getAdapter().getView(i, null, listView).findViewById(R.id.lblNotificationItemName);
    }
}
