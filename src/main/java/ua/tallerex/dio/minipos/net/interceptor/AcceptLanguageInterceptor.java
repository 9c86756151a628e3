/*
 * Adds an Accept-Language header with the default locale's language code to every request,
 * replacing any value already set, before passing the request down the OkHttp chain.
 */
package ua.tallerex.dio.minipos.net.interceptor;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Asks the service for messages in the device's language. */
public class AcceptLanguageInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().getLanguage())
                .build());
    }
}
