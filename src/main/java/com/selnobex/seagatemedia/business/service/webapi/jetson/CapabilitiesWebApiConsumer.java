/*
 * Fetches the capabilities the device advertises for a given API version and parses a successful
 * body into WebApiCapabilities.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiCapabilities;

public class CapabilitiesWebApiConsumer
    extends NasOsWebApiConsumerBase<WebApiCapabilities> {

  private float mApiVersion = 0f;
  private final String mEndpoint = "capabilities";

  public CapabilitiesWebApiConsumer(String ipAddress,
      float apiVersion, AsyncResult<WebApiCapabilities> callback) {
    // The two-argument base constructor leaves the base version null, so the version appears only
    // once, at the end of the path.
    super(ipAddress, callback);
    mApiVersion = apiVersion;
  }

  @Override
  protected String getEndpointAndQuery() {
    // With 8.0f this yields "capabilities/8.0", and the full path becomes
    // api/external/capabilities/8.0.
    return mEndpoint + "/" + Float.toString(mApiVersion);
  }

  @Override
  protected WebApiCapabilities parseResponse(IWebApiResponse response) {
    WebApiCapabilities capabilities = null;
    // Any non-success status returns null, and the body is not read.
    if (response.isSuccessStatusCode()) {
      capabilities = new WebApiCapabilities(response.getResponsePhrase());
    }
    return capabilities;
  }
}
