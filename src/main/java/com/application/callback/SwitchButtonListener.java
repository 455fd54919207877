/*
 * Two callbacks, one per direction, each given the switched view.
 */
package com.application.callback;

/**
 * Receives the on and off switches of a SwitchButton.
 */
public interface SwitchButtonListener extends Callback
{
	void onToggleOn(android.view.View v);
	void onToggleOff(android.view.View v);
}
