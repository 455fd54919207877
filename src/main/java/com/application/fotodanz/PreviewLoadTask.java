package com.application.fotodanz;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.application.common.AppPaths;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

// task that manages preview animation generation
final class PreviewLoadTask extends AsyncTask<Object, Object, Object>
{
    // get reference to the activity
    final PreviewActivity activity;
    
    PreviewLoadTask(PreviewActivity previewActivity)
    {
        activity = previewActivity;
    }

    // start the preview or animation task
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // A paused preview renders one filtered frame, otherwise the full animation is generated.
        // This method starts that task on the UI thread and waits for its work, so that
        // onPostExecute comes after it, and returns null.
        FutureTask<AsyncTask> start = new FutureTask<AsyncTask>(new Callable<AsyncTask>() { public AsyncTask call() {
        if (activity.paused == true)
        {
	        // start a background task to render a single preview frame
	        return new PreviewBitmapTask(activity).execute();
        }
        else
        {
	        // start a background task to render a cyclic preview using current frame
	        return new AnimationGenerateTask(activity).execute();
        }
        } });
        activity.runOnUiThread(start);
        try
        {
            start.get().get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // nothing to be done here
        return null;
    }

    // shows created style on pause
    @Override
    protected final void onPostExecute(Object result)
    {
    	Bitmap bmp = (Bitmap) result;
    	
    	// indicate that preview generation is complete
    	activity.hideProgressDialog();
        // Gallery indices of 6 or more (the premium filters) enable the settings button. Lower
        // indices leave its state as it is.
        if (activity.galleryIndex >= 6) {
            activity.settingsButton.setEnabled(true);
        }
        
        if (activity.paused  == true)
        {
        	if (bmp != null)
        	{
        		activity.player.showBitmap(bmp);
        	}
        	
        	// At or above the same threshold of 6 the preview is marked as a filter, and below it
        	// as not a filter.
        	if (activity.galleryIndex >= 6)
        	{
	        	// mark the preview as showing a filter
	        	activity.setPreviewAsFilter(true);
	        	
	        	// The splash and prompt appear only while sReady is false and no apply has been
	        	// done.
	        	if ((PreviewActivity.sReady == false) && (activity.applyDone == false))
	        	{
	    	    	// show message on the screen explaining how to apply the filter
	        		activity.setFilterSplash();
	
                    // if filter was applied previously, reset apply state
	                if (activity.alreadyLoaded == true)
	                {
	                    PreviewActivity.resetApplyState();
	                }
	
                    // show prompt at the top of the screen
	    	        final Toast toast = android.widget.Toast.makeText(activity.getApplicationContext(), "Click filter button again\nto generate animation!",
	    	        		Toast.LENGTH_LONG);
	    	        // The prompt sits at the top, offset down by toastOffset.
	    	        toast.setGravity(Gravity.TOP, 0, activity.toastOffset);
	    	        toast.show();
	    	        
	    	        // if help screen was active, it needs to be removed
	    	        if (activity.helpShown == true)
	    	        {
	    	        	activity.hideHelp();
	    	        }
	        	}
        	}
        	else
        	{
	        	// mark the preview as not showing a filter
	    		activity.setPreviewAsFilter(false);
	    		
	    		// show the regular filter prompt if nothing was loaded yet
	    		if ((PreviewActivity.sReady == false) && (activity.alreadyLoaded == false))
	        	{
	        		// This branch tests alreadyLoaded and then resets on applyDone, the reverse of
	        		// the filter branch above.
	        		activity.setRegularFilterSplash();
	
	        		// if filter was applied previously, reset apply state
		    	    if (activity.applyDone == true)
		    	    {
		    	    	PreviewActivity.resetApplyState();
		    	    }
		    	    
		    	    // show prompt at the top of the screen
	    	        final Toast toast = android.widget.Toast.makeText(activity.getApplicationContext(), "Click filter button again\nto generate animation!",
	    	        		Toast.LENGTH_LONG);
	    	        toast.setGravity(Gravity.TOP, 0, activity.toastOffset);
	    	        toast.show();
	        	}
        	}
        }
        else
        {
            // reset and start player with the new animation file
        	activity.resetPlayer();
        	activity.saveButton.setEnabled(true);
            activity.cancelButton.setEnabled(true);
            activity.loopButton.setVisibility(View.VISIBLE);
            // The path is workDir plus the current fileName, which AnimationGenerateTask sets to a
            // new name on each run.
            activity.player.load(AppPaths.workDir + activity.fileName);
        }
    }
}
