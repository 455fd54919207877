package com.application.fotodanz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

final class FilterModeWheelAdapter extends kankan.wheel.widget.a.b
{
	// obtain reference to activity
	final PreviewActivity activity;

	// constructor with activity
	protected FilterModeWheelAdapter(PreviewActivity previewActivity, Context context)
	{
		super(context, R.layout.adapter_filter_mode, R.layout.adapter_filter_mode_tablet, previewActivity.isTablet);
		activity = previewActivity;
		b(R.id.Mode_Txt_ItemText);
	}

	@Override public final View a(int index, View cachedView, ViewGroup parent)
	{
		return super.a(index, cachedView, parent);
	}

	@Override public final int a()
	{
		// Both the item count and the labels come from modeNames. These items get no image.
		return activity.modeNames.length;
	}
	
	@Override protected final CharSequence a(int index)
	{
		return activity.modeNames[index];
	}
}
