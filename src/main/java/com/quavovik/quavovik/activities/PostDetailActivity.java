/*
 * Shows one post and its comments in a single list, and lets the signed-in user comment, vote,
 * share, report, hide, delete or edit those items; it also hosts a right-hand navigation drawer.
 * onCreate reads the post id from the launch extras and wires up the views. onResume refetches the
 * post and its comments on every visit, building allArray with the post at index 0 and the
 * comments after it. A row tap sets selected_index, which voting uses, while an overflow-menu pick
 * sets more_index, which report, hide, delete and edit use. After a successful server action, the
 * shared Constants.userJSON is replaced with the returned user_info and the list usually reloads.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.adapters.CommentListAdapter;
import com.quavovik.quavovik.adapters.SideMenuItemListAdapter;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;
import com.quavovik.quavovik.net.BackendClient;
import com.quavovik.quavovik.net.ServiceGenerator;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements View.OnClickListener so setupComponents can register this activity itself on the
 * header buttons and both logos; onClick then dispatches on the view id.
 */
public class PostDetailActivity extends Activity implements View.OnClickListener  {
    /**
     * Set in onCreate to the most recently created screen, and used as the Context for messages
     * shown from network callbacks and list listeners.
     */
    public static PostDetailActivity instance;
    RelativeLayout mRelativeLayout;
    ImageView imgPostImage;
    ImageView imgHeaderLogo;
    ImageView imgCommenter;
    ImageButton btnSetting;
    ImageButton btnMenu;
    ImageButton btnBack;
    TextView lblHeaderTitle;
    TextView lblHeaderType;
    ListView listViewPostDetail;
    ListView mSideMenuListView;
    ImageView imgSideMenuLogo;
    EditText txtCommentInput;
    Boolean isFirstTime;
    LinearLayout commentInputWrapper;
    LinearLayout bottomToolbar;
    /**
     * Raw comment_list array from the last successful load; it is reset to an empty array at the
     * start of each successful response.
     */
    JSONArray listArray;
    /**
     * Everything the list shows: the post at position 0 and comments at positions 1..n, each
     * carrying an "isSelected" flag. List positions index directly into this array.
     */
    JSONArray allArray;
    /**
     * Post object from the last load; it is the same object stored at allArray[0], so flag changes
     * made through either reference are shared.
     */
    JSONObject postInfo;
    /**
     * Stays -1 only when the intent has no extras; with extras but no "post_id" key, Bundle.getInt
     * yields 0.
     */
    int post_id;
    /**
     * Position last tapped in the list, with 0 meaning the post itself; it is reset to 0 on every
     * reload and decides which item voteItem targets.
     */
    int selected_index;
    /**
     * Position whose overflow-menu entry was last chosen, -1 before any choice; actionItem reads
     * it to pick the post or a comment.
     */
    int more_index;
    /**
     * Only read when is_notification is true; it is passed to updateNotificationStatus after the
     * list loads.
     */
    String notification_id;
    Boolean is_notification;
    /**
     * Reset to false on each creation; the image click handler reads it before opening the
     * full-screen image view.
     */
    public static Boolean isImageLoaded;
    private SimpleSideDrawer mNav;
    /**
     * Handle returned when the keyboard visibility listener is registered, released in onDestroy.
     */
    Unregistrar mUnregistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // Defaults before extras are read: no post, the post selected for voting, and no menu
        // target yet.
        post_id = -1;
        selected_index = 0;
        more_index = -1;

        Bundle b = this.getIntent().getExtras();
        if(b != null) {
            post_id = b.getInt("post_id");
            // Defaults to false when the extra is absent, so a normal launch skips the
            // notification-read call.
            is_notification = b.getBoolean("is_notification", false);
            if(is_notification == true)
                notification_id = b.getString("notification_id");
        }
        isImageLoaded = false;
        isFirstTime = true;

        // Published before setupComponents so that any callback using instance sees this screen.
        instance = this;

