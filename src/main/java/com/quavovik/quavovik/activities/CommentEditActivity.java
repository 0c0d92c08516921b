/*
 * Lets the user edit the text of an existing comment and send it back to the backend. The text box
 * is prefilled from the static comment_info, which must be set before the activity starts, and the
 * comment id comes from the intent extras. updateButton_Click sends the edit through postComment.
 * On a 200 reply the profile in Constants.userJSON is refreshed for non-admins and the screen
 * closes.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

public class CommentEditActivity extends Activity {
    
    /**
     * Read once in onCreate to prefill the text box; if it is null or has no comment field, the
     * exception is caught and the box starts empty.
     */
    public static JSONObject comment_info;
    
    CommentEditActivity instance;
    int comment_id;
    
    ImageView imgHeaderLogo;
    EditText txtComment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_comment_edit);

        instance = this;
        
        imgHeaderLogo = (ImageView) findViewById(R.id.imgCommentEditLogo);
        imgHeaderLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.imgCommentEditLogo: 
                    UtilityMethods.clearStack(getApplicationContext());
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // Animation
                    break;
                default: 
                    
                    break;
                }
            }
        });

        txtComment = (EditText)findViewById(R.id.txtCommentEditComment);
        
        // Stays -1 only when there are no extras at all; extras without comment_id give 0 from
        // getInt.
        comment_id = -1;
        Bundle b = getIntent().getExtras();
        if(b != null) {
            comment_id = b.getInt("comment_id");
        }
        try {
            String comment = comment_info.getString("comment");
            txtComment.setText(comment);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Hides the soft keyboard opened by the text field as the screen closes.
        UtilityMethods.hideSoftInput(this, txtComment);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // Animation
    }
    
    public void backButton_Click(View v){
        onBackPressed();
    }

    public void updateButton_Click(View v){
        updateComment();
    }
    
    private void updateComment(){
        //      Call the Comment API using Retrofit
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(this);
        String user_id = "";
        
        try {
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String comment = txtComment.getText().toString();
        
        // Sends the edited text with comment_id, passing -1 in the other two numeric slots, under
        // the post_comment action.
        client.postComment(user_id, -1, comment, -1, comment_id, "post_comment", new Callback<JSONObject>() {
            
            @Override
            public void failure(RetrofitError error) {
                Constants.showMessage(instance, "Oops", "Please try again later!");
                UtilityMethods.hideProgressDialog();
            }

            // ======= On Success ========
            @Override
            public void success(JSONObject json, Response response) {
                UtilityMethods.hideProgressDialog();

                JSONObject data;
                try {
                    // The reply is parsed from the raw body. Code 200 closes the screen through
                    // onBackPressed; any other code shows the server's message and keeps the text
                    // for another try. A parse error shows the generic retry message.
                    data = new JSONObject(new String(((TypedByteArray)response.getBody()).getBytes()));
                    if(data.getInt("code") == 200){
                        // Admins keep their current userJSON, while everyone else takes the
                        // user_info returned with the reply.
                        if(!UtilityMethods.isAdmin()) {
                            Constants.userJSON = data.getJSONObject("user_info");
                        }
                        onBackPressed();
                    }else{
                        Constants.showMessage(instance, "Oops", data.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Constants.showMessage(instance, "Oops", "Please try again later!");
                }
            }
        });
    }

}
