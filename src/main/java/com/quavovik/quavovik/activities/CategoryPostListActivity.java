/*
 * Shows a list of posts for one category, or the signed-in user's own posts, chosen by the integer
 * category_id extra in the launching intent. onCreate reads the id and builds the header, title
 * and right-hand side drawer. onResume then fetches the matching list from the backend, registers
 * a broadcast receiver, and refreshes the level icon and alert badge from the shared
 * Constants.userJSON. Each fetch callback stores the parsed array in listArray and rebuilds the
 * list adapter, whose item clicks open the post detail screen. Side-menu picks start this same
 * activity again with another category id.
 */
package com.quavovik.quavovik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.adapters.PostListAdapter;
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

public class CategoryPostListActivity extends FragmentActivity implements View.OnClickListener {

    
    private SimpleSideDrawer mNav;
    
    /**
     * Set to the latest created activity in setupComponents; the network callbacks use it as the
     * context for their error dialogs.
     */
    public static CategoryPostListActivity instance;
    
    RelativeLayout mRelativeLayout;
    
    /**
     * 0 selects the user's own posts, 7 the recent list, and any other value a category queried by
     * id; moveToActivity holds the mapping from menu titles to these ids.
     */
    int category_id;
    
    ImageView imgHeaderLogo, imgSideMenuLogo;
    ImageButton btnSetting, btnBack;

    TextView lblHeaderTitle, lblAlert;
    ListView listViewCategoryPost;
    
