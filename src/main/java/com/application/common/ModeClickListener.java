/*
 * Passes the tapped button's position in view.modeButtons straight to setModeIndex, so button
 * order defines the mode index; other views are ignored.
 */
package com.application.common;

import android.view.View;

/**
 * Selects the mode of the tapped radio button in the filter settings view.
 */
final class ModeClickListener implements View.OnClickListener
{
	final FilterOptionsView view;

	ModeClickListener(FilterOptionsView view)
	{
		this.view = view;
	}

	public final void onClick(View v)
	{
		for (int i = 0; i < view.modeButtons.length; i++)
		{
			if (view.modeButtons[i] == v)
			{
				view.setModeIndex(i);
			}
		}
	}
}
