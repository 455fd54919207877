/*
 * An ImageButton that counts its clicks modulo three, so getState always reads 0, 1 or 2, and
 * reset sets the count back to 0.
 */
package com.application.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that steps through three states (0, 1, 2) on each click, before its click
 * listener runs.
 */
public class TriToggleButton extends ImageButton
{
	private int state;

	public TriToggleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void reset()
	{
		state = 0;
	}

	public int getState()
	{
		return state;
	}

	@Override
	public boolean performClick()
	{
		// From state 2, (2 + 1) % 3 wraps back to 0.
		state = (state + 1) % 3;
		return super.performClick();
	}
}
