/*
 * Decodes the "internal_interface" and "external_interface" objects of the reply's data into
 * NetInterface beans with Gson.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.selnobex.seagatemedia.data.beans.json.NetInterface;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Response holding the internal and external network interfaces.
 */
public class NetworkInterfacesResponse extends ApiResponse {
    protected NetInterface internalInterface;
    protected NetInterface externalInterface;

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);
        // No isSuccess() check comes first, so the interfaces are read whenever getData returns a
        // data object.
        JsonObject data = getData(json);
        if (data != null) {
            // Each interface is optional. A missing key leaves its field null on a fresh instance,
            // and its getter then returns null.
            if (data.has("internal_interface")) {
                internalInterface = new Gson().fromJson(data.getAsJsonObject("internal_interface"), NetInterface.class);
            }
            if (data.has("external_interface")) {
                externalInterface = new Gson().fromJson(data.getAsJsonObject("external_interface"), NetInterface.class);
            }
        }
    }

    public NetInterface getInternalInterface() {
        return internalInterface;
    }

    public NetInterface getExternalInterface() {
        return externalInterface;
    }
}
