/*
 * Shows one tab of the main screen: a list of top posts above a collapsible list of categories,
 * both taken from static JSON arrays on MainActivity and chosen by the position given to
 * newInstance. The position goes into the fragment arguments, is read back in onCreate, and then
 * picks the arrays and header label in setupComponents. Tapping a post or a category starts its
 * activity with the item's id as an extra. Tapping the category header runs expand or collapse and
 * flips the arrow image and isCategoryOpened together.
 */
package com.quavovik.quavovik.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.activities.CategoryPostListActivity;
import com.quavovik.quavovik.activities.MainActivity;
import com.quavovik.quavovik.activities.PostDetailActivity;
import com.quavovik.quavovik.adapters.CategoryListAdapter;
import com.quavovik.quavovik.adapters.PostListAdapter;
import com.quavovik.quavovik.app.UtilityMethods;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentFragment extends Fragment implements View.OnClickListener{

	private static final String ARG_POSITION = "position";
	public static String TAG = "Content_Fragment";
	private int position;

	/**
	 * Whether the category list is open; onClick reads it to choose expand or collapse, so it must
	 * stay in step with the arrow image.
	 */
	private Boolean isCategoryOpened;
	
	RelativeLayout mRelativeLayout, layoutCategoryHeader;
	ImageView imgCategoryHeader;
	ListView listViewPost, listViewCategory;
	TextView lblCategory;
	
	/**
	 * The position travels in the arguments Bundle rather than a constructor, so it is still there
	 * when the system recreates the fragment.
	 */
	public static ContentFragment newInstance(int position) {
		ContentFragment f = new ContentFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless the fragment was built through newInstance, so this is the
		// required way to create it.
		position = getArguments().getInt(ARG_POSITION);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content, container, false);
		
		isCategoryOpened = true;
		setupComponents(view);
		
		// Setting a listener, even a null one, makes the root view clickable, so taps on its empty
		// areas stop here instead of reaching views behind it.
		view.setOnClickListener(null);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutCategoryHeader:
			// An open list collapses and gets the up arrow; a closed one expands and gets the down
			// arrow.
			if (isCategoryOpened) {
				collapse(listViewCategory);
				imgCategoryHeader.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
				isCategoryOpened = false;
			} else {
				expand(listViewCategory);
				imgCategoryHeader.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
				isCategoryOpened = true;
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setupComponents(View v) {
		mRelativeLayout = (RelativeLayout) v.findViewById(R.id.contentLayout);
		
		layoutCategoryHeader = (RelativeLayout) v.findViewById(R.id.layoutCategoryHeader);
		layoutCategoryHeader.setOnClickListener(this);
		
		imgCategoryHeader = (ImageView) v.findViewById(R.id.imgCategoryHeaderArrow);
		lblCategory = (TextView) v.findViewById(R.id.lblCategory);
		listViewPost = (ListView) v.findViewById(R.id.listViewMainPost);
		listViewCategory = (ListView) v.findViewById(R.id.listViewCategory);
		
		JSONArray listArray = new JSONArray();
		JSONArray categoryArray = new JSONArray();
		// Any position other than 0 or 1 keeps both arrays empty and leaves the label with its
		// layout text.
		if (position == 0) {
			lblCategory.setText("NEWS CATEGORIES");
			// These static arrays are read only when the view is created, so MainActivity must
			// have loaded them by then.
			listArray = MainActivity.reportTopList;
			categoryArray = MainActivity.reportCategoryList;
		} else if (position == 1) {
			lblCategory.setText("FORUM CATEGORIES");
			listArray = MainActivity.talkTopList;
			categoryArray = MainActivity.talkCategoryList;
		}
		
		PostListAdapter adapter = new PostListAdapter(getActivity(), position, listArray, new PostListAdapter.OnItemClickListener() {

			public void onItemClick(JSONObject obj) {
				Intent postIntent = new Intent(getActivity(), PostDetailActivity.class);
				int post_id = 0;
				// If the item has no integer id, the exception is ignored and post_id 0 is sent.
				try {
					post_id = obj.getInt("id");
				} catch (Exception e1){}
				
				Bundle b = new Bundle();
				b.putInt("post_id", post_id);
				postIntent.putExtras(b);

				SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The flag defaults to false, so until it is set every post tap goes to the
				// tutorial branch.
				Boolean postingTutorialOpened = mSharedPref.getBoolean("isTutorialOpened", false);

				if (postingTutorialOpened) {
					startActivity(postIntent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					// Tutorial not seen yet: show it first, it opens the post afterwards
					LayoutInflater inflater = (LayoutInflater)getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					UtilityMethods.showTutorialDialog(getActivity(), mRelativeLayout, inflater, null, postIntent);
				}
			}

		});
		listViewPost.setAdapter(adapter);
		
		
		CategoryListAdapter adapter_categ = new CategoryListAdapter(getActivity(), categoryArray, new CategoryListAdapter.OnItemClickListener() {

			public void onItemClick(JSONObject obj) {
				Intent intent = new Intent(getActivity(), CategoryPostListActivity.class);

				int category_id = 0;
				// As with posts, an item without an integer id opens the category screen with
				// category_id 0.
				try {
					category_id = obj.getInt("id");
				} catch (Exception e1){}
				
				Bundle b = new Bundle();
				b.putInt("category_id", category_id);
				intent.putExtras(b);
				
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});

		listViewCategory.setAdapter(adapter_categ);
		
		// The list starts open, so the arrow starts as the down arrow to match isCategoryOpened.
		imgCategoryHeader.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
		isCategoryOpened = true;
	}
	
	// Grows the view from 1px, then settles on wrap_content when the animation ends
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.getLayoutParams().height = 1;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // Height grows linearly to 80 px, for example 24 px at interpolatedTime 0.3; only
	            // the final frame switches to WRAP_CONTENT so the list ends at its content height.
	            v.getLayoutParams().height =  interpolatedTime == 1
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(80 * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(300);
	    v.startAnimation(a);
	}

	// Shrinks the view from its measured height and hides it at the end
	public static void collapse(final View v) {
	    // Read once before the animation starts; a view that was never measured yields 0, so it
	    // does not shrink and is just hidden on the last frame.
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                // The last frame hides the view without setting its height, so the layout
	                // param keeps the last computed value until expand resets it to 1.
	                v.setVisibility(View.GONE);
	            }else{
	                // With initialHeight 200 at interpolatedTime 0.25 this gives 200 - 50 = 150
	                // px.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime); 
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(300);
	    v.startAnimation(a);
	}
}
