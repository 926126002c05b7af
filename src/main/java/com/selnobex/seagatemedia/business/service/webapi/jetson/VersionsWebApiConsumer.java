/*
 * Queries which external API versions the device supports and parses a successful body into
 * WebApiVersions.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiVersions;

public class VersionsWebApiConsumer
    extends NasOsWebApiConsumerBase<WebApiVersions> {

  private final String mEndpoint = "supported_versions";

  public VersionsWebApiConsumer(String ipAddress, AsyncResult<WebApiVersions> callback) {
    // No version is passed because this call discovers versions, so the path is
    // api/external/supported_versions.
    super(ipAddress, callback);
  }

  @Override
  protected String getEndpointAndQuery() {
    return mEndpoint;
  }

  @Override
  protected WebApiVersions parseResponse(IWebApiResponse response) {
    WebApiVersions versions = null;
    // A non-success status returns null without reading the body.
    if (response.isSuccessStatusCode()) {
      versions = new WebApiVersions(response.getResponsePhrase());
    }
    return versions;
  }
}
