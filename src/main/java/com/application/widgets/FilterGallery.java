/*
 * Gallery subclass that adds a settable ToggleListener, kept in a package-visible field so other
 * classes in this package can reach it directly.
 */
package com.application.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.application.callback.ToggleListener;

/**
 * Horizontal strip of the colour filter icons on the preview screen.
 */
public class FilterGallery extends Gallery
{
	ToggleListener listener;

	public FilterGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(ToggleListener listener)
	{
		this.listener = listener;
	}
}
