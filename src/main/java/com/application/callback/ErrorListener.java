/*
 * showErrorDialog receives a status code and an optional detail, such as the latest page's URL.
 */
package com.application.callback;

/**
 * Receives the outcome of AccountHelper's background requests on the UI thread.
 */
public interface ErrorListener extends Callback
{
	public void onProgressChanged(int value);
	public void showErrorDialog(int status, String detail);
}
