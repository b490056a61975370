package com.talnenex.imhc_android.jcb.support;

import android.os.Build;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.helpers.widgets.upload.BufferedSocketFactory;

import body.a0;
import body.c0;
import body.u;
import body.x;

import h.s;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    /**
     * Builds a new client and service on every call. mediaType, destinationFolder and token are
     * fixed into the headers of every request, so a changed token needs a new service.
     */
    public static <S> S createService(Class<S> serviceClass, final int mediaType, final String destinationFolder, final String token) {
        x                  okHttpClient     = null;
        final String                        baseUrl;

        // Two setups. The default uses three 60-second settings. Devices for which
        // SupportUtils.isWhitelistedDevice() is true get 120-second settings and a
        // BufferedSocketFactory of 64 * 1024 = 65536.
        if (!SupportUtils.isWhitelistedDevice()) {
            x.b_2 builder = new x.b_2();

            builder.c(60, TimeUnit.SECONDS);
            builder.f(60, TimeUnit.SECONDS);
            builder.d(60, TimeUnit.SECONDS);
            builder.a(new u() {

                @Override
                public c0 a(u.a_2 chain) throws IOException {
                    a0 original     = chain.a();
                    a0.a_2 requestBuilder = original.g();

                    // Headers are rebuilt per request. OS reads like "Android | 13 | 33 | brand |
                    // manufacturer | model".
                    String version      = AppContext.getContext().getResources().getString(R.string.version_full);
                    String os           = "Android | " + Build.VERSION.RELEASE + " | " + Build.VERSION.SDK_INT +
                                            " | " + Build.BRAND + " | " + Build.MANUFACTURER +
                                            " | " + Build.MODEL;

                    requestBuilder.b("Version", version);
                    requestBuilder.b("OS", os);
                    requestBuilder.b("MediaType", String.valueOf(mediaType));
                    requestBuilder.b("destination_folder", destinationFolder);
                    // A null token is sent as the text "Bearer null".
                    requestBuilder.b("Authorization", "Bearer " + token);


                    return chain.e(requestBuilder.a());
                }
            });
            okHttpClient = builder.b();
        } else {
            x.b_2 builder = new x.b_2();

            builder.c(120, TimeUnit.SECONDS);
            builder.f(120, TimeUnit.SECONDS);
            builder.d(120, TimeUnit.SECONDS);
            // 64 * 1024 = 65536 is passed to BufferedSocketFactory.
            builder.e(new BufferedSocketFactory(64 * 1024));
            builder.a(new u() {

                @Override
                public c0 a(u.a_2 chain) throws IOException {
                    // Same headers as the default branch; a change to one interceptor has to be
                    // repeated in the other.
                    a0 original     = chain.a();
                    a0.a_2 requestBuilder = original.g();

                    String version      = AppContext.getContext().getResources().getString(R.string.version_full);
                    String os           = "Android | " + Build.VERSION.RELEASE + " | " + Build.VERSION.SDK_INT +
                                          " | " + Build.BRAND + " | " + Build.MANUFACTURER +
                                          " | " + Build.MODEL;

                    requestBuilder.b("Version", version);
                    requestBuilder.b("OS", os);
                    requestBuilder.b("MediaType", String.valueOf(mediaType));
                    requestBuilder.b("destination_folder", destinationFolder);
                    requestBuilder.b("Authorization", "Bearer " + token);

                    return chain.e(requestBuilder.a());
                }
            });

            okHttpClient = builder.b();
        }

        // A stored "UploaderUrl" wins; a missing or empty value falls back to the built-in EU
        // uploader host.
        if ((PreferencesStore.getString2("UploaderUrl") != null) &&
                (!PreferencesStore.getString2("UploaderUrl").equals(""))) {
            baseUrl     = PreferencesStore.getString2("UploaderUrl");
        } else {
            baseUrl     = "https://uploader-eu.example/";
        }

        s.b_2 retrofit_builder = new s.b_2();
        retrofit_builder.b(baseUrl);
        retrofit_builder.a(h.x.a.a_2.f());
        retrofit_builder.f(okHttpClient);

        s retrofit      = retrofit_builder.d();

        return retrofit.b(serviceClass);
    }
}
