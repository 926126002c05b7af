package com.selnobex.seagatemedia.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * The error code of a drive reply ({"stat":"failed","code":N,"message":...}) is read into an
 * ApiErrorCode, which decides whether the reply fails and whether it is retried.
 */
public class ApiErrorCodeTest {

    private static JsonObject reply(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    @Test
    public void aKnownCodeIsReadWithItsMessage() {
        ApiErrorCode code = ApiErrorCode.fromJson(reply("{\"stat\":\"failed\",\"code\":905,\"message\":\"no such file\"}"));

        assertEquals(ApiErrorCode.INVALID_URL_OR_NAME, code);
        assertEquals("no such file", code.getMessage());
        assertEquals(ApiErrorCode.DATABASE_QUERY_FAILED, ApiErrorCode.fromJson(reply("{\"code\":81}")));
    }

    @Test
    public void aCodeSharedByTwoConstantsGivesTheLaterOneAndAnUnknownCodeNone() {
        assertEquals(ApiErrorCode.INVALID_SECURITY_PARAM, ApiErrorCode.fromCode(151));
        assertNull(ApiErrorCode.fromJson(reply("{\"stat\":\"failed\",\"code\":12345}")));
        assertNull(ApiErrorCode.fromJson(reply("{\"stat\":\"ok\",\"data\":{}}")));
    }
}
