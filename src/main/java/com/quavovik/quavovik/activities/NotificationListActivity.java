/*
 * Shows the signed-in user's notifications in a list and lets them open the related post, clear
 * the whole list, or move around through a right-hand side drawer. onCreate builds the header
 * buttons and the drawer once through setupComponents. Each onResume then refreshes the level
 * badge from Constants.userJSON and fetches the list from the backend; the JSON response replaces
 * listArray, which reloadListView renders. The clear action follows the same path and leaves
 * listArray empty once the server confirms. The static instance field gives the network callbacks
 * a context for messages, and the broadcast receiver is registered in onResume and removed in
 * onPause, so those two calls must stay paired.
 */
package com.quavovik.quavovik.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.navdrawer.SimpleSideDrawer;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.adapters.NotificationListAdapter;
import com.quavovik.quavovik.adapters.SideMenuItemListAdapter;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;
import com.quavovik.quavovik.net.BackendClient;
import com.quavovik.quavovik.net.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class NotificationListActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in setupComponents and used as the context for Constants.showMessage inside the
     * asynchronous callbacks; a later instance of this activity overwrites it.
     */
    public static NotificationListActivity instance;
    ImageView imgHeaderLogo, imgSideMenuLogo;
    ImageButton btnSetting, btnBack;
    ListView mSideMenuListView, listNotification;
    private SimpleSideDrawer mNav;
    /**
     * Holds the rows currently shown; each load or clear replaces it before reloadListView builds
     * a new adapter from it.
     */
    JSONArray listArray;
    RelativeLayout mRelativeLayout;
    int category_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        setupComponents();
    }

    @Override
    public void onClick(View v) {
        // The header logo and the drawer logo share one branch: both clear the back stack through
        // UtilityMethods.clearStack and play the slide-out-right animation.
        switch (v.getId()) {
            case R.id.imgCategoryPostListLogo:
            case R.id.imgSideMenuLogo:
                UtilityMethods.clearStack(getApplicationContext());
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.btnCategoryPageBack:
                onBackPressed();
                break;
            case R.id.btnCategoryPageSetting:
                // The settings screen opens only when UtilityMethods.checkGuest returns false for
                // this activity.
                if (!UtilityMethods.checkGuest(this)) {
                    Intent intent = new Intent(NotificationListActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while CommonObjects reports a dialog in progress; otherwise the
        // activity finishes with the reverse slide animation.
        if (!CommonObjects.getIsInDialog()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void setupComponents() {

        // Assigned before any view or network work so that callbacks started later from onResume
        // find it set.
        instance = this;
        mRelativeLayout = (RelativeLayout) findViewById(R.id.notificationListLayout);
        imgHeaderLogo = (ImageView) findViewById(R.id.imgCategoryPostListLogo);
        imgHeaderLogo.setOnClickListener(this);

        btnSetting = (ImageButton) findViewById(R.id.btnCategoryPageSetting);
        btnSetting.setOnClickListener(this);

        btnBack = (ImageButton) findViewById(R.id.btnCategoryPageBack);
        btnBack.setOnClickListener(this);

        listNotification = (ListView) findViewById(R.id.listViewNotification);

        // Setting up nav drawer
        mNav = new SimpleSideDrawer(this);
        // The drawer content is inflated from side_menu, so the list and logo below must be looked
        // up through mNav and not through the activity.
        mNav.setRightBehindContentView(R.layout.side_menu);
        // Nav drawer menu items
        JSONArray menuList = new JSONArray();
        // Menu rows are plain JSON objects that carry only a title, shown in the order they are
        // added here. The click handler below and moveToActivity match on these same title
        // strings, so a renamed title must be changed in all three places. A failure while
        // building leaves a partial menu.
        try {
            JSONObject obj = new JSONObject();
            obj.put("title", "My Posts");
            menuList.put(obj);

            JSONObject obj0 = new JSONObject();
            obj0.put("title", "Recent Posts");
            menuList.put(obj0);

            JSONObject obj1 = new JSONObject();
            obj1.put("title", "What's good?");
            menuList.put(obj1);

            JSONObject obj2 = new JSONObject();
            obj2.put("title", "What's bad?");
            menuList.put(obj2);

            JSONObject obj3 = new JSONObject();
            obj3.put("title", "Talk / Q&A");
            menuList.put(obj3);

            JSONObject obj4 = new JSONObject();
            obj4.put("title", "Photo thread");
            menuList.put(obj4);

            JSONObject obj5 = new JSONObject();
            obj5.put("title", "User Guide");
            menuList.put(obj5);

            JSONObject obj6 = new JSONObject();
            obj6.put("title", "Contact Us");
            menuList.put(obj6);
        } catch (Exception ex) {

        }

        SideMenuItemListAdapter adapter = new SideMenuItemListAdapter(NotificationListActivity.this, menuList, new SideMenuItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONObject item) {
                try {
                    // Clicks act only while the drawer is open. Post categories clear the back
                    // stack and then open CategoryPostListActivity; User Guide shows a dialog over
                    // mRelativeLayout; Contact Us opens an email chooser with an empty subject and
                    // body. Any exception, such as a row without a title, is swallowed.
                    if (!mNav.isClosed()) {
                        if (item.getString("title").equals("My Posts")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("My Posts");
                        } else if(item.getString("title").equals("Recent Posts")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Recent Posts");
                        } else if (item.getString("title").equals("What's good?")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("What's good?");
                        } else if (item.getString("title").equals("What's bad?")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("What's bad?");
                        } else if (item.getString("title").equals("Talk / Q&A")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Talk / Q&A");
                        } else if (item.getString("title").equals("Photo thread")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Photo thread");
                        } else if (item.getString("title").equals("User Guide")) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            UtilityMethods.showGuideDialog(mRelativeLayout, inflater, mNav);
                        } else if (item.getString("title").equals("Contact Us")) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("plain/text");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
                            i.putExtra(Intent.EXTRA_SUBJECT, "");
                            i.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(i, "Send email"));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });

        // Looked up through mNav because the side_menu layout belongs to the drawer, not to
        // activity_notification_list.
        mSideMenuListView = (ListView) mNav.findViewById(R.id.listViewSideMenu);
        mSideMenuListView.setAdapter(adapter);

        //set up side menu logo
        imgSideMenuLogo = (ImageView) mNav.findViewById(R.id.imgSideMenuLogo);
        imgSideMenuLogo.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The hardware menu key toggles the right drawer and reports the event as consumed; every
        // other key falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                mNav.toggleRightDrawer();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Registered in onResume and unregistered in onPause; it reads the message extra from each
     * broadcast it receives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
        }
    };

    /**
     * Fetches the current user's notifications. The user id comes from Constants.userJSON, and the
     * request is sent with an empty id if that object has no id field. A progress dialog is shown
     * before the call and hidden in both callbacks.
     */
    private void loadNotificationList() {
        BackendClient backendClient = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(NotificationListActivity.this);
        String user_id = "";
        try {
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        backendClient.loadNotificationListByUserId(user_id, "get_notification_list_by_user", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject result, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    listArray = new JSONArray();
                    // The body is parsed again from the raw response bytes, so the response body
                    // must be a TypedByteArray; the converted result parameter is not read.
                    // listArray is reset first, so a non-200 code or a parse error leaves an empty
                    // list.
                    JSONObject newObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));

                    // For example, {"code":200,"data":[...]} fills the list from data, while
                    // {"code":404,"message":"x"} shows "x" in an Oops dialog and the list is
                    // emptied.
                    if (newObj.getInt("code") == 200) {
                        listArray = newObj.getJSONArray("data");
                    } else {
                        Constants.showMessage(instance, "Oops", newObj.getString("message"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Runs after both the success and the error branch, so the view matches listArray
                // after every successful response.
                reloadListView();
            }

            @Override
            public void failure(RetrofitError error) {
                // On a transport failure the list view is not rebuilt, so rows from the previous
                // load stay visible.
                Constants.showMessage(instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }
        });
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one. Clicking a row opens
     * PostDetailActivity with the post id, the notification id and an is_notification flag.
     */
    private void reloadListView() {
        NotificationListAdapter listAdapter = new NotificationListAdapter(NotificationListActivity.this, listArray, new NotificationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONObject item) {
                Intent intent = new Intent(NotificationListActivity.this, PostDetailActivity.class);
                int post_id = 0;
                String notification_id = "";
                int is_deleted = 0;
                // Fields are read in order inside one try. If post_id is missing, notification_id
                // and is_deleted keep their defaults too, so such a row counts as not deleted and
                // opens post 0.
                try {
                    post_id = item.getInt("post_id");
                    notification_id = item.getString("notification_id");
                    is_deleted = item.getInt("is_deleted");
                }catch (Exception ex) {

                }

                // A nonzero is_deleted, for example 1, shows the removed-post message instead of
                // navigating.
                if (is_deleted == 0) {
                    Bundle b = new Bundle();
                    b.putInt("post_id", post_id);
                    b.putString("notification_id", notification_id);
                    b.putBoolean("is_notification", true);
                    intent.putExtras(b);


                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Constants.showMessage(instance, "Oops", "Original post has been removed!");
                }
            }
        });
        listNotification.setAdapter(listAdapter);
    }

    /**
     * Picks the settings button's badge from the user's score: at most 100 gives green_pea0, 101
     * to 500 gives green_pea1, and above 500 gives green_pea2. For example, 500 maps to green_pea1
     * and 501 to green_pea2. A missing or non-numeric score is ignored and the current image
     * stays.
     */
    private void setUserLevelImage() {
        JSONObject rootObj = Constants.userJSON;
        try {
            int score = rootObj.getInt("score");
            if (score <= 100) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0));
            } else if (score > 100 && score <= 500) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1));
            } else if (score > 500) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Maps a drawer title to the category id passed to CategoryPostListActivity: My Posts 0,
     * What's good? 1, What's bad? 4, Talk / Q&A 5, Photo thread 6, Recent Posts 7. Any title not
     * listed keeps 0, the same id as My Posts.
     */
    private void moveToActivity(String category) {
        Intent intent = new Intent(NotificationListActivity.this, CategoryPostListActivity.class);
        int category_id = 0;

        if (category == "My Posts") {
            category_id = 0;
        }  else if (category == "Recent Posts") {
            category_id = 7;
        } else if (category == "What's good?") {
            category_id = 1;
        } else if (category == "What's bad?") {
            category_id = 4;
        } else if (category == "Talk / Q&A") {
            category_id = 5;
        } else if (category == "Photo thread") {
            category_id = 6;
        }

        Bundle b = new Bundle();
        b.putInt("category_id", category_id);
        intent.putExtras(b);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void moveToPostButton_Click(View view) {
        // For non-guests, the shared bitmap in CommonObjects is set to null before PostActivity
        // opens.
        if (!UtilityMethods.checkGuest(this)) {
            CommonObjects.setBitmapImage(null);
            Intent intent = new Intent(NotificationListActivity.this, PostActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void moveToNotification_Click(View view) {
        if (!UtilityMethods.checkGuest(this)) {
        }
    }

    public void openSideMenu(View view) {
        // Toggles the same right drawer as the hardware menu key.
        mNav.toggleRightDrawer();
    }

    public void clearNotification_Click(View view) {
        // Asks for confirmation before clearing. Only the Yes button sends the clear request.
        if (!UtilityMethods.checkGuest(this)) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked

                            BackendClient backendClient = ServiceGenerator.createService(BackendClient.class);
                            UtilityMethods.showProgressDialog(NotificationListActivity.this);
                            String user_id = "";
                            try {
                                user_id = Constants.userJSON.getString("id");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            backendClient.clearNotification(user_id, "clear_notification", new Callback<JSONObject>() {
                                @Override
                                public void success(JSONObject obj, Response response) {
                                    UtilityMethods.hideProgressDialog();
                                    try {
                                        listArray = new JSONArray();
                                        JSONObject newObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                                        // On a 200 code, alert_count in the shared
                                        // Constants.userJSON is set to 0 and the list is redrawn
                                        // empty without fetching again. Other codes show the
                                        // server message, and a parse error leaves the screen
                                        // unchanged.
                                        if (newObj.getInt("code") == 200) {
                                            Constants.userJSON.put("alert_count",0);
                                            listArray = new JSONArray();
                                            reloadListView();
                                        } else {
                                            Constants.showMessage(instance, "Oops", newObj.getString("message"));
                                        }

                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On a transport failure the list is left as it was.
                                    Constants.showMessage(instance, "Oops", "Please try again later!");
                                    UtilityMethods.hideProgressDialog();
                                }
                            });

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Clear List").setMessage("Do you want to empty your notification list?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume to match the unregister in onPause. The level image and the
        // list are then refreshed each time the screen returns to the front, for example after
        // PostDetailActivity or SettingsActivity closes.
        registerReceiver(mMessageReceiver, new IntentFilter("notificateionReviced"));
        setUserLevelImage();
        loadNotificationList();
    }

    @Override
    protected void onPause() {
        // Unregistering here balances the register in onResume; Android throws if a receiver that
        // is not registered is unregistered.
        super.onPause();
        //Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver);
    }
}
