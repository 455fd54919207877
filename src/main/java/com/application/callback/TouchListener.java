/*
 * The callbacks take no arguments, so the receiver must already know which player it is watching.
 */
package com.application.callback;

/**
 * Receives the animation player's events: animation loaded, tap and long press.
 */
public interface TouchListener extends Callback
{
	void onPlayerReady();
	void onPlayerTapped();
	void onPlayerLongPressed();
}
