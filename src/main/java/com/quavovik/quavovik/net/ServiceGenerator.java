package com.quavovik.quavovik.net;

import com.quavovik.quavovik.app.Config;

import retrofit.RestAdapter;

public class ServiceGenerator {

	public static <S> S createService(Class<S> serviceClass) {
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(Config.SERVER_URL)
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.build();
		return adapter.create(serviceClass);
	}
}
