/*
 * Stand-in for com.rubengees.introduction.IntroductionActivity (the "introduction" library), which
 * no reachable registry serves: shows the slides one after another with a "Next" button ("Done" on
 * the last slide, which sets RESULT_OK and finishes). Back goes to the previous slide, or cancels
 * on the first. The layout is built in code; must be declared in the app manifest.
 */
package com.rubengees.introduction;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends Activity {

    static final String EXTRA_SLIDES = "com.rubengees.introduction.SLIDES";
    private static final String STATE_INDEX = "com.rubengees.introduction.INDEX";

    /** Id of the Next/Done button. */
    public static final int BUTTON_NEXT_ID = 0x0F1A0001;
    /** Id of the frame holding the current slide's view. */
    public static final int SLIDE_CONTAINER_ID = 0x0F1A0002;

    private List<Slide> slides = new ArrayList<Slide>();
    private int index;
    private FrameLayout slideContainer;
    private Button nextButton;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(EXTRA_SLIDES);
        if (extra instanceof List) slides = (List<Slide>) extra;
        if (slides.isEmpty()) {
            finish();
            return;
        }
        index = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_INDEX, 0);

        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        slideContainer = new FrameLayout(this);
        slideContainer.setId(SLIDE_CONTAINER_ID);
        FrameLayout.LayoutParams slideParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        slideParams.bottomMargin = (int) (64 * density);
        root.addView(slideContainer, slideParams);

        nextButton = new Button(this);
        nextButton.setId(BUTTON_NEXT_ID);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        buttonParams.setMargins(0, 0, (int) (8 * density), (int) (8 * density));
        root.addView(nextButton, buttonParams);

        setContentView(root);
        showSlide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, index);
    }

    @Override
    public void onBackPressed() {
        if (index > 0) {
            index--;
            showSlide();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void next() {
        if (index < slides.size() - 1) {
            index++;
            showSlide();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showSlide() {
        slideContainer.removeAllViews();
        Slide.CustomViewBuilder builder = slides.get(index).getCustomViewBuilder();
        if (builder != null) {
            slideContainer.addView(builder.buildView(getLayoutInflater(), slideContainer));
        }
        nextButton.setText(index == slides.size() - 1 ? "Done" : "Next");
    }
}
