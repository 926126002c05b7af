package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.selnobex.seagatemedia.data.beans.json.NetInterface;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Response holding the internal and external network interfaces.
 */
public class NetworkInterfacesResponse extends ApiResponse {
    protected NetInterface internalInterface;
    protected NetInterface externalInterface;

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);
        // Runs regardless of isSuccess(), so a failed response still fills whichever interfaces
        // its data object holds.
        ac data = getData(json);
        if (data != null) {
            // Each interface is read independently; a failing guard leaves that field null.
            if (data.a("internal_interface")) {
                internalInterface = new n().a(data.e("internal_interface"), NetInterface.class);
            }
            if (data.a("external_interface")) {
                externalInterface = new n().a(data.e("external_interface"), NetInterface.class);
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
