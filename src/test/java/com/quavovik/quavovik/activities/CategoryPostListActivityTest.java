package com.quavovik.quavovik.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavovik.backend.BackendServer;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryPostListActivityTest extends Screens {

    @Test
    public void listsPostsAndTheFirstOpenShowsTheTutorialFirst() throws Exception {
        String ann = signIn("ann@mail.example").getString("id");
        String bob = api("action", "user_register", "email", "bob@mail.example", "password", "x").getJSONObject("data").getString("id");
        post(ann, 1, "Lost cat found");
        int party = post(bob, 1, "Street party");
        post(bob, 4, "Broken light");

        // Lists are newest first. Category 1 gives Street party and then Lost cat found, and 7
        // shows all three, including the category 4 post. Category 0 shows only Lost cat found,
        // the post by Ann, who is the signed-in user.
        assertEquals("Street party|Lost cat found|", titles(open(1)));
        assertEquals("Broken light|Street party|Lost cat found|", titles(open(7)));
        assertEquals("Lost cat found|", titles(open(0)));

        CategoryPostListActivity list = open(1);
        // The first tap on a post shows the tutorial popup instead of opening the post.
        firstPost(list).performClick();
        PopupWindow tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tutorial.isShowing());
        // Steps through four tutorial pages in order; the text checked next is on the fifth.
        for (int id : new int[] {R.id.btnTutorial1Next, R.id.btnTutorial2Next, R.id.btnTutorial3GotIt, R.id.btnGuide1Next}) {
            tutorial.getContentView().findViewById(id).performClick();
        }
        assertEquals("Earn peas to level up your green pea. Enjoy Quavovik!\nGot it\n", text(tutorial.getContentView()));
        tutorial.getContentView().findViewById(R.id.btnGuide2Gotit).performClick();
        assertFalse(tutorial.isShowing());
        // After the last "Got it" the tapped post opens; that post is the newest one, Street
        // party.
        assertEquals(party, opened(list));

        firstPost(list).performClick();
        // On the second tap the latest popup is still the same one, so no tutorial is shown again,
        // and the post opens directly.
        assertSame(tutorial, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(party, opened(list));
    }

    @Test
    public void aRowReusedForAMapPostKeepsTheMapWhenTheEarlierPhotoArrives() throws Exception {
        String ann = signIn("ann@mail.example").getString("id");
        // Sunset has an image and Lost dog has coordinates; newest first, Lost dog is row 0 and
        // Sunset is row 1.
        api("action", "post_item", "user_id", ann, "category_id", "1", "title", "Sunset", "description", "d", "image", PostDetailActivityTest.PNG);
        api("action", "post_item", "user_id", ann, "category_id", "1", "title", "Lost dog", "description", "d", "lat", "-37.8", "lon", "144.9");
        CountDownLatch release = new CountDownLatch(1);
        // Every /image/ request blocks until the latch is released, so Sunset's photo is still
        // loading when its row is reused.
        server.createContext("/image/", exchange -> {
            try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            BackendServer.send(exchange, 200, "image/png", Base64.getDecoder().decode(PostDetailActivityTest.PNG));
        });
        CategoryPostListActivity list = open(1);
        ListView view = list.findViewById(R.id.listViewCategoryPost);
        // Builds the row for Sunset and then recycles it for Lost dog, as a scrolling ListView
        // would.
        View row = view.getAdapter().getView(1, null, view);
        view.getAdapter().getView(0, row, view);
        ImageView image = row.findViewById(R.id.imgMainPostItem);
        release.countDown();
        // The loader reports no URI for the view once the pending load has either finished or been
        // dropped.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null);
        // The map drawable set for Lost dog must still be there after Sunset's late photo arrives.
        assertEquals(R.drawable.map, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private int post(String user, int category, String title) throws Exception {
        return api("action", "post_item", "user_id", user, "category_id", "" + category, "title", title, "description", "d")
                .getJSONObject("data").getInt("id");
    }

    private static CategoryPostListActivity open(int categoryId) {
        CategoryPostListActivity list = start(CategoryPostListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryPostListActivity.class).putExtra("category_id", categoryId));
        // The adapter is set only once the backend has answered, so the rows can be read right
        // after this.
        waitFor(() -> ((ListView) list.findViewById(R.id.listViewCategoryPost)).getAdapter() != null);
        return list;
    }

    private static String titles(CategoryPostListActivity list) {
        ListView view = list.findViewById(R.id.listViewCategoryPost);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, so the title always comes from
            // position i.
            View item = view.getAdapter().getView(i, null, view);
            titles.append(((TextView) item.findViewById(R.id.lblMainPostItemTitle)).getText()).append('|');
        }
        return titles.toString();
    }

    private static View firstPost(CategoryPostListActivity list) {
        ListView view = list.findViewById(R.id.listViewCategoryPost);
        return view.getAdapter().getView(0, null, view).findViewById(R.id.layoutPost);
    }

    private static int opened(CategoryPostListActivity list) {
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // -1 means the intent carried no post_id.
        return detail.getIntExtra("post_id", -1);
    }
}
