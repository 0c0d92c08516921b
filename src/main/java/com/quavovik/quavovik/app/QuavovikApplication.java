/*
 * Initializes Universal Image Loader once per process, with memory and disk caching as the default
 * display options, and keeps the Application in a static field that getInstance returns, null
 * before onCreate runs.
 */
package com.quavovik.quavovik.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class QuavovikApplication extends Application {

	private static QuavovikApplication instance;

	public DisplayImageOptions options;

	public static QuavovikApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build());
	}
}
