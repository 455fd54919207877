package com.application.fotodanz;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.TextView;

import com.application.common.ImageManager;

// task to render a single preview frame from selected filter
final class PreviewBitmapTask extends AsyncTask<Object, Object, Object>
{
    final PreviewActivity activity;
    private int[] pixels = null;
    private int bitmapWidth;
    private int bitmapHeight;
    
    public PreviewBitmapTask(PreviewActivity previewActivity)
    {
        activity = previewActivity;
        // The activity is marked paused as soon as the task is created, before it executes.
        activity.paused = true;
    }
    
    // look up bitmap size and get pixel memory
    @Override
    protected final void onPreExecute()
    {
    	int frameProperties[] = new int[4];
    	// Index 0 is the width and 1 the height; the other entries are not read. The buffer holds
    	// width*height ints, e.g. 720x1280 gives 921600.
    	ImageManager.getFilteredFrameProperties(activity.refFrameIndex, frameProperties);
    	bitmapWidth = frameProperties[0];
    	bitmapHeight = frameProperties[1];
    	pixels = new int[bitmapWidth * bitmapHeight];

    	// ensure player is paused
    	activity.player.pause();
    }
    
    // render preview frame in background thread
    @Override
    protected final Object doInBackground(Object[] params)
    {
    	return renderPreview();
    }
    
    // draw the preview frame with its caption and show it
    @Override
    protected final void onPostExecute(Object result)
    {
    	// build a bitmap from the filtered pixels
    	Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The stride equals the width, so the pixel rows are read packed with no padding.
        canvas.drawBitmap(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight, false, null);

        // free memory
        pixels = null;
        
        // caption label for the preview
        TextView view = (TextView) activity.findViewById(R.id.Preview_Lbl_FilterType);
        
        // is premium filter in use?
        int filter = activity.selectedPremium.get();
        
        // A non-zero premium filter that is still locked gets the premium caption. Premium 0, or
        // an unlocked premium filter, gets the plain caption.
        if ((filter != 0) && (activity.filterUnlocked[filter] == false))
        {
        	// update text before screen capture
			view.setText("  $$$ Premium Filter Preview\nFREE to TRY - Tap to animate...");
        }
        else
        {
        	// update text before screen capture
	        view.setText("  Filter Preview\nTap to animate...");
        }

		// capture the text view as a bitmap
        Bitmap srcBitmap = PreviewActivity.createBitmapFromView(view);
        float aspectRatio = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
        int resHeight = bitmapHeight / 8;
        // The caption is scaled to one eighth of the frame height and keeps its aspect ratio. A
        // 400x100 caption on a 1280-high frame becomes 640x160.
        int resWidth = (int) (aspectRatio * resHeight);

        // scale source to the destination, with filtering for smoothness
        Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, resWidth, resHeight, true);
        // The caption is centred horizontally, with its top 250 pixels above the bottom edge.
        canvas.drawBitmap(dstBitmap, (canvas.getWidth() - resWidth) / 2, canvas.getHeight() - 250, null);
        // Only the two caption bitmaps are recycled. The frame bitmap is kept for the player.
        srcBitmap.recycle();
        dstBitmap.recycle();

        // had the wheels been modified right after preview bitmap generation began?
        boolean rerun = activity.wheelChanged.get();
        // If CancelRenderTask set wheelChanged while this render ran, the frame is not shown.
        if (rerun == false)
        {
            // if screen is paused, set bitmap as surface and open viewer
        	if (bitmap != null)
        	{
        		activity.player.showBitmap(bitmap);
        	}
        }

        // getAndSet clears applyPending even when rerun is true, so a pending apply is dropped
        // once the wheels have changed.
        if ((activity.applyPending.getAndSet(false) == true) && (rerun == false))
        {
        	// update the last selected filter
            activity.savedFilter.set(activity.selectedFilter.get());
        	activity.savedPremium.set(activity.selectedPremium.get());
        	activity.savedModeLow.set(activity.selectedModeLow.get());
        	activity.savedModeHigh.set(activity.selectedModeHigh.get());

        	// start this task again to render the new preview screen
            new PreviewBitmapTask(activity).execute();
        }
    	else
    	{
    		// When there is no rerun, the lock is notified and applyRunning is cleared. That ends
    		// the waits in CancelRenderTask and AnimationGenerateTask.
    		synchronized (activity.lock)
    		{
    			// release thread block on object lock
    			activity.lock.notify();
    		}
            
            // mark task as non-busy
        	activity.applyRunning.set(false);
    	}
    }

    // grab pixels from current bitmap and apply the filter
    private Void renderPreview()
    {
    	// Holding activity.lock keeps this filter call from overlapping the animation generation.
    	String sourceDir;
    	
        // acquire object lock to prevent cancellations
        synchronized (activity.lock)
        {
	    	// get package manager to retrieve application info
	    	try
	    	{
	    		PackageManager pm = activity.getPackageManager();
	    		ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
	    		sourceDir = appInfo.sourceDir;
	    	}
	    	catch (PackageManager.NameNotFoundException nnfe)
	    	{
	    		nnfe.printStackTrace();
	    		sourceDir = null;
	    	}
	    
	    	// get selection values
	    	int filter = 0;
	    	int effect = 0;
	    	int numFilters = 1;
	    	filter = activity.selectedPremium.get();
	    	// With a premium filter the array is {premium, regular}, even when regular is 0.
	    	// Without one it is {regular}.
	    	if (filter != 0)
	    	{
	    		effect = activity.selectedFilter.get();
	    		numFilters = 2;
	    	}
	    	else
	    	{
	    		effect = activity.selectedFilter.get();
	    	}
	 
	    	// build filter array
	    	int[] filterArray = new int[numFilters];
	    	if (numFilters == 1)
	    	{
	    		filterArray[0] = effect;
	    	}
	    	else
	    	{
	    		filterArray[0] = filter;
	    		filterArray[1] = effect;
	    	}

	    	// apply the filter to frame
	        ImageManager.previewColorFilter(pixels, filterArray, numFilters,
	        		activity.selectedModeLow.get(),
	    			activity.selectedModeHigh.get(),
	    			sourceDir);
	        
	        // nothing to return
	    	return null;
        }
    }
}
