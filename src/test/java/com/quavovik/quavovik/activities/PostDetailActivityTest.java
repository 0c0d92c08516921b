/*
 * Exercises PostDetailActivity. Each test prepares users, posts and comments on the backend with
 * api, signs in, and opens the screen with open, which waits for the expected number of rows. Row
 * 0 is always the post and later rows are comments; helpers find views by row, id or visible label
 * text. The tests cover display, the error path, the full-screen photo, map markers and areas,
 * commenting, peas, the more menu, deletion rights and sharing. Some tests swap Constants.userJSON
 * for the admin account to check admin behaviour.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.quavovik.backend.BackendServer;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Constants;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets every row be laid out as a ListView child, which rows, row and label depend
 * on.
 */
@Config(qualifiers = "h1000dp")
public class PostDetailActivityTest extends Screens {

    /**
     * Image data passed as the "image" field of posts here and in PostActivityTest.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void showsThePostAndItsCommentsAndSelectsACommentRow() throws Exception {
        int bob = user("bob@mail.example");
        int post = post(bob, "Lost cat");
        comment(bob, post, "Found it");
        signIn("ann@mail.example");
        PostDetailActivity detail = open(post, 2);
        // The post row shows the title followed by the description that post() always sends.
        assertTrue(text(row(detail, 0)).contains("Lost cat\nGrey, answers to Tom\n"));
        // The author label is "QV" plus the id padded to five digits; for example, id 7 becomes
        // "QV00007".
        assertTrue(text(row(detail, 1)).startsWith(String.format("QV%05d", bob)));
        assertTrue(text(row(detail, 1)).contains("Found it\n"));

        // Clicking a comment's layout selects that row and leaves the post row unselected.
        row(detail, 1).findViewById(R.id.layoutCommentItem).performClick();
        waitFor(() -> selected(detail, 1));
        assertFalse(selected(detail, 0));
    }

    @Test
    public void anAnswerWithoutThePostShowsAMessageAndNoProgress() {
        // Replaces every backend handler with one that answers only {"code":200}, with no post
        // data.
        server.removeContext("/");
        server.createContext("/", exchange -> BackendServer.send(exchange, 200, "application/json", "{\"code\":200}".getBytes()));
        start(PostDetailActivity.class, new Intent().putExtra("post_id", 1));
        waitForMessage("Please try again later!");
        // Besides showing the message, the screen must not leave a progress dialog on show.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void thePostsPhotoOpensFullScreenOnceLoaded() throws Exception {
        int post = post(user("bob@mail.example"), "Sunset", "image", PNG);
        signIn("ann@mail.example");
        PostDetailActivity detail = open(post, 1);
        // The static isImageLoaded flag must be set before the click, or no full-screen screen
        // opens.
        waitFor(() -> PostDetailActivity.isImageLoaded);
        row(detail, 0).findViewById(R.id.postDetailItemImageWrapper).performClick();
        FullscreenImageActivity full = next(detail, FullscreenImageActivity.class);
        assertNotNull(CommonObjects.getBitmapImage());
        // The full-screen view must show the very same Bitmap object held in CommonObjects, not a
        // copy.
        assertSame(CommonObjects.getBitmapImage(), ((FastBitmapDrawable) ((ImageView) full.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void aLocationShowsAsAMarkerOrAnAreaOnTheMap() throws Exception {
        int bob = user("bob@mail.example");
        // A radius of -1 gives a pin and 300 gives an area, so one post shows a marker and the
        // other a circle.
        int pin = post(bob, "Pin", "lat", "-37.8", "lon", "144.9", "radius", "-1");
        int area = post(bob, "Area", "lat", "-37.7", "lon", "145.0", "radius", "300");
        signIn("ann@mail.example");
        // map() opens MapViewActivity by clicking the post's image wrapper, which has no photo in
        // these posts.
        GoogleMap map = map(open(pin, 1));
        assertEquals(1, map.getMarkers().size());
        assertEquals(-37.8, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(0, map.getCircles().size());

        map = map(open(area, 1));
        assertEquals(1, map.getCircles().size());
        assertEquals(300, map.getCircles().get(0).getRadius(), 1e-9);
        assertEquals(145.0, map.getCircles().get(0).getCenter().longitude, 1e-9);
    }

    @Test
    public void commentsOnThePostAndRefusesAnEmptyComment() throws Exception {
        int post = post(user("bob@mail.example"), "Lost cat");
        signIn("ann@mail.example");
        PostDetailActivity detail = open(post, 1);
        // Opens the comment input. Send is then tried with an empty field, which must be refused
        // with a message.
        button(detail, "Comment").performClick();
        assertTrue(detail.findViewById(R.id.commentInputWrapper).isShown());
        button(detail, "Send").performClick();
        waitForMessage("Please input comment text!");

        ((EditText) detail.findViewById(R.id.txtCommentInput)).setText("Seen it on Swan St");
        button(detail, "Send").performClick();
        // The new comment is added as a second row after the post.
        waitFor(() -> rows(detail) == 2);
        assertTrue(text(row(detail, 1)).contains("Seen it on Swan St\n"));
    }

    @Test
    public void peasASelectedCommentThenThePostThatTheReloadSelects() throws Exception {
        int bob = user("bob@mail.example");
        int post = post(bob, "Lost cat");
        comment(bob, post, "Found it");
        signIn("ann@mail.example");
        PostDetailActivity detail = open(post, 2);
        row(detail, 1).findViewById(R.id.layoutCommentItem).performClick();
        // Red pea on the selected comment: its red count becomes 1, and after the reload the post
        // row is selected instead.
        pea(detail, "Red pea");
        waitFor(() -> label(detail, 1, R.id.lblCommentItemRedCount).equals("1") && selected(detail, 0));

        // This pea therefore lands on the post, leaving the comment's green count and the post's
        // red count at 0.
        pea(detail, "Green pea");
        waitFor(() -> label(detail, 0, R.id.lblPostDetailItemGreenCount).equals("1"));
        assertEquals("0", label(detail, 1, R.id.lblCommentItemGreenCount));
        assertEquals("0", label(detail, 0, R.id.lblPostDetailItemRedCount));
    }

    @Test
    public void peaOnOnesOwnPostOrAsAdminIsRefused() throws Exception {
        int me = signIn("ann@mail.example").getInt("id");
        PostDetailActivity detail = open(post(me, "Lost cat"), 1);
        pea(detail, "Green pea");
        waitForMessage("You can't Pea on your post!");

        // As admin, the click is refused at once, with no confirmation dialog, unlike pea(); the
        // red count stays 0.
        Constants.userJSON = admin();
        button(detail, "Red pea").performClick();
        waitForMessage("On Admin account, you couldn't vote!");
        assertEquals("0", label(detail, 0, R.id.lblPostDetailItemRedCount));
    }

    @Test
    public void theMoreMenuDeletesHidesReportsAndEdits() throws Exception {
        int bob = user("bob@mail.example");
        int me = signIn("ann@mail.example").getInt("id");
        int post = post(me, "Lost cat");
        comment(me, post, "Mine");
        comment(bob, post, "Bob's");
        // Three rows: the post, Ann's "Mine" and Bob's comment. Deleting row 1 removes "Mine",
        // then hiding the new row 1 removes Bob's comment, which leaves only the post.
        PostDetailActivity detail = open(post, 3);
        more(detail, 1, R.id.menu_delete);
        waitFor(() -> rows(detail) == 2 && text(row(detail, 1)).contains("Bob's"));
        more(detail, 1, R.id.menu_hide);
        waitFor(() -> rows(detail) == 1);
        more(detail, 0, R.id.menu_report);
        waitFor(() -> reports(post) == 1);

        // Edit starts PostActivity with the post's id. Deleting the post afterwards closes the
        // screen.
        more(detail, 0, R.id.menu_edit);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(post, edit.getIntExtra("post_id", -1));

        more(detail, 0, R.id.menu_delete);
        waitFor(detail::isFinishing);
    }

    @Test
    public void deletingAnothersPostOrCommentIsRefusedButNotToAnAdmin() throws Exception {
        int bob = user("bob@mail.example");
        int post = post(bob, "Lost cat");
        comment(bob, post, "Found it");
        signIn("ann@mail.example");
        PostDetailActivity detail = open(post, 2);
        // Ann may delete neither Bob's post nor his comment.
        more(detail, 0, R.id.menu_delete);
        waitForMessage("You can delete only your post!");
        more(detail, 1, R.id.menu_delete);
        waitForMessage("You can delete only your comment!");
        Constants.userJSON = admin();
        // A fresh screen is opened with the admin set, and there deleting Bob's comment works.
        PostDetailActivity again = open(post, 2);
        more(again, 1, R.id.menu_delete);
        waitFor(() -> rows(again) == 1);
    }

    @Test
    public void sharingStartsAChooserAndTheServerCreditsIt() throws Exception {
        int post = post(user("bob@mail.example"), "Lost cat");
        signIn("ann@mail.example");
        PostDetailActivity detail = open(post, 1);
        button(detail, "Share").performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share goes through a chooser wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        waitForMessage("Thanks - Successfully shared!");
        // The server credits the share with one green pea and a score of 10.
        assertEquals(1, Constants.userJSON.getInt("green_peas"));
        assertEquals(10, Constants.userJSON.getInt("score"));
    }

    private int user(String email) throws Exception {
        return api("action", "user_register", "email", email, "password", "secret", "address", "Richmond").getJSONObject("data").getInt("id");
    }

    private int post(int user, String title, String... more) throws Exception {
        // Base fields for every post. Any extra key/value strings are appended after them; for
        // example, "image" and PNG make 12 strings in all.
        String[] f = {"action", "post_item", "user_id", "" + user, "category_id", "1", "title", title, "description", "Grey, answers to Tom"};
        String[] all = java.util.Arrays.copyOf(f, f.length + more.length);
        System.arraycopy(more, 0, all, f.length, more.length);
        return api(all).getInt("new_post_id");
    }

    private JSONObject admin() throws Exception {
        return api("action", "user_login", "email", "admin@quavovik.example", "password", "admin").getJSONObject("data");
    }

    private void comment(int user, int post, String text) throws Exception {
        api("action", "post_comment", "user_id", "" + user, "post_id", "" + post, "comment_text", text);
    }

    private int reports(int post) {
        try {
            // report_count is read from post_info. The exception is wrapped so this can be polled
            // inside a lambda.
            return api("action", "get_comment_list_by_post_id", "user_id", "1", "post_id", "" + post).getJSONObject("post_info").getInt("report_count");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The expected row count is the post plus one per comment, so open returns only when every
     * comment has loaded.
     */
    private static PostDetailActivity open(int post, int rows) {
        PostDetailActivity detail = start(PostDetailActivity.class, new Intent().putExtra("post_id", post));
        waitFor(() -> rows(detail) == rows);
        return detail;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listViewPostDetail);
    }

    private static int rows(Activity a) {
        // Counts laid-out children, not adapter items, and gives 0 until an adapter is set.
        return list(a).getAdapter() == null ? 0 : list(a).getChildCount();
    }

    private static View row(Activity a, int i) {
        return list(a).getChildAt(i);
    }

    private static String label(Activity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    private static boolean selected(Activity a, int i) {
        // Every row needs a ColorDrawable background for this cast; a row counts as selected only
        // when its colour equals selected_color.
        return ((ColorDrawable) row(a, i).getBackground()).getColor() == a.getResources().getColor(R.color.selected_color);
    }

    private static View button(Activity a, String label) {
        return find(a.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search for the first TextView whose text equals label exactly, returning null
     * when none matches.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void pea(Activity a, String label) {
        button(a, label).performClick();
        // Every pea asks for confirmation, and only the positive button sends it.
        waitForMessage("You are Pea-ing.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void more(Activity a, int i, int item) {
        // The post row and comment rows use different "more" buttons, chosen by whether the index
        // is 0.
        int id = i == 0 ? R.id.btnPostDetailItemMore : R.id.btnCommentItemMore;
        list(a).getChildAt(i).findViewById(id).performClick();
        // Picks the menu item straight from the latest popup's menu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private static GoogleMap map(PostDetailActivity detail) {
        row(detail, 0).findViewById(R.id.postDetailItemImageWrapper).performClick();
        MapViewActivity view = next(detail, MapViewActivity.class);
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) view.getFragmentManager().findFragmentById(R.id.mapViewFragment)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
