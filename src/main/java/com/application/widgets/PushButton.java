/*
 * ImageButton that swaps its own images: the down image on finger down, the up image on release or
 * cancel, and the grey image when disabled. Clicks still go through the platform's performClick,
 * after which the ButtonListener is told.
 */
package com.application.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.application.callback.ButtonListener;

/**
 * Image button with an up, a down and a grey (disabled) image; a tap calls the listener's
 * onBtnClick.
 */
public class PushButton extends ImageButton
{
	private int upImage;
	private int downImage;
	private int grayImage;
	private ButtonListener listener;

	public PushButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setImages(int up, int dn, int gray)
	{
		upImage = up;
		downImage = dn;
		grayImage = gray;
		// The up image is shown straight away, so the button has a picture before setEnabled is
		// ever called.
		showImage(upImage);
	}

	public final void setImages(int up, int dn)
	{
		// A grey image of 0 means there is none: showImage skips resource 0, so disabling keeps
		// whatever image is shown.
		setImages(up, dn, 0);
	}

	public final void setListener(ButtonListener buttonListener)
	{
		listener = buttonListener;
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
		showImage(enabled ? upImage : grayImage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled button keeps its grey image during touches, but the event still goes to super
		// either way.
		if (isEnabled())
		{
			// The down image shows while the finger is on the button.
			if (event.getAction() == MotionEvent.ACTION_DOWN) showImage(downImage);
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) showImage(upImage);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick()
	{
		super.performClick();
		if (listener != null) listener.onBtnClick(this);
		// Returns true even without a listener, so the click always counts as handled.
		return true;
	}

	private void showImage(int resId)
	{
		if (resId != 0) setImageResource(resId);
	}
}
