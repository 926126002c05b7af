/*
 * Calls the file browser app endpoint and reports only the HTTP status to the callback.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.WebApiConsumerBase;
import com.selnobex.seagatemedia.business.service.webapi.dto.HttpStatusResponse;

/**
 * WebApi consumer for the file browser app ("/apps/filebrowser")
 */
public class FileBrowserAppConsumer extends WebApiConsumerBase<HttpStatusResponse> {

  public FileBrowserAppConsumer(String ipAddress, AsyncResult<HttpStatusResponse> callback) {
    super(ipAddress, callback);
  }

  @Override
  protected HttpStatusResponse parseResponse(IWebApiResponse response) {
    // The response is wrapped whatever its status, so even error codes reach the caller as a
    // result.
    return new HttpStatusResponse(response);
  }

  @Override
  protected String getEndpointPath() {
    // There is no api/external prefix, because this extends the generic base rather than the NAS
    // OS one.
    return "apps/filebrowser";
  }
}
