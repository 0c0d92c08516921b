/*
 * Runs the main screen: a two-page pager of content fragments (News and Forum) with matching
 * header buttons, a right-side drawer menu, and a settings button whose icon reflects the user's
 * score. On each onResume, unless a load is already running, loadMainFeed requests the main list
 * for the id in Constants.userJSON. On a 200 code it fills the four static JSONArrays and replaces
 * Constants.userJSON with the returned user_info, then rebuilds the pager, level icon and alert
 * badge. The static position field keeps the selected page across swipes, header taps and pager
 * rebuilds, and the static instance gives the network callbacks a context for dialogs.
 */
package com.quavovik.quavovik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.adapters.SideMenuItemListAdapter;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;
import com.quavovik.quavovik.fragments.ContentFragment;
import com.quavovik.quavovik.net.BackendClient;
import com.quavovik.quavovik.net.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set to the newest activity in onCreate; loadMainFeed and its callbacks use it as the context
     * for the progress dialog and error messages.
     */
    public static MainActivity instance;
    /**
     * Selected page index: 0 is the report/News page and 1 is the talk/Forum page. loadViewPager
     * restores it after attaching a new adapter.
     */
    public static int position;
    /**
     * These four lists are reset to empty in onCreate and replaced from the feed response. Being
     * public static, they can be read without a reference to the activity.
     */
    public static JSONArray talkTopList;
    public static JSONArray talkCategoryList;
    public static JSONArray reportTopList;
    public static JSONArray reportCategoryList;

    private MyPagerAdapter adapter;

    private SimpleSideDrawer mNav;
    ListView mSideMenuListView;

    SmartTabLayout viewPagerTab;
    ViewPager pager;
    Button btnReport, btnTalk;
    /**
     * Overlay header shown while the feed loads. Choosing a page through a tab or one of its own
     * two buttons hides it again.
     */
    LinearLayout tempTabHeaderView;
    Button btnTempReport, btnTempTalk;
    ImageButton btnSetting;

    TextView lblMainAlert;

    RelativeLayout mRelativeLayout;

    /**
     * True from the start of loadMainFeed until a success, a failure, or an empty user id ends the
     * load. onResume checks it so a second request is not started while one is pending.
     */
    public boolean isInLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        // Static fields outlive the activity instance, so they are reset here. A recreated
        // activity therefore starts on page 0 with empty lists until the feed returns.
        position = 0;
        talkTopList = new JSONArray();
        talkCategoryList = new JSONArray();
        reportTopList = new JSONArray();
        reportCategoryList = new JSONArray();


        mRelativeLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        viewPagerTab = (SmartTabLayout)findViewById(R.id.viewpagertab);
        tempTabHeaderView = (LinearLayout)findViewById(R.id.tempTabHeaderView);
        pager = (ViewPager)findViewById(R.id.pager);

        btnReport = (Button)findViewById(R.id.btnHeaderReport);
        btnReport.setOnClickListener(this);
        btnTalk = (Button)findViewById(R.id.btnHeaderTalk);
        btnTalk.setOnClickListener(this);

        btnTempReport = (Button)findViewById(R.id.btnTempHeaderReport);
        btnTempReport.setOnClickListener(this);
        btnTempTalk = (Button)findViewById(R.id.btnTempHeaderTalk);
        btnTempTalk.setOnClickListener(this);

        btnSetting = (ImageButton)findViewById(R.id.btnMainSetting);
        btnSetting.setOnClickListener(this);

        lblMainAlert = (TextView)findViewById(R.id.lblMainAlert);

        // A tab selection keeps the header buttons, the pager page, the overlay and the static
        // position in step.
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setButtonBackground(position);
                pager.setCurrentItem(position, true);
                tempTabHeaderView.setVisibility(View.GONE);
                MainActivity.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The drawer holds the side_menu layout on the right side. The menu key and openSideMenu
        // both toggle it.
        mNav = new SimpleSideDrawer(this);
        mNav.setRightBehindContentView(R.layout.side_menu);

        // Each menu row is a JSON object holding only a title. The click handler below and
        // moveToActivity match on these exact title strings, so renaming a title here means
        // renaming it in both places.
        JSONArray menuList = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("title", "My Posts");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "Recent Posts");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "What's good?");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "What's bad?");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "Talk / Q&A");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "Photo thread");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "User Guide");
            menuList.put(obj);
            obj = new JSONObject();
            obj.put("title", "Contact Us");
            menuList.put(obj);
        } catch (Exception e) {}
        SideMenuItemListAdapter adapter = new SideMenuItemListAdapter(this, menuList, new SideMenuItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONObject obj) {
                try {
                    // Clicks that arrive while the drawer is closed are ignored.
                    if (mNav.isClosed())
                        return;
                    if (obj.getString("title").equals("My Posts")) {
                        // Category entries first clear the stack through UtilityMethods, then open
                        // the post list for the matching category.
                        UtilityMethods.clearStack(getApplicationContext());
                        moveToActivity("My Posts");
                    } else if (obj.getString("title").equals("Recent Posts")) {
                        UtilityMethods.clearStack(getApplicationContext());
                        moveToActivity("Recent Posts");
                    } else if (obj.getString("title").equals("What's good?")) {
                        UtilityMethods.clearStack(getApplicationContext());
                        moveToActivity("What's good?");
                    } else if (obj.getString("title").equals("What's bad?")) {
                        UtilityMethods.clearStack(getApplicationContext());
                        moveToActivity("What's bad?");
                    } else if (obj.getString("title").equals("Talk / Q&A")) {
                        UtilityMethods.clearStack(getApplicationContext());
                        moveToActivity("Talk / Q&A");
                    } else if (obj.getString("title").equals("Photo thread")) {
                        UtilityMethods.clearStack(getApplicationContext());
                        moveToActivity("Photo thread");
                    } else if (obj.getString("title").equals("User Guide")) {
                        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                        // The guide dialog is inflated into the main layout and is given the
                        // drawer.
                        UtilityMethods.showGuideDialog(mRelativeLayout, inflater, mNav);
                    } else if (obj.getString("title").equals("Contact Us")) {
                        // Opens a chooser over apps that handle a plain-text ACTION_SEND, with the
                        // recipient pre-filled and an empty subject and body.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@contact.example" });
                        i.putExtra(Intent.EXTRA_SUBJECT, "");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(i, "Send email"));
                    }
                } catch (Exception e) {}
            }
        });

        // The list is inside the drawer's behind view, so it is found through mNav and not through
        // the activity's own layout.
        mSideMenuListView = (ListView)mNav.findViewById(R.id.listViewSideMenu);
        mSideMenuListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground. Broadcasts must use this exact action string to reach it.
        registerReceiver(mMessageReceiver, new IntentFilter("notificateionReviced"));
        if (!isInLoading) {
            loadMainFeed();
        }
    }

    @Override
    public void onClick(View v) {
        // Both header button pairs perform the same page switch; the temporary pair also hides the
        // overlay header.
        switch (v.getId()) {
            case R.id.btnHeaderReport:
                setButtonBackground(0);
                pager.setCurrentItem(0, true);
                position = 0;
                break;
            case R.id.btnHeaderTalk:
                setButtonBackground(1);
                pager.setCurrentItem(1, true);
                position = 1;
                break;
            case R.id.btnMainSetting:
                // Settings opens only when checkGuest returns false.
                if (!UtilityMethods.checkGuest(this)) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.btnTempHeaderReport:
                setButtonBackground(0);
                pager.setCurrentItem(0, true);
                tempTabHeaderView.setVisibility(View.GONE);
                position = 0;
                break;
            case R.id.btnTempHeaderTalk:
                setButtonBackground(1);
                pager.setCurrentItem(1, true);
                tempTabHeaderView.setVisibility(View.GONE);
                position = 1;
                break;
        }
    }

    /**
     * Fixed two-page adapter. TITLES sets both the page count and the tab labels, and each page is
     * a ContentFragment created with its index.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String TITLES[] = {"News", "Forum"};

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // When the pager asks for a page, the header buttons follow the pager's current item,
            // not the page being built. For example, building page 1 while page 0 is showing keeps
            // Report highlighted.
            setButtonBackground(pager.getCurrentItem());
            return ContentFragment.newInstance(position);
        }

    }

    /**
     * Highlights one header button and dims the other; any index other than 0 or 1 changes
     * nothing. Below Jelly Bean the older setBackgroundDrawable is used, because setBackground
     * only exists from API 16.
     */
    private void setButtonBackground(int position) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (position == 0) {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnReport.setBackgroundDrawable(getResources().getDrawable(R.drawable.report));
                btnTalk.setBackgroundDrawable(getResources().getDrawable(R.drawable.talk_unselected));
            } else {
                btnReport.setBackground(getResources().getDrawable(R.drawable.report));
                btnTalk.setBackground(getResources().getDrawable(R.drawable.talk_unselected));
            }
        } else if (position == 1) {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnReport.setBackgroundDrawable(getResources().getDrawable(R.drawable.report_unselected));
                btnTalk.setBackgroundDrawable(getResources().getDrawable(R.drawable.talk));
            } else {
                btnReport.setBackground(getResources().getDrawable(R.drawable.report_unselected));
                btnTalk.setBackground(getResources().getDrawable(R.drawable.talk));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The menu key toggles the drawer and reports the event as handled. Every other key goes
        // to the default handling and returns its result.
        boolean result = true;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                mNav.toggleRightDrawer();
                break;
            default:
                result  = super.onKeyDown(keycode, e);
                break;
        }
        return result;
    }

    /**
     * Receives broadcasts for the action registered in onResume and reads their message extra.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String value = intent.getStringExtra("message");
        }
    };


    private void loadMainFeed() {

        isInLoading = true;
        // The overlay header stays visible from the start of a load until the user selects a page.
        tempTabHeaderView.setVisibility(View.VISIBLE);
        // Any dialog still open is dismissed before a new one is shown, so only one progress
        // dialog is active.
        UtilityMethods.hideProgressDialog();
        Log.e("Loading", "Loading");
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(MainActivity.instance);
        // Stays empty if userJSON has no id. The empty check below then skips the request and
        // clears both the loading flag and the dialog.
        String user_id = "";
        try {
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            UtilityMethods.hideProgressDialog();
        }

        if (!user_id.equals("")) {
            client.loadMainFeed(user_id, "get_main_list", new Callback<JSONObject>() {
                @Override
                public void success(JSONObject jsonObject, Response response) {
                    isInLoading = false;
                    UtilityMethods.hideProgressDialog();
                    try {
                        // The body is parsed again from the raw response bytes, and its code field
                        // decides between success and the server message.
                        JSONObject obj = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                        if (obj.getInt("code") == 200) {

                            // Both the talk and report sections must contain top_topics and
                            // category_list. A missing key throws partway through: assignments
                            // made before it stay in place, and the pager, icon and badge refresh
                            // is skipped.
                            talkTopList = obj.getJSONObject("talk").getJSONArray("top_topics");
                            reportTopList = obj.getJSONObject("report").getJSONArray("top_topics");

                            talkCategoryList = obj.getJSONObject("talk").getJSONArray("category_list");
                            reportCategoryList = obj.getJSONObject("report").getJSONArray("category_list");

                            // user_info replaces the stored user, so setUserLevelImage and
                            // showAlertCount below read the fresh score and alert_count.
                            Constants.userJSON = obj.getJSONObject("user_info");
                            loadViewPager();
                            setUserLevelImage();
                            showAlertCount();

                        } else {
                            Constants.showMessage(MainActivity.instance, "Oops", obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UtilityMethods.hideProgressDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isInLoading = false;
                    // Network or conversion failures clear the loading flag, so the next onResume
                    // tries again.
                    Constants.showMessage(MainActivity.instance, "Oops", "Fail to load feed. Please try again later!");
                    UtilityMethods.hideProgressDialog();
                }
            });
        } else {
            // With no user id nothing is requested, and the loading state ends at once.
            isInLoading = false;
            UtilityMethods.hideProgressDialog();
        }

    }

    /**
     * Load view pager with fragments
     */
    private void loadViewPager() {
        UtilityMethods.hideProgressDialog();
        // A new adapter is attached to the pager and the tab strip on every successful load. The
        // saved position is then restored, so a refresh does not jump back to page 0.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        viewPagerTab.setViewPager(pager);

        pager.setCurrentItem(position);

    }

    private void setUserLevelImage() {
        JSONObject userJSON = Constants.userJSON;
        try {
            // The score picks one of three icons: up to 100 gives green_pea0, 101 to 500 gives
            // green_pea1, and above 500 gives green_pea2. For example, 250 gives green_pea1. If
            // the score is missing, the icon is left unchanged.
            int score = userJSON.getInt("score");
            if (score <= 100)
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0));
            else if (score > 100 && score <= 500)
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1));
            else if (score > 500)
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2));

        } catch (Exception e) {
            UtilityMethods.hideProgressDialog();
        }

    }

    private void showAlertCount() {
        JSONObject userJSON = Constants.userJSON;
        try {
            // A positive count is shown as text, so 3 shows "3". Zero or a negative count hides
            // the badge, and a missing key leaves it as it was.
            int alert_count = userJSON.getInt("alert_count");
            if (alert_count > 0) {
                lblMainAlert.setVisibility(View.VISIBLE);
                lblMainAlert.setText(String.valueOf(alert_count));
            } else {
                lblMainAlert.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            UtilityMethods.hideProgressDialog();
        }

    }

    /**
     * Maps a drawer title to the category_id extra for the post list: My Posts 0, Recent Posts 7,
     * What's good? 1, What's bad? 4, Talk / Q&A 5, Photo thread 6. Any other title keeps the
     * default 0.
     */
    private void moveToActivity(String screen) {
        Intent intent = new Intent(this, CategoryPostListActivity.class);
        int category_id = 0;
        if (screen == "My Posts")
            category_id = 0;
        else if (screen == "Recent Posts")
            category_id = 7;
        else if (screen == "What's good?")
            category_id = 1;
        else if (screen == "What's bad?")
            category_id = 4;
        else if (screen == "Talk / Q&A")
            category_id = 5;
        else if (screen == "Photo thread")
            category_id = 6;

        Bundle b = new Bundle();
        b.putInt("category_id", category_id);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void moveToPost_Click(View v) {
        if (!UtilityMethods.checkGuest(this)) {
            // The shared bitmap is cleared before the post screen opens, so no earlier image is
            // carried into it.
            CommonObjects.setBitmapImage(null);
            Intent intent1 = new Intent(this, PostActivity.class);
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void moveToNotification_Click(View v) {
        // Guests, as judged by checkGuest, do not reach the notification list.
        if (!UtilityMethods.checkGuest(this)) {
            Intent intent1 = new Intent(this, NotificationListActivity.class);
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Toggles the right drawer, the same action the menu key performs.
     */
    public void openSideMenu(View v) {
        mNav.toggleRightDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; each resume registers the receiver once and each
        // pause removes it.
        unregisterReceiver(mMessageReceiver);
    }



}
