package com.application.callback;

/**
 * Receives the on and off switches of a SwitchButton.
 */
public interface ToggleListener2 extends Callback
{
	void onToggleOn(android.view.View v);
	void onToggleOff(android.view.View v);
}
