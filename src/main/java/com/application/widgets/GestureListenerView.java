/*
 * Touch-catching overlay that stays inert until both enable() and setListener() have been called.
 * While it is inactive it returns false, so touches reach the views beneath it. release() disables
 * it and drops the detector, so setListener must be called again before the next use.
 */
package com.application.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view that, while enabled, feeds its touches to a GestureDetector with the given
 * listener (e.g. long presses).
 */
public class GestureListenerView extends View
{
	private GestureDetector detector;
	private boolean enabled;

	public GestureListenerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void enable()
	{
		enabled = true;
	}

	public final void disable()
	{
		enabled = false;
	}

	public final void setListener(GestureDetector.OnGestureListener listener)
	{
		// A new detector is built on each call, so any half-finished gesture of the old listener
		// is dropped.
		detector = new GestureDetector(getContext(), listener);
	}

	public final void release()
	{
		enabled = false;
		detector = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!enabled || detector == null) return false;
		// The whole gesture is taken, so the detector also sees the up that ends a tap.
		detector.onTouchEvent(event);
		return true;
	}
}
