package com.selnobex.seagatemedia.data.task;

/**
 * Abstract class that is parent class for all other responses.
 */
public abstract class BaseResponse {

    /** Error code received from / generated while communicating with the server. */
    private ErrorCode mErrorCode;

    /** Error message received from / generated while communicating with server. */
    private String mErrorMessage = "";

    /** Exception that may be thrown while communicating with the server. */
    private Exception mErrorException;

    /**
     * Set the error exception that occurred in process of communication with server.
     *
     * @param exception Exception which is found in communication with server
     */
    public void setErrorException(Exception exception) {
        // Any non-null exception makes isSuccess() false. Passing null clears the failure.
        mErrorException = exception;
    }

    /**
     * Get the error exception that occurred in process of communication with server.
     *
     * @return Exception that may be thrown while communicating with the server.
     */
    public Throwable getErrorException() {
        return mErrorException;
    }

    /**
     * Return indicator whether the call to server was successful or not.
     *
     * @return Indicating if call to the server was successful. */
    public boolean isSuccess() {
        // A response succeeds only when both the exception and the error code are unset.
        // Subclasses may replace the code check with their own.
        return getErrorException() == null && getErrorCode() == null;
    }

    /**
     * Return error code that we received from server or constructed on the client side.
     *
     * @return Error code received from / generated while communicating with the server.
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Set the error code.
     *
     * @param errorCode Error code.
     */
    public void setErrorCode(ErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Get the error message.
     *
     * @return Error message received from / generated while communicating with server.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Set the message that occurred while fetching response.
     *
     * @param errorMessage Error message.
     */
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Return the unknown error code.
     *
     * @return Unknown error code.
     */
    protected abstract ErrorCode getUnknownErrorCode();

    /**
     * Callback method called when request was interrupted.
     *
     * Override this method to stop any actions that might be triggered from this request.
     */
    public void onInterrupted() {
    }
}
