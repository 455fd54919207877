package com.application.fotodanz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class FilterWheelAdapter extends kankan.wheel.widget.a.b
{
	// obtain reference to activity
	final PreviewActivity activity;

	// constructor with activity
	protected FilterWheelAdapter(PreviewActivity previewActivity, Context context)
	{
		super(context, R.layout.adapter_filter, R.layout.adapter_filter_tablet, previewActivity.isTablet);
		activity = previewActivity;
		b(R.id.Filter_Txt_ItemText);
	}

	@Override public final View a(int index, View cachedView, ViewGroup parent)
	{
		View view = super.a(index, cachedView, parent);
		ImageView img = (ImageView) view.findViewById(R.id.Filter_Img_ItemImage);
		// premiumIcons is indexed by the same position as premiumFilterNames. It therefore needs
		// at least as many entries as there are names.
		img.setImageResource(activity.premiumIcons[index]);
		return view;
	}

	@Override public final int a()
	{
		return activity.premiumFilterNames.length;
	}
	
	@Override protected final CharSequence a(int index)
	{
		return activity.premiumFilterNames[index];
	}
}
