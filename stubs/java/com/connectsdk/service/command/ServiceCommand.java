// Stand-in for Connect SDK's ServiceCommand (not served): a command a service sends to its device; send() hands it to the service.
package com.connectsdk.service.command;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class ServiceCommand<T extends ResponseListener<? extends Object>> {
    protected DeviceService service;
    protected String target;
    protected Object payload;
    protected ResponseListener<Object> responseListener;

    @SuppressWarnings("unchecked")
    public ServiceCommand(DeviceService service, String target, Object payload, ResponseListener<?> listener) {
        this.service = service;
        this.target = target;
        this.payload = payload;
        this.responseListener = (ResponseListener<Object>) listener;
    }

    public void send() { service.sendCommand(this); }

    public String getTarget() { return target; }

    public Object getPayload() { return payload; }

    public ResponseListener<Object> getResponseListener() { return responseListener; }
}
