/*
 * Shared base for consumers of the device's external API. It builds paths of the form
 * api/external/[version/]endpoint. Subclasses supply only the trailing endpoint and query through
 * getEndpointAndQuery.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.WebApiConsumerBase;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Base class for Jetson WebApi consumers (Nasos api/external)
 * all NasOs web api consumers must implement it
 */
public abstract class NasOsWebApiConsumerBase<T extends BaseResponse> extends WebApiConsumerBase<T> {

  protected final String mApiPath = "api/external";
  /**
   * A boxed Float so that null can mean "no version segment"; the two-argument constructor leaves
   * it null.
   */
  protected Float mApiVersion;

  protected NasOsWebApiConsumerBase(String ipAddress, float apiVersion, AsyncResult<T> callback) {
    super(ipAddress, callback);
    mApiVersion = apiVersion;
  }

  protected NasOsWebApiConsumerBase(String ipAddress, AsyncResult<T> callback) {
    super(ipAddress, callback);
  }

  @Override
  protected String getEndpointPath() {

    // For example, version 8.0 with endpoint "X" gives "api/external/8.0/X", and no version gives
    // "api/external/X".
    StringBuilder endpointBuilder = new StringBuilder();
    endpointBuilder.append(mApiPath);
    endpointBuilder.append("/");
    if (mApiVersion != null) {
         // StringBuilder appends the float's string form, so 8.0f becomes "8.0".
         endpointBuilder.append(mApiVersion);
         endpointBuilder.append("/");
    }
    endpointBuilder.append(getEndpointAndQuery());
    return endpointBuilder.toString();
  }

  protected abstract String getEndpointAndQuery();
}
