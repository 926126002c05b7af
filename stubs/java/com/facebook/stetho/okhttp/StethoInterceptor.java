// Stand-in for Stetho's network interceptor for OkHttp 2 (stetho-okhttp, not served), which the code
// adds to its OkHttp client. It inspects nothing: the request passes unchanged.
package com.facebook.stetho.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