    ListView mSideMenuListView;
    
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * screen is in the foreground; it reads the message extra of each one.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            
        }
    };
    
    /**
     * Latest post array from the backend; each fetch replaces it and reloadListView hands it to a
     * new adapter.
     */
    JSONArray listArray;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_post_list);
        
        Bundle b = getIntent().getExtras();
        // Default when the activity is started without extras, which selects the user's own posts.
        category_id=0;
        if(b != null) {
            // getInt also returns 0 when the key is missing, so an intent without category_id
            // opens My Posts as well.
            category_id = b.getInt("category_id");
        }
        
        // Setup the Components
        setupComponents();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Load the user's own posts or the posts of the category
        if(category_id == 0) {
            // Fetching here rather than in onCreate reloads the list each time the screen comes
            // back to the front, for example after returning from a post detail screen.
            loadUserPosts();
        } else {
            loadCategoryPosts();
        }

        // This registration must stay paired with unregisterReceiver in onPause; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        this.registerReceiver(mMessageReceiver, new IntentFilter("notificateionReviced"));
        
        // Set User Level
        setUserLevelImage();
        
        // Show Alert Count
        showAlertCount();
        
    }
    
    /**
     * The header logo and the side-menu logo both call clearStack. The settings button opens
     * SettingsActivity only when checkGuest returns false.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnCategoryPageBack: 
            onBackPressed();
            break;
        case R.id.btnCategoryPageSetting: {
                if(!UtilityMethods.checkGuest(this)){
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // Animation
                }
                break;
            }
        case R.id.imgSideMenuLogo: {
            UtilityMethods.clearStack(getApplicationContext());
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // Animation
            break;
        }
        case R.id.imgCategoryPostListLogo: {
            UtilityMethods.clearStack(getApplicationContext());
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // Animation
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Back is ignored while CommonObjects reports that a dialog is open; otherwise the activity
     * finishes with the slide-out animation.
     */
    public void onBackPressed() {
        if(!CommonObjects.getIsInDialog()){
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // Animation
        }
    }

    /**
     * Must run after category_id is read, because the header title depends on it; it also sets
     * instance, which the fetch callbacks started in onResume rely on.
     */
    @SuppressWarnings("deprecation")
    private void setupComponents() {
        
        instance = this;
        mRelativeLayout = (RelativeLayout) findViewById(R.id.categoryPostListLayout);
        
        /*          Header          */
        imgHeaderLogo = (ImageView) findViewById(R.id.imgCategoryPostListLogo);
        imgHeaderLogo.setOnClickListener(this);
        btnSetting = (ImageButton) findViewById(R.id.btnCategoryPageSetting);
        btnSetting.setOnClickListener(this);
        btnBack = (ImageButton) findViewById(R.id.btnCategoryPageBack);
        btnBack.setOnClickListener(this);
        
        lblHeaderTitle = (TextView)findViewById(R.id.lblCategoryPageHeaderTitle);
        lblAlert = (TextView)findViewById(R.id.lblCategoryPostListAlert);
        
        // Ids with no branch here, such as 2 or 3, keep whatever title the layout defines.
        if(category_id == 0) {
            lblHeaderTitle.setText("My Posts");
        } else if(category_id == 7) {
            lblHeaderTitle.setText("Recent Posts");
        } else if(category_id == 1) {
            lblHeaderTitle.setText("What's good?");
        } else if(category_id == 4) {
            lblHeaderTitle.setText("What's bad?");
        } else if(category_id == 5) {
            lblHeaderTitle.setText("Talk / Q&A");
        } else if(category_id == 6) {
            lblHeaderTitle.setText("Photo thread");
        }
        /*          End Header      */
        
        listViewCategoryPost = (ListView)findViewById(R.id.listViewCategoryPost);
        
        /*          Side Menu       */
        
        // Instantiate a new SimpleSideDraw
        mNav = new SimpleSideDrawer(this);
 
        // The drawer holds the side_menu layout, so the menu list and the side logo are looked up
        // through mNav rather than through the activity.
        mNav.setRightBehindContentView(R.layout.side_menu);
        
        // Create List Adapter for the Menu Items ListView of Category Page Activity
        JSONArray menuList = new JSONArray();
        
        try {
            JSONObject obj = new JSONObject();
            obj.put("title", "My Posts");
            menuList.put(obj);
            
            JSONObject obj1 = new JSONObject();
            obj1.put("title", "Recent Posts");
            menuList.put(obj1);
            
            JSONObject obj2 = new JSONObject();
            obj2.put("title", "What's good?");
            menuList.put(obj2);
            
            JSONObject obj3 = new JSONObject();
            obj3.put("title", "What's bad?");
            menuList.put(obj3);
            
            JSONObject obj4 = new JSONObject();
            obj4.put("title", "Talk / Q&A");
            menuList.put(obj4);
            
            JSONObject obj5 = new JSONObject();
            obj5.put("title", "Photo thread");
            menuList.put(obj5);

            JSONObject obj6 = new JSONObject();
            obj6.put("title", "User Guide");
            menuList.put(obj6);
            
            JSONObject obj7 = new JSONObject();
            obj7.put("title", "Contact Us");
            menuList.put(obj7);
        } catch (Exception e) {
        }
        
        SideMenuItemListAdapter adapter1 = new SideMenuItemListAdapter(this, menuList, new SideMenuItemListAdapter.OnItemClickListener() {
        
            @Override
            public void onItemClick(JSONObject obj) {
                
                // Clicks take effect only while the drawer is open. A JSONException from an entry
                // without a title is swallowed, so the click does nothing.
                try {

                    // Check the opened side drawer
                    if(!mNav.isClosed()) {
                        if(obj.getString("title").equals("My Posts")) {
                            // Each category entry first clears the back stack with clearStack,
                            // then starts a fresh instance of this activity with the mapped id.
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("My Posts");
                        } else if(obj.getString("title").equals("Recent Posts")) { 
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Recent Posts");
                        } else if(obj.getString("title").equals("What's good?")) { 
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("What's good?");
                        } else if(obj.getString("title").equals("What's bad?")) { 
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("What's bad?");
                        } else if(obj.getString("title").equals("Talk / Q&A")) { 
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Talk / Q&A");
                        } else if(obj.getString("title").equals("Photo thread")) { 
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Photo thread");
                        } else if(obj.getString("title").equals("User Guide")) { 
                            LayoutInflater inflater       = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            // The guide dialog is attached to the root layout, and the drawer is
                            // passed along with it.
                            UtilityMethods.showGuideDialog(mRelativeLayout,inflater,mNav);
                        } else if(obj.getString("title").equals("Contact Us")) {
                            // Opens an email chooser addressed to the support mailbox, with an
                            // empty subject and body.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(intent, "Send email"));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
         
        mSideMenuListView = (ListView)mNav.findViewById(R.id.listViewSideMenu);
        mSideMenuListView.setAdapter(adapter1);

        imgSideMenuLogo = (ImageView) mNav.findViewById(R.id.imgSideMenuLogo);
        imgSideMenuLogo.setOnClickListener(this);

        /*      End Side Menu       */
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
        // The hardware menu key toggles the drawer, and returning true consumes the event; every
        // other key falls through to the default handling.
        case KeyEvent.KEYCODE_MENU:
            mNav.toggleRightDrawer();
            return true;
        }

        return super.onKeyDown(keycode, e);
    }
    
    /**
     * Id 7 calls the recent-post endpoint, which takes no user or category; every other id calls
     * the per-category endpoint with the user id and category. Both callbacks handle the reply in
     * the same way.
     */
    private void loadCategoryPosts() {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);
        // Falls back to an empty id when userJSON has no id; the request is still sent.
        String user_id = "";
        try {
            user_id= Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if(category_id != 7) {
            client.loadPostListByCatId(user_id, category_id, "get_post_list_by_category_id", new Callback<JSONObject>() {
    
                @Override
                public void failure(RetrofitError error) {
                    // On failure the progress dialog is hidden but reloadListView is not called,
                    // so the list keeps showing the previous results.
                    Constants.showMessage(instance, "Oops", "Please try again later!");
                    UtilityMethods.hideProgressDialog();
                }
    
                @Override
                public void success(JSONObject json, Response response) {
                    UtilityMethods.hideProgressDialog();
                    JSONObject data;
                    try {
                        // Reset first, so that a non-200 code or a parse error leaves an empty
                        // list rather than the previous results.
                        listArray = new JSONArray();
                        
                        // The reply is parsed from the raw body bytes rather than from the json
                        // argument. For example, {"code":200,"data":[...]} fills the list, while a
                        // reply with code 404 and a message shows that message and an empty list.
                        data = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                        if(data.getInt("code") == 200){
                            listArray = data.getJSONArray("data");
                        }else{
                            Constants.showMessage(instance, "Oops", data.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing succeeded, so the adapter always reflects the
                    // current listArray.
                    reloadListView();
                }
            });
        } else {
            client.loadRecentPostList("get_recent_post_list", new Callback<JSONObject>() {
    
                @Override
                public void failure(RetrofitError error) {
                    Constants.showMessage(instance, "Oops", "Please try again later!");
                    UtilityMethods.hideProgressDialog();
                }
    
                @Override
                public void success(JSONObject json, Response response) {
                    UtilityMethods.hideProgressDialog();
                    JSONObject data;
                    try {
                        listArray = new JSONArray();
                        
                        data = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                        if(data.getInt("code") == 200){
                            listArray = data.getJSONArray("data");
                        }else{
                            Constants.showMessage(instance, "Oops", data.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadListView();
                }
            });
        }
    }

    /**
     * Follows the same request and reply flow as loadCategoryPosts, but asks for the posts of the
     * current user id.
     */
    private void loadUserPosts(){
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);
        String user_id = "";
        try {
            user_id= Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        client.loadPostListByUserId(user_id, "get_post_list_by_user_id", new Callback<JSONObject>() {

            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }

            @Override
            public void success(JSONObject json, Response response) {
                UtilityMethods.hideProgressDialog();
                JSONObject data;
                try {
                    listArray = new JSONArray();
                    
                    data = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                    if(data.getInt("code") == 200){
                        listArray = data.getJSONArray("data");
                    }else{
                        Constants.showMessage(instance, "Oops", data.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reloadListView();
            }
        });
    }
    
    /**
     * Creates a new adapter over listArray on every call instead of updating an existing one.
     */
    private void reloadListView(){
        PostListAdapter adapter = new PostListAdapter(this, 0, listArray, new PostListAdapter.OnItemClickListener() {
            public void onItemClick(JSONObject obj) {

                Intent intent = new Intent(CategoryPostListActivity.this, PostDetailActivity.class);
                // Stays 0 when the tapped item has no integer id.
                int post_id = 0;
                try {
                    post_id = obj.getInt("id");
                } catch (Exception e) {}

                Bundle b = new Bundle();
                b.putInt("post_id", post_id);
                intent.putExtras(b);

                // Until the isTutorialOpened preference is true, the prepared intent goes to
                // showTutorialDialog instead of being started here.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CategoryPostListActivity.this);
                boolean isOpenedTutorial = settings.getBoolean("isTutorialOpened", false);
                if(isOpenedTutorial) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // Animation
                } else {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    UtilityMethods.showTutorialDialog(CategoryPostListActivity.this,mRelativeLayout,inflater, null, intent);
                }
            }
        });
        listViewCategoryPost.setAdapter(adapter);
    }

    /**
     * Picks the level icon on the settings button from the user's score: up to 100 gives
     * green_pea0, 101 to 500 gives green_pea1, and above 500 gives green_pea2. For example, a
     * score of 250 gives green_pea1. If the score is missing or userJSON is null, the exception is
     * caught and the icon stays unchanged.
     */
    private void setUserLevelImage() {
        JSONObject userJSON = Constants.userJSON;
        try {
            int score = userJSON.getInt("score");
            
            if(score<=100) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0));
            } else if(score > 100 && score <= 500) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1));
            } else if( score > 500) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2));
            }
            
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Shows the alert count as a badge only when it is above zero; for example, 3 shows "3" and 0
     * hides the label. An error while reading alert_count leaves the badge as it was.
     */
    private void showAlertCount() {
        JSONObject userJSON = Constants.userJSON;
        try {
            int alert_count = userJSON.getInt("alert_count");
            if(alert_count > 0) {
                lblAlert.setVisibility(View.VISIBLE);
                lblAlert.setText(String.valueOf(alert_count));
            } else {
                lblAlert.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            UtilityMethods.hideProgressDialog();
        }
    }

    /**
     * Turns a menu title into the category_id extra that onCreate reads; for example, "Photo
     * thread" becomes 6. An unmatched title falls through to 0, the user's own posts.
     */
    private void moveToActivity(String screen) {
        Intent intent = new Intent(this,CategoryPostListActivity.class);
        int category_id = 0;
        if(screen == "My Posts") {
            category_id = 0;
        } else if(screen == "Recent Posts") {
            category_id = 7;
        } else if(screen == "What's good?") {
            category_id = 1;
        } else if(screen == "What's bad?") {
            category_id = 4;
        } else if(screen == "Talk / Q&A") {
            category_id = 5;
        } else if(screen == "Photo thread") {
            category_id = 6;
        }

        Bundle b = new Bundle();
        b.putInt("category_id", category_id);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // Animation
    }

    public void moveToPostButton_Click(View v){
        // Guests are stopped by checkGuest; for everyone else the shared CommonObjects bitmap is
        // reset to null before PostActivity opens.
        if(!UtilityMethods.checkGuest(this)){
            CommonObjects.setBitmapImage(null);
            Intent intent = new Intent(this, PostActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // Animation
        }
    }

    public void moveToNotification_Click(View v){
        if(!UtilityMethods.checkGuest(this)){
            Intent intent1 = new Intent(this, NotificationListActivity.class);
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // Animation
        }
    }
    

    public void openSideMenu(View v) {
            mNav.toggleRightDrawer();
    }

    /**
     * Unregisters the receiver registered in onResume, which keeps the two calls balanced across
     * each pause and resume.
     */
    protected void onPause() {
        super.onPause();
        
        unregisterReceiver(mMessageReceiver);
    }
}
