/*
 * Reads server files from a successful paged reply and tags each with the content section given at
 * construction. After the superclass parses the envelope, count and items come from the data
 * object. parseTypedFiles maps items with Gson and sets each file's type before it is appended to
 * the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TypedFileListResponse extends PagedListResponse<ServerFile> {
    /**
     * Must be non-null whenever a reply carries items, because name() is called on it for every
     * mapped file.
     */
    private ContentSection contentSection;

    public TypedFileListResponse(ContentSection contentSection) {
        this.contentSection = contentSection;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject data = getData(response);
            if (data != null) {
                if (data.has("count")) {
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }
                if (data.has("items")) {
                    items.addAll(parseTypedFiles(data.getAsJsonArray("items")));
                }
            }
        }
    }

    private List<ServerFile> parseTypedFiles(JsonArray items) {
        List<ServerFile> typedFiles = new ArrayList<>();

        if (items != null) {
            Gson gson = new Gson();

            List<ServerFile> files = Arrays.asList(gson.fromJson(items, ServerFile[].class));
            for (ServerFile file: files) {
                // Every file in this reply receives the same type string, the name() of the
                // constructor's section, regardless of what the JSON said.
                file.setType(contentSection.name());
                typedFiles.add(file);
            }
        }

        return typedFiles;
    }
}
