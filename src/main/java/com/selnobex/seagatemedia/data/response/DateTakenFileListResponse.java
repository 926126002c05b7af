/*
 * Parses a successful paged reply into server files flagged as date-taken photos. The superclass
 * reads the envelope first, then count and items come from the data object. parseDateTakenFiles
 * maps items with Gson and flags each file before it is appended to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DateTakenFileListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject data = getData(response);
            if (data != null) {
                if (data.has("count")) {
                    // count is overwritten while items are appended, so a second parse on one
                    // instance doubles the list but not the count.
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }

                if (data.has("items")) {
                    items.addAll(parseDateTakenFiles(data.getAsJsonArray("items")));
                }
            }
        }
    }

    private List<ServerFile> parseDateTakenFiles(JsonArray items) {
        List<ServerFile> dateTakenFiles = new ArrayList<>();

        if (items != null) {
            Gson gson = new Gson();

            List<ServerFile> files = Arrays.asList(gson.fromJson(items, ServerFile[].class));
            for (ServerFile file: files) {
                file.setPhotoDateTaken(true);
                dateTakenFiles.add(file);
            }
        }

        return dateTakenFiles;
    }
}
