/*
 * Adds the fixed token as a Cookie header to each request; when the token is null or empty, the
 * request passes on unchanged.
 */
package ua.tallerex.dio.minipos.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the session token given to the builder as the request's cookie. */
public class AddCookiesInterceptor implements Interceptor {
    private final String token;

    public AddCookiesInterceptor(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (token != null && !token.isEmpty()) {
            // addHeader appends, so any Cookie header already on the request stays next to this
            // one.
            builder.addHeader("Cookie", token);
        }
        return chain.proceed(builder.build());
    }
}
