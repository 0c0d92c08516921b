package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.app.CommonObjects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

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
        assertFalse(post.findViewById(R.id.btnPostButton).isEnabled());
        post.findViewById(R.id.btnSelectCategory).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_safety, 0);
        assertTrue(post.findViewById(R.id.btnPostButton).isEnabled());

        post.findViewById(R.id.btnPostPageCamera).performClick();
        controller.pause();
        CameraActivity camera = next(post, CameraActivity.class);
        camera.findViewById(R.id.btnCameraTake).performClick();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());
        controller.resume();
        assertTrue(post.findViewById(R.id.imgPostImage).isShown());
        assertEquals(100, CommonObjects.getBitmapImage().getWidth());

        post.findViewById(R.id.btnPostPageMap).performClick();
        controller.pause();
        AddLocationActivity add = next(post, AddLocationActivity.class);
        add.getFragmentManager().findFragmentById(R.id.addLocationMapFragment).getView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 20, 0));
        String picked = ((TextView) add.findViewById(R.id.lblAddLocationDesc)).getText().toString();
        add.findViewById(R.id.rbAddLocationArea).performClick();
        ((EditText) add.findViewById(R.id.txtAddLocationRadius)).setText("300");
        add.findViewById(R.id.btnAddLocationDone).performClick();
        controller.resume();
        assertTrue(post.findViewById(R.id.postMapWrapper).isShown());
        assertEquals(300, map(post).getCircles().get(0).getRadius(), 0);

        post.findViewById(R.id.btnPostButton).performClick();
        waitFor(post::isFinishing);
        JSONObject saved = api("action", "get_post_list_by_user_id", "user_id", ann).getJSONArray("data").getJSONObject(0);
        assertEquals("Lost dog found, 300, " + picked, saved.getString("title") + ", " + saved.getInt("radius") + ", "
                + String.format("%.5f, %.5f", saved.getDouble("lat"), saved.getDouble("lon")));
        waitFor(() -> notes(bob).length() == 1);
        assertEquals(saved.getInt("id"), notes(bob).getJSONObject(0).getInt("post_id"));
    }

    @Test
    public void editingALocatedPostKeepsItsLocationAndSavesTheTitle() throws Exception {
        String ann = signIn("ann@mail.example").getString("id");
        String id = "" + api("action", "post_item", "user_id", ann, "category_id", "5", "title", "Old", "description", "Text",
                "lat", "-37.8", "lon", "144.9", "radius", "-1").getInt("new_post_id");
        PostActivity.post_info = api("action", "get_comment_list_by_post_id", "user_id", ann, "post_id", id).getJSONObject("post_info");
        PostActivity post = start(PostActivity.class, new Intent().putExtra("post_id", Integer.parseInt(id)));
        assertTrue(post.findViewById(R.id.postMapWrapper).isShown());
        assertEquals("lat/lng: (-37.8,144.9)", map(post).getMarkers().get(0).getPosition().toString());

        ((EditText) post.findViewById(R.id.txtPostSubject)).setText("New");
        post.findViewById(R.id.btnPostButton).performClick();
        waitFor(post::isFinishing);
        JSONObject saved = api("action", "get_comment_list_by_post_id", "user_id", ann, "post_id", id).getJSONObject("post_info");
        assertEquals("New -37.8 144.9", saved.getString("title") + " " + saved.getDouble("lat") + " " + saved.getDouble("lon"));
    }

    private JSONArray notes(String user) {
        try {
            return api("action", "get_notification_list_by_user", "user_id", user).getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static GoogleMap map(PostActivity post) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) post.getFragmentManager().findFragmentById(R.id.postMapFragment)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
