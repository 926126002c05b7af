/*
 * Abstract FileOperation base that reports running in the background unless a subclass overrides
 * runsInBackground.
 */
package com.selnobex.seagatemedia.ui.actions;

public abstract class BaseTask extends FileOperation{

	@Override
	public boolean runsInBackground() {
		return true;
	}

}
