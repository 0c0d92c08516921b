/*
 * Binds a JSONArray of post objects to list rows, one row per element, reusing inflated views
 * through a ViewHolder kept in each view's tag. getView fills the text fields from each object and
 * turns its UTC post_date into the reference time of the relative-time label. It then either
 * starts an asynchronous image load through displayPost or shows a fixed map drawable. Row clicks
 * pass the object at that position to the listener given at construction. The array is stored by
 * reference, so changes to it show up on the next getCount or getView.
 */
package com.quavovik.quavovik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.QuavovikApplication;
import com.quavovik.quavovik.app.UtilityMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListAdapter extends BaseAdapter {

	public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }
	
    JSONArray itemList = null;
    public Context context;
    LayoutInflater mInflater;
    private final OnItemClickListener listener;
    int tabPosition;
    
    public PostListAdapter(Context _context, int _tabPosition, JSONArray itemArray, OnItemClickListener _listener) 
    {
    	itemList = itemArray;
    	context = _context;
    	listener = _listener;
    	tabPosition = _tabPosition;
        mInflater = LayoutInflater.from(_context);
    } 

    public int getCount() {
    	return itemList.length();
    }

    /**
     * Returns null instead of throwing when the position is out of range or the element is not a
     * JSON object.
     */
    public Object getItem(int position) {
    	JSONObject obj = null;
    	try {
    		obj = itemList.getJSONObject(position);
		} catch (Exception e) {
		}
         return obj;
    }

    public long getItemId(int position) {
         return position;
    }
    
    /**
     * Caches a row's child views so recycled rows skip findViewById; one instance lives in each
     * inflated row's tag.
     */
    private static class ViewHolder {
        TextView lblTitle;
        RelativeTimeTextView lblTime;
        TextView lblComment;
        TextView lblGreenCount;
        TextView lblRedCount;
        RelativeLayout lytPost;
        ImageView imgPost;
         
        ProgressBar progressbar;
   }

    public View getView(final int i,  View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder built; otherwise the holder is read back from the tag.
        if (convertView == null) {
             convertView = mInflater.inflate(R.layout.item_main_post, null);
             
             holder = new ViewHolder();
             holder.lblTitle = (TextView) convertView.findViewById(R.id.lblMainPostItemTitle);
             holder.lblTime = (RelativeTimeTextView) convertView.findViewById(R.id.lblMainPostItemTime);
             holder.lblComment = (TextView) convertView.findViewById(R.id.lblMainPostItemComments);
             holder.lblGreenCount = (TextView) convertView.findViewById(R.id.lblMainPostItemGreenCount);
             holder.lblRedCount = (TextView) convertView.findViewById(R.id.lblMainPostItemRedCount);
             holder.lytPost = (RelativeLayout) convertView.findViewById(R.id.layoutPost);
             holder.imgPost = (ImageView) convertView.findViewById(R.id.imgMainPostItem);
             holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progress);
             convertView.setTag(holder);
        } else {
             holder = (ViewHolder) convertView.getTag();
        }
        
        // A missing key or wrong type stops binding partway, leaves the row's remaining fields as
        // the recycled view last showed them, and hides the shared progress dialog.
        try {
        	JSONObject obj = itemList.getJSONObject(i);
        	holder.lblTitle.setText(obj.getString("title"));
        	holder.lblComment.setText(obj.getString("comment_count") + " Comments");
        	holder.lblGreenCount.setText(obj.getString("like_count"));
        	holder.lblRedCount.setText(obj.getString("unlike_count"));
        	
        	String postTimeString = obj.getString("post_date");
        	SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	try {
				// Post date is stored in UTC; convert it to the local time zone
				simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The pattern carries no zone, so parsing under UTC reads a stored 12:00:00 as
				// noon UTC; the following format and reparse under the default zone produce the
				// Date whose millisecond value becomes the label's reference time.
				Date postTime = simpleDate.parse(postTimeString);
				
				simpleDate.setTimeZone(TimeZone.getDefault());
				postTimeString = simpleDate.format(postTime);
				postTime = simpleDate.parse(postTimeString);
								
				holder.lblTime.setReferenceTime(postTime.getTime());
				
				// A recycled ImageView may still have a load pending from the row it showed
				// before; cancelling it keeps that older image from landing in this row.
				ImageLoader.getInstance().cancelDisplayTask(holder.imgPost);
				// Only exactly 0 for both coordinates selects the post's image; any other pair,
				// such as lat 0 and lon 12.5, shows the map drawable instead.
				if(obj.getDouble("lat") == 0 && obj.getDouble("lon") == 0)
				{
					displayPost(holder, obj.getString("image_link"));
				}
				else
				{
					holder.imgPost.setImageDrawable(context.getResources().getDrawable(R.drawable.map));
				}
			} catch (ParseException e) {
				
			}
		} catch (Exception e) {
			// Hide progressdialog
			UtilityMethods.hideProgressDialog();
		}
        
        // The handler re-reads position i from the array at click time and does nothing if that
        // lookup fails.
        holder.lytPost.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try {
        			JSONObject obj = itemList.getJSONObject(i);
        			listener.onItemClick(obj);
				} catch (Exception e) {
				}
        	}
        });
        return convertView;
   }
   
	/**
	 * An empty link clears the image without touching the progress bar; otherwise the shared
	 * loader shows the URL with the application's display options and drives the row's progress
	 * bar from its callbacks.
	 */
	public void displayPost(final ViewHolder holder, String strLink)
	{
		if(strLink.equals(""))
		{
			holder.imgPost.setImageBitmap(null);
		}
		else
		{
			try {
		    	ImageLoader.getInstance().displayImage(strLink, holder.imgPost, 
		    			QuavovikApplication.getInstance().options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressbar.setProgress(0);
						holder.progressbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.progressbar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						// Turns the loaded amount into a percentage, e.g. 512 of 2048 gives 25.
						holder.progressbar.setProgress(Math.round(100.0f * current / total));
					}
				});
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
			}
		}
	}
}
