/*
 * Renders a JSONArray of menu entries as side-menu rows whose spacing and text color depend on
 * fixed positions, and forwards row clicks to a listener. The per-position styling is applied
 * once, when a row is inflated, and kept through the ViewHolder tag; later calls for a recycled
 * row only update its title and click handler. Guest status from UtilityMethods both grays out the
 * first entry and blocks clicks on it.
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
import com.quavovik.quavovik.app.UtilityMethods;

import org.json.JSONArray;
import org.json.JSONObject;

public class SideMenuItemListAdapter extends BaseAdapter {

	public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }
	
    JSONArray itemList = null;
    public Context context;
    LayoutInflater mInflater;
    private final OnItemClickListener listener;

    
    public SideMenuItemListAdapter(Context _context, JSONArray itemArray, OnItemClickListener _listener) 
    {
    	itemList = itemArray;
    	context = _context;
    	listener = _listener;
        mInflater = LayoutInflater.from(_context);
    } 

    public int getCount() {
    	return itemList.length();
    }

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
     * Holds the row's views; the gap and separator layouts are set only when the holder is
     * created.
     */
    private static class ViewHolder {
        TextView lblTitle;
        RelativeLayout lytSideMenu;
        
        RelativeLayout lytTopGap;
        RelativeLayout lytBottomGap;
        RelativeLayout separatorView;
   }

    public View getView(final int i,  View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
             convertView = mInflater.inflate(R.layout.listitem_sidemenu, null);
             
             holder = new ViewHolder();
             holder.lytSideMenu = (RelativeLayout) convertView.findViewById(R.id.lytSideMenu);
             holder.lytTopGap = (RelativeLayout) convertView.findViewById(R.id.lblMenuItemTopGap);
             holder.lytBottomGap = (RelativeLayout) convertView.findViewById(R.id.lblMenuItemBottomGap);
             holder.lblTitle = (TextView) convertView.findViewById(R.id.lblMenuItem);
             // Both gaps start hidden so only the positions checked below show them: positions 0,
             // 2 and 6 get a top gap, position 5 a bottom gap.
             holder.lytTopGap.setVisibility(View.GONE);
             holder.lytBottomGap.setVisibility(View.GONE);
             
             try {
            	 if(i == 0)
            	 {
            		 holder.lytTopGap.setVisibility(View.VISIBLE);
            		 // For guests the first entry is drawn light gray, matching the click guard
            		 // below that ignores it.
            		 if(UtilityMethods.isGuest())
            		 {
            			 holder.lblTitle.setTextColor(context.getResources().getColor(R.color.light_gray));
            		 }
            		 else
            		 {
            			 holder.lblTitle.setTextColor(context.getResources().getColor(R.color.black));
            		 }
            	 }
            	 else
            	 {
            		 holder.lblTitle.setTextColor(context.getResources().getColor(R.color.black));
            	 }
            	 
            	 if(i == 2)
            	 {
            		 holder.lytTopGap.setVisibility(View.VISIBLE);
            	 }
            	 if(i == 6)
            	 {
            		 holder.lytTopGap.setVisibility(View.VISIBLE);
            	 }
            	 if(i == 5)
            	 {
            		 holder.lytBottomGap.setVisibility(View.VISIBLE);
            	 }
             } catch (Exception e) {
             }
             
             // Positions 1 and 5 show the separator; every other position gets INVISIBLE, which,
             // unlike GONE, still reserves its space.
             holder.separatorView = (RelativeLayout) convertView.findViewById(R.id.separatorView);
             if((i == 1) || (i == 5))
             {
            	 holder.separatorView.setVisibility(View.VISIBLE);
             }
             else
             {
            	 holder.separatorView.setVisibility(View.INVISIBLE);
             }
             
             convertView.setTag(holder);
        } else {
             holder = (ViewHolder) convertView.getTag();
        }
        
        // Only the title is rebound on every call; a missing title key leaves the previous text in
        // place.
        try {
        	JSONObject obj = itemList.getJSONObject(i);
        	holder.lblTitle.setText(obj.getString("title"));
		} catch (Exception e) {
		}
        
        // Guest status is checked at click time, not bind time, so a change in it takes effect
        // without rebuilding the list.
        holder.lytSideMenu.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try {
        			JSONObject obj = itemList.getJSONObject(i);
        			// Guests cannot open the first menu item
        			if((UtilityMethods.isGuest()) && (i == 0))
        			{
        				return;
        			}
        			listener.onItemClick(obj);
				} catch (Exception e) {
				}
        	}
        });
        
        return convertView;
   }
}
