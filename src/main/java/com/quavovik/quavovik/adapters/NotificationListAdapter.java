/*
 * Lists notifications from a JSONArray, turning each entry's notification_type into a fixed title
 * and drawing unread entries in bold for the signed-in user. The user id is read once from
 * Constants.userJSON in the constructor and compared in getView. Tapping a row passes that entry's
 * JSONObject to the listener.
 */
package com.quavovik.quavovik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends BaseAdapter{
	
	JSONArray itemList = null;
	public Context context;
	private final OnItemClickListener listener;
	LayoutInflater mInflater;	
	/**
	 * This stays "" when the user JSON has no "id", and in that case the constructor also hides
	 * the shared progress dialog.
	 */
	public String user_id;
	
    public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }

	public NotificationListAdapter(Context context, JSONArray itemList, OnItemClickListener listener) {

		this.itemList = itemList;
		this.context = context;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
		
		user_id = "";
		
		try {
			user_id = Constants.userJSON.getString("id");
		} catch (JSONException e) {

			e.printStackTrace();
			UtilityMethods.hideProgressDialog();
		}
	}

	@Override
	public int getCount() {

		return itemList.length();
	}

	@Override
	public Object getItem(int position) {
		
		JSONObject obj = null;
		try {			
			obj = itemList.getJSONObject(position);
		} catch (Exception e) {
			
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notification, null);

			holder = new ViewHolder();

			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblNotificationItemName);
			holder.lytNotification = (RelativeLayout) convertView.findViewById(R.id.layoutNotification);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If any key is missing, the exception is swallowed and a recycled row keeps its previous
		// text and style.
		try {

			JSONObject obj = itemList.getJSONObject(index);

			
			String title = "";
			Boolean is_read = false;
			if ( obj.getInt("notification_type") == 0 ) {
				title = "New post in Safety has been uploaded.";
				// Type 0 stores its readers as a comma-separated id list, and the entry counts as
				// read if any item equals user_id; for example, "3,17,42" with user_id "17" is
				// read.
				String[] id_array = obj.getString("did_read").split(",");
				for (int i=0; i<id_array.length; i++) {
					if (id_array[i].equals(user_id)) {
						is_read = true;
						break;
					}
				}
				
			} else if ( obj.getInt("notification_type") == 1 ) {
				title = "Your post has got a new comment.";
				// Types 1 and 2 store did_read as 0 or 1, and any other value leaves is_read
				// false.
				if(obj.getInt("did_read") == 0) {
					is_read = false;
				} else if(obj.getInt("did_read") == 1) {
					is_read = true;
				}
			} else if ( obj.getInt("notification_type") == 2 ) {
				
				// A comment_id of -1 means the pea went to the post itself rather than to a
				// comment.
				if(obj.getInt("comment_id") == -1) {
					title = "Your post has received a new Pea!";
				} else {
					title = "Your comment has received a new Pea!";
				}
				
				if(obj.getInt("did_read") == 0) {
					is_read = false;
				} else if(obj.getInt("did_read") == 1) {
					is_read = true;
				}
			}
			

			
			// Unread entries are drawn bold, and so are entries of any other type, which keep an
			// empty title and is_read false.
			if ( !is_read ) {
				holder.lblTitle.setTypeface(null, Typeface.BOLD);
				
			} else {
				holder.lblTitle.setTypeface(null, Typeface.NORMAL);
			}
			holder.lblTitle.setText(title);

		} catch (Exception e) {

		}
		
		
		// The listener is rebound on each call, so a click reports the entry now at this position,
		// reread from itemList at click time.
		holder.lytNotification.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				try {

					JSONObject obj = itemList.getJSONObject(index);
					listener.onItemClick(obj);
					
				} catch (Exception e) {

				}
			}
		});
		return convertView;
	}


	private static class ViewHolder {

		RelativeLayout lytNotification;
		TextView lblTitle;
	}


}
