package com.application.fotodanz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

// base adapter for preview screen gallery
public final class PreviewGalleryAdapter extends BaseAdapter
{
	// reference to preview activity
	final PreviewActivity activity;
	
	// data context for adapter
	private final Context context;
	
	// constructor with context
	public PreviewGalleryAdapter(PreviewActivity previewActivity, Context adapterContext)
	{
		activity = previewActivity;
		context = adapterContext;
	}
	
	// get count of adapter items
    @Override
	public final int getCount()
	{
	    // The count comes from upIcons. getView indexes downIcons by the same position, so
	    // downIcons needs at least as many entries.
	    return activity.upIcons.length;
	}

    // get child item in adapter
	@Override
	public final Object getItem(int position)
	{
	    return activity.filterGallery.getChildAt(position);
	}

	@Override
	 public final long getItemId(int position)
	{
	    // Every position reports the same id, the current galleryIndex.
	    return activity.galleryIndex;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
	    // create a new imageview for the selected button
	    ImageView imageView;
	    // Recycled views are reused as they are. Only new views get wrap-content layout params.
	    if (convertView == null)
	    {
	    	imageView = new ImageView(context);
	    	imageView.setAdjustViewBounds(true);
	    	imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
	    			                                              		    Gallery.LayoutParams.WRAP_CONTENT));
	    }
	    else
	    {
	    	imageView = (ImageView)convertView;
	    }

	    // show arrow icon over the selected filter icon
	    if (PreviewActivity.filterToGalleryIndex(activity.galleryIndex) == position)
	    {
	        // Only the position that filterToGalleryIndex maps galleryIndex to shows the down
	        // icon.
	        imageView.setImageResource(activity.downIcons[position]);
	    }
	    else
	    {
	        imageView.setImageResource(activity.upIcons[position]);
	    }
	    
	    // return filled imageview
	    return imageView;
	}
}
