/*
 * Writes the loaded policy text into the dialog's text view on the handler's thread, which is the
 * UI thread because the dialog creates it in onStart.
 */
package com.application.fotodanz;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class PrivacyPolicyHandler extends Handler
{
	final PrivacyPolicyDialog fragment;
	final TextView textView;
	
	PrivacyPolicyHandler(PrivacyPolicyDialog dialog, TextView view)
	{
		fragment = dialog;
		textView = view;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				// msg.obj must be non-null; the loader sends a String.
				textView.setText(msg.obj.toString());
				break;
				
			default:
				// nothing
				break;
		}
	}
};
