/*
 * Builds a Retrofit service proxy for the upload server in which every request carries the app
 * version, a device description, the media type, the destination folder and a bearer token as
 * headers. The OkHttp client is set up in one of two ways, depending on
 * SupportUtils.isWhitelistedDevice. Whitelisted devices get 120-second connect, write and read
 * timeouts plus a BufferedSocketFactory, and other devices get 60-second timeouts with the default
 * socket factory. The base URL comes from the UploaderUrl preference, with a fixed default when
 * that is unset or empty. Each call builds a new client and Retrofit instance, so the header
 * values are fixed for each returned service.
 */
package com.talnenex.imhc_android.jcb.support;

import android.os.Build;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.helpers.widgets.upload.BufferedSocketFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    /**
     * The three header arguments are captured by the interceptor, so one returned service keeps
     * sending the same token until createService is called again; a null token is sent as the text
     * Bearer null, and OkHttp rejects a null header value, so destinationFolder must not be null.
     */
    public static <S> S createService(Class<S> serviceClass, final int mediaType, final String destinationFolder, final String token) {
        OkHttpClient       okHttpClient     = null;
        final String                        baseUrl;

        if (!SupportUtils.isWhitelistedDevice()) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.addInterceptor(new Interceptor() {

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original     = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();

                    // Version and device text are rebuilt on every request; the OS header joins
                    // release, SDK level, brand, manufacturer and model, separated by spaced bars.
                    String version      = AppContext.getContext().getResources().getString(R.string.version_full);
                    String os           = "Android | " + Build.VERSION.RELEASE + " | " + Build.VERSION.SDK_INT +
                                            " | " + Build.BRAND + " | " + Build.MANUFACTURER +
                                            " | " + Build.MODEL;

                    // header replaces any value the request already had under that name, unlike
                    // addHeader, so these values override headers of the same name set on a
                    // service method.
                    requestBuilder.header("Version", version);
                    requestBuilder.header("OS", os);
                    requestBuilder.header("MediaType", String.valueOf(mediaType));
                    requestBuilder.header("destination_folder", destinationFolder);
                    requestBuilder.header("Authorization", "Bearer " + token);


                    // proceed passes the rebuilt request down the chain, and its response is
                    // returned unchanged, so the interceptor only alters outgoing headers.
                    return chain.proceed(requestBuilder.build());
                }
            });
            okHttpClient = builder.build();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            // 64 * 1024 passes 65536 to BufferedSocketFactory; only this branch installs a custom
            // socket factory.
            builder.socketFactory(new BufferedSocketFactory(64 * 1024));
            builder.addInterceptor(new Interceptor() {

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original     = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();

                    String version      = AppContext.getContext().getResources().getString(R.string.version_full);
                    String os           = "Android | " + Build.VERSION.RELEASE + " | " + Build.VERSION.SDK_INT +
                                          " | " + Build.BRAND + " | " + Build.MANUFACTURER +
                                          " | " + Build.MODEL;

                    requestBuilder.header("Version", version);
                    requestBuilder.header("OS", os);
                    requestBuilder.header("MediaType", String.valueOf(mediaType));
                    requestBuilder.header("destination_folder", destinationFolder);
                    requestBuilder.header("Authorization", "Bearer " + token);

                    return chain.proceed(requestBuilder.build());
                }
            });

            okHttpClient = builder.build();
        }

        // A stored URL must end in a slash, because Retrofit.Builder.baseUrl throws
        // IllegalArgumentException for a base URL whose path does not.
        if ((PreferencesStore.getString("UploaderUrl") != null) &&
                (!PreferencesStore.getString("UploaderUrl").equals(""))) {
            baseUrl     = PreferencesStore.getString("UploaderUrl");
        } else {
            baseUrl     = "https://uploader-eu.example/";
        }

        Retrofit.Builder retrofit_builder = new Retrofit.Builder();
        retrofit_builder.baseUrl(baseUrl);
        retrofit_builder.addConverterFactory(GsonConverterFactory.create());
        retrofit_builder.client(okHttpClient);

        Retrofit retrofit      = retrofit_builder.build();

        // create returns a dynamic proxy that turns calls on the annotated methods of serviceClass
        // into HTTP calls made through okHttpClient.
        return retrofit.create(serviceClass);
    }
}
