/*
 * Feeds the preview screen's premium filter wheel: the item count and labels come from
 * activity.premiumFilterNames, and each row's icon comes from premiumIcons at the same index. The
 * base adapter inflates the phone or tablet layout chosen by isTablet and fills the text view
 * named in the constructor, and getItem then adds the icon.
 */
package com.application.fotodanz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

final class PremiumFilterWheelAdapter extends AbstractWheelTextAdapter
{
	// obtain reference to activity
	final PreviewActivity activity;

	// constructor with activity
	protected PremiumFilterWheelAdapter(PreviewActivity previewActivity, Context context)
	{
		// The layout is chosen once here from isTablet; a later change of that flag does not reach
		// this adapter.
		super(context, R.layout.adapter_filter, R.layout.adapter_filter_tablet, previewActivity.isTablet);
		activity = previewActivity;
		setItemTextResource(R.id.Filter_Txt_ItemText);
	}

	@Override public final View getItem(int index, View cachedView, ViewGroup parent)
	{
		// The base class may reuse cachedView, so the icon is set on every call to replace the one
		// from the row the view showed before.
		View view = super.getItem(index, cachedView, parent);
		ImageView img = (ImageView) view.findViewById(R.id.Filter_Img_ItemImage);
		// premiumIcons is indexed by the same position as premiumFilterNames. It therefore needs
		// at least as many entries as there are names.
		img.setImageResource(activity.premiumIcons[index]);
		return view;
	}

	@Override public final int getItemsCount()
	{
		return activity.premiumFilterNames.length;
	}
	
	@Override protected final CharSequence getItemText(int index)
	{
		return activity.premiumFilterNames[index];
	}
}
