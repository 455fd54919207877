package com.application.fotodanz;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.Toast;

import com.application.common.ImageManager;
import com.crashlytics.android.Crashlytics;

/**
 * Saves the image and destroys ImageManager state off the main thread, then switches to the album.
 */
final class SaveAnimationTask extends AsyncTask<Object, Object, Object>
{
	// reference to the activity
    final PreviewActivity activity;
    
    // default constructor
    public SaveAnimationTask(PreviewActivity previewActivity)
    {
        activity = previewActivity;
    }
    
    // animation saving task
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // first save the animation
        PreviewActivity.moveToOutput(activity);
        
        // cleanup applied filter
        ImageManager.destroyAll();
        
        // nothing to return
        return null;
    }

    // display saving message before the background work starts
    @Override
    protected final void onPreExecute()
    {
        Toast toast = Toast.makeText(activity.getApplicationContext(), "Saving fotodanz...", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    @Override
    protected final void onPostExecute(Object result)
    { 		
		Crashlytics.log("PreviewActivity Animation Saved. go to album");
		
		// after saving, start the album activity to prevent any other edits
		Intent intent = new Intent();
		intent.setClass(activity.context, AlbumActivity.class);
		// CLEAR_TOP removes activities above an existing album instance, and NO_ANIMATION
		// suppresses the transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		
		// send a broadcast that tells the edit activity to finish
		Intent finish = new Intent("FinishEditActivity");
		// The action string must match the one the edit activity registers for.
		LocalBroadcastManager.getInstance(activity.context).sendBroadcast(finish);

		// finish the activity
		activity.finish();

    }
}
