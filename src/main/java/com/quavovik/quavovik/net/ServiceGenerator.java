package com.quavovik.quavovik.net;

import com.quavovik.quavovik.app.Config;

import retrofit.RestAdapter;

public class ServiceGenerator {

	/**
	 * A new adapter on every call reads Config.SERVER_URL as it is then. Tests depend on this when
	 * they point it at their own server.
	 */
	public static <S> S createService(Class<S> serviceClass) {
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(Config.SERVER_URL)
				// FULL keeps each answer's body as a TypedByteArray, which the screens read; nothing is written to the log
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setLog(RestAdapter.Log.NONE)
				.build();
		return adapter.create(serviceClass);
	}
}
