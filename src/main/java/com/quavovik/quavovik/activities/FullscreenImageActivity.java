/*
 * Shows the bitmap held in CommonObjects in a pinch-zoom image view scaled to fit the screen.
 * onCreate inflates the layout, and loadImageWithImageZoom then sets up the view. The listeners it
 * attaches only write log lines, and the image is set last, after the display type and listeners
 * are in place.
 */
package com.quavovik.quavovik.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.app.CommonObjects;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class FullscreenImageActivity extends Activity {

    static final String FLING_LOG_STRING = "Fling velocityX: %.2f, velocityY: %.2f";
    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %% ID: %d";
    static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";
    
    private Toast mCurrentToast;
    
    private ImageViewTouch mImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_fullscreen_image);
        
        loadImageWithImageZoom();
        
    }
    
    private void loadImageWithImageZoom() {
        // The layout's image view must be an ImageViewTouch, or this cast throws
        // ClassCastException.
        mImage = (ImageViewTouch) findViewById(R.id.image);
        mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        
        mImage.setOnDrawableChangedListener(new ImageViewTouchBase.OnDrawableChangeListener() {
            @Override
            public void onDrawableChanged( Drawable drawable ) {
                Log.v("ImageTouch Zoom", "image scale: " + mImage.getScale() + "/" + mImage.getMinScale());
                Log.v("ImageTouch Zoom", "scale type: " + mImage.getDisplayType() + "/" + mImage.getScaleType());
            }
        });
        
        mImage.setSingleTapListener(
        new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                Log.d("Image Touch Zoom", "onSingleTapConfirmed");
            }
        });
        
        mImage.setDoubleTapListener(
        new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                Log.d("Image Touch Zoom", "onDoubleTap");
            }
        });
        
        mImage.setOnDrawableChangedListener(new ImageViewTouchBase.OnDrawableChangeListener() {
            @Override
            public void onDrawableChanged( Drawable drawable ) {
                Log.i("Image Touch Zoom", "onBitmapChanged: " + drawable);
            }
        });
        
        // The image comes from CommonObjects.getBitmapImage, so a caller must store the bitmap
        // there before starting this activity; no initial matrix is passed.
        mImage.setImageBitmap(CommonObjects.getBitmapImage(),null, -1, -1);
    }
    
    
}
