package com.selnobex.seagatemedia.data.task;

import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Response whose failure is described by an ErrorCode2 status, set from a non-200 HTTP code, or by
 * a stored exception.
 */
public abstract class HttpResponse2 extends BaseResponse {

    /**
     * Status of the response.
     */
    private ErrorCode2 status;

    private boolean silent = false;

    public ErrorCode2 getStatus() {
        return status;
    }

    public void setStatus(ErrorCode2 status) {
        this.status = status;
    }

    /** The HTTP status, else an ErrorCode2 set through setErrorCode(). */
    @Override
    public ErrorCode2 getErrorCode() {
        return status != null ? status : (ErrorCode2) super.getErrorCode();
    }

    /**
     * Overrides the base check. Only the ErrorCode2 status counts here, so an ErrorCode set
     * through setErrorCode() does not make this response fail.
     */
    @Override
    public boolean isSuccess() {
        return getErrorException() == null && getStatus() == null;
    }

    /**
     * These are the same two types that NetworkTask.notifyListeners routes to timeout().
     */
    public boolean isTimeout() {
        return getErrorException() instanceof ConnectTimeoutException
                || getErrorException() instanceof SocketTimeoutException;
    }

    /**
     * Neither timeout type is a SocketException, so a timeout never also counts as a connection
     * failure. A NullPointerException caught during execute() does count as one.
     */
    public boolean isConnectionFailure() {
        return getErrorException() instanceof HttpHostConnectException
                || getErrorException() instanceof NoRouteToHostException
                || getErrorException() instanceof NullPointerException
                || getErrorException() instanceof SocketException
                || getErrorException() instanceof ConnectException
                || getErrorException() instanceof PortUnreachableException
                || getErrorException() instanceof ProtocolException
                || getErrorException() instanceof UnknownHostException
                || getErrorException() instanceof BindException;
    }

    protected boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Abstract method for setting the response body. Depending on the type of
     * data set the body in proper to the body variable.
     *
     * @param body the data from server in bytes form
     */
    public abstract void setBody(byte[] body);

    public boolean isLogBody() {
        return true;
    }
}
