/*
 * One callback carrying the tapped view, so one listener can serve several buttons.
 */
package com.application.callback;

/**
 * Receives the taps of a PushButton.
 */
public interface ButtonListener extends Callback
{
	void onBtnClick(android.view.View v);
}
