/*
 * Collects TappinAgent objects from a raw body that is expected to be a top-level JSON array,
 * instead of using ApiResponse's object-based parsing. setBody turns the bytes into text, parses
 * them, and passes the array to addAgents. addAgents appends the mapped agents only when
 * isSuccess() holds.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.TappinAgent;
import com.selnobex.seagatemedia.data.task.HttpResponse2;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class TappinAgentsResponse extends HttpResponse2 {

    private List<TappinAgent> tappinAgents = new ArrayList<TappinAgent>();

    /**
     * Public, so callers can also add arrays directly; a null array is ignored.
     */
    public void addAgents(JsonArray responseObject) {
        if (isSuccess() && responseObject != null) {
            tappinAgents.addAll(parseAgents(responseObject));
        }
    }

    private List<TappinAgent> parseAgents(JsonArray array) {
        TappinAgent[] agents = new TappinAgent[0];
        if (array != null) {
            agents = new Gson().fromJson(array, TappinAgent[].class);
        }
        return Arrays.asList(agents);
    }

    public List<TappinAgent> getTappinAgents() {
        return tappinAgents;
    }

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }

    @Override
    public void setBody(byte[] body) {
        try {
            // The bytes are decoded with the platform default charset; a JsonParseException is
            // logged and leaves the agent list as it was.
            addAgents(new JsonParser().parse(new String(body)).getAsJsonArray());
        } catch (JsonParseException e) {
            AppLogger.getInstance().log(Level.SEVERE, "Cannot parse received json !!");
        }
    }
}
