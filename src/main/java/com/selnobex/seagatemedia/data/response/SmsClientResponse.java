/*
 * Parses the "items" array of a successful reply's data object into SmsClient beans with Gson. The
 * beans are appended to a list that getClients returns as-is.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.beans.json.SmsClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Container for client objects response
 */
public class SmsClientResponse extends ApiResponse {

    /**
     * Appended to and never cleared, so a second parse adds the clients again.
     */
    private List<SmsClient> clients = new ArrayList<>();

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject resJo = getData(response);
            if (resJo != null) {
                // Gson's getAsJsonArray yields null for a missing "items" key, and parseClients
                // turns that into an empty list.
                clients.addAll(parseClients(resJo.getAsJsonArray("items")));
            }
        }
    }

    private List<SmsClient> parseClients(JsonArray clients) {
        SmsClient[] clientArray = new SmsClient[0];
        if (clients != null) {
            Gson gson = new Gson();
            clientArray = gson.fromJson(clients, SmsClient[].class);
        }
        return Arrays.asList(clientArray);
    }

    public List<SmsClient> getClients() {
        return clients;
    }
}
