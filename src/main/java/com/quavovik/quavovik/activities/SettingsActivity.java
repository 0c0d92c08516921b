/*
 * Shows the signed-in user's profile and offers invite, feedback and logout actions. onCreate
 * binds the views, then loadUserInfo fetches the profile for the id in Constants.userJSON. The
 * returned "user_info" object is kept in userInfo and drawn into the views by fillUserInfo.
 * Inviting opens a share chooser and also reports an "inviting" action, whose reply replaces both
 * userInfo and Constants.userJSON. Logout clears the saved login and restarts LoginActivity in a
 * new task.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;
import com.quavovik.quavovik.net.BackendClient;
import com.quavovik.quavovik.net.ServiceGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SettingsActivity extends Activity implements View.OnClickListener{

    ImageButton btnBack;

    ImageView imgHeaderLogo;
    ImageView imgProfileLevel;

    TextView lblUserId;
    TextView lblUserLevel;

    TextView lblGreenCount;
    TextView lblRedCount;
    TextView lblPostCount;
    TextView lblCommentCount;

    EditText txtAddress;
    EditText txtEmail;
    EditText txtPassword;

    SettingsActivity instance;
    /**
     * Latest "user_info" object from the backend, null until a load succeeds; fillUserInfo reads
     * every displayed value from it.
     */
    JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        instance = this;
        setupComponents();
        // setupComponents must run first, because the load callback calls fillUserInfo, which
        // writes into the views bound there.
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSettingsBack:
                onBackPressed();
                break;
            case R.id.imgSettingsLogo:
                // The logo hands the application context to UtilityMethods.clearStack, then plays
                // the same slide-back animation as the back button.
                UtilityMethods.clearStack(getApplicationContext());
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    private void setupComponents(){
        imgHeaderLogo = (ImageView)findViewById(R.id.imgSettingsLogo);
        imgHeaderLogo.setOnClickListener(this);

        btnBack = (ImageButton)findViewById(R.id.btnSettingsBack);
        btnBack.setOnClickListener(this);

        imgProfileLevel = (ImageView)findViewById(R.id.imgProfileUserLevel);

        lblUserId = (TextView)findViewById(R.id.lblProfileUserID);
        lblUserLevel = (TextView)findViewById(R.id.lblProfileUserLevel);

        lblGreenCount = (TextView)findViewById(R.id.lblProfileGreenCount);
        lblRedCount = (TextView)findViewById(R.id.lblProfileRedCount);

        lblPostCount = (TextView)findViewById(R.id.lblProfilePostCount);
        lblCommentCount = (TextView)findViewById(R.id.lblProfileCommentCount);

        txtAddress = (EditText)findViewById(R.id.txtProfileAddress);
        txtEmail = (EditText)findViewById(R.id.txtProfileEmail);
        txtPassword = (EditText)findViewById(R.id.txtProfilePassword);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void loadUserInfo(){
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);
        // If userJSON has no "id", the error is printed and the request still goes out with an
        // empty id.
        String user_id = "";
        try{
            user_id = Constants.userJSON.getString("id");

        }catch (JSONException e) {
            e.printStackTrace();
        }


        client.loadUserInfo(user_id, "get_user_info", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    if(result.getInt("code") == 200){
                        userInfo = result.getJSONObject("user_info");

                    }
                    else{
                        Constants.showMessage(instance, "Oops", result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Constants.showMessage(instance, "Oops", "Please try again later!");
                }
                // Runs after both 200 and error replies; if userInfo is still null, the failure is
                // caught and logged inside fillUserInfo.
                fillUserInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport failures skip fillUserInfo, so the profile views keep whatever they
                // already show.
                Constants.showMessage(instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }
        });
    }

    private void inviteActionModule(){
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);
        String user_id = "";
        try{
            user_id = Constants.userJSON.getString("id");

        }catch (JSONException e) {
            e.printStackTrace();
        }


        // Reports an "inviting" action for the current user under the "user_action" call.
        client.actionByType(user_id, "inviting", "user_action", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    if(result.getInt("code") == 200){
                        userInfo = result.getJSONObject("user_info");
                        // Replacing the global user keeps other screens that read
                        // Constants.userJSON in step with the new counts.
                        Constants.userJSON = userInfo;
                        fillUserInfo();

                        Constants.showMessage(instance, "Invite Friend", "Thanks - Successfully invited!");

                    }
                    else{
                        Constants.showMessage(instance, "Oops", result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whatever the reply code, so a non-200 reply re-renders the previous
                // userInfo.
                fillUserInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }
        });
    }

    private void fillUserInfo(){
        try
        {
            // Three score tiers pick the badge: up to 100 gives pea0, 101 to 500 gives pea1, and
            // above 500 gives pea2; for example, 500 gives pea1 and 501 gives pea2.
            int score = userInfo.getInt("score");
            if(score <= 100){
                imgProfileLevel.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0_image));
            }
            else if(score > 100 && score <= 500){
                imgProfileLevel.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1_image));
            }
            else if(score > 500){
                imgProfileLevel.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2_image));
            }

            // The ID is the prefix followed by the number padded with zeros to five digits; for
            // example, prefix "AB" with 42 gives "AB00042".
            lblUserId.setText(userInfo.getString("reg_prefix") + String.format("%05d", userInfo.getInt("reg_number")));
            lblUserLevel.setText(userInfo.getString("user_title"));

            String like_count = userInfo.getString("like_count");
            String green_peas = userInfo.getString("green_peas");
            // The green total is like_count plus green_peas, both read as strings; for example,
            // "3" and "7" show "10". A non-numeric value throws, and the fields after it are left
            // unset.
            lblGreenCount.setText(String.valueOf(Integer.parseInt(like_count)+Integer.parseInt(green_peas)));
            lblRedCount.setText(userInfo.getString("unlike_count"));

            lblPostCount.setText(userInfo.getString("post_count"));
            lblCommentCount.setText(userInfo.getString("comment_count"));

            txtEmail.setText(userInfo.getString("email"));
            txtAddress.setText(userInfo.getString("address"));
            txtPassword.setText(userInfo.getString("raw_password"));


        }
        catch (Exception e){
            // Any missing key or parse error stops filling at that point, and views already set
            // keep their new values.
            Log.e("Error:", e.toString());
        }
    }

    public void inviteFriendButton_Click(View v){

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        try {
            String text = "What's up?\nYou're invited to Melbourne social community. Download the free app on your app store!\n\nApple iOS link:\nhttps://appsto.re/au/CKz9ib.i\n\nAndroid link:\nhttps://play.google.com/store/apps/details?id=com.quavovik.quavovik";
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        } catch (Exception e) {
        }
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share"));
        // The invite is reported as soon as the chooser opens, whether or not the user goes on to
        // share.
        inviteActionModule();
    }

    public void feedbackButton_Click(View v){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, while NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No market app installed, fall back to the store web page
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void logoutButton_Click(View v){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the login flag and credentials are reset; the saved user JSON and category list are
        // left in place.
        editor.putBoolean("isLoggedIn", false);
        editor.putString("email", "");
        editor.putString("password", "");
        editor.commit();

        Intent clearIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so back cannot
        // return to this screen after logout.
        clearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(clearIntent);
    }

}
