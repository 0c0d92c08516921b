/*
 * Signs the user in through one of three start paths. On the first start it shows three intro
 * slides. Once those have been seen, it logs in again with saved credentials, or else it waits for
 * the form or the guest button. Every path goes through login, which posts to the backend with the
 * Firebase token that QuavovikMessagingService saved. On code 200 it fills Constants.userJSON and
 * Constants.categoryList, saves them with the credentials to the default preferences and opens
 * MainActivity. Any other code shows the backend's message, and a JSON error or network failure
 * shows a generic retry message.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;
import com.quavovik.quavovik.net.BackendClient;
import com.quavovik.quavovik.net.ServiceGenerator;
import com.quavovik.quavovik.views.IntroView1;
import com.quavovik.quavovik.views.IntroView2;
import com.quavovik.quavovik.views.IntroView3;
import com.rubengees.introduction.IntroductionBuilder;
import com.rubengees.introduction.Slide;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class LoginActivity extends Activity {

    EditText txtEmail;
    EditText txtPassword;

    LoginActivity instance;

    /**
     * Firebase token, read afresh on each login; it is null until a token has been saved under
     * "ah_firebase".
     */
    String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        instance = this;

        txtEmail = (EditText)findViewById(R.id.txtLoginEmail);
        txtPassword = (EditText)findViewById(R.id.txtLoginPassword);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The intro takes precedence: a saved login is only used once isIntroShown is true, so the
        // first start never logs in by itself.
        if (!preferences.getBoolean("isIntroShown", false)) {
            List<Slide> slides = new ArrayList<>();
            slides.add(new Slide().withCustomViewBuilder(new IntroView1()));
            slides.add(new Slide().withCustomViewBuilder(new IntroView2()));
            slides.add(new Slide().withCustomViewBuilder(new IntroView3()));
            // Starts the intro screen for a result, which comes back to onActivityResult below.
            new IntroductionBuilder(this).withSlides(slides).introduceMyself();
        } else if (preferences.getBoolean("isLoggedIn", false)) {
            txtEmail.setText(preferences.getString("email", ""));
            txtPassword.setText(preferences.getString("password", ""));
            login(txtEmail.getText().toString(), txtPassword.getText().toString(), "user_login");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set whatever the result code is, so the slides are shown only once even if
        // they are left early.
        if (requestCode == IntroductionBuilder.INTRODUCTION_REQUEST_CODE) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("isIntroShown", true);
            editor.commit();
        }
    }

    public void loginButton_Click(View v) {
        // The checks run in order, so an empty email is reported before the password is looked at.
        if (UtilityMethods.checkEditText(this, txtEmail, "Email") && UtilityMethods.checkEditText(this, txtPassword, "Password")) {
            login(txtEmail.getText().toString(), txtPassword.getText().toString(), "user_login");
        }
    }

    public void guestButton_Click(View v) {
        // Sends empty credentials with the guest action; on success isLoggedIn is stored as false,
        // so a guest is never logged in automatically on the next start.
        login("", "", "guest_login");
    }

    public void moveToRegister_Click(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void login(final String email, final String password, final String action) {
        regId = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", null);
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);

        client.login(email, password, regId, 1, action, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    // Parses the raw body again instead of using obj; this works only because
                    // ServiceGenerator's FULL log level keeps the body as a TypedByteArray.
                    JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    if (result.getInt("code") == 200) {
                        Constants.categoryList = result.getJSONArray("categoryList");
                        Constants.userJSON = result.getJSONObject("data");

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        // True only for user_login, which is the flag onCreate checks before
                        // logging in by itself.
                        editor.putBoolean("isLoggedIn", action.equals("user_login"));
                        editor.putString("email", email);
                        editor.putString("password", password);
                        editor.putString("userJSON", Constants.userJSON.toString());
                        editor.putString("categoryList", Constants.categoryList.toString());
                        editor.commit();

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Constants.showMessage(instance, "Oops", result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Constants.showMessage(instance, "Oops", "Please try again later!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }
        });
    }
}
