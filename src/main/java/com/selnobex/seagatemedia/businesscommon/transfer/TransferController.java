package com.selnobex.seagatemedia.businesscommon.transfer;

/** Transfer control interface. */
public interface TransferController {

	/** Starts performing a transfer request. */
	void start();

	/** Checks if the transfer is active. */
	boolean isActive();

	/** Stops performing a request. */
	void stop();
}
