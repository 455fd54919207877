/*
 * Enables the privacy dialog's accept button while the consent checkbox is checked and disables it
 * when the box is unchecked, using the dialog's acceptButton field.
 */
package com.application.fotodanz;

import android.widget.CompoundButton;

final class PrivacyCheckBoxListener implements CompoundButton.OnCheckedChangeListener
{
	final PrivacyPolicyDialog fragment;

	PrivacyCheckBoxListener(PrivacyPolicyDialog dialog)
	{
		fragment = dialog;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// enable button only if checkbox is checked
		if (isChecked == true)
		{
			fragment.acceptButton.setEnabled(true);
		}
		else
		{
			fragment.acceptButton.setEnabled(false);
		}
	}
}