        // Views must be bound here because onResume, which runs next, immediately fills them from
        // the network and user data.
        setupComponents();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes edits done in PostActivity or CommentEditActivity appear
        // once the user comes back.
        loadCommentList();
        // Refreshed on resume because actions on other screens can change the user's score held in
        // Constants.userJSON.
        setUserLevelImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPostDetailBack:
                // Routed through onBackPressed so the in-dialog guard and the layout reset there
                // apply to the header back button too.
                onBackPressed();
                break;
            case R.id.btnPostDetailMenu:
                // Both the menu button and the hardware menu key (see onKeyDown) toggle the same
                // right-hand drawer.
                mNav.toggleRightDrawer();
                break;
            case R.id.btnPostDetailSetting:
                // Guests are kept off the settings screen; checkGuest returns false for a
                // signed-in user.
                if(UtilityMethods.checkGuest(instance) == false) {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            // Both logos, in the header and in the drawer, share this branch and return to the
            // start of the app via clearStack with a backwards slide.
            case R.id.imgPostDetailLogo:
            case R.id.imgSideMenuLogo:
                UtilityMethods.clearStack(this.getApplicationContext());
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While CommonObjects reports that a dialog is in progress, the back press is ignored
        // entirely, including the layout reset below.
        if(CommonObjects.getIsInDialog() == false) {
            super.onBackPressed();
            // Restores the toolbar in place of the comment input after finishing, so the screen is
            // not left in the typing layout during the exit animation.
            commentInputWrapper.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.VISIBLE);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Opens the system share chooser with fixed invitation text, then reports the share to the
     * server.
     */
    public void shareButton_Click(View view) {
        if(UtilityMethods.checkGuest(this) == false){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            try {
                String text = "What's up?\nYou're invited to Melbourne social community. Download the free app on your app store!\n\nApple iOS link:\nhttps://appsto.re/au/CKz9ib.i\n\nAndroid link:\nhttps://play.google.com/store/apps/details?id=com.quavovik.quavovik";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            } catch(Exception e){}
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
            // The server is told about the share as soon as the chooser is launched, whether or
            // not the user picks a target.
            shareActionModule();
        }
    }

    /**
     * Shows the comment input and opens the keyboard; the keyboard listener registered in
     * setupComponents then keeps the layout in step.
     */
    public void leaveComment_Click(View view) {
        if(UtilityMethods.checkGuest(this) == false) {
            // INVISIBLE keeps the toolbar's space for now; the keyboard listener sets it to GONE
            // once the keyboard actually opens.
            bottomToolbar.setVisibility(View.INVISIBLE);
            commentInputWrapper.setVisibility(View.VISIBLE);
            txtCommentInput.requestFocus();
            UtilityMethods.showSoftInput(this, txtCommentInput);
        }
    }

    /**
     * Validates the typed text before sending; postComment rereads the text from the field itself.
     */
    public void sendComment_Click(View view) {
        String val = txtCommentInput.getText().toString();
        // Only an exactly empty field is refused; text made only of spaces passes and is sent.
        if(val.equals("")){
            Constants.showMessage(instance, "Oops", "Please input comment text!");
        } else {
            postComment();
        }
    }

    /**
     * Clears and hides the keyboard; closing the keyboard fires the visibility listener, which
     * brings back the bottom toolbar.
     */
    public void cancelComment_Click(View view) {
        txtCommentInput.setText("");
        txtCommentInput.clearFocus();
        UtilityMethods.hideSoftInput(this, txtCommentInput);
    }

    /**
     * Asks for confirmation, then sends a "like" vote for the item at selected_index; guests and
     * admin accounts are stopped before the dialog appears.
     */
    public void greenButton_Click(View view) {
        if(UtilityMethods.checkGuest(this) == false) {
            if(UtilityMethods.checkAdmin(this, "On Admin account, you couldn't vote!") == false) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; "No" shares this listener and simply
                        // falls through, so the dialog just closes.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                voteItem("like");
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Proceed?")
                        .setMessage("You are Pea-ing.")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        }
    }

    /**
     * Same flow as greenButton_Click, but sends an "unlike" vote for the item at selected_index.
     */
    public void redButton_Click(View view) {
        if(UtilityMethods.checkGuest(this) == false) {
            if(UtilityMethods.checkAdmin(this, "On Admin account, you couldn't vote!") == false) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                voteItem("unlike");
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Proceed?")
                        .setMessage("You are Pea-ing.")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops keyboard callbacks after the views are torn down, so the listener no longer
        // touches this screen's layouts.
        mUnregistrar.unregister();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // A true result tells the system the menu key was consumed; every other key goes to the
        // default handling.
        boolean result = true;
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                mNav.toggleRightDrawer();
                break;
            default:
                result = super.onKeyDown(keycode, e);
                break;
        }
        return result;
    }

    /**
     * Binds the views, builds the drawer menu, and registers the keyboard listener; the order
     * matters because the listeners capture fields set here.
     */
    private void setupComponents() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.postDetailLayout);
        imgPostImage = (ImageView) findViewById(R.id.imgPostImage);
        imgHeaderLogo = (ImageView) findViewById(R.id.imgPostDetailLogo);
        imgHeaderLogo.setOnClickListener(this);
        imgCommenter = (ImageView) findViewById(R.id.imgCommenter);
        btnSetting = (ImageButton) findViewById(R.id.btnPostDetailSetting);
        btnSetting.setOnClickListener(this);
        btnMenu = (ImageButton) findViewById(R.id.btnPostDetailMenu);
        btnMenu.setOnClickListener(this);
        btnBack = (ImageButton) findViewById(R.id.btnPostDetailBack);
        btnBack.setOnClickListener(this);
        lblHeaderTitle = (TextView) findViewById(R.id.lblPostDetailHeaderTitle);
        lblHeaderType = (TextView) findViewById(R.id.lblPostDetailHeaderType);
        listViewPostDetail = (ListView) findViewById(R.id.listViewPostDetail);
        txtCommentInput = (EditText) findViewById(R.id.txtCommentInput);
        commentInputWrapper = (LinearLayout) findViewById(R.id.commentInputWrapper);
        bottomToolbar = (LinearLayout) findViewById(R.id.postDetailBottomToolbar);
        // The drawer wraps this activity's content, and its right-hand panel is inflated from
        // side_menu, so the drawer's views are found through mNav rather than the activity.
        mNav = new SimpleSideDrawer(this);
        mNav.setRightBehindContentView(R.layout.side_menu);
        // Each entry holds only a "title", and the click handler below matches on these exact
        // strings, so a changed title must be changed in both places.
        JSONArray menuList = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("title","My Posts");
            menuList.put(obj);
            JSONObject obj1 = new JSONObject();
            obj1.put("title","Recent Posts");
            menuList.put(obj1);
            JSONObject obj2 = new JSONObject();
            obj2.put("title","What's good?");
            menuList.put(obj2);
            JSONObject obj3 = new JSONObject();
            obj3.put("title","What's bad?");
            menuList.put(obj3);
            JSONObject obj4 = new JSONObject();
            obj4.put("title","Talk / Q&A");
            menuList.put(obj4);
            JSONObject obj5 = new JSONObject();
            obj5.put("title","Photo thread");
            menuList.put(obj5);
            JSONObject obj6 = new JSONObject();
            obj6.put("title","User Guide");
            menuList.put(obj6);
            JSONObject obj7 = new JSONObject();
            obj7.put("title","Contact Us");
            menuList.put(obj7);
        } catch(Exception e){}

        SideMenuItemListAdapter adapter1 = new SideMenuItemListAdapter(this, menuList, new SideMenuItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONObject obj) {
                try {
                    // Taps are ignored while the drawer is closed. Any JSON or launch failure is
                    // swallowed by the surrounding catch, so nothing happens.
                    if (mNav.isClosed() == false) {
                        if (obj.getString("title").equals("My Posts")) {
                            // The navigation entries clear the back stack first, then open the
                            // category list for that title through moveToActivity.
                            UtilityMethods.clearStack(PostDetailActivity.this.getApplicationContext());
                            moveToActivity("My Posts");
                        } else if (obj.getString("title").equals("Recent Posts")) {
                            UtilityMethods.clearStack(PostDetailActivity.this.getApplicationContext());
                            moveToActivity("Recent Posts");
                        } else if (obj.getString("title").equals("What's good?")) {
                            UtilityMethods.clearStack(PostDetailActivity.this.getApplicationContext());
                            moveToActivity("What's good?");
                        } else if (obj.getString("title").equals("What's bad?")) {
                            UtilityMethods.clearStack(PostDetailActivity.this.getApplicationContext());
                            moveToActivity("What's bad?");
                        } else if (obj.getString("title").equals("Talk / Q&A")) {
                            UtilityMethods.clearStack(PostDetailActivity.this.getApplicationContext());
                            moveToActivity("Talk / Q&A");
                        } else if (obj.getString("title").equals("Photo thread")) {
                            UtilityMethods.clearStack(PostDetailActivity.this.getApplicationContext());
                            moveToActivity("Photo thread");
                        } else if (obj.getString("title").equals("User Guide")) {
                            // The guide dialog is shown over this screen's root layout and is
                            // given the drawer.
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            UtilityMethods.showGuideDialog(mRelativeLayout, inflater, mNav);
                        } else if (obj.getString("title").equals("Contact Us")) {
                            // Opens an email chooser addressed to the fixed contact address, with
                            // empty subject and body for the user to fill in.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(intent, "Send email"));
                        }
                    }
                } catch (Exception e){}
            }
        });
        // These views belong to the side_menu layout inside the drawer, which is why they are
        // looked up through mNav.
        mSideMenuListView = (ListView) mNav.findViewById(R.id.listViewSideMenu);
        mSideMenuListView.setAdapter(adapter1);
        imgSideMenuLogo = (ImageView) mNav.findViewById(R.id.imgSideMenuLogo);
        imgSideMenuLogo.setOnClickListener(this);
        // Keeps the comment input and the bottom toolbar mutually exclusive: an open keyboard
        // shows the input and focuses it, and a closed keyboard shows the toolbar again.
        mUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(isOpen) {
                    commentInputWrapper.setVisibility(View.VISIBLE);
                    txtCommentInput.requestFocus();
                    bottomToolbar.setVisibility(View.GONE);
                } else {
                    commentInputWrapper.setVisibility(View.GONE);
                    bottomToolbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches the post and its comments for post_id and rebuilds allArray and the list. It is
     * called on every resume and after each successful comment, vote or item action.
     */
    private void loadCommentList() {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);

        // If the stored user has no "id", the request goes out with an empty user id rather than
        // being skipped.
        String user_id = "";
        try{
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.loadCommentListByPostId(user_id, post_id, "get_comment_list_by_post_id", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                try {
                    listArray = new JSONArray();
                    // The response body is parsed again from its raw bytes, and that parsed object
                    // decides the outcome rather than the callback's obj argument.
                    JSONObject result = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                    if (result.getInt("code") == 200) {
                        postInfo = result.getJSONObject("post_info");
                        // Each reload starts with the post selected and selected_index at 0, so a
                        // vote right after a reload targets the post.
                        postInfo.put("isSelected", true);
                        selected_index = 0;
                        lblHeaderTitle.setText(postInfo.getString("category_title"));
                        // Category ids 1 and 4 label the header "News", and 5 and 6 label it
                        // "Forum"; any other id leaves the previous label text unchanged.
                        if(postInfo.getInt("category_id") == 1 || postInfo.getInt("category_id") == 4) {
                            lblHeaderType.setText("News");
                        } else if(postInfo.getInt("category_id") == 5 || postInfo.getInt("category_id") == 6) {
                            lblHeaderType.setText("Forum");
                        }

                        // Builds the list data in order. For example, two comments give allArray =
                        // [post, c1, c2], with list positions 0, 1 and 2 and only the post flagged
                        // as selected.
                        listArray = result.getJSONArray("comment_list");
                        allArray = new JSONArray();
                        allArray.put(postInfo);
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject commentObj = listArray.getJSONObject(i);
                            commentObj.put("isSelected", false);
                            allArray.put(commentObj);
                        }
                        reloadListView();

                        // When opened from a notification, the progress dialog stays up until
                        // updateNotificationStatus's callback closes it; otherwise it is closed
                        // here.
                        if(is_notification)
                            updateNotificationStatus(notification_id);
                        else
                            UtilityMethods.hideProgressDialog();

                    } else if(result.getInt("code") == 400) {
                        // A 400 response shows the server's message in a dialog that can't be
                        // cancelled; its only button leaves the screen through onBackPressed.
                        UtilityMethods.hideProgressDialog();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PostDetailActivity.this);
                        alertDialogBuilder.setTitle("Oops");
                        alertDialogBuilder
                                .setMessage(result.getString("message"))
                                .setCancelable(false)
                                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        onBackPressed();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        UtilityMethods.hideProgressDialog();
                        Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilityMethods.hideProgressDialog();
                    Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                if(is_notification)
                    updateNotificationStatus(notification_id);
                else
                    UtilityMethods.hideProgressDialog();
            }
        });
    }

    /**
     * Creates a new adapter over allArray with three listeners for row taps, overflow-menu picks
     * and image taps, then attaches it to the list.
     */
    private void reloadListView() {
        CommentListAdapter adapter = new CommentListAdapter(this, allArray, new CommentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CommentListAdapter thisAdapter) {
                selected_index = position;
                try {
                    // Exactly one entry ends up flagged: for example, tapping position 2 flags
                    // allArray[2] and clears the post and all other comments.
                    for(int i = 0; i < allArray.length(); i++) {
                        JSONObject obj = allArray.getJSONObject(i);
                        if(i == position)
                            obj.put("isSelected", true);
                        else
                            obj.put("isSelected", false);
                    }
                    thisAdapter.notifyDataSetChanged();
                } catch (Exception e) {}
            }
        }, new CommentListAdapter.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, int menu_id) {
                // Stored before branching because actionItem reads more_index, not the position
                // argument.
                more_index = position;
                // Report and hide are blocked for admin accounts; delete goes straight to
                // actionItem, which checks ownership there.
                if(menu_id == R.id.menu_report) {
                    if(UtilityMethods.checkAdmin(instance, "On Admin account, you couldnt' report item!") == false) {
                        actionItem("report");
                    }
                } else if(menu_id == R.id.menu_hide) {
                    if(UtilityMethods.checkAdmin(instance, "On Admin account, you couldn't hide item!") == false){
                        actionItem("hide");
                    }
                } else if(menu_id == R.id.menu_delete) {
                    actionItem("delete");
                } else if(menu_id == R.id.menu_edit) {
                    if( UtilityMethods.checkGuest(instance) == false) {
                        String user_id = "";
                        String post_owner_id = "";
                        // If either id can't be read, it stays empty and the comparison below
                        // treats the user as not the owner unless they are an admin.
                        try {
                            user_id = Constants.userJSON.getString("id");
                            post_owner_id = postInfo.getJSONObject("user_info").getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Position 0 is always the post in allArray; a higher position is a
                        // comment.
                        if(position == 0) {    //You clicked post edit menu..
                            try {
                                if(user_id.equals(post_owner_id) == false && UtilityMethods.isAdmin() == false) {
                                    Constants.showMessage(instance, "Quavovik", "You can edit only your post!");
                                } else {
                                    // The full post object is handed over through PostActivity's
                                    // static field, while the id travels in the intent extras.
                                    PostActivity.post_info = postInfo;
                                    Intent intent = new Intent(PostDetailActivity.this, PostActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("post_id", postInfo.getInt("id"));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            } catch (Exception ee){}
                        } else if(position > 0) {
                            try {
                                JSONObject comment_info = allArray.getJSONObject(position);
                                String comment_owner_id = comment_info.getString("user_id");
                                if(user_id.equals(comment_owner_id) == false && UtilityMethods.isAdmin() == false) {
                                    Constants.showMessage(instance, "Quavovik", "You can edit only your comment!");
                                } else {
                                    // As for the post, the comment object goes through
                                    // CommentEditActivity's static field and its id goes in the
                                    // extras.
                                    CommentEditActivity.comment_info = comment_info;
                                    Intent intent = new Intent(PostDetailActivity.this, CommentEditActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("comment_id", comment_info.getInt("id"));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            } catch (Exception ee){}
                        }
                    }

                }
            }
        }, new CommentListAdapter.OnImageClickListener() {
            @Override
            public void onImageItemClick(int position, CommentListAdapter thisAdapter) {
                try {
                    // A post whose lat and lon are both 0 is treated as having no location and
                    // opens the full-screen image, but only once isImageLoaded is true. Any other
                    // coordinates open the map with lat, lon and radius. A missing field is
                    // swallowed, so nothing opens.
                    if(postInfo.getDouble("lat") == 0 && postInfo.getDouble("lon") == 0) {
                        if(isImageLoaded) {
                            Intent intent = new Intent(PostDetailActivity.this, FullscreenImageActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(PostDetailActivity.this, MapViewActivity.class);
                        Bundle b = new Bundle();
                        b.putDouble("lat", postInfo.getDouble("lat"));
                        b.putDouble("lon", postInfo.getDouble("lon"));
                        b.putInt("radius", postInfo.getInt("radius"));
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }catch (Exception e){}
            }
        });
        listViewPostDetail.setAdapter(adapter);
    }

    /**
     * Picks the level badge from the score: for example, 100 gives green_pea0, 250 gives
     * green_pea1 and 501 gives green_pea2. If "score" is missing, the exception is swallowed and
     * the images stay unchanged.
     */
    private void setUserLevelImage(){
        JSONObject userJSON = Constants.userJSON;
        try {
            int score = userJSON.getInt("score");
            if(score <= 100) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0));
                imgCommenter.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0));
            } else if(score > 100 && score <= 500){
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1));
                imgCommenter.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1));
            } else if(score > 500) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2));
                imgCommenter.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2));
            }
        } catch(Exception e) {}
    }

    /**
     * Sends the text from the comment field for post_id. On success it adopts the returned
     * user_info, clears the input and reloads the list.
     */
    private void postComment() {
        // Guests are stopped here too, because sendComment_Click calls this without its own guest
        // check.
        if(UtilityMethods.checkGuest(this) == false) {
            BackendClient client = ServiceGenerator.createService(BackendClient.class);
            UtilityMethods.showProgressDialog(this);

            String user_id = "";
            try {
                user_id = Constants.userJSON.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String comment = txtCommentInput.getText().toString();

            client.postComment(user_id, post_id, comment, -1, -1, "post_comment", new Callback<JSONObject>() {
                @Override
                public void success(JSONObject obj, Response response) {
                    // The dialog is closed first so the reload below can open its own progress
                    // dialog.
                    UtilityMethods.hideProgressDialog();
                    try {
                        JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                        if (result.getInt("code") == 200) {
                            Constants.userJSON = result.getJSONObject("user_info");
                            Constants.showMessage(PostDetailActivity.instance, "Quavovik", "Thanks - Successfully commented!");
                            txtCommentInput.setText("");
                            txtCommentInput.clearFocus();
                            UtilityMethods.hideSoftInput(PostDetailActivity.instance, txtCommentInput);
                            loadCommentList();
                        } else {
                            Constants.showMessage(PostDetailActivity.instance, "Oops", result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                    UtilityMethods.hideProgressDialog();
                }
            });
        }
    }

    /**
     * Sends a vote of the given type for the item at selected_index, refusing locally if the user
     * owns that item.
     */
    private void voteItem(String vote_type) {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);

        String user_id = "";
        String item_owner_id = "";
        try {
            user_id = Constants.userJSON.getString("id");
            // Reads "user_id" from whichever entry is selected; for position 0 that is the post
            // object itself.
            item_owner_id =  allArray.getJSONObject(selected_index).getString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Picks the target: for example, selected_index 0 sends (post_id, -1), and selected_index
        // 2 sends (-1, id of allArray[2]).
        int new_post_id=-1, new_comment_id=-1;
        if(selected_index==0){
            new_post_id = post_id;
            new_comment_id = -1;
        } else {
            new_post_id = -1;
            try {
                new_comment_id = allArray.getJSONObject(selected_index).getInt("id");
            } catch (Exception e){}
        }
        // A vote on one's own item is refused before any request is made, with wording that
        // depends on whether it is the post or a comment.
        if(item_owner_id.equals(user_id)) {
            String title;
            if (selected_index == 0)
                title = "You can't Pea on your post!";
            else
                title = "You can't Pea on your comment!";

            Constants.showMessage(instance, "Quavovik", title);
        } else {
            // The progress dialog is shown only on this branch, so the refusal above never leaves
            // one open.
            UtilityMethods.showProgressDialog(this);
            client.voteItem(user_id, vote_type, new_post_id, new_comment_id, "like_item", new Callback<JSONObject>() {
                @Override
                public void success(JSONObject obj, Response response) {
                    UtilityMethods.hideProgressDialog();
                    try {
                        JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                        if (result.getInt("code") == 200) {
                            Constants.userJSON = result.getJSONObject("user_info");
                            Constants.showMessage(PostDetailActivity.instance, "Well done", "Pea-ing success!");
                            loadCommentList();
                        } else {
                            Constants.showMessage(PostDetailActivity.instance, "Oops", result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                    UtilityMethods.hideProgressDialog();
                }
            });
        }
    }

    /**
     * Records a "sharing" action for the user. On success the returned user_info replaces
     * Constants.userJSON, which can change the score used for the badge.
     */
    private void shareActionModule() {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);
        String user_id = "";
        try {
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.actionByType(user_id, "sharing", "user_action", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    JSONObject result = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                    if(result.getInt("code") == 200) {
                        Constants.userJSON = result.getJSONObject("user_info");
                        Constants.showMessage(PostDetailActivity.instance, "Share", "Thanks - Successfully shared!");
                    } else {
                        Constants.showMessage(PostDetailActivity.instance, "Oops", result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }
        });
    }

    /**
     * Sends a report, hide or delete for the item at more_index. Delete is checked for ownership
     * first; report and hide go straight to the server.
     */
    private void actionItem(final String action_type) {
        if(UtilityMethods.checkGuest(this) == false) {
            BackendClient client = ServiceGenerator.createService(BackendClient.class);

            String user_id = "";
            String post_owner_id = "";
            try {
                user_id = Constants.userJSON.getString("id");
                post_owner_id = postInfo.getJSONObject("user_info").getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The post is the default target. A positive more_index switches to that comment's id,
            // and if the comment can't be read, the call falls back to the post.
            int new_post_id = post_id, new_comment_id = -1;
            if (more_index > 0) {
                try {
                    new_comment_id = allArray.getJSONObject(more_index).getInt("id");
                    new_post_id = -1;
                } catch (Exception e) {
                }
            }

            if(action_type.equals("delete")){
                // Only the owner or an admin may delete: the post owner is checked for position 0,
                // and the comment's "user_id" for a higher position.
                if(more_index == 0) {
                    if(user_id.equals(post_owner_id) == false && UtilityMethods.isAdmin() == false) {
                        Constants.showMessage(this, "Quavovik", "You can delete only your post!");
                        return;
                    }
                } else if(more_index > 0){
                    try {
                        String comment_owner_id = allArray.getJSONObject(more_index).getString("user_id");
                        if(user_id.equals(comment_owner_id) == false && UtilityMethods.isAdmin() == false) {
                            Constants.showMessage(this, "Quavovik", "You can delete only your comment!");
                            return;
                        }
                    } catch (Exception ee){}
                }
            }

            // Final copy so the callback can tell whether the action targeted the post or a
            // comment.
            final int n_post_id = new_post_id;
            UtilityMethods.showProgressDialog(this);
            client.actionItem(user_id, action_type, new_post_id, new_comment_id, "action_item", new Callback<JSONObject>() {
                @Override
                public void success(JSONObject obj, Response response) {
                    UtilityMethods.hideProgressDialog();
                    try {
                        JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                        if (result.getInt("code") == 200) {
                            Constants.userJSON = result.getJSONObject("user_info");
                            // For example, deleting the post leaves the screen, since there is
                            // nothing left to show, while deleting a comment or reporting or
                            // hiding anything reloads the list.
                            if (n_post_id != -1) {
                                if (action_type.equals("delete")) {
                                    onBackPressed();
                                } else {
                                    loadCommentList();
                                }
                            } else
                                loadCommentList();
                        } else {
                            Constants.showMessage(PostDetailActivity.instance, "Oops", result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                    UtilityMethods.hideProgressDialog();
                }
            });
        }
    }

    /**
     * Opens the category post list with a category id chosen from the drawer title: My Posts 0,
     * Recent Posts 7, What's good? 1, What's bad? 4, Talk / Q&A 5, Photo thread 6. Any other title
     * keeps 0.
     */
    private void moveToActivity(String screen){
        Intent intent = new Intent(this, CategoryPostListActivity.class);
        int category_id = 0;
        if(screen == "My Posts")
            category_id = 0;
        else if(screen == "Recent Posts")
            category_id = 7;
        else if(screen == "What's good?")
            category_id = 1;
        else if(screen == "What's bad?")
            category_id = 4;
        else if(screen == "Talk / Q&A")
            category_id = 5;
        else if(screen == "Photo thread")
            category_id = 6;

        Bundle b = new Bundle();
        b.putInt("category_id", category_id);
        intent.putExtras(b);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Marks the notification as read after the list load finishes or fails, and closes the
     * progress dialog that loadCommentList left open for this case.
     */
    private void updateNotificationStatus(String notification_id) {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        String user_id = "";
        try{
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.setNotificationRead(user_id, notification_id, "set_notification_read", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                // Closed before parsing so the dialog goes away whatever the response contains.
                UtilityMethods.hideProgressDialog();
                try{
                    JSONObject result = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                    if(result.getInt("code") == 200) {
                        Constants.userJSON = result.getJSONObject("user_info");
                    } else {
                        Constants.showMessage(PostDetailActivity.instance, "Oops", result.getString("message"));
                    }
                } catch(Exception e){}
            }

            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(PostDetailActivity.instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }
        });
    }
}
