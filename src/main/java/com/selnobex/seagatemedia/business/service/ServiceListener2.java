package com.selnobex.seagatemedia.business.service;

import android.app.Service;

import java.io.Serializable;

/**
 * Interface to handle service connection events
 */
public interface ServiceListener2<T extends Service> extends Serializable {

    /**
     * Instance to be notified when a service gets connected
     * and becomes available.
     *
     * @param service 服务
     */
    void onServiceConnected(T service);

    /**
     * Instance to be notified when a service disconnected.
     * And the service is not usable anymore until a new 
     * notification of the connected service comes in.
     */
    void onServiceDisconnected();

}
