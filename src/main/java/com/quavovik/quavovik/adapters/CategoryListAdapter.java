/*
 * Shows a JSONArray of category objects as list rows, each displaying the object's "title" and
 * reporting a tap on the row layout to the listener with that same JSONObject. getView inflates a
 * row once and keeps its title and layout views in a ViewHolder tag, so recycled rows skip the
 * view lookups.
 */
package com.quavovik.quavovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.quavovik.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListAdapter extends BaseAdapter {

	JSONArray itemList = null;
	public Context context;
	private final OnItemClickListener listener;
	LayoutInflater mInflater;
	
    public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }

	public CategoryListAdapter(Context context, JSONArray itemList, OnItemClickListener listener) {

		this.itemList = itemList;
		this.context = context;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return itemList.length();
	}

	@Override
	public Object getItem(int position) {

		// Returns null instead of throwing when the position is out of range or the entry is not a
		// JSONObject.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, null);

			holder = new ViewHolder();

			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblCategoryItemName);
			holder.lytCategory = (RelativeLayout) convertView.findViewById(R.id.layoutCategory);

			// The tag is how the else branch gets the holder back when the list hands in a
			// recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			JSONObject obj = itemList.getJSONObject(position);

			// A missing "title" or bad entry is swallowed, leaving whatever text a recycled row
			// showed before.
			holder.lblTitle.setText(obj.getString("title"));

		} catch (Exception e) {
		}
		
		// The listener is replaced on every bind, so a recycled row reports its current position,
		// and the object is reread from itemList at click time.
		holder.lytCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					JSONObject obj = itemList.getJSONObject(position);
					listener.onItemClick(obj);
					
				} catch (Exception e) {

				}
			}
		});

		return convertView;
	}


	private static class ViewHolder {

		RelativeLayout lytCategory;
		TextView lblTitle;
	}
}
