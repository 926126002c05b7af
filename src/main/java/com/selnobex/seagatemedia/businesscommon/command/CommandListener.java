package com.selnobex.seagatemedia.businesscommon.command;

import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;

/**
 * <p>
 * Description: Command Listener interface. Handles an operation on a provided
 * TransferCommand.
 * </p>
 */
public interface CommandListener {
    /**
     * Handle incoming operation on specific TransferCommand and perform necessary transitions.
     *
     * @param cmd TransferCommand command
     */
    void dispatch(TransferCommand cmd);

}
