/*
 * Static helpers shared by the app's activities for input checks, keyboard control, a single
 * loading dialog, activity launches, a five-step tutorial popup, role checks and image cropping
 * and saving. The one loading dialog lives in a static field, so showProgressDialog and
 * hideProgressDialog work as a pair across screens. Role checks read "user_type" from
 * Constants.userJSON, and the check methods return true when they have shown a blocking dialog, so
 * the caller can stop its own action. Bitmaps go through getCropedBitmap to become square and
 * sized, and ImageSaver then resolves a directory and writes the bitmap there.
 */
package com.quavovik.quavovik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;
import com.quavovik.quavovik.R;
import com.quavovik.quavovik.activities.MainActivity;
import com.quavovik.quavovik.activities.RegisterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UtilityMethods {

    /**
     * Gates the debug logging and stack-trace printing in getCropedBitmap and ImageSaver.
     */
    static final boolean DEBUG = true;
    static final String TAG = UtilityMethods.class.getSimpleName();

    /**
     * Holds only the most recent dialog from showProgressDialog; a second call replaces the
     * reference, so hideProgressDialog can then reach only the newer dialog.
     */
    private static ProgressDialog pgDialog;

    /**
     * Returns false and shows a long toast naming the field when the text is null or has length 0;
     * text made only of spaces has length above 0 and passes.
     */
    public static boolean checkEditText(Context context, EditText et, String fieldName) {
        boolean result = true;
        if (et.getText() == null || et.getText().length() <= 0) {
            Toast.makeText(context, fieldName + " can't be empty value", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of the given field, so the field should be attached to a
        // window for this to take effect.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline if the
        // user did not ask for input.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus;
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the call is skipped and
        // nothing happens.
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int getDeviceWidth(Context nContext) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) nContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full pixel width of the default display, for example 1080 on a 1080x1920 screen.
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context nContext) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) nContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static void showProgressDialog(Context nContext) {
        try {
            pgDialog = new ProgressDialog(nContext);
            // The transparent background lets the custom loading layout set below show without the
            // default dialog frame.
            pgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pgDialog.setIndeterminate(true);
            // Not cancelable, so back presses do not close it; only hideProgressDialog does.
            pgDialog.setCancelable(false);
            pgDialog.show();
            // The content view is set after show(), so it replaces the content the dialog has
            // already built for itself.
            pgDialog.setContentView(R.layout.dialog_loading);
        } catch (Exception e) {

        }
    }


    public static void hideProgressDialog() {
        try {
            // The null check covers a call before any dialog was shown; other failures, such as a
            // window that has gone away, are swallowed by the catch.
            if(pgDialog != null) pgDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Starts the given activity with a plain intent; any exception, such as an unregistered
     * activity, is swallowed and nothing starts.
     */
    public static void callAnActivity(Context newContext, Class<?> newActivityClass) {
        try {
            Intent newIntent = new Intent(newContext, newActivityClass);
            newContext.startActivity(newIntent);
        } catch (Exception e) {

        }
    }
    /**
     * Shows the tutorial popup full screen over mRelativeLayout and steps through five panels:
     * tutorial 1, 2 and 3, then guide 1 and 2. Each button click makes the next panel visible and
     * hides all others, and the last button dismisses the popup. mNav must not be null here,
     * unlike in showTutorialDialog.
     */
    public static void showGuideDialog(RelativeLayout mRelativeLayout, LayoutInflater inflater, SimpleSideDrawer mNav) {
        // The in-dialog flag stays true until the final button is pressed; no other path shown
        // here clears it.
        CommonObjects.setIsInDialog(true);
        mNav.closeRightSide();


        View customView = inflater.inflate(R.layout.popup_tutorial,null);
        final PopupWindow mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // The anchor view supplies the window token, so mRelativeLayout must already be attached
        // to a window.
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);

        final RelativeLayout layoutTutorial1 = (RelativeLayout)customView.findViewById(R.id.tutorialLayout1);
        final RelativeLayout layoutTutorial2 = (RelativeLayout)customView.findViewById(R.id.tutorialLayout2);
        final RelativeLayout layoutTutorial3 = (RelativeLayout)customView.findViewById(R.id.tutorialLayout3);

        final RelativeLayout layoutGuide1 = (RelativeLayout)customView.findViewById(R.id.guideLayout1);
        final RelativeLayout layoutGuide2 = (RelativeLayout)customView.findViewById(R.id.guideLayout2);

        // Starts on the first tutorial panel with every other panel hidden.
        layoutTutorial1.setVisibility(View.VISIBLE);
        layoutTutorial2.setVisibility(View.GONE);
        layoutTutorial3.setVisibility(View.GONE);

        layoutGuide1.setVisibility(View.GONE);
        layoutGuide2.setVisibility(View.GONE);

        Button btnNext1 = (Button)customView.findViewById(R.id.btnTutorial1Next);
        // Each listener sets all five panels explicitly, so the step shown never depends on what
        // was visible before.
        btnNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutTutorial2.setVisibility(View.VISIBLE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial3.setVisibility(View.GONE);

                layoutGuide1.setVisibility(View.GONE);
                layoutGuide2.setVisibility(View.GONE);
            }
        });

        Button btnNext2 = (Button)customView.findViewById(R.id.btnTutorial2Next);
        btnNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutTutorial3.setVisibility(View.VISIBLE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial2.setVisibility(View.GONE);

                layoutGuide1.setVisibility(View.GONE);
                layoutGuide2.setVisibility(View.GONE);
            }
        });

        Button btnNext3 = (Button)customView.findViewById(R.id.btnTutorial3GotIt);
        btnNext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutGuide1.setVisibility(View.VISIBLE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial2.setVisibility(View.GONE);
                layoutTutorial3.setVisibility(View.GONE);

                layoutGuide2.setVisibility(View.GONE);
            }
        });

        Button btnNext4 = (Button)customView.findViewById(R.id.btnGuide1Next);
        btnNext4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutGuide2.setVisibility(View.VISIBLE);
                layoutGuide1.setVisibility(View.GONE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial2.setVisibility(View.GONE);
                layoutTutorial3.setVisibility(View.GONE);
            }
        });

        Button btnGotit = (Button)customView.findViewById(R.id.btnGuide2Gotit);
        btnGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only this final button closes the popup; the earlier buttons only switch panels.
                mPopupWindow.dismiss();
                CommonObjects.setIsInDialog(false);
            }
        });

    }

    /**
     * Same five-panel sequence as showGuideDialog. On finish it also records that the tutorial was
     * seen and then starts the given intent, so the caller's next screen opens only after the user
     * completes every step.
     */
    public static void showTutorialDialog(final Context context, RelativeLayout mRelativeLayout, LayoutInflater inflater, SimpleSideDrawer mNav, final Intent intent) {
        CommonObjects.setIsInDialog(true);

        // The drawer is optional here, so screens without one can pass null.
        if (mNav !=  null) mNav.closeRightSide();


        View customView = inflater.inflate(R.layout.popup_tutorial,null);
        final PopupWindow mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);

        final RelativeLayout layoutTutorial1 = (RelativeLayout)customView.findViewById(R.id.tutorialLayout1);
        final RelativeLayout layoutTutorial2 = (RelativeLayout)customView.findViewById(R.id.tutorialLayout2);
        final RelativeLayout layoutTutorial3 = (RelativeLayout)customView.findViewById(R.id.tutorialLayout3);

        final RelativeLayout layoutGuide1 = (RelativeLayout)customView.findViewById(R.id.guideLayout1);
        final RelativeLayout layoutGuide2 = (RelativeLayout)customView.findViewById(R.id.guideLayout2);

        layoutTutorial1.setVisibility(View.VISIBLE);
        layoutTutorial2.setVisibility(View.GONE);
        layoutTutorial3.setVisibility(View.GONE);

        layoutGuide1.setVisibility(View.GONE);
        layoutGuide2.setVisibility(View.GONE);

        Button btnNext1 = (Button)customView.findViewById(R.id.btnTutorial1Next);
        btnNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutTutorial2.setVisibility(View.VISIBLE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial3.setVisibility(View.GONE);

                layoutGuide1.setVisibility(View.GONE);
                layoutGuide2.setVisibility(View.GONE);
            }
        });

        Button btnNext2 = (Button)customView.findViewById(R.id.btnTutorial2Next);
        btnNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutTutorial3.setVisibility(View.VISIBLE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial2.setVisibility(View.GONE);

                layoutGuide1.setVisibility(View.GONE);
                layoutGuide2.setVisibility(View.GONE);
            }
        });

        Button btnNext3 = (Button)customView.findViewById(R.id.btnTutorial3GotIt);
        btnNext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutGuide1.setVisibility(View.VISIBLE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial2.setVisibility(View.GONE);
                layoutTutorial3.setVisibility(View.GONE);

                layoutGuide2.setVisibility(View.GONE);
            }
        });

        Button btnNext4 = (Button)customView.findViewById(R.id.btnGuide1Next);
        btnNext4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutGuide2.setVisibility(View.VISIBLE);
                layoutGuide1.setVisibility(View.GONE);
                layoutTutorial1.setVisibility(View.GONE);
                layoutTutorial2.setVisibility(View.GONE);
                layoutTutorial3.setVisibility(View.GONE);
            }
        });

        Button btnGotit = (Button)customView.findViewById(R.id.btnGuide2Gotit);
        btnGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPopupWindow.dismiss();
                CommonObjects.setIsInDialog(false);
                // The flag goes into the default shared preferences, where other code can read
                // "isTutorialOpened" to decide whether to show the tutorial again.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isTutorialOpened", true);
                // commit() writes to disk synchronously before the next activity starts, so the
                // flag is stored by the time that screen runs.
                editor.commit();

                context.startActivity(intent);
            }
        });

    }



    /**
     * Opens a chooser for apps that handle plain-text sends, with one preset recipient and empty
     * subject and body; it throws if no app can handle ACTION_SEND.
     */
    public static void openMailBox(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // The empty chooser title leaves the chooser without a custom heading.
        context.startActivity(Intent.createChooser(intent, ""));
    }

    public static void clearStack(Context context) {
        Intent clearIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK finishes every activity in the current task and MainActivity becomes its new
        // root, so Back cannot return to earlier screens; CLEAR_TASK only takes effect together
        // with NEW_TASK.
        clearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(clearIntent);
    }

    /**
     * Any exception while reading user_type, for example a null userJSON or a missing key, leaves
     * the empty string, so the result is false rather than an error.
     */
    public static Boolean isGuest() {
        String user_type = "";
        try {
            user_type = Constants.userJSON.getString("user_type");
        } catch (Exception e) {}

        return user_type.equals("guest") ? true : false;
    }
    /**
     * Same lookup as isGuest, matching "admin" instead; an unreadable user record counts as not
     * admin.
     */
    public static Boolean isAdmin() {
        String user_type = "";
        try {
            user_type = Constants.userJSON.getString("user_type");
        } catch (Exception e) {}

        return user_type.equals("admin") ? true : false;
    }

    /**
     * Returns true only for a guest, after showing the register prompt; the caller should then
     * abandon the action it was about to take. For any other user type it shows nothing and
     * returns false.
     */
    public static Boolean checkGuest(final Context context) {
        Boolean boolValue = false;
        if(isGuest()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE :
                            // Marks the registration as coming from a guest before
                            // RegisterActivity starts, so that screen can read the flag.
                            CommonObjects.setIsGuestRegister(true);
                            Intent clearIntent = new Intent(context, RegisterActivity.class);
                            // Clearing the task makes RegisterActivity the only activity left in
                            // the stack.
                            clearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(clearIntent);
                        // Positive falls through to this case, which only breaks; the dialog
                        // itself is closed by AlertDialog when either button is clicked.
                        case DialogInterface.BUTTON_NEGATIVE :
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Join us")
                    .setMessage("We care about each other.\nEnable all features by simple registration.")
                    .setPositiveButton("Register", dialogClickListener)
                    .setNegativeButton("Later", dialogClickListener)
                    .show();
            boolValue = true;
        }
        return boolValue;

    }

    /**
     * Shows the given message in a Yes/No dialog for admin users and returns true. Both buttons
     * only close the dialog, so the return value is the caller's only signal.
     */
    public static Boolean checkAdmin(final Context context, String message) {
        Boolean boolValue = false;
        if(isAdmin()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE :
                        case DialogInterface.BUTTON_NEGATIVE :
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Oops")
                    .setMessage(message)
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
            boolValue = true;
        }
        return boolValue;

    }


    /**
     * Crops the centre square of srcBmp and optionally scales it. An 800x600 source crops at x =
     * 400 - 300 = 100 to 600x600. A positive width scales to width x width. Otherwise, when the
     * source is wider than Config.UPLOAD_POST_IMAGE_WIDTH, it scales to that size. Running out of
     * memory returns null.
     */
    public static Bitmap getCropedBitmap(Bitmap srcBmp, int width) {
        Bitmap dstBmp = null;
        try {
            // A landscape or square source keeps its full height and cuts equal strips from left
            // and right; a portrait source keeps its full width and cuts from top and bottom.
            if (srcBmp.getWidth() >= srcBmp.getHeight()) {
                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                        0,
                        srcBmp.getHeight(),
                        srcBmp.getHeight()
                );
            } else {
                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        0,
                        srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                        srcBmp.getWidth(),
                        srcBmp.getWidth()
                );
            }

            // The limit check uses the source width, not the cropped width, so a tall portrait
            // source narrower than the limit is left at its cropped size.
            if (width > 0) {
                Bitmap tmpResizeBmp = dstBmp;
                dstBmp = Bitmap.createScaledBitmap(dstBmp, width, width, false);
                // createScaledBitmap may hand back the same bitmap when no scaling is needed
                if (tmpResizeBmp != dstBmp && tmpResizeBmp != srcBmp) tmpResizeBmp.recycle();
            } else if (srcBmp.getWidth() > Config.UPLOAD_POST_IMAGE_WIDTH) {
                width = Config.UPLOAD_POST_IMAGE_WIDTH;
                Bitmap tmpResizeBmp = dstBmp;
                dstBmp = Bitmap.createScaledBitmap(dstBmp, width, width, false);
                if (tmpResizeBmp != dstBmp && tmpResizeBmp != srcBmp) tmpResizeBmp.recycle();
            }
        } catch (OutOfMemoryError e) {
            if (DEBUG) e.printStackTrace();
            return null;
        }

        return dstBmp;
    }

    /**
     * Groups directory lookup and file writing for images; each method reports failure by
     * returning null or false and logging, not by throwing.
     */
    public static class ImageSaver {

        /**
         * Callers can pass this as the type argument of saveFile, which appends it to the name as
         * given.
         */
        public static final String IMG_FILE_ENDING = ".png";
        public static final String IMAGE_DIR_NAME = "Quavovik";

        /* Checks if external storage is available for read and write */
        static boolean isExternalStorageWritable() {
            String state = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts as writable; a read-only mount or missing card returns
            // false.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
            return false;
        }

        /** Creates a directory for saving images to the application's internal dir. */
        public static boolean createInternalDirIfNotExists(Context context, String name) {
            Log.v(TAG, "createAppDirIfNotExists");
            boolean ret = true;

            // getDir creates the private directory when it does not exist, so the exists check
            // fails only if that creation did not succeed.
            File mydir = context.getDir(name, Context.MODE_PRIVATE);
            if (!mydir.exists()) {
                Log.e(TAG,"Problem creating Image folder");
                ret = false;
            }
            return ret;
        }

        /** Returns the application's internal dir with the given name, or null if it doesn't exist. */
        static File getInternalDir(Context context, String name) {
            // Same lookup as createInternalDirIfNotExists, but it returns the directory, or null
            // when it could not be created.
            File mydir = context.getDir(name, Context.MODE_PRIVATE);
            if (!mydir.exists()) {
                Log.e(TAG,"Problem creating Image folder");
                mydir = null;
            }
            return mydir;
        }

        /**
         * Saves an image as JPEG into the given directory.
         *
         * @param dir The directory in which the image gets saved.
         * @param name The name for the image.
         * @param type The file ending.
         * @param image Image to save.
         * @param external Whether the directory is on external storage.
         *
         * @return Returns the saved file or null if an error occurred.
         */
        public static File saveFile(File dir, String name, String type, Bitmap image, boolean external) {
            return saveFile(dir, name, type, image, Bitmap.CompressFormat.JPEG, external);
        }

        /**
         * Writes image to dir/name+type and returns the file, or null on any failure. For example
         * dir "/data/x", name "a" and type ".png" give "/data/x/a.png". An existing file with that
         * name is not overwritten; createNewFile returns false and the method returns null.
         */
        private static File saveFile(File dir, String name, String type, Bitmap image, Bitmap.CompressFormat compressFormat, boolean external) {
            File file = null;

            // The storage check runs only for external directories, so internal saves do not
            // depend on external storage being mounted.
            if (external && !isExternalStorageWritable()) {
                if (DEBUG) Log.d(TAG, "No External storage.");
                return null;
            } else if (dir == null) {
                return null;
            }

            try {
                String filePath = dir.getPath() + java.io.File.separator + name + type;
                if (DEBUG) Log.d(TAG, "FilePath: " + filePath);
                file = new File(filePath);
                if (file.createNewFile()){
                    OutputStream stream = new FileOutputStream(file);
                    try {
                        // Quality 80 applies to lossy formats such as JPEG; the stream is closed
                        // in the finally block even if compress or flush throws.
                        image.compress(compressFormat, 80, stream);
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                } else {
                    Log.e(TAG,"Unable to create file.");
                    file = null;
                }
            } catch (FileNotFoundException e) {
                if (DEBUG) Log.d(TAG, "Unable to save file.");
                e.printStackTrace();
                file = null;
            } catch (IOException e) {
                if (DEBUG) Log.d(TAG, "Unable to save file.");
                e.printStackTrace();
                file = null;
            }
            return file;
        }

        /**
         * The named internal directory must be creatable; when getInternalDir returns null,
         * calling getPath on it throws NullPointerException.
         */
        public static String getPath(Context context, String name) {
            return getInternalDir(context, name).getPath();
        }

        /**
         * Returns the album folder under the shared Pictures directory, creating it when absent;
         * it returns null when external storage is not mounted or creation fails.
         */
        public static File getAlbumStorageDir(String albumName) {
            // Get the directory for the user's public pictures directory.
            File file = null;

            if (isExternalStorageWritable() == false) {
                Log.e(TAG, "External Storage is not writable.");
                return null;
            }

            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), albumName);
            // An existing album is returned as it is, without a directory check.
            if (file.exists()) {
                Log.e(TAG, "public picture album exist");
            } else {
                if (!file.mkdirs()) {
                    Log.e(TAG, "Directory not created");
                    return null;
                }
                // Checked after mkdirs succeeds, so a path that somehow exists as a plain file
                // also yields null.
                if (file.isDirectory() == false) {
                    Log.e(TAG, "saveImage, getAlbumDir file is not a Directory");
                    return null;
                }

                if (DEBUG) Log.d(TAG, "Album dir fetched successfully.");
            }
            return file;
        }
    }
}
