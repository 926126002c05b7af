// Stand-in for Connect SDK's ResponseListener (connect-sdk-android is not served).
package com.connectsdk.service.capability.listeners;

public interface ResponseListener<T> extends ErrorListener {
    void onSuccess(T object);
}
