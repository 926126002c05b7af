/*
 * Sets the MiniDLNA status by passing an integer in a GET query. The constructor keeps the value.
 * onBeforeExecute turns it into a single status parameter, and the reply lands in an ApiResponse
 * that is created once and reused.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "setMiniDlnaStatus")
public class SetMiniDlnaStatusRequest extends ApiRequest {

  /**
   * Sent unchanged as a decimal string, for example 0 as status=0. No range is enforced here.
   */
  private int status;

  public SetMiniDlnaStatusRequest(int status) {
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

    // Lazily created on the first call and then reused.
    if (mResponse == null) {
      mResponse = new ApiResponse();
    }

    return (ApiResponse) mResponse;
  }

  @Override
  public void onBeforeExecute() {

    Map<String, String> params = new TreeMap<>();
    // status is the only entry, so the TreeMap ordering has no effect here.
    params.put("status", String.valueOf(status));
    queryParams = encodeParams(params);
  }
}
