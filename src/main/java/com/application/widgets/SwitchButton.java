/*
 * ImageButton that keeps an on/off state. Each click flips the state and tells
 * SwitchButtonListener which way it went. setOn and resetState change the state silently, while
 * switchOff changes it and tells the listener. updateImage picks the picture from the enabled flag
 * and the state.
 */
package com.application.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.application.callback.SwitchButtonListener;

/**
 * Image button that switches on and off with each tap and tells its listener; it shows the down
 * image while on and the grey image while disabled.
 */
public class SwitchButton extends ImageButton
{
	private int upImage;
	private int downImage;
	private int grayImage;
	private boolean on;
	private SwitchButtonListener listener;

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setImages(int up, int dn, int gray)
	{
		upImage = up;
		downImage = dn;
		grayImage = gray;
		updateImage();
	}

	public final void setImages(int up, int dn)
	{
		setImages(up, dn, 0);
	}

	public final void setListener(SwitchButtonListener toggleListener)
	{
		listener = toggleListener;
	}

	/* Sets the state without telling the listener */
	public final void setOn(boolean state)
	{
		on = state;
		updateImage();
	}

	/* Switches off and tells the listener */
	public final void switchOff()
	{
		setOn(false);
		// The listener hears onToggleOff even when the button was already off.
		if (listener != null) listener.onToggleOff(this);
	}

	public final void resetState()
	{
		setOn(false);
	}

	public final void release()
	{
		listener = null;
		setImageDrawable(null);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Enabling redraws the on or off image, and disabling switches to grey if a grey image was
		// given.
		updateImage();
	}

	@Override
	public boolean performClick()
	{
		super.performClick();
		// The state and the image change before the listener is called.
		setOn(!on);
		if (listener != null)
		{
			if (on) listener.onToggleOn(this);
			else listener.onToggleOff(this);
		}
		return true;
	}

	private void updateImage()
	{
		// Example: when disabled with grayImage 0, the on or off image stays; when enabled and on,
		// downImage shows.
		int resId = !isEnabled() && grayImage != 0 ? grayImage : (on ? downImage : upImage);
		if (resId != 0) setImageResource(resId);
	}
}
