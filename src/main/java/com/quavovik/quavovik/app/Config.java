package com.quavovik.quavovik.app;

public class Config {

	public static final int UPLOAD_POST_IMAGE_WIDTH = 640;

	// The app's server; on this machine the backend stand-in (stubs/backend), set with -Dquavovik.server
	public static String SERVER_URL = System.getProperty("quavovik.server", "http://localhost:8080");
}
