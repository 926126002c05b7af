// Stand-in for Connect SDK's ServiceCommandError (not served): an error code, message and payload.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    protected int code;
    protected Object payload;

    public ServiceCommandError() {
    }

    public ServiceCommandError(int code, String desc, Object payload) {
        super(desc);
        this.code = code;
        this.payload = payload;
    }

    public static ServiceCommandError notSupported() {
        return new ServiceCommandError(503, "not supported", null);
    }

    public static ServiceCommandError getError(int code) {
        String desc;
        if (code == 400) desc = "Bad Request";
        else if (code == 401) desc = "Unauthorized";
        else if (code == 500) desc = "Internal Server Error";
        else if (code == 503) desc = "Service Unavailable";
        else desc = "Unknown Error";
        return new ServiceCommandError(code, desc, null);
    }

    public int getCode() { return code; }

    public Object getPayload() { return payload; }
}
