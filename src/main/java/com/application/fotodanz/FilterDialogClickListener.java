package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Handles every dialog button the same way, because the which argument is never read.
 */
final class FilterDialogClickListener implements android.content.DialogInterface.OnClickListener
{
	// obtain reference to activity
	final PreviewActivity activity;

	// class constructor
	FilterDialogClickListener(PreviewActivity previewActivity)
	{
		activity = previewActivity;
	}
	
    // handler for (a)pply button from filter options dialog
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // get new filter selection and store it
        activity.effectValues[activity.currentFilter] = activity.filterOptions.getEffectIndex();
        activity.modeValues[activity.currentFilter] = activity.filterOptions.getModeIndex();
        PreviewActivity.saveFilterSettings(activity, activity.currentFilter);
        
        // update gallery and apply the filter selection
        activity.updateGallerySelection(activity.currentFilter);
        // Runs after the stored values and the gallery update, so the filter is applied with the
        // values just saved.
        PreviewActivity.applyFilter(activity);
    }
}
