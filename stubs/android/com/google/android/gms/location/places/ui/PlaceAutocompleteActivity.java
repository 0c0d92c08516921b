/*
 * Stand-in for the Google Play services places autocomplete screen (a Google service no reachable
 * registry serves), opened by PlaceAutocomplete.IntentBuilder.build. Built in code: an EditText
 * (android.R.id.edit) for the address and an OK button (android.R.id.button1) that returns
 * RESULT_OK with the typed text as the place's name and address (read by PlaceAutocomplete.getPlace).
 * An empty field is ignored; Back returns RESULT_CANCELED. Must be declared in the app manifest.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends Activity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        input.setHint(country == null ? "Search" : "Search (" + country + ")");
        root.addView(input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void choose() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        Intent result = new Intent();
        result.putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, text);
        result.putExtra(PlaceAutocomplete.EXTRA_PLACE_ADDRESS, text);
        setResult(RESULT_OK, result);
        finish();
    }
}
