/*
 * Holds at most one page: show removes any current one and adds a fresh TextView to the activity's
 * content frame. This object handles the page's clicks, hiding it and then calling the listener.
 */
package com.application.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.callback.PageListener;

/**
 * Shows a help text over the activity's content; a tap on it closes it and tells the listener.
 */
public final class HelpOverlay implements View.OnClickListener
{
	private TextView page;
	private PageListener listener;

	public final void setListener(PageListener pageListener)
	{
		listener = pageListener;
	}

	/* Shows the string stringResId centred on the screen, moved down by yOffset dp */
	public final void show(Activity activity, int stringResId, int yOffset)
	{
		hide();
		page = new TextView(activity);
		page.setText(stringResId);
		page.setTextColor(Color.WHITE);
		// Alpha 0xC0 is about 75% opacity, so the content behind stays faintly visible.
		page.setBackgroundColor(0xC0000000);
		int padding = DisplayUtils.dpToPx(16, activity);
		page.setPadding(padding, padding, padding, padding);
		page.setOnClickListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		// Gravity centres the page vertically and the top margin then pushes it down: yOffset 20
		// at density 2 moves it 40 px.
		params.topMargin = DisplayUtils.dpToPx(yOffset, activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(page, params);
	}

	public final void hide()
	{
		if (page != null)
		{
			ViewGroup parent = (ViewGroup) page.getParent();
			// The page may already be detached; the reference is dropped either way.
			if (parent != null) parent.removeView(page);
			page = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		hide();
		if (listener != null) listener.onHelpClosed();
	}
}
