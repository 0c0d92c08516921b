/*
 * Activity that shows one non-cancelable alert titled Quavovik with a message from its launch
 * intent, and finishes itself when OK is pressed.
 */
package com.quavovik.quavovik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class NotifySMSReceived extends Activity {

    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String LOG_TAG = "SMSReceiver";
    public static final int NOTIFICATION_ID_RECEIVED = 4641;

    NotifySMSReceived instance;
    
    String message;
    
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  instance = this;
	  Bundle b = getIntent().getExtras();
	  // The default text stays only when the intent has no extras; if extras exist but lack
	  // message, getString returns null.
	  message = "Notification!";
	  if(b != null)
	  {
		  message = b.getString("message");
	  }
	  
	  displayAlert();
	 }
	 
	 private void displayAlert() {
		 
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
		 alertDialogBuilder.setTitle("Quavovik");
		 // set dialog message
		 alertDialogBuilder
		         .setMessage(message)
		         .setCancelable(false)
		         .setNegativeButton("OK",new DialogInterface.OnClickListener() {
					// Finishing here closes the otherwise empty activity along with the dialog,
					// since the dialog cannot be dismissed by back or an outside touch.
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						instance.finish();
					}
		         });
         
 		// create alert dialog
 		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	 }
}
