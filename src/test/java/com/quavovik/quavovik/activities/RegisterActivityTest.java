/*
 * Covers RegisterActivity. The first test goes from LoginActivity into registration, fills the
 * suburb through PlaceAutocompleteActivity and lands on MainActivity with the new user stored in
 * Constants.userJSON. The second test checks that a mismatched confirmation and an already used
 * email are each refused with a message, and that no account or navigation follows.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;
import com.quavovik.quavovik.app.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends Screens {

    @Test
    public void registersWithTheSuburbFromThePlacePickerAndLandsOnTheFeed() {
        LoginActivityTest.introSeen();
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btnLoginRegister).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.txtRegisterEmail)).setText("ann@mail.example");
        register.findViewById(R.id.txtRegisterSuburb).performClick();
        // The intent started for the suburb field is run as a real picker. Its result code and
        // intent are then returned to the register screen against that same intent.
        Intent picker = shadowOf(register).getNextStartedActivity();
        PlaceAutocompleteActivity places = start(PlaceAutocompleteActivity.class, picker);
        ((EditText) places.findViewById(android.R.id.edit)).setText("Richmond VIC, Australia");
        places.findViewById(android.R.id.button1).performClick();
        shadowOf(register).receiveResult(picker, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Richmond VIC, Australia", ((EditText) register.findViewById(R.id.txtRegisterSuburb)).getText().toString());

        ((EditText) register.findViewById(R.id.txtRegisterPassword)).setText("secret");
        ((EditText) register.findViewById(R.id.txtRegisterRepassword)).setText("secret");
        registerButton(register).performClick();
        // Navigation happens only after the server answers, so this waits for a started activity
        // first.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        next(register, MainActivity.class);
        assertEquals("ann@mail.example", Constants.userJSON.optString("email"));
        assertEquals("Richmond VIC, Australia", Constants.userJSON.optString("address"));
    }

    @Test
    public void aMismatchedConfirmationOrATakenEmailIsRefused() throws Exception {
        // Registers ann up front so her email is already taken later on.
        api("action", "user_register", "email", "ann@mail.example", "password", "x");
        RegisterActivity register = start(RegisterActivity.class, null);
        ((EditText) register.findViewById(R.id.txtRegisterEmail)).setText("bob@mail.example");
        ((EditText) register.findViewById(R.id.txtRegisterPassword)).setText("secret");
        ((EditText) register.findViewById(R.id.txtRegisterRepassword)).setText("secert");
        registerButton(register).performClick();
        waitForMessage("Passwords do not match!");
        // A login code of 400 shows that the refused attempt created no account for bob.
        assertEquals(400, api("action", "user_login", "email", "bob@mail.example", "password", "secret").getInt("code"));

        ((EditText) register.findViewById(R.id.txtRegisterEmail)).setText("ann@mail.example");
        ((EditText) register.findViewById(R.id.txtRegisterRepassword)).setText("secret");
        registerButton(register).performClick();
        waitForMessage("This email is already registered.");
        // Neither refusal may start another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    private static android.view.View registerButton(Activity a) {
        // The register button is the last child of the layout that holds the email field, so
        // reordering that layout changes which view is clicked.
        ViewGroup form = (ViewGroup) a.findViewById(R.id.txtRegisterEmail).getParent();
        return form.getChildAt(form.getChildCount() - 1);
    }
}
