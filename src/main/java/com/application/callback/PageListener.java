/*
 * Called by HelpOverlay after it has removed the page from the screen.
 */
package com.application.callback;

/**
 * Told when the user closes a HelpOverlay page.
 */
public interface PageListener extends Callback
{
	void onHelpClosed();
}
