/*
 * Gives every controller instance its own cancel operation, used as the mediator for bulk
 * cancellations.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.selnobex.seagatemedia.ui.actions.CancelTransfersOperation;

/**
 * Abstract transfer controller
 */
public abstract class BaseController {

    CancelTransfersOperation mediator = new CancelTransfersOperation();
}
