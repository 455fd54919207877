package com.application.fotodanz;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

// dialog to display the app's privacy policy
public final class PrivacyPolicyDialog extends DialogFragment implements View.OnClickListener
{
	PrivacyPolicyListener listener;
	private boolean accepted;
	Button acceptButton;
	
	// container activity must implement this interface
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // ensure activity implements listener interface
        try
        {
        	// The cast fails at attach time if the host does not implement PrivacyPolicyListener,
        	// instead of failing at the first callback.
        	listener = (PrivacyPolicyListener) activity;
        }
        catch (ClassCastException e)
        {
            // activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement PrivacyPolicyListener");
        }
    }

    // set dialog style when created
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Style is set in onCreate so that it is in place before the dialog is built.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenPrivacyDialog);
    }
    
    // setup the dialog when it comes on screen
	@Override
	public final void onStart()
	{
		// accepted is reset on every start. A dismiss is reported as a decline unless Accept was
		// tapped after the latest start.
		super.onStart();
		
		// set default state to stating the policy has not been accepted yet
		accepted = false;
		
		// get handle to dialog for layout handling
		Dialog dialog = getDialog();
		if (dialog != null)
		{
			// make the dialog window fullscreen
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// start thread to load and parse html
			TextView textView = (TextView) dialog.findViewById(R.id.privacyPolicyTextView);    			
			PrivacyPolicyHandler handler = new PrivacyPolicyHandler(this, textView);
			// The HTML is converted on a separate thread. The text is set through the handler,
			// which was created here on the main thread.
			new Thread(new PrivacyPolicyLoader(this, handler)).start();
			
			// set up the accept button, disabled until the checkbox is checked
	    	acceptButton = (Button) dialog.findViewById(R.id.privacyPolicyAcceptButton);
	    	acceptButton.setOnClickListener(this);
	    	// The button starts disabled. PrivacyCheckBoxListener enables it only while the
	    	// checkbox is checked.
	    	acceptButton.setEnabled(false);
	    	
	    	CheckBox privacyCheckBox = (CheckBox) dialog.findViewById(R.id.AcceptPrivacyCheckBox);
	    	privacyCheckBox.setOnCheckedChangeListener(new PrivacyCheckBoxListener(this));
		}		
	}
	
    // if dialog was dismissed, alert parent that user did not select accept button
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
    	super.onDismiss(dialog);
    	// A dismissal without Accept counts as a decline. After Accept, no callback is made
    	// here, nor when the dialog went with its activity (a rotation), which shows it again.
    	if (accepted == false && isAdded())
    	{
    		// alert the listener that the policy was declined
    		listener.onPolicyDeclined();
    	}
    }
	
    // when the dialog containing the fullscreen TextView is created
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_privacy_policy, container, false);
	}
	
	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.privacyPolicyAcceptButton:
				// accepted is set before the callback, so a dismissal caused by the listener is
				// not reported as a decline.
				accepted = true;
	    		listener.onPolicyAccepted();
				break;
				
			default:
				// ignore
				break;
		}
	}
}
