/*
 * Shows one location on a Google map, taken from the lat, lon and radius extras. When the map is
 * ready asynchronously, the camera animates to that point at zoom 16 with the normal map type, the
 * traffic layer and the my-location layer turned on. A marker is then placed, together with a
 * circle of the given radius in metres unless the radius is -1. onResume checks that Play services
 * are available and shows a toast on success.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavovik.quavovik.R;

public class MapViewActivity extends Activity {

    MapViewActivity instance;
    double lat;
    double lon;
    /**
     * Circle radius in metres taken from the extras; -1 selects a marker without a circle.
     */
    int selectedRadius;
    LatLng selectedLocation;
    Circle myCircle;

    final int RQS_GooglePlayServices = 1;
    private GoogleMap myMap;

    /**
     * curMapTypeIndex indexes this array, so its starting value of 1 gives MAP_TYPE_NORMAL.
     */
    private final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE};

    private int curMapTypeIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        instance = this;

        Bundle b = getIntent().getExtras();
        // Without extras, lat and lon keep their default of 0.
        if(b != null) {
            lat = b.getDouble("lat");
            lon = b.getDouble("lon");
            selectedRadius = b.getInt("radius");
            selectedLocation = new LatLng(lat, lon);
        }

        MapFragment myMapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.mapViewFragment);
        myMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // myMap is assigned only here, so initCamera, drawCircle and setMarker must run
                // after this callback.
                myMap = googleMap;
                // This Location only carries the coordinates from the extras into initCamera.
                Location mCurrentLocation = new Location("");
                mCurrentLocation.setLatitude(lat);
                mCurrentLocation.setLongitude(lon);
                initCamera(mCurrentLocation);

                // Any radius other than -1, including 0, goes to drawCircle.
                if (selectedRadius != -1)
                    drawCircle(selectedLocation);
                else
                    setMarker(selectedLocation);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                getApplicationContext());

        if (resultCode == ConnectionResult.SUCCESS) {
            Toast.makeText(getApplicationContext(),
                    "isGooglePlayServicesAvailable SUCCESS",
                    Toast.LENGTH_LONG).show();
        } else {
            // The request code is RQS_GooglePlayServices.
            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    RQS_GooglePlayServices);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs opposite to the one used when screens open.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void backButton_Click(View v) {
        onBackPressed();
    }

    private void initCamera(Location location){

        CameraPosition position = CameraPosition.builder()
                .target(new LatLng(location.getLatitude(),
                        location.getLongitude()))
                .zoom(16f)
                .bearing(0.0f)
                .tilt(0.0f)
                .build();

        // Animated with no completion callback, so the map settings below apply immediately rather
        // than after the animation.
        myMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position), null);

        myMap.setMapType(MAP_TYPES[curMapTypeIndex]);
        myMap.setTrafficEnabled(true);
        myMap.setMyLocationEnabled(true);
        myMap.getUiSettings().setZoomControlsEnabled(true);

    }

    private void drawCircle(LatLng latLng) {
        // Clearing the map first means each call leaves exactly one marker, plus at most one
        // circle.
        myMap.clear();
        myMap.addMarker(new MarkerOptions().position(latLng));

        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)   //set center
                .radius(selectedRadius)   //set radius in meters
                .fillColor(0x40ff0000)
                .strokeColor(Color.BLUE)
                .strokeWidth(5);

        myCircle = myMap.addCircle(circleOptions);
    }

    /**
     * Used when the radius is -1; like drawCircle, it clears the map first.
     */
    private void setMarker(LatLng latLng) {
        myMap.clear();
        myMap.addMarker(new MarkerOptions().position(latLng));
    }
}
