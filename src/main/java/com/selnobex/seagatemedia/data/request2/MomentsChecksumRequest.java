package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MomentsCheckValue;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.MomentChecksumResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for a moments checksum; which keys are sent depends on the checksum type from the load
 * params.
 */
@ApiEndpoint(path = "getMomentsChecksum")
public class MomentsChecksumRequest extends ApiRequest {

    private MomentsCheckValue checksumType;
    private String newestDate;
    private String oldestDate;
    private String inclusive;
    private int dayLimit = -1;

    @Override
    public BaseResponse getResponse() {
        return getMomentsChecksumResponse();
    }

    public MomentsChecksumRequest(LoadParams params) {

        checksumType = params.getMomentChecksumType();

        // The date fields are copied for any non-null type except MOMENTS_DATES_CHECK_VALUE; for
        // that type they stay null.
        if (checksumType != null
                && checksumType != MomentsCheckValue.MOMENTS_DATES_CHECK_VALUE) {
            newestDate = params.getNewestDate();
            oldestDate = params.getOldestDate();
            inclusive = params.getInclusive();
        }

        // dayLimit keeps its -1 default unless the type is MOMENTS_TOP_ITEMS_CHECK_VALUE.
        if (checksumType != null
                && checksumType == MomentsCheckValue.MOMENTS_TOP_ITEMS_CHECK_VALUE) {
            dayLimit = params.getDayLimit();
        }
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        return isLanAccessible() || isWanAccessible() ? 10 : 4;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> dataMap = new LinkedHashMap<String, String>();

        // With a null type the query is encoded from an empty map.
        if (checksumType != null) {
            dataMap.put("checksumType", checksumType.getValue());
            
            // Only these two types add date keys and version; every other type sends checksumType
            // alone.
            switch (checksumType) {
                case MOMENT_DETAILS_CHECK_VALUE:
                    dataMap = addDateParams(dataMap);
                    break;

                case MOMENTS_TOP_ITEMS_CHECK_VALUE:
                    dataMap = addDateParams(dataMap);
                    // -1 means no limit was set, so the key is omitted.
                    if (dayLimit != -1) {
                        dataMap.put("dayLimit", String.valueOf(dayLimit));
                    }
                    break;
                default:
                    break;
            }
        }
        queryParams = encodeParams(dataMap);
    }

    private Map<String, String> addDateParams(Map<String, String> dataMap) {
        if (!TextUtils.isEmpty(newestDate)) {
            dataMap.put("newestDate", newestDate);
        }
        if (!TextUtils.isEmpty(oldestDate)) {
            dataMap.put("oldestDate", oldestDate);
        }
        if (!TextUtils.isEmpty(inclusive)) {
            dataMap.put("inclusive", inclusive);
        }

        // version is added here, so it is sent only for types that reach addDateParams.
        dataMap.put("version", "2");
        return dataMap;
    }

    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.ClientUtilityRequest;
    }

    public MomentChecksumResponse getMomentsChecksumResponse() {
        if (mResponse == null) {
            mResponse = new MomentChecksumResponse(checksumType);
        }
        return (MomentChecksumResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
