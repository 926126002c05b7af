package com.selnobex.seagatemedia.ui.actions;

/**
 * Receives a chosen name.
 */
public interface NameCallback {
	
	/**
	 * @param newName	the chosen name.
	 */
	void onNameChosen(String newName);
}
