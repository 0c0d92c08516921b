/*
 * Stand-in for com.navdrawer.SimpleSideDrawer, which no reachable registry serves: a right-side
 * drawer over the activity's content. Only the members the app calls; written from its callers.
 * The behind view sits at the right (80% of the screen width) in a full-screen overlay added to
 * the activity's android.R.id.content; the overlay is GONE while closed and VISIBLE while open.
 * A tap on the overlay outside the behind view closes the drawer.
 */
package com.navdrawer;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final Activity activity;
    private FrameLayout overlay;
    private View behindView;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
    }

    /** Inflates the behind view from the layout and attaches it, closed, over the right side. */
    public View setRightBehindContentView(int layoutId) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (overlay == null) {
            overlay = new FrameLayout(activity);
            overlay.setClickable(true);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeRightSide();
                }
            });
            if (Build.VERSION.SDK_INT >= 21) overlay.setTranslationZ(100f); // above elevated content
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            overlay.removeAllViews();
        }
        behindView = LayoutInflater.from(activity).inflate(layoutId, overlay, false);
        behindView.setClickable(true); // taps inside the drawer do not close it
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
        overlay.addView(behindView, new FrameLayout.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setOpen(false);
        return behindView;
    }

    public void toggleRightDrawer() {
        setOpen(isClosed());
    }

    public void closeRightSide() {
        setOpen(false);
    }

    public boolean isClosed() {
        return overlay == null || overlay.getVisibility() != View.VISIBLE;
    }

    /** Finds a view inside the behind view. */
    public View findViewById(int id) {
        return behindView == null ? null : behindView.findViewById(id);
    }

    private void setOpen(boolean open) {
        if (overlay == null) return;
        int visibility = open ? View.VISIBLE : View.GONE;
        overlay.setVisibility(visibility);
        behindView.setVisibility(visibility);
        if (open) overlay.bringToFront();
    }
}
