/*
 * Third intro slide: layout_intro3 is inflated with the parent used just for layout params, not
 * attached, and handed back for the caller to add.
 */
package com.quavovik.quavovik.views;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovik.quavovik.R;
import com.rubengees.introduction.Slide;

public class IntroView3 implements Slide.CustomViewBuilder {

	@NonNull
	@Override
	public View buildView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return inflater.inflate(R.layout.layout_intro3, parent, false);
	}
}
