/*
 * Response for calls whose body is ignored: setBody discards any bytes, and no unknown-error code
 * is supplied.
 */
package com.selnobex.seagatemedia.data.response;

import com.selnobex.seagatemedia.data.task.HttpResponse2;
import com.selnobex.seagatemedia.data.task.ErrorCode;

public class EmptyBodyResponse extends HttpResponse2 {

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }

    @Override
    public void setBody(byte[] body) {
        /* no-op */
    }
}
