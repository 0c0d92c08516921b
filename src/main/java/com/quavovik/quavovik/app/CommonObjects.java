/*
 * Process-wide static holders for a Context, a Bitmap and two flags, shared by any code that reads
 * and writes them; none of the accessors is synchronized.
 */
package com.quavovik.quavovik.app;

import android.content.Context;
import android.graphics.Bitmap;

public class CommonObjects {
	
	private static Context context;
	private static Bitmap bitmapImage;	
	/**
	 * Both flags start false; the boxed Boolean setters also accept null, which the getters then
	 * return unchanged.
	 */
	private static Boolean isInDialog = false, isGuestRegister = false;
	
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context _context) {
		context = _context;
	}
	public static Bitmap getBitmapImage() {
		return bitmapImage;
	}
	public static void setBitmapImage(Bitmap _bitmapImage) {
		bitmapImage = _bitmapImage;
	}
	public static void setIsInDialog(Boolean value) {
		isInDialog = value;
	}
	public static Boolean getIsInDialog() {
		return isInDialog;
	}
	
	public static void setIsGuestRegister(Boolean value) {
		isGuestRegister = value;
	}
	public static Boolean getIsGuestRegister() {
		return isGuestRegister;
	}
	
}
