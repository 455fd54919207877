package com.application.fotodanz;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.application.common.AppPaths;
import com.application.common.ImageManager;
import com.application.common.LoopConstants;
import com.application.common.MotionRegion;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.UUID;

// background task to render a full cyclic animation with the selected style
final class AnimationGenerateTask extends AsyncTask<Object, Object, Object>
{
	// reference to the activity
    final PreviewActivity activity;
    private ProgressDialog progressDialog;
    
    // animation generation task
    public AnimationGenerateTask(PreviewActivity previewActivity)
    {
        activity = previewActivity;
        
        // show progress spinner
        progressDialog = new ProgressDialog(activity);
        // Style 0 is the spinner style. Because the dialog is not cancelable, only the dismiss in
        // onPostExecute closes it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Forward mode gets the animating message. Yo-yo and reverse both get the resequencing
        // message.
        if (activity.loopMode == LoopConstants.FORWARD)
        {
            progressDialog.setMessage("Animating... Almost there...");
        }
        else
        {
        	progressDialog.setMessage("Resequencing...");
        }

        // remember the selection this animation is generated with
        activity.initialFilter = activity.selectedFilter.get();
        // The initial values record the selection when the task is created, before the background
        // work reads the selected values again.
        activity.initialPremium = activity.selectedPremium.get();
        activity.initialModeLow = activity.selectedModeLow.get();
        activity.initialModeHigh = activity.selectedModeHigh.get();
    }
    
    // show progress bar before proceeding
    @Override
    protected final void onPreExecute()
    {
        progressDialog.show();
    }
    
    // generate animation in background and wait for complete
    @Override
    protected final Object doInBackground(Object[] params)
    {
        return generateAnimation();
    }
    
    // play or save the generated animation
    @Override
    protected final void onPostExecute(Object result)
    {
    	// ready to display preview now
        activity.paused = false;
        
        // When saving with a locked premium filter, nothing is played or saved, but generation is
        // still marked finished below.
        if (activity.saving == false)
        {
	        // start player with generated animation
            Crashlytics.log("PreviewActivity OpenAnimation");
	        activity.player.load(AppPaths.workDir + activity.fileName);
        }
        else
        {
	        if ((activity.saving == true) &&
	        	(activity.filterUnlocked[activity.selectedPremium.get()] == true))
	        {
	            // save the animation if the selected filter is unlocked
                Crashlytics.log("PreviewActivity SaveAnimation");
	            new SaveAnimationTask(activity).execute();
	        }
        }
        
    	// indicate that preview generation is complete
    	activity.finishGeneration();
        // The dialog is dismissed and the buttons re-enabled whichever branch ran.
        progressDialog.dismiss();
        activity.saveButton.setEnabled(true);
        activity.cancelButton.setEnabled(true);
    }

    private Void generateAnimation()
    {
    	// if filter apply is already running, stall until it completes
    	if (activity.applyRunning.get() == true)
    	{
    		while ((activity.applyRunning.get() == true))
    		{
    			// busy wait
    		}
    	}
    	
    	// acquire object lock to prevent cancellations
    	synchronized (activity.lock)
    	{
	        int[] filters;
	    	String key, sourceDir;
	    	// A random UUID gives each generation its own output file name.
	    	String fileName = UUID.randomUUID().toString();
	    
	    	// change output filename to unique stamp
	    	key = AppPaths.workDir + fileName;
	    
	    	// remove the previous unsaved animation file
	    	if ((activity.fileName != null) && (activity.fileName != "edit"))
	    	{
	    		// The old file is deleted while its name is still in activity.fileName, before the
	    		// new name replaces it.
	    		File fileHandle = new File(AppPaths.workDir + activity.fileName);
	            if ((fileHandle.exists() == true) && (fileHandle.isFile() == true))
	            {
		            fileHandle.delete();
	            }
	    	}
	    
	    	// store new filename for saving
	    	activity.fileName = fileName;
	    
	    	// get package manager to retrieve application info
	    	String version = null;
	    	PackageManager pm = activity.getPackageManager();
	    	try
	    	{
	    		// If the package lookup fails, version stays null and sourceDir becomes null. Both
	    		// are still passed to the generator.
	    		version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	    		ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
	    		sourceDir = appInfo.sourceDir;
	    	}
	    	catch (PackageManager.NameNotFoundException nnfe)
	    	{
	    		nnfe.printStackTrace();
	    		sourceDir = null;
	    	}
	    
	    	// build premium & regular filter arrays
	    	int selectedRegular = activity.selectedFilter.get();
	    	int selectedPremium = activity.selectedPremium.get();
	    	// Premium comes first and regular second when both are non-zero. Otherwise there is
	    	// one entry, with premium preferred. Example: premium 3 and regular 0 gives {3}, and
	    	// both 0 gives {0}.
	    	if ((selectedRegular != 0) &&
	    	    (selectedPremium != 0))
			{
	    		filters = new int[2];
	    		filters[0] = selectedPremium;
	    		filters[1] = selectedRegular;
	    	}
	    	else
	    	{
	    		filters = new int[1];
	    		if (selectedPremium != 0)
	    		{
	    			filters[0] = selectedPremium;
	    		}
	    		else
	    		{
	    			filters[0] = selectedRegular;
	    		}
	    	}
	    
	    	// create motion region structs
	    	MotionRegion[] regions = new MotionRegion[activity.selectionCount];
	    	// selectionXs and selectionYs must each hold at least selectionCount short arrays.
	    	// Region i pairs entry i of both lists.
	    	for (int i = 0; i < activity.selectionCount; i++)
	    	{
	    		regions[i] = new MotionRegion();
	    		regions[i].dataX = (short[]) activity.selectionXs.get(i);
	    		regions[i].dataY = (short[]) activity.selectionYs.get(i);
	    	}

	    	// convert current loop mode to index constant; a preview is rendered in forward order,
	    	// the player applies the loop mode, and only a save bakes the mode into the file
	    	int loopType = (activity.saving ? activity.loopMode : LoopConstants.FORWARD) - 1;
	    	
	    	// loopType is one lower than the LoopConstants value held in loopMode.
	    	Crashlytics.log("PreviewActivityGenerateAnimation");
	        // This runs while holding activity.lock, so it cannot overlap the filter call in
	        // PreviewBitmapTask.renderPreview.
	        ImageManager.generateAnimation(key, fileName, version, sourceDir, filters, filters.length, activity.selectedModeLow.get(),
			   activity.selectedModeHigh.get(), regions, loopType, activity.frameDelay, activity.fullFrame, activity.locked);
	        Crashlytics.log("PreviewActivityGenerateAnimation complete");
	        
	        // nothing to return
	    	return null;
    	}
    }
}
