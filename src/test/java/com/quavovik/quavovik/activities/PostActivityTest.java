/*
 * Drives PostActivity through creating and editing posts, and checks the results by querying the
 * backend with api. takePhoto and pickArea run the camera and location screens that PostActivity
 * starts, then feed their results back before resuming the controller. The first test checks that
 * posting waits for a category, stores the photo and a 300 m area, and notifies the other user.
 * The second test loads a stored pin post and a stored photo post into edit mode, then saves a new
 * title and area, and a new photo.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.app.CommonObjects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PostActivityTest extends Screens {

    @Test
    public void postsOnlyWhenAllIsSetWithAPhotoThenAnAreaAndNotifiesEveryone() throws Exception {
        String bob = signIn("bob@mail.example").getString("id");
        String ann = signIn("ann@mail.example").getString("id");
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class).setup();
        PostActivity post = controller.get();
        ((EditText) post.findViewById(R.id.txtPostSubject)).setText("Lost dog found");
        ((EditText) post.findViewById(R.id.txtPostDesc)).setText("At the park");
        // Title and description alone are not enough; the button is enabled only after a category
        // is chosen.
        assertFalse(post.findViewById(R.id.btnPostButton).isEnabled());
        post.findViewById(R.id.btnSelectCategory).performClick();
        // Selects the category item straight from the popup's menu, without touching any popup
        // view.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_safety, 0);
        assertTrue(post.findViewById(R.id.btnPostButton).isEnabled());

        takePhoto(controller);
        assertTrue(post.findViewById(R.id.imgPostImage).isShown());
        // takePhoto hands back a 200-by-100 bitmap, but the stored image is 100 wide, so the
        // activity changes the photo before keeping it.
        assertEquals(100, CommonObjects.getBitmapImage().getWidth());

        String picked = pickArea(controller);
        assertTrue(post.findViewById(R.id.postMapWrapper).isShown());
        // The circle's radius comes from the 300 typed in pickArea.
        assertEquals(300, map(post).getCircles().get(0).getRadius(), 0);

        post.findViewById(R.id.btnPostButton).performClick();
        // The activity finishes once the post is saved, so the backend can be queried after this.
        waitFor(post::isFinishing);
        JSONObject saved = api("action", "get_post_list_by_user_id", "user_id", ann).getJSONArray("data").getJSONObject(0);
        // For example, a point at -37.8, 144.9 would show as "Lost dog found, 300, -37.80000,
        // 144.90000", which needs the picked label to use the same five-decimal format.
        assertEquals("Lost dog found, 300, " + picked, titleAndArea(saved));
        // Bob, the other user, gets exactly one notification, and it points at the new post's id.
        waitFor(() -> notes(bob).length() == 1);
        assertEquals(saved.getInt("id"), notes(bob).getJSONObject(0).getInt("post_id"));
    }

    @Test
    public void editingShowsTheStoredPostOnceThenSavesANewTitleAreaAndPhoto() throws Exception {
        String ann = signIn("ann@mail.example").getString("id");
        // A radius of -1 stores a plain pin rather than an area, which is why the edit screen
        // shows a marker.
        String id = "" + api("action", "post_item", "user_id", ann, "category_id", "5", "title", "Old", "description", "Text",
                "lat", "-37.8", "lon", "144.9", "radius", "-1").getInt("new_post_id");
        ActivityController<PostActivity> controller = edit(ann, id);
        PostActivity post = controller.get();
        assertTrue(post.findViewById(R.id.postMapWrapper).isShown());
        assertEquals("lat/lng: (-37.8,144.9)", map(post).getMarkers().get(0).getPosition().toString());

        ((EditText) post.findViewById(R.id.txtPostSubject)).setText("New");
        String picked = pickArea(controller);
        post.findViewById(R.id.btnPostButton).performClick();
        waitFor(post::isFinishing);
        // Saving replaces the title and turns the pin into a 300 m area at the newly picked point.
        assertEquals("New, 300, " + picked, titleAndArea(info(ann, id)));

        // Reuses the image string from PostDetailActivityTest as the stored photo.
        String photo = "" + api("action", "post_item", "user_id", ann, "category_id", "6", "title", "Sunset", "description", "Text",
                "image", PostDetailActivityTest.PNG).getInt("new_post_id");
        controller = edit(ann, photo);
        PostActivity edited = controller.get();
        // The stored photo has to reach CommonObjects before a new one is taken over it.
        waitFor(() -> CommonObjects.getBitmapImage() != null);
        takePhoto(controller);
        // A null loading URI means ImageLoader has no pending load for the image view, so nothing
        // can overwrite the new photo.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView((ImageView) edited.findViewById(R.id.imgPostImage)) == null);
        edited.findViewById(R.id.btnPostButton).performClick();
        waitFor(edited::isFinishing);
        // Fetches the saved image over its link. A width of 100 matches the camera photo as
        // stored.
        assertEquals(100, ImageIO.read(new URL(info(ann, photo).getString("image_link"))).getWidth());
    }

    private ActivityController<PostActivity> edit(String user, String id) throws Exception {
        // PostActivity gets the post twice: through the static post_info, which must be set before
        // the build, and through the int post_id extra. The id is parsed because these helpers
        // keep ids as strings.
        PostActivity.post_info = info(user, id);
        return Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("post_id", Integer.parseInt(id))).setup();
    }

    private JSONObject info(String user, String id) throws Exception {
        // The post's stored fields come back under post_info in the comment-list answer.
        return api("action", "get_comment_list_by_post_id", "user_id", user, "post_id", id).getJSONObject("post_info");
    }

    private static String titleAndArea(JSONObject post) throws Exception {
        // Both coordinates are printed with five decimals so the result can be compared with the
        // area label text.
        return post.getString("title") + ", " + post.getInt("radius") + ", " + String.format("%.5f, %.5f", post.getDouble("lat"), post.getDouble("lon"));
    }

    private static void takePhoto(ActivityController<PostActivity> controller) {
        controller.get().findViewById(R.id.btnPostPageCamera).performClick();
        // Pausing before the next activity and resuming after its result mirrors leaving and
        // returning to the screen.
        controller.pause();
        CameraActivity camera = next(controller.get(), CameraActivity.class);
        camera.findViewById(R.id.btnCameraTake).performClick();
        // Answers the camera screen's own request as a camera app would, with a 200-by-100 bitmap
        // under the "data" extra.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // The camera screen must close itself after passing the photo on.
        assertTrue(camera.isFinishing());
        controller.resume();
    }

    /** Picks a point on AddLocationActivity's map as an area of 300 m and returns the point as it shows there. */
    private static String pickArea(ActivityController<PostActivity> controller) {
        controller.get().findViewById(R.id.btnPostPageMap).performClick();
        controller.pause();
        AddLocationActivity add = next(controller.get(), AddLocationActivity.class);
        // A touch-up at (40, 20) on the map view picks a point, and the description label then
        // shows it.
        add.getFragmentManager().findFragmentById(R.id.addLocationMapFragment).getView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 20, 0));
        String picked = ((TextView) add.findViewById(R.id.lblAddLocationDesc)).getText().toString();
        // Choosing the area option together with a radius of 300 is what makes a circle appear on
        // the post's map.
        add.findViewById(R.id.rbAddLocationArea).performClick();
        ((EditText) add.findViewById(R.id.txtAddLocationRadius)).setText("300");
        add.findViewById(R.id.btnAddLocationDone).performClick();
        controller.resume();
        return picked;
    }

    private JSONArray notes(String user) {
        try {
            // Checked exceptions are rethrown unchecked so this can be called inside waitFor's
            // lambda.
            return api("action", "get_notification_list_by_user", "user_id", user).getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static GoogleMap map(PostActivity post) {
        // The one-element array lets the lambda hand out the map. The callback has to run before
        // getMapAsync returns, otherwise null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) post.getFragmentManager().findFragmentById(R.id.postMapFragment)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
