/*
 * Receives messages through an Android Handler bound to the constructing thread's looper. It
 * forwards any TransferCommand found in a message's data bundle to the command manager. A message
 * is dispatched when its what value equals an operation id plus 93, or equals 93 itself. A bundle
 * without a readable command is logged as a warning.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnobex.seagatemedia.businesscommon.command.CommandManager;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.List;
import java.util.logging.Level;

/**
 * Receiver for receiving events and holders with command needed to be performed on transfer
 */
public class UiOperationReceiver implements Handler.Callback
{

	protected Handler handler;
	
	protected CommandManager mediator;

	// Specified mediator to receive and perform transfer commands
	/**
	 * Constructor
	 * @param mediator Abstract managers for processing commands in UI
	 */
	public UiOperationReceiver(CommandManager mediator) 
	{
		handler = new Handler( this );
		
		this.mediator = mediator;
	}

	public Handler getHandler()
	{
		return handler;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Any nonzero what value is examined. Messages with what 0 are ignored.
		if(msg.what > 0 || msg.what < 0 )
		{
			Bundle data = msg.getData();
			if (data != null) {
				
				List<String> ids = mediator.getOperationIds();

				// The loop holds the id list's lock, so code that synchronizes on the same list
				// cannot change it mid-loop. Every id must parse as an integer, or parseInt throws
				// NumberFormatException.
				synchronized (ids) {
					for (String i : ids) {
						if ((msg.what) == (Integer.parseInt(i) + 93)) {
							Bundle b = msg.getData();
							TransferCommand command = b != null && b.containsKey(TransferCommand.CommandKind.CMD.toString()) ? (TransferCommand) b.getSerializable(TransferCommand.CommandKind.CMD.toString()) : null;
							if (command != null) {
								mediator.dispatchCommand(command);
							} else {
								AppLogger.getInstance().logWithLevel(Level.WARNING, 
										"Could not deserialize UI operation event holder in UI mediator receiver");
							}
							// Only the first matching id is used. The what-93 check below runs
							// independently of this loop.
							break;
						}
					}
				}
			}
			
			if (msg.what == 93 && msg.getData() != null) {
				// Retrieve command from the event
				Bundle b = msg.getData();
				TransferCommand command = b != null && b.containsKey(TransferCommand.CommandKind.CMD.toString()) ? (TransferCommand) b.getSerializable(TransferCommand.CommandKind.CMD.toString()) : null;
				if ( command != null) {
					mediator.dispatchCommand(command);
				} else {
					AppLogger.getInstance().logWithLevel(Level.WARNING, 
							"Could not deserialize UI operation event holder in common UI mediator receiver");
				}
			}
		}
		// Returning false makes the Handler also run its own handleMessage after this callback.
		return false;
	}
}
