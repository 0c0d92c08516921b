/*
 * Registers a new account from an email, a suburb, a password and its confirmation. On creation it
 * reads a saved "regId" from the "ah_firebase" preferences, and that value is sent with the signup
 * request. Tapping the suburb field opens a full-screen place picker, and the chosen address comes
 * back through onActivityResult into that field. registerButton_Click checks that the passwords
 * match, then sends the signup. A 200 reply stores the user and category list in Constants and in
 * default preferences, then opens MainActivity.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.CommonObjects;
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

public class RegisterActivity extends Activity implements View.OnClickListener{

    /**
     * onActivityResult matches on this request code to recognise the place-picker result; results
     * with any other code are ignored.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;

    ImageButton btnBack;

    EditText txtEmail;
    EditText txtSuburb;
    EditText txtPassword;
    EditText txtRePassword;

    /**
     * Held so the anonymous Retrofit callback can pass this activity to the message dialogs.
     */
    RegisterActivity instance;

    String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        SharedPreferences firebasePref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Null when no "regId" has been saved; it is passed unchanged to signup either way.
        regId = firebasePref.getString("regId", null);

        instance = this;

        btnBack = (ImageButton)findViewById(R.id.btnRegisterBack);
        btnBack.setOnClickListener(this);

        txtEmail = (EditText)findViewById(R.id.txtRegisterEmail);
        txtSuburb = (EditText)findViewById(R.id.txtRegisterSuburb);
        // The suburb field is filled by clicking rather than typing; onClick routes the click to
        // suburbInput_Click, which launches the place picker.
        txtSuburb.setOnClickListener(this);
        txtPassword = (EditText)findViewById(R.id.txtRegisterPassword);
        txtRePassword = (EditText)findViewById(R.id.txtRegisterRepassword);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnRegisterBack:
                onBackPressed();
                break;
            case R.id.txtRegisterSuburb:
                suburbInput_Click();
                break;
        }
    }

    @Override
    public void onBackPressed(){

        // In guest-register mode, back clears the flag, resets the saved login and opens
        // LoginActivity instead of returning to the previous screen; clearing the flag first means
        // a later back press takes the normal branch.
        if(CommonObjects.getIsGuestRegister()){
            CommonObjects.setIsGuestRegister(false);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isLoggedIn", false);
            editor.putString("email", "");
            editor.putString("password", "");
            // commit writes synchronously, so LoginActivity, started next, already sees the
            // cleared login values.
            editor.commit();

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else{
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }



    }

    /**
     * Wraps a plain-text share intent in a system chooser titled "Share".
     */
    public void shareButton_Click(View v){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        try {
            String text = "Download Quavovik app and meet the good people who care about each other. www.sharing-app.example";
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        } catch (Exception e) {
        }
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    public void suburbInput_Click(){
        try {

            // Suggestions are limited to country code "AU" and to type filter 1005.
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(1005).setCountry("AU").build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(autocompleteFilter)
                            .build(this);
            // If Play services are missing or need repair, the exception is caught and no picker
            // appears.
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            // The field receives the place's full address, while only its name is logged; a
            // cancelled pick changes nothing.
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                txtSuburb.setText(place.getAddress());
                Log.i("Google Place Result", "Place Selected: " + place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.e("Google Place Error", "Error: Status = " + status.toString());
            }
        }
    }

    public void registerButton_Click(View v){
        // Exact string comparison; on a mismatch a dialog is shown and no request is sent. Two
        // empty fields are equal, so they pass this check.
        if(!txtPassword.getText().toString().equals(txtRePassword.getText().toString())){
            Constants.showMessage(instance, "Oops", "Passwords do not match!");
            return;
        }
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        // The dialog is shown before the async call, and both the success and failure callbacks
        // hide it.
        UtilityMethods.showProgressDialog(this);
        final String email = txtEmail.getText().toString();
        final String password = txtPassword.getText().toString();
        String address = txtSuburb.getText().toString();

        // The constant 1 and the action name "user_register" are passed with the form values and
        // regId on every signup.
        client.signup(email, password, address, regId, 1, "user_register", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    // The reply is re-parsed from the raw body bytes rather than taken from obj,
                    // and the cast expects the body to be a TypedByteArray.
                    JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    // The server status is read from the "code" field, and any value other than
                    // 200 shows the server's "message" text.
                    if(result.getInt("code") == 200){
                        // Both lookups run before the preferences edit, so a 200 reply without
                        // "categoryList" or "data" throws before anything is saved.
                        Constants.categoryList = result.getJSONArray("categoryList");
                        Constants.userJSON = result.getJSONObject("data");

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isLoggedIn", true);
                        editor.putString("email", email);
                        editor.putString("password", password);
                        // The user object and category list are stored as JSON strings alongside
                        // the login flag and credentials.
                        editor.putString("userJSON", Constants.userJSON.toString());
                        editor.putString("categoryList", Constants.categoryList.toString());
                        editor.commit();

                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else{
                        Constants.showMessage(instance, "Oops", result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks an expected key; the progress
                    // dialog is already hidden at this point.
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
