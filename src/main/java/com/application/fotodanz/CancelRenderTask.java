package com.application.fotodanz;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.application.common.AppPaths;

// task to cancel previous filter render if changed by user
final class CancelRenderTask extends AsyncTask<Object, Object, Object>
{
    final PreviewActivity activity;
    private ProgressDialog progressDialog = null;

	/**
	 * The dialog and the wheelChanged flag are set only if an apply is running at construction.
	 * Otherwise onPreExecute shows nothing.
	 */
	public CancelRenderTask(PreviewActivity previewActivity)
	{
		activity = previewActivity;
		
		// If a render task is in progress, show cancel progress dialog and abort
	    if (activity.applyRunning.get() == true)
	    {
	    	// flag that the running render is to be discarded
	        activity.wheelChanged.set(true);
	    	
	        // show progress spinner
	        progressDialog = new ProgressDialog(activity);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);
	        progressDialog.setMessage("Canceling...");
	    }		
	}

	// show progress bar while task cancels
    @Override
    protected final void onPreExecute()
    {
    	if (progressDialog != null)
    	{
            progressDialog.show();
    	}
    }
    
    // cancel apply operation
    @Override
    protected final Object doInBackground(Object[] params)
    {
	    // PreviewBitmapTask clears applyRunning only after it has read wheelChanged, so the stale
	    // frame is skipped before this returns.
	    if (activity.applyRunning.get() == true)
	    {
			while (activity.applyRunning.get() == true)
			{
				// stall until prior apply finishes
			}
	    }
	    
	    // nothing to return
    	return null;
    }

    // reset the wheels and restart the player
    @Override protected final void onPostExecute(Object result)
    {
    	// reselect current filter settings for updates if needed
    	activity.resetWheels();
    	
    	// restart the player with the current animation
    	activity.player.load(AppPaths.workDir + activity.fileName);

    	// dismiss progress spinner
    	if (progressDialog != null)
    	{
            progressDialog.dismiss();
    	}
    	
    	// remove wheel changed flag
        activity.wheelChanged.set(false);
    }
}
