/*
 * Holds app-wide shared state, a user JSON object and a category JSON array, plus a helper that
 * shows a one-button OK alert dialog.
 */
package com.quavovik.quavovik.app;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class Constants {

	public static JSONObject userJSON = new JSONObject();
	public static JSONArray categoryList = new JSONArray();

	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
