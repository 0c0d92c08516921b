/*
 * Lets the user pick a point on a map, optionally with a radius, and hands the choice to
 * PostActivity through its static fields. onCreate binds the views and asks the map fragment for
 * its GoogleMap asynchronously. Each later map tap replaces the single marker and stores the point
 * in selectedLocation. doneButton_Click requires a point and, in area mode, a radius checked with
 * UtilityMethods.checkEditText, then writes the shared fields and leaves the same way Back does.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;

public class AddLocationActivity extends Activity {

    AddLocationActivity instance;
    GoogleMap myMap;
    LatLng selectedLocation;

    RadioButton rbArea;
    EditText txtRadius;
    TextView lblDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);
        instance = this;

        rbArea = (RadioButton)findViewById(R.id.rbAddLocationArea);
        txtRadius = (EditText)findViewById(R.id.txtAddLocationRadius);
        lblDesc = (TextView)findViewById(R.id.lblAddLocationDesc);

        MapFragment myMapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.addLocationMapFragment);
        myMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // myMap stays null until this callback runs, and the click handler below is the
                // only code that uses it.
                myMap = googleMap;
                myMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        selectedLocation = point;
                        // Clearing before adding keeps at most one marker on the map, the latest
                        // tap.
                        myMap.clear();
                        myMap.addMarker(new MarkerOptions().position(point));
                        lblDesc.setText(String.format("%.5f, %.5f", point.latitude, point.longitude));
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that finishing uses the slide animations;
        // backButton_Click and doneButton_Click both leave through here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void backButton_Click(View v) {
        onBackPressed();
    }

    public void doneButton_Click(View v) {
        if (selectedLocation == null) {
            Constants.showMessage(instance, "Oops", "Tap the map to pick the point");
            return;
        }
        // -1 stands for a point with no radius, and isRadius is derived from it; for example, an
        // unchecked area button leaves radius at -1, so isRadius becomes false.
        int radius = -1;
        if (rbArea.isChecked()) {
            if (!UtilityMethods.checkEditText(this, txtRadius, "Radius")) return;
            radius = Integer.parseInt(txtRadius.getText().toString());
        }
        PostActivity.location = selectedLocation;
        PostActivity.radius = radius;
        PostActivity.isRadius = radius != -1;
        PostActivity.isLocationSet = true;
        onBackPressed();
    }
}
