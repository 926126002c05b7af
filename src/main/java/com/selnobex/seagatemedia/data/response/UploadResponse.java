/*
 * Parses the raw HTTP response text of an upload: the status line, then the headers, then a JSON
 * body that goes to the JSON-based parser. A 302 only logs a warning. Any other non-200 code sets
 * an error status.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class UploadResponse extends ApiResponse {

    private int statusCode;
    String[] lines;

    Map<String, String> headers = new HashMap<>();
    private String contentType;

    public void parseResponse(String response) {
        // For example, "HTTP/1.1 200 OK\r\nContent-Type: application/json;
        // charset=utf-8\r\n\r\n{...}" splits into four lines: the status line yields "200", the
        // header loop visits only index 1, and the body is the last line.
        lines = response.split("\r\n");

        String status = lines[0];
        statusCode = Integer.parseInt(status.split(" ")[1]);
        if (statusCode == 200) {
            if (lines.length > 1) {

                // The upper bound leaves out the last two lines, which are the blank separator and
                // the body.
                for (int i = 1; i < lines.length - 2; i++) {
                    if (lines[i].contains(":")) {
                        String name = lines[i].split(":")[0];
                        // Only the text between the first and second colon is kept, together with
                        // its leading space.
                        String value = lines[i].split(":")[1];
                        headers.put(name, value);
                    }
                }

                contentType = headers.get("Content-Type");

                String responseBody = lines[lines.length - 1];

                // isSuccess() here includes the content-type check, so the body is parsed only
                // when the header matched or was absent.
                if (isSuccess()) {
                    JsonObject response2 = new JsonParser().parse(responseBody).getAsJsonObject();
                    this.parseResponse(response2);
                }
                if (AppLogger.isLoggingEnabled()) {
                    AppLogger.getInstance().log(Level.INFO, "Parse UPLOAD response: " + responseBody);
                }
            }
        } else if( statusCode == 302) {
            AppLogger.getInstance().log(Level.WARNING, "REDIRECT OCCURRED !!!!!!!");
        } else {
            // The status code becomes an error status through ErrorCode2, and then the shared
            // error handling runs.
            setStatus( ErrorCode2.fromStatusCode(statusCode));
            handleError();
        }
    }


    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
    }

    @Override
    public boolean isSuccess() {
        // The expected value starts with a space because header values keep the space that follows
        // the colon; with no Content-Type header at all, the check passes.
        boolean contentTypeValid = contentType == null || " application/json; charset=utf-8".equals(contentType);
        return super.isSuccess() && contentTypeValid;
    }
}
