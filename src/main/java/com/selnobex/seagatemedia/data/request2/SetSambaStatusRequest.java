/*
 * Sets the Samba status by sending an integer in a GET query. The constructor stores the value,
 * onBeforeExecute encodes it as the single status parameter, and the reply is read into a lazily
 * created ApiResponse.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "setSambaStatus")
public class SetSambaStatusRequest extends ApiRequest {

  /**
   * Passed through as its decimal string, for example 1 as status=1, with no validation.
   */
  private int status;

  public SetSambaStatusRequest(int status) {
    this.status = status;
  }

  @Override
  public String getPath() {
    return getBaseUrl() + buildUrlPath();
  }

  @Override
  public String getHttpMethod() {
    return "GET";
  }

  @Override
  public BaseResponse getResponse() {
    return retryIfAllowed();
  }

  public ApiResponse retryIfAllowed() {

    // Created on first access and shared by later calls.
    if (mResponse == null) {
      mResponse = new ApiResponse();
    }

    return (ApiResponse) mResponse;
  }

  @Override
  public void onBeforeExecute() {

    Map<String, String> params = new TreeMap<>();
    // The only parameter, rebuilt from the field each time onBeforeExecute runs.
    params.put("status", String.valueOf(status));
    queryParams = encodeParams(params);
  }
}
