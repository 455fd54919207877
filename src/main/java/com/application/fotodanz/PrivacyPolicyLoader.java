/*
 * Runs on the worker thread the dialog starts: it turns the policy HTML string resource into text
 * and posts it to the handler as message 1.
 */
package com.application.fotodanz;

import android.os.Handler;
import android.text.Html;
import android.text.Spanned;

final class PrivacyPolicyLoader implements Runnable
{
	final PrivacyPolicyDialog fragment;
	final Handler handler;
	
	PrivacyPolicyLoader(PrivacyPolicyDialog dialog, Handler messageHandler)
	{
		fragment = dialog;
		handler = messageHandler;
	}
	
	@Override
	public final void run()
	{
		Spanned formattedText = Html.fromHtml(fragment.getString(R.string.privacy_policy_html));
		// Calling toString drops the formatting spans, so the view receives plain text.
		handler.sendMessage(handler.obtainMessage(1, formattedText.toString()));
	}
};
