/*
 * Builds ServerInfo entries from the networks array in a successful reply's data member.
 * parseResponse reads data straight from the response and passes the array to the static
 * parseNetworks. parseNetworks copies the keys each JSON entry has into a fresh ServerInfo, and
 * the results are appended to networks, which getNetworks returns.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonParseException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.businesscommon.types.SecurityType;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ScannedNetworksResponse extends ApiResponse {
    private List<ServerInfo> networks = new ArrayList<>();
    private boolean enabled;

    public ScannedNetworksResponse(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Public and static, so it needs no instance. jsonNetworks must be non-null because size() is
     * called on it. An absent key leaves that setter uncalled.
     */
    public static ArrayList<ServerInfo> parseNetworks(JsonArray jsonNetworks) {
        ArrayList<ServerInfo> networks = new ArrayList<>();

        for (int i = 0; i < jsonNetworks.size(); ++i) {
            try {
                JsonObject jsonNetwork = jsonNetworks.get(i).getAsJsonObject();
                ServerInfo network = new ServerInfo();
                if (jsonNetwork.has("ssid")) {
                    network.setName(jsonNetwork.getAsJsonPrimitive("ssid").getAsString());
                }
                if (jsonNetwork.has("trusted")) {
                    // Only a trusted value of exactly 1 sets hidden to true; 0, 2 or -1 all give
                    // false, and the same rule applies to hidden feeding setLocked below.
                    network.setHidden(jsonNetwork.getAsJsonPrimitive("trusted").getAsInt() == 1);
                }
                if (jsonNetwork.has("rssi")) {
                    network.setSortOrder(jsonNetwork.getAsJsonPrimitive("rssi").getAsInt());
                }
                if (jsonNetwork.has("encryption")) {
                    // The encryption integer is converted through SecurityType.fromValue, so what
                    // an unlisted code maps to depends on that method.
                    network.setCategory(SecurityType.fromValue(jsonNetwork.getAsJsonPrimitive("encryption").getAsInt()));
                }
                if (jsonNetwork.has("mode")) {
                    network.setIdentifier(jsonNetwork.getAsJsonPrimitive("mode").getAsString());
                }
                if (jsonNetwork.has("hidden")) {
                    network.setLocked(jsonNetwork.getAsJsonPrimitive("hidden").getAsInt() == 1);
                }
                networks.add(network);
            } catch (JsonParseException e) {
                AppLogger.getInstance().log(Level.SEVERE, "getNetwork exception - GetScannedNetworkResponse");
            }
        }

        return networks;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        // Reads data directly rather than through getData; a reply without data or networks adds
        // nothing.
        if (isSuccess() && response.has("data")) {
            JsonObject object = response.getAsJsonObject("data");
            if (object.has("networks")) {
                JsonArray networks = object.getAsJsonArray("networks");
                this.networks.addAll(parseNetworks(networks));
            }
        }
    }

    public List<ServerInfo> getNetworks() {
        // Returns the live list rather than a copy.
        return networks;
    }
}
