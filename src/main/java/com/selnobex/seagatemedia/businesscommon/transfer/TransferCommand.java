package com.selnobex.seagatemedia.businesscommon.transfer;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.io.Serializable;

/**
 * Transfer command.
 * 
 */
public class TransferCommand implements Serializable {
	/** Command. */
	private OperationType command;
	/** Command kind. */
	private CommandKind kind;

	/** Document listener. */
	private DocumentLists listener;

	/** Task holder. */
	private TaskHolder taskHolder;

	/**
	 * Setter for taskHolder.
	 * @param holder
	 *            the taskHolder to set
	 */
	public void setTaskHolder(TaskHolder holder) {
		this.taskHolder = holder;
	}

	/**
	 * Getter for task holder.
	 * 
	 * @return task holder
	 */
	public TaskHolder getTaskHolder() {
		return taskHolder;
	}

	/**
	 *Constructor.
	 * @param kind
	 *            Command kind
	 */
	public TransferCommand(CommandKind kind) {
		// The command is null until setCommand is called, and handlers switch on it, so it has to
		// be set before a command is handled.
		this.kind = kind;
	}

	/**
	 * Getter for kind.
	 * 
	 * @return kind
	 */
	public CommandKind getKind() {
		return kind;
	}

	/**
	 * Getter for command.
	 * 
	 * @return command
	 */
	public OperationType getCommand() {
		return command;
	}

	/**
	 * Setter for command.
	 * @param command
	 *            the command
	 */
	public void setCommand(OperationType command) {
		this.command = command;
	}

	/**
	 * Getter for document listener.
	 * 
	 * @return the listener
	 */
	public DocumentLists getListener() {
		return listener;
	}

	/**
	 * Setter for document listener.
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(DocumentLists listener) {
		this.listener = listener;
	}

	/**
	 * Enum for command kind.
	 * 
	 */
	public enum CommandKind {
		/** Command. */
		CMD
	}
}
