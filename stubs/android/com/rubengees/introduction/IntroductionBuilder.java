/*
 * Stand-in for com.rubengees.introduction.IntroductionBuilder (the "introduction" library), which
 * no reachable registry serves: starts IntroductionActivity for a result with the given slides.
 * The caller receives onActivityResult(INTRODUCTION_REQUEST_CODE, RESULT_OK) after the last slide.
 */
package com.rubengees.introduction;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IntroductionBuilder {

    public static final int INTRODUCTION_REQUEST_CODE = 32142;

    private final Activity activity;
    private List<Slide> slides;

    public IntroductionBuilder(Activity activity) {
        this.activity = activity;
    }

    public IntroductionBuilder withSlides(List<Slide> slides) {
        this.slides = slides;
        return this;
    }

    public void introduceMyself() {
        if (slides == null || slides.isEmpty()) {
            throw new IllegalStateException("You must add at least one slide.");
        }
        Intent intent = new Intent(activity, IntroductionActivity.class);
        intent.putExtra(IntroductionActivity.EXTRA_SLIDES, new ArrayList<Slide>(slides));
        activity.startActivityForResult(intent, INTRODUCTION_REQUEST_CODE);
    }
}
