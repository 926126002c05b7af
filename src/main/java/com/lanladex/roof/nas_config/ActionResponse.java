/*
 * Mutable holder pairing an id with a success flag and an ActionsErrors value; the no-arg
 * constructor leaves id 0, status false and error null until the setters run.
 */
package com.lanladex.roof.nas_config;

public class ActionResponse
{
	public ActionResponse() {}

	public ActionResponse(int id, boolean status, ActionsErrors error)
	{
		this.id = id;
		this.status = status;
		this.error = error;
	}

	private int id;
	private boolean status;
	private ActionsErrors error;

	public ActionsErrors getError() { return error; }
	public int getId() { return id; }
	public boolean getStatus() { return status; }
	public void setError(ActionsErrors error) { this.error = error; }
	public void setId(int id) { this.id = id; }
	public void setStatus(boolean status) { this.status = status;	}
}
