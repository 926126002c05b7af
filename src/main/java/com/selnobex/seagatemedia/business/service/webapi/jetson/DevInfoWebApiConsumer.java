/*
 * Requests the device's "info" endpoint and hands the whole response to the callback as a string
 * response.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.WebApiConsumerBase;
import com.selnobex.seagatemedia.business.service.webapi.dto.HttpStringResponse;

/**
 * WebApi consumer for device info ("/info")
 */
public class DevInfoWebApiConsumer extends WebApiConsumerBase<HttpStringResponse> {

  private final String mEndpoint = "info";

  public DevInfoWebApiConsumer(String ipAddress, AsyncResult<HttpStringResponse> callback) {
    super(ipAddress, callback);
  }

  @Override
  protected HttpStringResponse parseResponse(IWebApiResponse response) {
    // The response is wrapped regardless of status code, so callers must check success themselves.
    return new HttpStringResponse(response);
  }

  @Override
  protected String getEndpointPath() {
    // This class extends the generic base directly, so the path has no api/external prefix.
    return mEndpoint;
  }
}
