package com.application.callback;

/**
 * Marks the listener handed to the filter gallery.
 */
public interface ToggleListener extends Callback
{
}
