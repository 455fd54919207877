package com.application.fotodanz;

// callback interface to notify parent acceptance status
public interface PrivacyPolicyListener
{
	/**
	 * Accept comes from the dialog button. Decline comes from any dismissal without accepting.
	 */
	public void onPolicyAccepted();
	public void onPolicyDeclined();
}
