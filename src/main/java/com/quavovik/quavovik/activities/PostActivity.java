/*
 * Runs the screen for writing a new post or editing an existing one: a title, a description, a
 * category, and either a photo or a map location, which it submits to the backend. State is shared
 * through static fields and the bitmap held by CommonObjects, so whatever the camera or location
 * screens leave there is picked up when this screen resumes. onCreate binds the views and reads
 * the post id. onResume then fills in edit data once, and showAccessory shows either the map or
 * the photo. postItem packs everything into one request and closes the screen when the server
 * replies with code 200.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.navdrawer.SimpleSideDrawer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.adapters.SideMenuItemListAdapter;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.QuavovikApplication;
import com.quavovik.quavovik.app.UtilityMethods;
import com.quavovik.quavovik.net.BackendClient;
import com.quavovik.quavovik.net.ServiceGenerator;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Listens for its own button clicks through onClick. The Post button is only enabled when the
 * title and description are non-empty and a category has been picked.
 */
public class PostActivity extends Activity implements View.OnClickListener {
    /**
     * Set in setupComponents and used by the network callbacks as the context for showMessage. It
     * always refers to the most recently created instance.
     */
    public static PostActivity instance;

    ImageView imgHeaderLogo, imgSideMenuLogo, imgPostImage;
    EditText txtTitle, txtDesc;
    ListView mSideMenuListView;
    ImageButton btnSetting;
    ImageButton btnMenu;
    ImageButton btnBack;
    ImageButton btnCamera;
    ImageButton btnLocation;
    Button btnPost;
    Button btnSelectCategory;
    RelativeLayout mRelativeLayout;
    RelativeLayout mImageLayout;
    RelativeLayout mMapLayout;

    private SimpleSideDrawer mNav;

    private GoogleMap myMap;
    /**
     * Read by setupMap, drawCircle and postItem. Because it is static, a value set while another
     * screen is in front is still here when this one resumes.
     */
    public static LatLng location;
    /**
     * Holds -1 when an edited post has no radius, which selects a marker instead of a circle. It
     * is sent with every post, even when no location is attached.
     */
    public static int radius;
    /**
     * isLocationSet decides whether postItem sends coordinates and whether showAccessory shows the
     * map. isRadius is a Boolean object that setupMap unboxes, so it must be set whenever the map
     * is shown.
     */
    public static Boolean isRadius, isLocationSet;
    Circle myCircle;

    /**
     * -1 means a new post. Any other value is sent to the server as the post to update, and it
     * turns on loading edit data in onResume.
     */
    public int post_id;
    /**
     * -1 means no category has been chosen yet, and every enable check keeps the Post button
     * disabled in that state.
     */
    public int category_id;
    /**
     * Edit payload that onResume reads once and then sets back to null.
     */
    public static JSONObject post_info = null;

