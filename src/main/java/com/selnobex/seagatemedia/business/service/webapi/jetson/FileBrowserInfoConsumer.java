/*
 * Fetches file browser info from the device and deserializes a successful, non-empty JSON body
 * into FileBrowserInfoResponse with Gson. Anything else, including malformed JSON, yields null.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.WebApiConsumerBase;
import com.selnobex.seagatemedia.business.service.webapi.dto.FileBrowserInfoResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class FileBrowserInfoConsumer extends WebApiConsumerBase<FileBrowserInfoResponse> {

  public FileBrowserInfoConsumer(String ipAddress, AsyncResult<FileBrowserInfoResponse> callback) {
    super(ipAddress, callback);
  }

  @Override
  protected FileBrowserInfoResponse parseResponse(IWebApiResponse response) {

      FileBrowserInfoResponse fileBrowserInfoResponse = null;
      // The flag is read once, so the logging decision stays fixed for this whole parse.
      boolean isLogBlocked = AppLogger.isLoggingBlocked();

      if (response.isSuccessStatusCode()) {
          Gson gson = new Gson();
          // An empty or null body skips parsing, and the method returns null.
          if (!TextUtils.isEmpty(response.getResponsePhrase())) {

              try {
                  // Gson maps the JSON keys onto the response class's fields; keys with no
                  // matching field are ignored.
                  fileBrowserInfoResponse = gson.fromJson(response.getResponsePhrase(),
                    FileBrowserInfoResponse.class);
                  if (isLogBlocked) {
                      AppLogger.getInstance().log(Level.INFO,
                        "[WEB API] " + response.getResponsePhrase());
                  }
              } catch (JsonSyntaxException ex) {
                  logError(null, ex);
              } catch (Exception ex) {
                  logError(null, ex);
              }

          }
      }

    return fileBrowserInfoResponse;
  }

  @Override
  protected String getEndpointPath() {
    return "apps/filebrowser/info";
  }
}
