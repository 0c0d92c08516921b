/*
 * Stand-in for com.rubengees.introduction.Slide (the "introduction" library), which no reachable
 * registry serves: one intro slide whose view comes from a CustomViewBuilder. Written from the
 * app's callers (views/IntroView1-3, LoginActivity). Serializable so slides travel in an Intent.
 */
package com.rubengees.introduction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public class Slide implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Builds a slide's view; Serializable so a builder without fields can go in an Intent. */
    public interface CustomViewBuilder extends Serializable {
        View buildView(LayoutInflater inflater, ViewGroup parent);
    }

    private CustomViewBuilder customViewBuilder;

    public Slide withCustomViewBuilder(CustomViewBuilder builder) {
        this.customViewBuilder = builder;
        return this;
    }

    public CustomViewBuilder getCustomViewBuilder() {
        return customViewBuilder;
    }
}
