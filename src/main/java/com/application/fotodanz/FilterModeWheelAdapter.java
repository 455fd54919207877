/*
 * Feeds the spinning wheel widget one text item for each entry of the activity's modeNames array,
 * and passes both the phone and the tablet item layouts plus the activity's isTablet flag to the
 * base adapter.
 */
package com.application.fotodanz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

final class FilterModeWheelAdapter extends AbstractWheelTextAdapter
{
	// obtain reference to activity
	final PreviewActivity activity;

	// constructor with activity
	protected FilterModeWheelAdapter(PreviewActivity previewActivity, Context context)
	{
		super(context, R.layout.adapter_filter_mode, R.layout.adapter_filter_mode_tablet, previewActivity.isTablet);
		activity = previewActivity;
		// Each item's text is written into the view with this id inside the item layout.
		setItemTextResource(R.id.Mode_Txt_ItemText);
	}

	@Override public final View getItem(int index, View cachedView, ViewGroup parent)
	{
		return super.getItem(index, cachedView, parent);
	}

	@Override public final int getItemsCount()
	{
		// The count is read from modeNames on each call; getItemText indexes that same array, so
		// any index asked for must stay below its length.
		return activity.modeNames.length;
	}
	
	@Override protected final CharSequence getItemText(int index)
	{
		return activity.modeNames[index];
	}
}
