package com.selnobex.seagatemedia.data.task;

/**
 * Error of a response, received from the server or made on the client side (BaseResponse).
 */
public interface ErrorCode {
}
