/*
 * getUserApi and getDeviceApi both go through getRetrofit, which compares BASE_URL with the URL
 * the cached Retrofit was built from. When they differ, it rebuilds the Retrofit and clears both
 * cached services, so each service is recreated lazily from the new instance.
 */
package com.renrevia.renrevia.util.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's server. BASE_URL is the one server setting; the
 * services are rebuilt when it changes.
 */
public class RetrofitFactory {

    public static String BASE_URL = "http://127.0.0.1:8080/";

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;
    private static UserApi userApi;
    private static DeviceApi deviceApi;

    private static Retrofit getRetrofit() {
        // The instance is rebuilt on the first call, or after BASE_URL has been reassigned to a
        // different string.
        if (retrofit == null || !BASE_URL.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = BASE_URL;
            userApi = null;
            deviceApi = null;
        }
        return retrofit;
    }

    /**
     * getRetrofit is called only from these two synchronized methods, so its check and rebuild run
     * under the class lock.
     */
    public static synchronized UserApi getUserApi() {
        Retrofit r = getRetrofit();
        if (userApi == null) {
            userApi = r.create(UserApi.class);
        }
        return userApi;
    }

    public static synchronized DeviceApi getDeviceApi() {
        Retrofit r = getRetrofit();
        if (deviceApi == null) {
            deviceApi = r.create(DeviceApi.class);
        }
        return deviceApi;
    }
}
