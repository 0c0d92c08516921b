/*
 * Lets the user take a photo or pick one from the gallery, turns the result into a bitmap, crops
 * it with UtilityMethods.getCropedBitmap and hands it over through CommonObjects.setBitmapImage
 * before closing. Both buttons start another activity for a result. onActivityResult tells the two
 * apart by request code. Either way, a picture that can't be read ends in an "Oops" dialog and the
 * screen stays open.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.InputStream;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.CommonObjects;
import com.quavovik.quavovik.app.Constants;
import com.quavovik.quavovik.app.UtilityMethods;

public class CameraActivity extends Activity {

    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;

    /**
     * Set to this in onCreate and used as the context for the message dialog.
     */
    CameraActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        instance = this;
    }

    public void takePhoto_Click(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
    }

    public void gallery_Click(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY);
    }

    public void backButton_Click(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick, or a result without data, leaves the screen open and
        // silent.
        if (resultCode != RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        try {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The capture intent is started without an output location, so its picture comes
                // back as the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                InputStream stream = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }
        } catch (Exception e) {}

        // An exception thrown above, or a stream that doesn't decode, leaves bitmap null and ends
        // here.
        if (bitmap == null) {
            Constants.showMessage(instance, "Oops", "Can't read the picture!");
            return;
        }
        CommonObjects.setBitmapImage(UtilityMethods.getCropedBitmap(bitmap, 0));
        finish();
    }
}
