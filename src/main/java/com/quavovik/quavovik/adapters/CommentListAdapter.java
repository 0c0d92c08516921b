/*
 * Binds a JSONArray to a list whose first entry is a post and whose later entries are its
 * comments, using one row layout for each. getView builds or reuses a holder for the row's type
 * and fills in text, a padded user id, a relative time and a level icon from each JSONObject. It
 * tints selected rows and wires taps: row and title taps go to OnItemClickListener, the post image
 * area to OnImageClickListener, and the overflow button opens a popup menu whose choice goes to
 * OnMenuItemClickListener, each with the row's position. displayPost loads the post image through
 * the shared ImageLoader and hands the loaded bitmap to PostDetailActivity and CommonObjects.
 */
package com.quavovik.quavovik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.activities.PostDetailActivity;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.QuavovikApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

	/**
	 * Index 0 is expected to hold the post object and every later index a comment object, since
	 * the view type is chosen from the position alone.
	 */
	JSONArray itemList = null;
	public Context context;
	private final OnItemClickListener listener;
	private final OnMenuItemClickListener menu_listener;
	private final OnImageClickListener image_listener;
	LayoutInflater mInflater;
	/**
	 * Type ids must stay below TYPE_MAX_COUNT, because getViewTypeCount returns it and the list
	 * only accepts types from 0 up to that count minus one.
	 */
	private static final int TYPE_COMMENT = 0;
	private static final int TYPE_POST = 1;
	private static final int TYPE_MAX_COUNT = TYPE_POST + 1;
	/**
	 * The adapter passes itself to the callbacks from inside its anonymous listeners.
	 */
	private CommentListAdapter instance = this;

	/**
	 * Receives the tapped row's position and this adapter.
	 */
	public interface OnItemClickListener {
		void onItemClick(int index, CommentListAdapter instance);
	}
	
	public interface OnMenuItemClickListener {
		
		/**
		 * index is the row position and id is the id of the chosen item from menu_popup_more.
		 */
		void onMenuItemClick(int index, int id);
	}
	
	public interface OnImageClickListener {
		
		/**
		 * Only the post row wires this callback, so the index it receives is 0.
		 */
		void onImageItemClick(int index, CommentListAdapter instance);
	}

	public CommentListAdapter(Context context, JSONArray itemList, 
			OnItemClickListener listener, OnMenuItemClickListener menu_listener,
			OnImageClickListener image_listener) {

		this.itemList = itemList;
		this.context = context;
		this.listener = listener;
		this.image_listener = image_listener;
		this.menu_listener = menu_listener;
		mInflater = LayoutInflater.from(context);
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
	public int getItemViewType(int position) {

		// Position 0 is the post and any other position is a comment; for example, position 3
		// gives TYPE_COMMENT.
		return position == 0 ? TYPE_POST : TYPE_COMMENT;
	}
	
	@Override
	public int getViewTypeCount() {
		
		// With two types, the list keeps separate recycle pools, so a convertView handed back for
		// a position came from a row of the same type and its tag casts to the matching holder.
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			PostViewHolder postholder = null;
			CommentViewHolder commentholder = null;
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			// Each branch inflates the layout for its type and caches the child views in a holder
			// stored as the view's tag.
			if (convertView == null) {
				if (type == TYPE_POST) {
					convertView = mInflater.inflate(R.layout.item_post_detail, null);
					postholder = new PostViewHolder();

					postholder.lytPostWrapper = (RelativeLayout) convertView.findViewById(R.id.layoutPostDetailItem);
					postholder.lblTitle = (TextView) convertView.findViewById(R.id.lblPostDetailItemTitle);
					postholder.lblDesc = (TextView) convertView.findViewById(R.id.lblPostDetailItemDesc);
					postholder.lblUserId = (TextView) convertView.findViewById(R.id.lblPostDetailItemUserId);
					postholder.lblTime = (RelativeTimeTextView) convertView.findViewById(R.id.lblPostDetailItemTime);
					postholder.lblGreenCount = (TextView) convertView.findViewById(R.id.lblPostDetailItemGreenCount);
					postholder.lblRedCount = (TextView) convertView.findViewById(R.id.lblPostDetailItemRedCount);
					postholder.imgLevel = (ImageView) convertView.findViewById(R.id.imgPostDetailItemLevel);
					postholder.imgPost = (ImageView) convertView.findViewById(R.id.imgPostDetailImage);
					postholder.btnMore = (ImageButton) convertView.findViewById(R.id.btnPostDetailItemMore);
					postholder.progressbar = (ProgressBar) convertView.findViewById(R.id.progress);
					postholder.lytPostImageWrapper = (RelativeLayout) convertView.findViewById(R.id.postDetailItemImageWrapper);
					postholder.lblMapViewDesc = (TextView) convertView.findViewById(R.id.lblMapViewDesc);

					convertView.setTag(postholder);
				} else if (type == TYPE_COMMENT) {
					convertView = mInflater.inflate(R.layout.item_comment, null);
					commentholder = new CommentViewHolder();
					
					commentholder.lytCommentWrapper = (RelativeLayout) convertView.findViewById(R.id.layoutCommentItem);
					commentholder.lblComment = (TextView) convertView.findViewById(R.id.lblCommentItemDesc);
					commentholder.lblUserId = (TextView) convertView.findViewById(R.id.lblCommentItemUserId);
					commentholder.imgLevel = (ImageView) convertView.findViewById(R.id.imgCommentItemLevel);
					commentholder.lblTime = (RelativeTimeTextView) convertView.findViewById(R.id.lblCommentItemTime);
					commentholder.lblGreenCount = (TextView) convertView.findViewById(R.id.lblCommentItemGreenCount);
					commentholder.lblRedCount = (TextView) convertView.findViewById(R.id.lblCommentItemRedCount);
					commentholder.btnMore = (ImageButton) convertView.findViewById(R.id.btnCommentItemMore);
					
					convertView.setTag(commentholder);
				}
			} else {
				// On reuse, the tag is cast to the holder for this row's type.
				if (type == TYPE_POST)
					postholder = (PostViewHolder) convertView.getTag();
				else if (type == TYPE_COMMENT) commentholder = (CommentViewHolder) convertView.getTag();
			}

			// The same position that picked the type picks the object, so a post-shaped object is
			// expected at index 0 and comment-shaped ones after it.
			JSONObject obj = itemList.getJSONObject(position);
			if (type == TYPE_POST) {
				postholder.lblTitle.setText(obj.getString("title"));
				postholder.lblDesc.setText(obj.getString("description"));
				postholder.lblGreenCount.setText(obj.getString("like_count"));
				postholder.lblRedCount.setText(obj.getString("unlike_count"));
				
				JSONObject userobj = obj.getJSONObject("user_info");
				// reg_number is zero-padded to five digits and appended to reg_prefix, so a
				// reg_number of 42 shows as the prefix followed by 00042.
				postholder.lblUserId.setText(userobj.getString("reg_prefix") + String.format("%05d", userobj.getInt("reg_number")));
				
				// post_date is a "yyyy-MM-dd HH:mm:ss" string read as UTC, so the parsed Date is
				// the real instant, and its epoch millis drive the relative time label.
				String posttimestr = obj.getString("post_date");
				SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = simpledateformat.parse(posttimestr);

				simpledateformat.setTimeZone(TimeZone.getDefault());
				String local_time = simpledateformat.format(date);
				date = simpledateformat.parse(local_time);
				postholder.lblTime.setReferenceTime(date.getTime());
				
				// post map image or not
				if(obj.getDouble("lat") == 0 && obj.getDouble("lon") == 0) {
					// A lat and lon both equal to 0 mark a post with no location: the map caption
					// is hidden and image_link is loaded instead.
					postholder.lblMapViewDesc.setVisibility(View.GONE);
					
					displayPost(postholder, obj.getString("image_link"));
				} else {
					// A post with coordinates shows the bundled map drawable in the image slot and
					// shows the map caption.
					postholder.imgPost.setImageDrawable(context.getResources().getDrawable(R.drawable.map));
					postholder.lblMapViewDesc.setVisibility(View.VISIBLE);
				}
				

				// Level icon bands: a score up to 200 gives green_pea0, 201 to 500 gives
				// green_pea1, and above 500 gives green_pea2; a score of 350 picks green_pea1.
				int score = userobj.getInt("score");
				if(score <= 200) {
					postholder.imgLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.green_pea0));
				} else if(score > 200 && score <= 500) {
					postholder.imgLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.green_pea1));
				} else if(score > 500) {
					postholder.imgLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.green_pea2));
				}
				
				// This is the same location test, now deciding the image wrapper: a post without
				// coordinates and with an empty image_link hides the whole image area.
				if(obj.getDouble("lat") == 0 && obj.getDouble("lon") == 0) {
					// post with image content or not
					if (obj.getString("image_link").equals("")) {
						postholder.lytPostImageWrapper.setVisibility(View.GONE);
					} else {
						// image is loading...
						displayPost(postholder, obj.getString("image_link"));
						
					}
				} else {
					postholder.imgPost.setImageDrawable(context.getResources().getDrawable(R.drawable.map));
				}
				// isSelected must be on every item. Selected rows get selected_color and others
				// white, set on every bind so a recycled row does not keep an old tint.
				Boolean isSelected = obj.getBoolean("isSelected");
				if(isSelected) {
					postholder.lytPostWrapper.setBackgroundColor(context.getResources().getColor(R.color.selected_color));
				} else {
					postholder.lytPostWrapper.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				
				postholder.btnMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				
				// A title tap, a focus change on the title or description, and a tap on the post
				// wrapper all report this position to OnItemClickListener, and an exception in the
				// callback is logged rather than rethrown.
				postholder.lblTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {

							listener.onItemClick(position, instance);
						} catch (Exception e) {
							Log.e("Error: ", e.toString());
						}						
					}
				});
				
				// hasFocus is not checked, so the callback fires both when focus is gained and
				// when it is lost.
				postholder.lblTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						try {

							listener.onItemClick(position, instance);
						} catch (Exception e) {
							Log.e("Error: ", e.toString());
						}						
					}
				});
				
				postholder.lblDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						try {

							listener.onItemClick(position, instance);
						} catch (Exception e) {
							Log.e("Error: ", e.toString());
						}						
					}
				});
				
				postholder.lytPostWrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {

							listener.onItemClick(position, instance);
						} catch (Exception e) {
							Log.e("Error: ", e.toString());
						}						
					}
				});
				
				// This callback is called without a try/catch, so anything onImageItemClick throws
				// leaves the click handler.
				postholder.lytPostImageWrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						image_listener.onImageItemClick(position, instance);
					}
				});
				
				// The popup is anchored to the overflow button; anchor is final so the anonymous
				// listener can capture it.
				final View anchor = postholder.btnMore;
				// A fresh PopupMenu is built from menu_popup_more on every tap, so no menu state
				// carries over between rows.
				postholder.btnMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupMenu popup = new PopupMenu(context, anchor);
					    //Inflating the Popup using xml file
					    popup.getMenuInflater().inflate(R.menu.menu_popup_more, popup.getMenu());

					    try {
					    	// Reflection reaches PopupMenu's private mPopup helper and calls its
					    	// setForceShowIcon(true) so the menu items' icons are drawn; if the
					    	// field or method is absent on a platform build, the exception is
					    	// logged and the menu still opens without forced icons.
					    	Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
					    	fMenuHelper.setAccessible(true);
					    	Object menuHelper = fMenuHelper.get(popup);
					    	Class[] argTypes = new Class[]{boolean.class};
					    	menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
					    } catch (Exception e) {
					    	Log.e("Error: ", e.toString());
						}

					    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					            @Override
					            public boolean onMenuItemClick(MenuItem item) {
					            	try {

										// The chosen item id and the captured row position go to
										// OnMenuItemClickListener, and returning true marks the
										// click as handled.
										menu_listener.onMenuItemClick(position, item.getItemId());
									} catch (Exception e) {
										Log.e("Error: ", e.toString());
									}
					                return true;
					            }
					        });

					        popup.show(); //showing popup menu					
					}
				});
				
			} else {
				// Comment rows read "comment", the like and unlike counts and user_info the same
				// way the post row does, with comment_date as the UTC timestamp and the same score
				// bands for the icon.
				commentholder.lblComment.setText(obj.getString("comment"));
				commentholder.lblGreenCount.setText(obj.getString("like_count"));
				commentholder.lblRedCount.setText(obj.getString("unlike_count"));
				
				JSONObject userobj = obj.getJSONObject("user_info");
				commentholder.lblUserId.setText(userobj.getString("reg_prefix") + String.format("%05d", userobj.getInt("reg_number")));
				
				String posttimestr = obj.getString("comment_date");
				SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = simpledateformat.parse(posttimestr);

				simpledateformat.setTimeZone(TimeZone.getDefault());
				String local_time = simpledateformat.format(date);
				date = simpledateformat.parse(local_time);
				commentholder.lblTime.setReferenceTime(date.getTime());
		
				int score = userobj.getInt("score");
				if(score <= 200) {
					commentholder.imgLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.green_pea0));
				} else if(score > 200 && score <= 500) {
					commentholder.imgLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.green_pea1));
				} else if(score > 500) {
					commentholder.imgLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.green_pea2));
				}
				
				Boolean isSelected = obj.getBoolean("isSelected");
				if(isSelected) {
					commentholder.lytCommentWrapper.setBackgroundColor(context.getResources().getColor(R.color.selected_color));
				} else {
					commentholder.lytCommentWrapper.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				
				// For comment rows only the wrapper reports taps; there are no title or focus
				// hooks.
				commentholder.lytCommentWrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {

							listener.onItemClick(position, instance);
						} catch (Exception e) {
							Log.e("Error: ", e.toString());
						}
					}
				});
				
				final View anchor = commentholder.btnMore;
				commentholder.btnMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The comment overflow popup repeats the post's: the same menu resource,
						// the same reflective icon forcing and the same position-based callback.
						PopupMenu popup = new PopupMenu(context, anchor);
					    //Inflating the Popup using xml file
					    popup.getMenuInflater().inflate(R.menu.menu_popup_more, popup.getMenu());

					    try {
					    	Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
					    	fMenuHelper.setAccessible(true);
					    	Object menuHelper = fMenuHelper.get(popup);
					    	Class[] argTypes = new Class[]{boolean.class};
					    	menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
					    } catch (Exception e) {
					    	Log.e("Error: ", e.toString());
						}

					    //registering popup with OnMenuItemClickListener
					    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					            @Override
					            public boolean onMenuItemClick(MenuItem item) {
					            	try {

										menu_listener.onMenuItemClick(position, item.getItemId());
									} catch (Exception e) {
										Log.e("Error: ", e.toString());
									}
					                return true;
					            }
					        });

					        popup.show(); //showing popup menu					
					}
				});
			}

		} catch (Exception e) {
			// Any missing key or malformed value above lands here. It is only logged and
			// convertView is still returned, bound only as far as the code got before the
			// exception, including any listeners that were not yet replaced.
			Log.e("error: ", e.toString());
		}

		
		return convertView;
	}


	/**
	 * These are the cached child views of a comment row, stored as the row's tag.
	 */
	private static class CommentViewHolder {
		
		TextView lblComment;
		TextView lblUserId;
		TextView lblGreenCount;
		TextView lblRedCount;
		RelativeTimeTextView lblTime;
		ImageView imgLevel;
		
		RelativeLayout lytCommentWrapper;
		ImageButton btnMore;
	}
	
	/**
	 * These are the cached child views of the post row, including the image, its wrapper and the
	 * progress bar that displayPost updates while loading.
	 */
	private static class PostViewHolder {
		TextView lblTitle;
		TextView lblDesc;
		TextView lblUserId;
		TextView lblGreenCount;
		TextView lblRedCount;
		RelativeTimeTextView lblTime;
		ImageView imgLevel;
		ImageView imgPost;

		RelativeLayout lytPostWrapper;
		RelativeLayout lytPostImageWrapper;
		ImageButton btnMore;
		ProgressBar progressbar;
		
		TextView lblMapViewDesc;
	}

	/**
	 * An empty url clears and hides the image view. Otherwise the shared ImageLoader loads it
	 * asynchronously with the application's display options and drives progressbar from start to
	 * finish. holder is final because the loader listeners run later and write to its views.
	 */
	public void displayPost(final PostViewHolder holder, String url) {
		if (url.equals("")) {
			holder.imgPost.setImageBitmap(null);
			holder.imgPost.setVisibility(View.GONE);
		} else {
			try {
				ImageLoader imageloader = ImageLoader.getInstance();			
				imageloader.displayImage(url, holder.imgPost, QuavovikApplication.getInstance().options, new SimpleImageLoadingListener() {
		        	
		            @Override
		            public void onLoadingStarted(String imageUri, View view) {
		                holder.progressbar.setProgress(0);
		                holder.progressbar.setVisibility(View.VISIBLE);
		            }

		            @Override
		            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		            	holder.progressbar.setVisibility(View.GONE);
		            }

		            @Override
		            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		            	// On success the static isImageLoaded flag on PostDetailActivity is set
		            	// and the bitmap is passed to CommonObjects.setBitmapImage.
		            	PostDetailActivity.isImageLoaded = true;
		                holder.progressbar.setVisibility(View.GONE);
		                CommonObjects.setBitmapImage(loadedImage);
		            }
		        }, new ImageLoadingProgressListener() {
		        	
		            @Override
		            public void onProgressUpdate(String imageUri, View view, int current, int total) {
		                // This converts progress to a percentage; for example, current 512 of
		                // total 2048 gives round(25.0), which is 25.
		                holder.progressbar.setProgress(Math.round(100.0f * current / total));
		            }
		        });

			} catch (Exception e) {
				// An error while starting the load is logged and the image view is left as it was.
				Log.e("Error: ", e.toString());
			}
		}
	}
	
}