    final int RQS_GooglePlayServices = 1;
    /**
     * Indexed by curMapTypeIndex, so its default of 1 selects MAP_TYPE_NORMAL in initCamera.
     */
    private final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NONE };
    private int curMapTypeIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // Both ids start as -1, so the screen counts as a new post with no category unless the
        // extras say otherwise.
        post_id = -1;
        category_id = -1;

        setupComponents();
        mImageLayout = (RelativeLayout)findViewById(R.id.postImageWrapper);
        mMapLayout = (RelativeLayout)findViewById(R.id.postMapWrapper);

        // Shows the photo area straight away if a bitmap was already stored in CommonObjects
        // before this screen opened.
        if (CommonObjects.getBitmapImage() == null) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            mImageLayout.setVisibility(View.VISIBLE);
        }

        // When extras exist, post_id takes the extra's value. Bundle.getInt returns 0 when the key
        // is missing, so only an intent with no extras at all keeps -1.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            post_id = b.getInt("post_id");
        }

        // Each new screen starts with no location attached. onResume sets the flag for edit data,
        // and showAccessory and postItem read it.
        isLocationSet = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Edit data is applied only for an existing post, and only while post_info still holds a
        // payload.
        if (post_id != -1) {
            if (post_info != null) {
                try {
                    String title = post_info.getString("title");
                    String desc = post_info.getString("description");
                    category_id = post_info.getInt("category_id");
                    btnSelectCategory.setText(post_info.getString("category_title"));
                    final String image_link = post_info.getString("image_link");
                    double lat = post_info.getDouble("lat");
                    double lon = post_info.getDouble("lon");
                    location = new LatLng(lat, lon);
                    radius = post_info.getInt("radius");
                    // A pair of 0,0 coordinates means no location. This matches the 0,0 that
                    // postItem sends when no location is attached.
                    if (lat == 0 && lon == 0) {
                        isLocationSet = false;
                    } else {
                        isLocationSet = true;
                        // A radius of -1 gives a marker. Any other value gives a circle of that
                        // size around the location.
                        if (radius == -1) {
                            isRadius = false;
                        } else {
                            isRadius = true;
                        }
                    }

                    // An empty link clears the shared bitmap. Otherwise the image loads
                    // asynchronously, and its completion handler stores the bitmap and calls
                    // showAccessory again.
                    if (image_link.equals("")) CommonObjects.setBitmapImage(null);
                    else {
                        displayPost(imgPostImage, image_link);
                    }

                    txtTitle.setText(title);
                    txtDesc.setText(desc);
                } catch (Exception e) {}
                // Clearing it means a later resume, such as returning from the camera, does not
                // overwrite what the user has changed since.
                post_info = null;
            }
        }

        // Runs on every resume, so a photo or location set while another screen was in front is
        // shown here.
        showAccessory();
        setUserLevelImage();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnPostButton:
                postItem();
                break;
            case R.id.btnPostPageCamera:
                // Clears the old bitmap before opening the camera, so a previous image is not kept
                // if the camera screen stores nothing.
                CommonObjects.setBitmapImage(null);
                intent = new Intent(PostActivity.this, CameraActivity.class);
                startActivity(intent);
                break;
            case R.id.btnPostPageMap:
                intent = new Intent(PostActivity.this, AddLocationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btnPostPageSetting:
                intent = new Intent(PostActivity.this, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btnPostPageBack:
                onBackPressed();
                break;
            case R.id.btnPostPageMenu:
                mNav.toggleRightDrawer();
                break;
            case R.id.imgPostLogo:
            case R.id.imgSideMenuLogo:
                // Both logos, in the header and in the side menu, lead to the same navigation
                // through UtilityMethods.clearStack.
                UtilityMethods.clearStack(getApplicationContext());
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while CommonObjects reports that a dialog is open.
        if (!CommonObjects.getIsInDialog()) {
            super.onBackPressed();

            // The keyboard is hidden for both text fields after the activity starts finishing, so
            // it does not stay on screen during the slide transition.
            UtilityMethods.hideSoftInput(this, txtTitle);
            UtilityMethods.hideSoftInput(this, txtDesc);

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void setupComponents() {
        // instance is assigned before any callback can need it, because this method runs first
        // from onCreate.
        instance = this;
        mRelativeLayout = (RelativeLayout)findViewById(R.id.postLayout);
        imgHeaderLogo = (ImageView)findViewById(R.id.imgPostLogo);
        imgHeaderLogo.setOnClickListener(this);

        txtTitle = (EditText)findViewById(R.id.txtPostSubject);
        txtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Title watcher. It checks its own new text together with the description and
                // category_id, because any one of the three being empty or unset must disable
                // posting.
                if (s.toString().equals("") || txtDesc.getText().toString().equals("") || category_id == -1) {
                    btnPost.setEnabled(false);
                } else {
                    btnPost.setEnabled(true);
                }
            }
        });
        txtDesc = (EditText)findViewById(R.id.txtPostDesc);
        txtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The description watcher mirrors the title rule, reading the title field in place
                // of its own.
                if (s.toString().equals("") || txtTitle.getText().toString().equals("") || category_id == -1) {
                    btnPost.setEnabled(false);
                } else {
                    btnPost.setEnabled(true);
                }
            }
        });

        btnSetting = (ImageButton)findViewById(R.id.btnPostPageSetting);
        btnSetting.setOnClickListener(this);
        btnMenu = (ImageButton)findViewById(R.id.btnPostPageMenu);
        btnMenu.setOnClickListener(this);
        btnBack = (ImageButton)findViewById(R.id.btnPostPageBack);
        btnBack.setOnClickListener(this);
        btnCamera = (ImageButton)findViewById(R.id.btnPostPageCamera);
        btnCamera.setOnClickListener(this);
        btnLocation = (ImageButton)findViewById(R.id.btnPostPageMap);
        btnLocation.setOnClickListener(this);
        btnPost = (Button)findViewById(R.id.btnPostButton);
        btnPost.setOnClickListener(this);
        btnSelectCategory = (Button)findViewById(R.id.btnSelectCategory);

        imgPostImage = (ImageView)findViewById(R.id.imgPostImage);

        // Right-hand drawer that the menu button and the hardware menu key both toggle.
        mNav = new SimpleSideDrawer(this); //Create the side navigation
        mNav.setRightBehindContentView(R.layout.side_menu);

        // These exact title strings are compared again in the click handler below and in
        // moveToActivity, so a title has to be renamed in all three places at once.
        JSONArray menuList = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("title", "My Posts");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "Recent Posts");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "What's good?");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "What's bad?");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "Talk / Q&A");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "Photo thread");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "User Guide");
            menuList.put(obj);

            obj = new JSONObject();
            obj.put("title", "Contact Us");
            menuList.put(obj);
        } catch (Exception e) {}

        SideMenuItemListAdapter adapter = new SideMenuItemListAdapter(this, menuList, new SideMenuItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONObject obj) {
                try {
                    // Clicks count only while the drawer is open.
                    if (!mNav.isClosed()) {
                        // The six list titles clear the activity stack and then open the category
                        // list through moveToActivity, which turns the title into a category id.
                        if (obj.getString("title").equals("My Posts")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("My Posts");
                        } else if (obj.getString("title").equals("Recent Posts")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Recent Posts");
                        } else if (obj.getString("title").equals("What's good?")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("What's good?");
                        } else if (obj.getString("title").equals("What's bad?")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("What's bad?");
                        } else if (obj.getString("title").equals("Talk / Q&A")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Talk / Q&A");
                        } else if (obj.getString("title").equals("Photo thread")) {
                            UtilityMethods.clearStack(getApplicationContext());
                            moveToActivity("Photo thread");
                        } else if (obj.getString("title").equals("User Guide")) {
                            // User Guide shows a dialog over this screen's root layout, and the
                            // drawer is passed along with it.
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            UtilityMethods.showGuideDialog(mRelativeLayout, inflater, mNav);
                        } else if (obj.getString("title").equals("Contact Us")) {
                            // Contact Us opens the system chooser with an ACTION_SEND email intent
                            // that has an empty subject and body.
                            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(intent, "Send email"));
                        }
                    }
                } catch (Exception e) {}
            }
        });
        mSideMenuListView = (ListView)mNav.findViewById(R.id.listViewSideMenu);
        mSideMenuListView.setAdapter(adapter);
        imgSideMenuLogo = (ImageView)mNav.findViewById(R.id.imgSideMenuLogo);
        imgSideMenuLogo.setOnClickListener(this);
    }

    /**
     * The popup is anchored to the clicked view and picking an item sets category_id. Since the
     * category is one of the three conditions for posting, the enable check is run again here.
     */
    public void selectCategory_Click(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_category, popup.getMenu());
        // Registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The four menu items map to ids 1, 4, 5 and 6. An item matching none of them
                // leaves category_id unchanged, but its title is still shown on the button.
                if (item.getItemId() == R.id.menu_safety) category_id = 1;
                else if (item.getItemId() == R.id.menu_courtesy) category_id = 4;
                else if (item.getItemId() == R.id.menu_forum) category_id = 5;
                else if (item.getItemId() == R.id.menu_qa) category_id = 6;
                btnSelectCategory.setText(item.getTitle());

                if (txtTitle.getText().toString().equals("") || txtDesc.getText().toString().equals("") || category_id == -1) {
                    btnPost.setEnabled(false);
                } else {
                    btnPost.setEnabled(true);
                }
                return true;
            }
        });

        popup.show();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean ret;
        switch (keycode) {
            // The hardware menu key toggles the drawer and consumes the event. Every other key
            // falls through to the default handling.
            case KeyEvent.KEYCODE_MENU:
                mNav.toggleRightDrawer();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keycode, e);
                break;
        }
        return ret;
    }

    /**
     * The map loads asynchronously, and the callback reads the static location and isRadius at the
     * moment the map is ready. Only showAccessory calls it, and only when isLocationSet is true.
     */
    public void setupMap() {
        MapFragment myMapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.postMapFragment);
        myMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                myMap = map;
                // The Location here only carries the coordinates into initCamera, so its provider
                // name is left empty.
                Location mCurrentLocation = new Location("");
                mCurrentLocation.setLatitude(location.latitude);
                mCurrentLocation.setLongitude(location.longitude);
                initCamera(mCurrentLocation);

                if (isRadius) {
                    drawCircle(location);
                } else {
                    setMarker(location);
                }
            }
        });
    }

    /**
     * Points the camera straight down with north up at zoom 16. It also applies the map type
     * chosen by curMapTypeIndex, traffic, the my-location layer and zoom buttons.
     */
    private void initCamera( Location location ) {
        CameraPosition position = CameraPosition.builder()
                .target( new LatLng( location.getLatitude(),
                        location.getLongitude() ) )
                .zoom( 16f )
                .bearing( 0.0f )
                .tilt( 0.0f )
                .build();

        myMap.animateCamera( CameraUpdateFactory.newCameraPosition( position ), null );

        myMap.setMapType( MAP_TYPES[curMapTypeIndex] );
        myMap.setTrafficEnabled( true );
        myMap.setMyLocationEnabled( true );
        myMap.getUiSettings().setZoomControlsEnabled(true);
    }

    private void drawCircle(LatLng point){
        // Clearing first leaves only one overlay on the map, whether it is a circle or a marker.
        // The circle radius is in meters, per CircleOptions, taken from the static radius.
        myMap.clear();
        // Circle options
        CircleOptions circleOptions = new CircleOptions()
                .center(point)
                .radius(radius)
                .fillColor(0x40ff0000)
                .strokeColor(Color.BLUE)
                .strokeWidth(5);
        // Adding the circle to the GoogleMap
        myCircle = myMap.addCircle(circleOptions);
    }

    private void setMarker(LatLng point) {
        // Clears any previous circle or marker so that exactly one marker marks the location.
        myMap.clear();
        myMap.addMarker(new MarkerOptions().position(point));
    }

    public void removeImage(View v) {
        // With the shared bitmap cleared, postItem sends an empty image string.
        CommonObjects.setBitmapImage(null);
        mImageLayout.setVisibility(View.GONE);
    }

    public void removeMap(View v) {
        // With the flag cleared, postItem sends 0,0. The location itself stays in the static
        // field, so it would show again if the flag were set back to true.
        isLocationSet = false;
        mMapLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses the settings icon from the user's score. For example, 80 gives green_pea0 and 250
     * gives green_pea1. A score above 1000 matches no branch and leaves the current icon.
     */
    private void setUserLevelImage() {
        JSONObject userJSON = Constants.userJSON;
        try {
            int score = userJSON.getInt("score");
            if (score <= 100) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea0));
            } else if (score > 100 && score <= 500) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea1));
            } else if (score > 500 && score <=1000) {
                btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.green_pea2));
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the request from the text fields, the category, the location if one is attached and
     * the shared bitmap. It shows a progress dialog until the callback hides it.
     */
    private void postItem() {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        UtilityMethods.showProgressDialog(PostActivity.this);
        // Stays empty if the stored user JSON has no id.
        String user_id = "";
        try {
            user_id = Constants.userJSON.getString("id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String title = txtTitle.getText().toString();
        String desc = txtDesc.getText().toString();
        String address = "";
        // Coordinates default to 0,0, the same pair that onResume reads back as no location.
        double lat = 0, lon = 0;
        if (isLocationSet) {
            lat = location.latitude;
            lon = location.longitude;
        }

        // The image is compressed as JPEG at quality 75 and sent as a Base64 string.
        // Base64.DEFAULT inserts line breaks. The string stays empty when no bitmap is stored.
        Bitmap bitmap = CommonObjects.getBitmapImage();
        String image_str = "";
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byte[] byteImg = baos.toByteArray();
            image_str = Base64.encodeToString(byteImg, Base64.DEFAULT);
        }

        // post_id is -1 for a new post or the edited post's id otherwise. The literal post_item
        // names the server action.
        client.postItem(user_id, category_id, title, desc, address, lat, lon, radius, image_str, post_id, "post_item", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject obj, Response response) {
                UtilityMethods.hideProgressDialog();
                try {
                    // The reply is parsed from the raw response body bytes, and its code field
                    // decides success.
                    JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    if (result.getInt("code") == 200) {
                        // The refreshed user_info from the reply replaces the stored user JSON for
                        // non-admin users.
                        if (!UtilityMethods.isAdmin()) {
                            Constants.userJSON = result.getJSONObject("user_info");
                        }

                        // A push is requested only for brand-new posts in category 1. It uses the
                        // ids the server returns.
                        if (post_id == -1 && category_id == 1) {
                            String post_owner_id = result.getString("post_owner_id");
                            String new_post_id = result.getString("new_post_id");
                            sendPushForPosting(post_owner_id, new_post_id);
                        }

                        // Closes the screen the same way the back button does, after the progress
                        // dialog has already been hidden.
                        onBackPressed();
                    } else {
                        Constants.showMessage(instance, "Oops", result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks the expected keys, ends up
                    // here.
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

    public void displayPost(ImageView imgPost, String link) {
        // An empty link clears both the view and the shared bitmap.
        if (link.equals("")) {
            imgPost.setImageBitmap(null);
            CommonObjects.setBitmapImage(null);
        } else {
            try {
                ImageLoader.getInstance().displayImage(link,imgPost, QuavovikApplication.getInstance().options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // Stores the loaded bitmap and refreshes the layout. If a location
                                // is set, showAccessory clears the bitmap again and shows the map
                                // instead.
                                CommonObjects.setBitmapImage(loadedImage);
                                showAccessory();
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current,
                                                         int total) {
                            }
                        });
            } catch (Exception e) {
                // Only exceptions thrown while starting the load are logged here. Load failures
                // reported later arrive in onLoadingFailed, which does nothing.
                Log.e("Error: ", e.toString());
            }
        }
    }

    /**
     * At most one attachment is shown. A set location wins and discards the shared bitmap, so a
     * post carries a location or a photo but not both.
     */
    private void showAccessory() {
        Bitmap image = CommonObjects.getBitmapImage();
        if (isLocationSet) {
            mMapLayout.setVisibility(View.VISIBLE);
            setupMap();
            CommonObjects.setBitmapImage(null);
            mImageLayout.setVisibility(View.GONE);
        } else {
            if (image != null) {
                mImageLayout.setVisibility(View.VISIBLE);
                imgPostImage.setImageBitmap(image);
                mMapLayout.setVisibility(View.GONE);
            } else {
                mMapLayout.setVisibility(View.GONE);
                mImageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a drawer title to the category id given to the list screen. For example, Recent Posts
     * gives 7 and What's bad? gives 4. The local category_id hides the field, and an unmatched
     * title stays 0.
     */
    private void moveToActivity(String screen) {
        Intent intent = new Intent(this, CategoryPostListActivity.class);
        int category_id = 0;
        if (screen == "My Posts") category_id = 0;
        else if (screen == "Recent Posts") category_id = 7;
        else if (screen == "What's good?") category_id = 1;
        else if (screen == "What's bad?") category_id = 4;
        else if (screen == "Talk / Q&A") category_id = 5;
        else if (screen == "Photo thread") category_id = 6;

        Bundle b = new Bundle();
        b.putInt("category_id", category_id);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Asks the server to send a push notification for a new post. The result is only written to
     * the log, and the post flow does not wait for it.
     */
    private void sendPushForPosting(String post_owner_id, String post_id) {
        BackendClient client = ServiceGenerator.createService(BackendClient.class);
        client.sendPushForPosting(post_owner_id, post_id, "send_push_for_posting", new Callback<JSONObject>() {
            @Override
            public void success(JSONObject responseResult, Response response) {
                try {
                    JSONObject result = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    if (result.getInt("code") == 200) {
                        Log.e("Send Push: ", "Succeed!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Send Push: ", "Failed!");
            }
        });
    }
}
