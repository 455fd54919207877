/*
 * Finds the tapped view's position in view.effectButtons and passes the effect mapped from that
 * position to setEffectIndex; other views change nothing.
 */
package com.application.common;

import android.view.View;

/**
 * Selects the effect of the tapped radio button in the filter settings view.
 */
final class EffectClickListener implements View.OnClickListener
{
	// effect index of each button, in the order of FilterOptionsView.effectButtons
	private static final int[] effects = { 1, 3, 0, 4, 2 };
	final FilterOptionsView view;

	EffectClickListener(FilterOptionsView view)
	{
		this.view = view;
	}

	public final void onClick(View v)
	{
		for (int i = 0; i < view.effectButtons.length; i++)
		{
			if (view.effectButtons[i] == v)
			{
				// The first button selects effect 1, the third effect 0.
				view.setEffectIndex(effects[i]);
			}
		}
	}
}
