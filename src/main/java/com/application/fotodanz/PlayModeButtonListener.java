package com.application.fotodanz;

import android.util.Log;
import android.view.View;

import com.application.common.LoopConstants;
import com.crashlytics.android.Crashlytics;

final class PlayModeButtonListener implements android.view.View.OnClickListener
{
	// obtain reference to activity
	final PreviewActivity activity;

	// class constructor
	PlayModeButtonListener(PreviewActivity previewActivity)
	{
		activity = previewActivity;
	}
	
	// handler for play mode button to select looping type
	@Override
	public final void onClick(View v)
	{
		// get the play button state
		int state = activity.loopButton.getState();
		Crashlytics.log("preview activity player state is " + state);

		try
		{
			// figure out which type of loop to use and apply it
			switch(state)
			{
			// forward looping
			case 0:
				// Button states 0, 1 and 2 select forward, yo-yo and reverse. Any other state
				// leaves loopMode unchanged, but the player is still paused and reapplied below.
				activity.loopButton.setImageResource(R.drawable.fwd_btn_dn);
				// The toast and the mode change happen only when the mode really changes. The
				// button image is set on every click.
				if (activity.loopMode != LoopConstants.FORWARD)
				{
					activity.toast.setText("Forward Looping is ON");
					activity.toast.show();
					activity.loopMode = LoopConstants.FORWARD;
                    Log.e("ButtonState", "0");
				}
				break;

			// yo-yo looping
			case 1:
				activity.loopButton.setImageResource(R.drawable.yo_btn_dn);
				if (activity.loopMode != LoopConstants.YOYO)
				{
					activity.toast.setText("Yo-Yo Looping is ON");
					activity.toast.show();
					activity.loopMode = LoopConstants.YOYO;
                    Log.e("ButtonState", "1");
				}
				break;

			// reverse looping
			case 2:
				activity.loopButton.setImageResource(R.drawable.rev_btn_dn);
				if (activity.loopMode != LoopConstants.REVERSE)
				{
					activity.toast.setText("Reverse Looping is ON");
					activity.toast.show();
					activity.loopMode = LoopConstants.REVERSE;
                    Log.e("ButtonState", "2");
				}
				break;
			}

			// set the new player mode then get it going
			activity.player.pause();
            // The player is paused before the mode changes and resumed only when the preview is
            // not paused, so a paused preview stays on its frame.
            activity.player.setLoopMode(activity.loopMode);
            if (activity.paused == false)
            {
            	activity.player.play();
            }
		}
		catch(Exception ex)
		{
            ex.getStackTrace();
		}
	}
}
