// Stand-in for a debugging network interceptor (a network inspector for OkHttp 2) that the code adds
// to its OkHttp client under this short name. It inspects nothing: the request passes unchanged.
package com.a.a.d;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class a_2 implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
