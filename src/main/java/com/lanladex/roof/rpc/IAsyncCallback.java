package com.lanladex.roof.rpc;

/**
 * Call back interface for async calls
 *
 * @param <T> The type of the object returned
 */
public interface IAsyncCallback<T> {
	/**
	 * Method to be evoked upon returning from an async call.
	 * @param context A unique context to identifiy the call
	 * @param result The return value
	 */
	void callReturned(int context, T result);
}
